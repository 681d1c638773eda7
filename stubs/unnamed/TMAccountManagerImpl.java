/*
 * Stand-in for the host's sign-in under the name the chat screen uses (unnamed.TMAccountManagerImpl):
 * the same account manager as AccountManager.
 */
package unnamed;

import com.tmall.wireless.common.core.ITMAccountManager;

public class TMAccountManagerImpl {
    public static ITMAccountManager getInstance() {
        return AccountManager.getInstance();
    }
}
