/*
 * Requests a user's recent contacts over either the TCP channel or HTTP and reports them to the
 * callback. sendRequest builds and signs a LatestContactRequest and starts a cost timer. It then
 * sends the JSON text over TCP, or posts the form map to the recent-contact URL, either blocking
 * or with this task as the async callback. Replies reach handleResponse, which logs the average
 * cost and picks the parser for the transport. The TCP parser also returns each contact's latest
 * message, and the HTTP parser asks for a new token on two specific codes. Nonzero codes, once
 * retries are used up, end in onError(254).
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.contact.ICloudContact;
import com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取最近联系人，可走tcp或http
 * state为false表示手动，true表示自动
 */
public class LatestContactTask extends CloudRequestBase
{
    private static final String TAG = LatestContactTask.class.getSimpleName();

    private int contactCount;

    private boolean autoMode;
    private long beginTime;

    //请求的站点，以逗号拼接后发送
    private String[] sites;

    //请求耗时统计
    private static long totalCost = 0;
    /**
     * Shared by all instances and guarded by the class lock in logAverageCost.
     */
    private static long callCount = 0;

    public LatestContactTask(WxAccount egoAccount, int count,
                             boolean state, long btime, int appId, String[] sites, IWxCallback callback)
    {
        super(egoAccount, appId, callback);
        contactCount = count;
        autoMode = state;
        beginTime = btime;
        this.sites = sites;

    }


    @Override
    protected void sendRequest(final boolean isInAsyncThread)
    {
        LatestContactRequest request = new LatestContactRequest();

        String actor = getActorId();
        // Null sites send an empty site string; otherwise the ids are joined, so {"a","b"} becomes
        // "a,b".
        String site = "";
        if(sites != null)
        {
            site = TextUtils.join(",", sites);
        }

        try
        {
            // The server time divided by 1000 goes both into the signature and into now. A
            // RemoteException from these lookups is logged, and the request is still sent without
            // the token and key.
            request.signRequest(ego.getCloudToken(), account.getServerTime()/1000, actor);
            request.setKey(ego.getCloudUniqKey());
        }
        catch(RemoteException e)
        {
            WxLog.error("WxException", e.getMessage(), e);
        }

        request.setActor(actor);
        request.setNow(account.getServerTime()/1000);
        request.setToken(site);
        request.setCount(contactCount);
        // The int op type lands only in the JSON body used by TCP, and the string one only in the
        // form map used by HTTP, so each branch writes the container its transport sends.
        if (autoMode)
        {
            if (isUseTcp())
                request.setOpType(1);
            else
                request.setOpType("auto");
        }
        else
        {
            if (isUseTcp())
                request.setOpType(0);
            else
                request.setOpType("manual");
        }

        request.setBeginTime(beginTime);

        ErrorReporter.report(24215, "最近联系人", "startRequestLatestContact");


        // The timer must be set before any reply is handled, because logAverageCost reads it.
        timer =new CostTimer("getLatestContact", isUseTcp());
        timer.start();

        if(isUseTcp())
        {
            sendParam(request.toJsonString());
        }
        else
        {
            // In the async-thread case the POST blocks and the reply is handled right here;
            // otherwise this task is handed to the client as its callback.
            if (isInAsyncThread)
            {
                byte[] result = WxApiClient.getInstance().syncPostRequest(WxApiClient
                    .getCloudBaseUrl() + "imcloud/contact/recent", request.getParams());
                handleResponse(result);
            }
            else
                WxApiClient.getInstance().asyncPostRequest(WxApiClient.getCloudBaseUrl()+"imcloud/contact/recent", request.getParams(), this);

        }
    }

    @Override
    public void onSuccess(Object... obj)
    {
        // Accepts only a single non-null String; anything else, including extra elements, is
        // reported as error 11.
        if (obj != null && obj.length == 1)
        {
            String str = (String) obj[0];
            if (str != null)
            {
                handleResponse(str.getBytes());
                return;
            }
        }
        onError(11, "");

    }

    private void handleResponse(byte[] result)
    {
        logAverageCost();
        if (isUseTcp())
        {
            parseTcpResult(result);
        }
        else
        {
            parseLegacyResponse(result);
        }

    }

