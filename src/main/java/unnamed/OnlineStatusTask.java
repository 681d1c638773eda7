/*
 * Queries online status for a user list in batches of N ids, each sent as a blocking GET within
 * run(). The reply texts are joined and handed to OnlineStatusPacker. The listener then gets the
 * packer's map on success, or error 6 for an empty list or a failed parse.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * 查询用户在线状态
 * 分批查询，每批最多50个用户
 *
 */
public class OnlineStatusTask implements Runnable {

    private static final int N = 50;
    private List<String> users;
    private IWxCallback listener;

    public OnlineStatusTask(List<String> users, IWxCallback listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (users == null || users.size() == 0) {
            if (listener != null)
                listener.onError(6, "");
            return;
        }

        StringBuilder sb = new StringBuilder();
        StringBuilder usersBuilder = new StringBuilder();
        int index = 0;
        int total = users.size();

        //分批查询
        while (true) {
            // Pass number index covers ids index*N up to (index+1)*N; 120 users give 0-49, 50-99
            // and 100-119 with beginnum 0, 50 and 100, and the fourth pass finds none and stops.
            for (int i = index * N; i < (index + 1) * N && i < total; i++) {
                usersBuilder.append(AccountIdUtils.encodeAccountId(users.get(i)));
                usersBuilder.append(";");
            }

            if (usersBuilder.length() <= 0)
                break;

            StringBuilder param = new StringBuilder();
            param.append(WxApiClient.getUserStatusUrl()).append("mullidstatus.aw?");
            param.append("charset=utf-8&beginnum=");
            param.append(index * N);
            param.append("&uids=");
            // Drops the trailing ';' appended after the last id.
            param.append(usersBuilder.substring(0, usersBuilder.length() - 1).toString());

            index++;
            byte[] result = WxApiClient.getInstance().syncGetRequest(param.toString());
            // A batch with a null reply adds nothing, and its users get no entry in the result.
            if (result != null) {
                String s = new String(result);
                if (s.endsWith(";")) {
                    sb.append(s);
                } else {
                    //保证回包后都有一个;号以做分割
                    sb.append(";");
                    sb.append(s);
                }
            }
            usersBuilder = new StringBuilder();
        }


        // The packer resolves indices against the whole users list, not against a single batch.
        OnlineStatusPacker packer = new OnlineStatusPacker(users);
        int retcode = packer.unpackData(sb.toString());
        if (retcode == 0) {
            //成功回调
            if (listener != null)
                listener.onSuccess(packer.getOnlineContacts());
        } else {
            if (listener != null)
                listener.onError(6, "");
        }
    }
}
