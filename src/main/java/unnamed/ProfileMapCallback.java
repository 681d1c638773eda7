/*
 * Wraps a callback so that a raw string reply arrives as a map of profile contacts from
 * ContactListPacker. The callback receives the map only when the reply is a single String and
 * unpacking returns 0. Null, extra or non-String arguments, or any nonzero return code, are
 * reported as error 11 with empty info. Errors and progress are relayed unchanged whenever the
 * wrapped callback is non-null.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.Map;

public class ProfileMapCallback implements IWxCallback {
    private IWxCallback callback;

    public ProfileMapCallback(IWxCallback wxCallback) {
        this.callback = wxCallback;
    }

    @Override
    public void onSuccess(Object... obj) {
        if (obj != null && obj.length == 1 && obj[0] instanceof String) {
            ContactListPacker packer = new ContactListPacker();
            int retCode = packer.unpackData((String) obj[0]);
            if (retCode == 0) {
                Map<String, IProfileContact> contacts = packer.getContacts();
                if (callback != null) {
                    callback.onSuccess(contacts);
                }
                return;
            }
        }
        onError(11, "");
    }

    @Override
    public void onError(int code, String info) {
        if (callback != null) {
            callback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

}
