/*
 * Shows the latest shop contacts of the signed-in account in a pull-to-refresh list, and opens a
 * chat when a row is tapped. Loads go through LatestContactsManager. Its callbacks post their
 * results to mainHandler, and handleMessage then updates the adapter and the empty/loading view on
 * the main looper. If the Wangxin account is not logged in under the app account's nick, the
 * screen starts ssoLogin. Loading then resumes in onLoginSuccess, or onFail picks a logout dialog.
 * A local broadcast receiver reloads the list on new messages and closes the screen on logout, and
 * a delayed timeout message ends the refresh spinner if no answer arrives.
 */
package com.tmall.wireless.wangxin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.tmall.wireless.common.core.ITMAccountManager;
import com.tmall.wireless.core.TMBaseIntent;
import com.tmall.wireless.module.TMActivity;
import com.tmall.wireless.mui.component.loadingview.TMFlexibleLoadingView;
import com.tmall.wireless.ui.widget.TMListView;
import com.tmall.wireless.util.TMStaUtil;
import com.tmall.wireless.wangxin.LatestContactsManager;
import com.tmall.wireless.wangxin.ITMWangxinConstants;
import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.WangxinAccountManager;
import com.tmall.wireless.wangxin.WangxinControler;
import com.tmall.wireless.wangxin.WangxinServiceControler;
import com.tmall.wireless.wangxin.WxDataManager;
import com.tmall.wireless.wangxin.adapter.ContactsAdapter;
import com.tmall.wireless.wangxin.datatype.WxContactData;
import com.tmall.wireless.wangxin.model.ContactsModel;
import com.tmall.wireless.wangxin.utils.TMWangxinAppMonitor;
import com.tmall.wireless.wangxin.utils.WangXinUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccountInfo;
import unnamed.AccountManager;
import unnamed.IntentRouter;
import unnamed.TMDialog;
import unnamed.WxAccount;
import unnamed.WxApiClient;