    private void parseTcpResult(byte[] result)
    {
        try
        {
            String json = new String(result);
            if(IMChannel.DEBUG) WxLog.debug(TAG, "LatestContactCallback:" + json);
            JSONObject jo = new JSONObject(json);
            // TCP replies carry their status under "code", while the HTTP parser reads "retCode".
            int retcode = jo.getInt("code");
            if(retcode == 0)
            {
                List<ICloudContact> contacts = new ArrayList<ICloudContact>();
                JSONObject jor = jo.getJSONObject("result");
                JSONArray jsonContacts = jor.getJSONArray("cnts");
                // Stays 0 when the reply has no timestamp.
                long timestamp = 0;
                if(jor.has("timestamp"))
                    timestamp = jor.getLong("timestamp");

                String actor = jor.getString("actor");
                if(AccountIdUtils.isEncodedAccountId(actor))
                    actor = AccountIdUtils.decodeAccountId(actor);

                Map<String, IMsg> msgMap = new HashMap<String, IMsg>();

                if(jsonContacts != null)
                {
                    final int N = jsonContacts.length();

                    for(int i = 0; i < N; i++)
                    {
                        JSONObject jsoncon = jsonContacts.optJSONObject(i);
                        // An element missing time or uid throws, and the catch below then fails
                        // the whole reply with 254 instead of skipping that element.
                        long latestTime = jsoncon.getLong("time");

                        String lid = jsoncon.getString("uid");

                        if(AccountIdUtils.isEncodedAccountId(lid))
                            lid = AccountIdUtils.decodeAccountId(lid);

                        CloudContactImpl contact = new CloudContactImpl();
                        contact.setLatestTime(latestTime);
                        contact.setLid(lid);
                        contacts.add(contact);

                        // Only the last message in each contact's list is kept; a repeated uid
                        // overwrites the earlier entry in msgMap, while contacts keeps both.
                        List<IMsg> msgs = CloudChatSyncUtil.getContactMessages(jsoncon, actor, lid);
                        if (!msgs.isEmpty()) {
                            int msgCount = msgs.size();
                            msgMap.put(lid, msgs.get(msgCount - 1));
                        }
                    }
                }

                // Passes three values: the contact list, the timestamp and the map from uid to
                // last message.
                if (callback != null)
                {
                    callback.onSuccess(contacts, timestamp, msgMap);
                }

                ErrorReporter.report(24215, "最近联系人", "onSuccess");
            }
            else
            {
                WxLog.debug(TAG, "LatestContactCallback retcoparseHttpResult retcode="+retcode);
                onError(254, "");
            }
        }
        catch(Exception e)
        {
            WxLog.warn(TAG, e);
            WxLog.error("WxSdk", e.getMessage(), e);
            onError(254, "");
        }
    }

    private void parseLegacyResponse(byte[] result)
    {
        try
        {
            String json = decodeResponse(result);
            if(IMChannel.DEBUG) WxLog.debug(TAG, "LatestContactCallback:" + json);
            JSONObject jo = new JSONObject(json);
            int retcode = jo.getInt("retCode");
            if(retcode == 0)
            {
                List<ICloudContact> contacts = new ArrayList<ICloudContact>();
                JSONObject jor = jo.getJSONObject("result");
                JSONArray jsonContacts = jor.getJSONArray("cnts");
                long timestamp = 0;
                if(jor.has("timestamp"))
                    timestamp = jor.getLong("timestamp");


                if(jsonContacts != null)
                {
                    final int N = jsonContacts.length();

                    for(int i = 0; i < N; i++)
                    {
                        JSONObject jsoncon = jsonContacts.optJSONObject(i);
                        if (jsoncon != null) {
                            // Elements that are not objects, or that lack cntId, are skipped
                            // instead of failing the reply.
                            if(jsoncon.has("cntId"))
                            {
                                String cntId = jsoncon.getString("cntId");
                                // The latest time is the larger of the sent and received times, or
                                // 0 if both are missing; for example cntSnd 100 and cntRcv 250
                                // give 250.
                                long latestTime = 0;
                                if(jsoncon.has("cntSnd"))
                                    latestTime = jsoncon.getLong("cntSnd");
                                if(jsoncon.has("cntRcv"))
                                {
                                    long latestCnt = jsoncon.getLong("cntRcv");
                                    if(latestTime < latestCnt)
                                    {
                                        latestTime = latestCnt;
                                    }
                                }

                                if(AccountIdUtils.isEncodedAccountId(cntId))
                                    cntId = AccountIdUtils.decodeAccountId(cntId);

                                CloudContactImpl contact = new CloudContactImpl();
                                contact.setLatestTime(latestTime);
                                contact.setLid(cntId);
                                contacts.add(contact);
                            }
                        }
                    }
                }

                if (callback != null)
                {
                    // Unlike the TCP path, no message map is passed.
                    callback.onSuccess(contacts, timestamp);
                }

                ErrorReporter.report(24215, "最近联系人", "onSuccess");
                // Returns so that the success path skips the onError call at the end.
                return;
            }

            // For these two codes the counter is raised and, while it stays below 3, a new token
            // is requested instead of failing. Starting from 0, the first two such replies retry
            // and the third ends in 254.
            if(retcode == 51001
                    || retcode == 51003)
            {
                retryCount++;
                if(retryCount < 3)
                {
                    requestToken();
                    return;
                }
                WxLog.error(TAG, "循环次数过多");
                ErrorReporter.report(24215, "最近联系人", "onError="+retcode);
            }
        }
        catch (JSONException e)
        {
            WxLog.warn(TAG, e);
            WxLog.error("WxException", e.getMessage(), e);
        }
        // Reached by other nonzero codes, by spent retries and by JSON errors; exceptions of other
        // types are not caught in this method.
        onError(254, "");
    }

    @Override
    protected int getCmdId()
    {
        return 4100;
    }

    private void logAverageCost(){
        // The lock guards the static totals that every task updates; for example, costs of 120 and
        // 80 ms log avg cost 100 with count=2.
        synchronized (LatestContactTask.class) {
            totalCost += timer.elapsedMillis();
            callCount ++;
            if (isUseTcp())
            {
                WxLog.info("CloudPref", "getlatestcontact use tcp avg cost:" + (totalCost / callCount)+" count="+callCount);
            }else{
                WxLog.info("CloudPref", "getlatestcontact use http avg cost:" + (totalCost / callCount)+" count="+callCount);
            }
        }
    }
}
