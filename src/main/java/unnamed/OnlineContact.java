/*
 * Holds one contact's online status, which OnlineStatusPacker sets to 0 or 1 from the reply value.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IOnlineContact;

/**
 * 用户在线状态
 *
 */
class OnlineContact implements IOnlineContact {

    private int status;

    protected OnlineContact() {

    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getOnlineStatus() {
        return status;
    }
}
