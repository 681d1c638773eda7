/*
 * Stand-in for the host's sign-in (unnamed.AccountManager): somebody is signed in while the system
 * property wangxin.account.nick is set; with none set, nobody is.
 */
package unnamed;

import android.text.TextUtils;

import com.tmall.wireless.common.core.ITMAccountManager;

public class AccountManager implements ITMAccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(AccountInfo.get("nick"));
    }

    public AccountInfo getAccountInfo() {
        return isLogin() ? new AccountInfo() : null;
    }
}