public class ContactsActivity extends TMActivity implements Handler.Callback, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<TMListView>,
                                                            LatestContactsManager.IGetLatestContactsCallback, WangxinAccountManager.IWxLoginCallback {

    /**
     * The "what" codes of mainHandler.
     */
    public static final int MESSAGE_GET_SERVER_ERROR = 0;
    public static final int MESSAGE_INIT_CONTACT = 1;
    public static final int MESSAGE_GET_CONTACT = 2;
    public static final int MESSAGE_GET_LATEST_MSG = 3;
    public static final int MESSAGE_GET_CONTACT_STATUS = 4;
    /**
     * Posted after a server-side delete succeeds; handleMessage removes the carried contact from
     * the adapter.
     */
    private static final int MESSAGE_FLASH = 5;
    /**
     * Armed 5000 ms ahead by every loadLatestContacts call and cancelled by updateEmptyView, so it
     * only fires when no result came back in time.
     */
    private static final int MESSAGE_TIMEOUT = 6;
    /**
     * Boolean intent extra; when true, back navigation goes to the home screen instead of the
     * previous one.
     */
    public static final String EXTRA_FORM_PUSH = "wangxin_form_push";

    private Handler mainHandler;
    private TMPullToRefreshListView pullRefreshListView;
    private ListView listView;

    /**
     * Set first thing in onDestroy; handleMessage drops every message once it is true, so results
     * still queued do not touch torn-down views.
     */
    private boolean isDestory = false;

    private TMFlexibleLoadingView mTMFlexibleLoadingView;
    private ContactsAdapter contactsAdapter;

    private LatestContactsManager latestConMgr;

    private ITMAccountManager accountMgr = null;

    private static final String SPM_B = "7765100";

    private static final int SHOW_LOGOUT_DIALOG = 7;
    /**
     * Codes that onFail posts through sendMessage; handleMessage maps each one to a logout dialog
     * with its own title and text.
     */
    private static final int SHOW_LOGOUT_DIALOG_FORCE_LOGOUT = 1009;
    private static final int SHOW_LOGOUT_DIALOG_TIMEOUT = 1010;
    private static final int MESSAGE_DISPATCHER_FAIL = 1008;
    private static final int SHOW_LOGOUT_DIALOG_ERROR= 1011;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the crash flag is set, the web version is opened and the activity finishes before
        // any layout or listener is set up, so none of the later teardown registrations exist.
        if(WangxinServiceControler.isWangXinCrash) {
            WangXinUtils.startWapWangxin(this);
            TMWangxinAppMonitor.appMonitor("contacts", "", "native_crash", "降级成功");

            ContactsActivity.this.finish();
            return;
        }
        setContentView(R.layout.wangxin_contacts);
        accountMgr = AccountManager.getInstance();
        // Bound to the main looper with this as callback, so messages posted from any thread run
        // handleMessage on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        this.initControlView();
        // The manager must exist before loadLatestContacts below, which calls into it.
        if (latestConMgr == null) {
            latestConMgr = new LatestContactsManager(this);
            latestConMgr.setGetLatestContactsCallback(this);
        }
        // initControlView has just built the adapter, so this always runs a first non-refresh load
        // seeded with the adapter's current contacts.
        if (null != contactsAdapter)
            this.loadLatestContacts(false, contactsAdapter.getContacts());
        this.registerMsgReceiver();
        // login results after ssoLogin come back through onLoginSuccess and onFail
        WangxinAccountManager.getInstance().addLoginListener(this);
    }

    public String getPageName() {
        return "WangXinContacts";
    }

    protected void setMeizuTheme(boolean enable) {
        super.setMeizuTheme(enable);
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process reach the receiver;
     * onDestroy unregisters it.
     */
    private void registerMsgReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tmall.wireless.wangxin.NEW_MESSAGE");
        intentFilter.addAction("com.tmall.wireless.wangxin.LOGOUT_BROADCAST");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(wangxinMessageReceiver, intentFilter);
    }

    public void onBackPressed() {
        // When opened from a push there may be no screen beneath, so back launches home with
        // CLEAR_TOP and a tracking spm instead of the default back behaviour.
        if (this.getIntent().getBooleanExtra(EXTRA_FORM_PUSH, false)) {
            HashMap<String, String> param = new HashMap<String, String>();
            String spmC = TMStaUtil.buildSpm(this.createPageSpmB(), "WangXinContactsBack", 0);
            param.put("spm", spmC);
            TMBaseIntent tmBaseIntent = IntentRouter.createIntent(this, "home", param);
            tmBaseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(tmBaseIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    protected void onStart() {
        // Pairs with the removal in onStop, so login results are delivered while the screen is
        // visible.
        WangxinAccountManager.getInstance().addLoginListener(this);

        final AccountInfo accInfo = accountMgr.getAccountInfo();
        if (null != accInfo && !TextUtils.isEmpty(accInfo.getNick())) {
            WxAccount wxAccount = WangxinAccountManager.getInstance().getEgoAccount();
            // Reloads only when the Wangxin account belongs to the same nick as the app account;
            // latestConMgr and contactsAdapter were set in onCreate, which runs before onStart.
            if (null != wxAccount && accInfo.getNick().equals(WangXinUtils.getTaobaoNick(wxAccount.getAccount()))) {
                latestConMgr.loadLatestContacts(wxAccount, true, contactsAdapter.getContacts(), accInfo.getNick());
            }
        }
        super.onStart();
    }

    protected void onStop() {
        WangxinAccountManager.getInstance().removeLoginListener(this);
        super.onStop();
    }

    protected void onDestroy() {
        // Set before unregistering, so any message already in the handler queue is ignored from
        // now on.
        isDestory = true;
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(wangxinMessageReceiver);
        WangxinAccountManager.getInstance().removeLoginListener(this);
        super.onDestroy();
    }

    private void initControlView() {
        setAndroidActionBarTitle(R.string.wx_latest_contacts);
        pullRefreshListView = (TMPullToRefreshListView) findViewById(R.id.contacts_list);

        // Only pull-from-start is enabled, which is why onPullUpToRefresh does nothing.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshListView.setPullLabel(getResources().getString(R.string.tm_str_pull_down_refresh_fm_channel),
                PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshListView.setReleaseLabel(getResources().getString(R.string.tm_str_release_refresh_fm_channel),
                PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshListView.setRefreshingLabel(getResources().getString(R.string.tm_str_doing_refresh_fm_channel));
        pullRefreshListView.setOnRefreshListener(this);

        mTMFlexibleLoadingView = (TMFlexibleLoadingView) findViewById(R.id.common_mask_icon);
        // The list shows the loading view whenever the adapter is empty; updateEmptyView and the
        // server-error case change its text.
        pullRefreshListView.setEmptyView(mTMFlexibleLoadingView);

        contactsAdapter = new ContactsAdapter(this);
        listView = pullRefreshListView.getRefreshableView();
        listView.setAdapter(contactsAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                // Only rows with a non-negative id offer deletion; the id is then used as the
                // adapter index.
                if (id >= 0) {
                    // the adapter item is looked up by the row id, not by the list position
                    final int pos = (int) id;
                    final String[] bt = {getString(R.string.wx_contact_delete_ok), getString(R.string.wx_contact_delete_cancel)};
                    TMDialog.Builder builder = new TMDialog.Builder(ContactsActivity.this);
                    builder.setTitle(getString(R.string.wx_contact_delete_converation_tip)).setButtons(bt, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // Checked again on confirm because the list can change while the
                                // dialog is open.
                                if (pos < contactsAdapter.getCount()) {
                                    final WxContactData data = contactsAdapter.getItem(pos);
                                    WxAccount curWxAccount = WangxinAccountManager.getInstance().getEgoAccount();
                                    // The contact is deleted on the server first; the local
                                    // conversation and the list row are removed only in onSuccess.
                                    WxApiClient.getInstance().deleteLatestShopContact(curWxAccount, data.getId(),
                                            new IWxCallback() {
                                                @Override
                                                public void onSuccess(Object... results) {
                                                    WxDataManager.getInstance().deleteConversation(data.getId());
                                                    sendMessage(MESSAGE_FLASH, data);
                                                    try {
                                                        Intent intent = new Intent();
                                                        // Sent as a normal system broadcast after a delete;
                                                        // any exception while sending is caught so it cannot
                                                        // stop the local removal already queued.
                                                        intent.setAction("com.tmall.wireless.wangxin.WANGXIN_LAST_USER_INFORMATION_REQUEST");
                                                        sendBroadcast(intent);
                                                    } catch (Throwable e) {
                                                    }

                                                }

                                                @Override
                                                public void onProgress(int progress) {
                                                }

                                                @Override
                                                public void onError(int code, String info) {
                                                    // the answer comes on the channel's thread; the toast goes to the screen's
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Toast.makeText(ContactsActivity.this, "删除用户失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                }
                            }
                            dialog.dismiss();
                        }
                    }).show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Always returns false. Each load result ends in updateEmptyView, which cancels the pending
     * timeout and finishes the pull-to-refresh.
     */
    public boolean handleMessage(Message msg) {

        if (isDestory) {
            return false;
        }
        switch (msg.what) {
            // the logout dialogs that onFail asks for
            case SHOW_LOGOUT_DIALOG_FORCE_LOGOUT:
                showLogoutDialog("帐号下线通知", "您的账号在别处登入,需要重新登陆,注意账号安全");
                break;
            case SHOW_LOGOUT_DIALOG_TIMEOUT:
                showLogoutDialog("登陆超时", "对不起,登陆超时,请检查网络,点击确定重试");
                break;
            case SHOW_LOGOUT_DIALOG_ERROR:
                showLogoutDialog("网络故障", "对不起,网络故障,请检查网络,点击确定重试");
                break;
            // No answer within the delay: the spinner stops, and the no-contacts text is shown if
            // the adapter holds nothing.
            case MESSAGE_TIMEOUT:
                updateEmptyView(contactsAdapter.getContacts());
                break;
            case MESSAGE_GET_LATEST_MSG:
                Map<String, WxContactData> result = (Map<String, WxContactData>) msg.obj;
                this.contactsAdapter.setNewMsg(result);
                break;
            case MESSAGE_GET_CONTACT_STATUS:
                Map<String, IOnlineContact> statuResult = (Map<String, IOnlineContact>) msg.obj;
                this.contactsAdapter.setContactStatus(statuResult);
                break;
            // The cached list arrives before the server answer, so the screen fills early and is
            // later replaced by MESSAGE_GET_CONTACT.
            case MESSAGE_INIT_CONTACT:
                List<WxContactData> mcachedlist = (List<WxContactData>) msg.obj;
                updateEmptyView(mcachedlist);
                contactsAdapter.setContacts(mcachedlist);
                break;
            case MESSAGE_GET_SERVER_ERROR:
                // Passing null first sets the no-contacts text; the next line overwrites it with
                // the network-failed text.
                updateEmptyView(null);
                mTMFlexibleLoadingView.showEmptyView(getString(R.string.tm_loading_view_network_failed));
                break;
            case MESSAGE_GET_CONTACT:
                List<WxContactData> results = (List<WxContactData>) msg.obj;
                updateEmptyView(results);
                contactsAdapter.setContacts(results);
                final AccountInfo accinfo = accountMgr.getAccountInfo();
                // Requests online status for the new list; the answer comes back through
                // onGetStatusSuccess as MESSAGE_GET_CONTACT_STATUS.
                latestConMgr.getContactStatus(results, accinfo.getNick());
                break;
            case MESSAGE_FLASH:
                final WxContactData deleted = (WxContactData) msg.obj;
                // The row is removed by matching the same WxContactData object, then the list
                // redraws.
                contactsAdapter.getContacts().remove(deleted);
                contactsAdapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header views, so they are subtracted to get the adapter index;
        // for example, with one header, tapping the first contact gives position 1 and index 0.
        int index = position - listView.getHeaderViewsCount();
        WxContactData wxUser = contactsAdapter.getItem(index);
        if (null != wxUser) {
            HashMap<String, String> param = new HashMap<String, String>();
            String spmC = TMStaUtil.buildSpm(this.createPageSpmB(), "WangXinContacts", index);
            // The chat screen gets the Taobao nick derived from the contact id, empty order and
            // item fields, and the source MESSAGEBOX.
            param.put("username", WangXinUtils.getTaobaoNick(wxUser.getId()));
            param.put("itemId", "");
            param.put("orderId", "");
            param.put("orderStatus", "");
            param.put("refundId", "");
            param.put("logisticsSigned", "");
            param.put("source", "MESSAGEBOX");
            param.put("spm", spmC);
            TMBaseIntent tmBaseIntent = IntentRouter.createIntent(this, "wxsession", param);
            startActivity(tmBaseIntent);
        }
    }

    /**
     * The no-contacts text is shown only for a null or empty list. The timeout is always cancelled
     * and the refresh always completed, so every result path stops the spinner.
     */
    private void updateEmptyView(List<WxContactData> list) {
        if (list == null || list.size() == 0) {
            mTMFlexibleLoadingView.showEmptyView(getString(R.string.wx_no_latest_contacts));
        }
        mainHandler.removeMessages(MESSAGE_TIMEOUT);
        pullRefreshListView.onRefreshComplete();
    }

    private void loadLatestContacts(boolean refresh, List<WxContactData> cachedlist) {
        // Armed before the account checks, so the spinner still stops even when the method returns
        // early for a missing nick.
        mainHandler.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, 5000);
        final AccountInfo accInfo = accountMgr.getAccountInfo();
        if (null == accInfo || TextUtils.isEmpty(accInfo.getNick())) {
            return;
        }

        WxAccount wxAccount = WangxinAccountManager.getInstance().getEgoAccount();
        // Loads only if Wangxin is logged in under the same nick as the app account; otherwise
        // ssoLogin runs and loading resumes in onLoginSuccess or stops in onFail.
        if (null != wxAccount && wxAccount.isLoginSuccess() && accInfo.getNick().equals(WangXinUtils.getTaobaoNick(wxAccount.getAccount()))) {
            latestConMgr.loadLatestContacts(WangxinAccountManager.getInstance().getEgoAccount(), refresh, cachedlist, accInfo.getNick());
        } else {
            try {
                WangxinAccountManager.getInstance().ssoLogin();
            } catch (Exception e) {
                // If ssoLogin throws, the screen falls back to the web version and closes itself.
                WangxinControler.getInstance().startWapWangxin(this, null, null, null);
                TaoLog.Loge("Wangxin ssoLogin Exception", e.toString());

                ContactsActivity.this.finish();
            }
        }
    }

    public void onInitFinished(List<WxContactData> cachedlist, String account) {
        // Each manager callback only posts its result to mainHandler, so all adapter and view
        // changes happen in handleMessage on the main looper.
        mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_INIT_CONTACT, cachedlist));
    }

    public void onGetLatestContactsSuccess(List<WxContactData> result, String account) {
        mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_GET_CONTACT, result));
    }

    public void onGetLatestContactsFailed(String error, String account) {
        mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_GET_SERVER_ERROR, error));
    }

    public void onGetStatusSuccess(Map<String, IOnlineContact> result, String account) {
        mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_GET_CONTACT_STATUS, result));
    }

    /**
     * FORCE_LOGOUT and LOGIN_FAIL_TIME_OUT get their own dialogs, and every other code gets the
     * network-error dialog; the method always returns true.
     */
    public boolean onFail(int errCode) {
        // show the logout dialog that matches the login error code
        if (errCode == ITMWangxinConstants.FORCE_LOGOUT) {
            sendMessage(SHOW_LOGOUT_DIALOG_FORCE_LOGOUT, null);
        } else if (errCode == ITMWangxinConstants.LOGIN_FAIL_TIME_OUT) {
            sendMessage(SHOW_LOGOUT_DIALOG_TIMEOUT, null);
        } else {
            sendMessage(SHOW_LOGOUT_DIALOG_ERROR, null);
        }
        return true;
    }

    public boolean onLoginSuccess(String userId, String appKey) {
        // After a fresh login the list is reloaded with refresh on and no cached list.
        this.loadLatestContacts(true, null);
        return true;
    }

    private BroadcastReceiver wangxinMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // New messages trigger a refresh seeded with the current contacts; a logout broadcast,
            // including the one showLogoutDialog sends, closes the screen.
            if (intent.getAction().equals("com.tmall.wireless.wangxin.NEW_MESSAGE")) {
                ContactsActivity.this.loadLatestContacts(true, contactsAdapter.getContacts());
            } else if (intent.getAction().equals("com.tmall.wireless.wangxin.LOGOUT_BROADCAST")) {
                ContactsActivity.this.finish();
            }
        }
    };

    public void createModelDelegate() {
        // Fills the model field inherited from TMActivity.
        model = new ContactsModel(this);
    }

    protected boolean handleMessageDelegate(int what, Object args) {
        // Only MESSAGE_FLASH redraws the list here; the method always returns false.
        if (what == MESSAGE_FLASH) {
            contactsAdapter.notifyDataSetChanged();
        }
        return false;
    }

    public void onPullDownToRefresh(PullToRefreshBase<TMListView> pullToRefreshBase) {
        // The pull gesture reloads with refresh on; updateEmptyView later completes the pull.
        loadLatestContacts(true, contactsAdapter.getContacts());
    }

    public void onPullUpToRefresh(PullToRefreshBase<TMListView> pullToRefreshBase) {
    }

    public String createPageSpmB() {
        return SPM_B;
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Button 0 retries ssoLogin,
     * whose result returns through the login listener. Button 1 broadcasts a local logout, which
     * this screen's own receiver also gets, and then finishes.
     */
    private void showLogoutDialog(String title, String content) {
        final String[] bt = {getString(R.string.wx_contact_delete_ok), getString(R.string.wx_contact_delete_cancel)};
        TMDialog.Builder builder = new TMDialog.Builder(ContactsActivity.this);
        builder.setCancelable(false);
        builder.setMessage(content);
        builder.setTitle(title).setButtons(bt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    WangxinAccountManager.getInstance().ssoLogin();
                } else if (which == 1) {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ContactsActivity.this);
                    Intent intent = new Intent();
                    intent.setAction("com.tmall.wireless.wangxin.LOGOUT_BROADCAST");
                    localBroadcastManager.sendBroadcast(intent);
                    ContactsActivity.this.finish();
                }
                dialog.dismiss();
            }
        }).show();
    }

}
