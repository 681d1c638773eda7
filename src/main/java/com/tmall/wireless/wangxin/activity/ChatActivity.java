/*
 * Runs a one-to-one chat screen. It reads the peer and the shopping context (item, shop, order)
 * from the routed intent, makes sure the app account and the chat account are both logged in, and
 * then shows, sends and re-reads messages. onStart, onActivityResult and onLoginSuccess pass
 * MESSAGE_LOGIN_SUCCESS to sendMessage, and handleMessage switches on that code. On the first
 * success handleMessage either loads the conversation directly or runs toUserDispatcher, whose
 * callback may replace toUser before the same setup runs. Text, audio and image sends go through
 * WangxinModel, after which updateMessage reloads a page on a worker thread and posts it to
 * mainHandler on the main looper. The fields isFirst, toUser and myNickId carry login state across
 * these calls, and isDestory makes handleMessage drop anything arriving after onDestroy.
 */
package com.tmall.wireless.wangxin.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.tmall.wireless.common.core.ITMAccountManager;
import com.tmall.wireless.core.TMBaseIntent;
import com.tmall.wireless.module.TMActivity;
import com.tmall.wireless.ui.widget.TMImageView;
import com.tmall.wireless.ui.widget.TMListView;
import com.tmall.wireless.ui.widget.TMToast;
import com.tmall.wireless.util.TMStaUtil;
import com.tmall.wireless.wangxin.IWxMessageCallback;
import com.tmall.wireless.wangxin.ITMWangxinConstants;
import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.TMWangXinNotificationManager;
import com.tmall.wireless.wangxin.WangxinAccountManager;
import com.tmall.wireless.wangxin.WangxinModel;
import com.tmall.wireless.wangxin.WangxinServiceControler;
import com.tmall.wireless.wangxin.WxDataManager;
import com.tmall.wireless.wangxin.adapter.ChatMsgAdapter;
import com.tmall.wireless.wangxin.adapter.ExpressionAdapter;
import com.tmall.wireless.wangxin.adapter.MoreActionAdapter;
import com.tmall.wireless.wangxin.datatype.WXMessage;
import com.tmall.wireless.wangxin.model.ChatModel;
import com.tmall.wireless.wangxin.utils.ChatAudioManager;
import com.tmall.wireless.wangxin.utils.ExpressionUtil;
import com.tmall.wireless.wangxin.utils.TMWangxinAppMonitor;
import com.tmall.wireless.wangxin.utils.WangXinUtils;
import com.tmall.wireless.wangxin.utils.multouchscale.SingleScalePopWindow;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AccountIdUtils;
import unnamed.BitmapSaver;
import unnamed.CacheFileStore;
import unnamed.TMDialog;
import unnamed.ImagePicker;
import unnamed.IntentRouter;
import unnamed.KeyUtil;
import unnamed.SessionState;
import unnamed.TMAccountManagerImpl;
import unnamed.WxAccount;
import unnamed.WxApiClient;

/**
 * The activity is itself the listener for bubble clicks and long clicks, pull-to-refresh, model
 * message callbacks, chat login results and the expression picker, so all of these land in the
 * methods below and share the same fields.
 */
public class ChatActivity extends TMActivity implements Handler.Callback, View.OnClickListener, View.OnLongClickListener, PullToRefreshBase.OnRefreshListener<TMListView>, IWxMessageCallback,
        WangxinAccountManager.IWxLoginCallback, ExpressionAdapter.GuidePageChangeListener.OnExpressionSellectedListener {
    /**
     * Returned by createPageSpmB and used when building spm-tagged URLs for links opened from
     * messages and for the back navigation to the session list.
     */
    private static final String SPM_B = "7765101";
    /**
     * Request codes for onActivityResult. They share numbers with the permission codes below, but
     * permission results arrive through onRequestPermissionsResult, a separate callback, so the
     * values do not clash.
     */
    public static final int REQ_CODE_PICK_IMAGE = 1;
    public static final int REQ_CODE_START_CAMERA = 2;
    /**
     * Passed with the login screen started in onCreate; a result other than RESULT_OK closes this
     * chat.
     */
    private static final int LOGIN_REQUEST_CODE = 2221;
    /**
     * Permission request codes matched in onRequestPermissionsResult to decide which action to
     * resume after the user answers.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 2;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 3;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RECORD_AUDIO_REQUEST_CODE = 4;

    /**
     * Handler codes switched on in handleMessage.
     */
    private static final int MESSAGE_GET_PROFILE = 1000;
    private static final int MESSAGE_GET_ONLINE_STATUS = 1001;
    private static final int MESSAGE_NOTIFY_REFRESH_VIEW = 1002;
    private static final int MESSAGE_QUERY_MESSAGE = 1003;
    private static final int SHOW_LOGOUT_DIALOG = 1004;
    public static final String EXTRA_FORM_CONTACTS_LIST = "form_contacts_list";
    public static final String BINDER_CONTACT_NAME = "binder_contact_name";
    /**
     * Boolean extra read in onBackPressed: when true, back opens the session list instead of just
     * closing this screen.
     */
    public static final String EXTRA_FORM_PUSH = "wangxin_form_push";
    // 阿里通讯回调信息
    private static final int MESSAGE_LOGIN_SUCCESS = 1005;
    /**
     * Login and dispatch outcomes; a dispatch failure is handled by falling through into the
     * success case, so the chat still opens.
     */
    private static final int MESSAGE_LOGIN_FAIL = 1006;
    private static final int MESSAGE_DISPATCHER_SUCCESS = 1007;
    private static final int MESSAGE_DISPATCHER_FAIL = 1008;
    private static final int SHOW_LOGOUT_DIALOG_FORCE_LOGOUT = 1009;
    private static final int SHOW_LOGOUT_DIALOG_TIMEOUT = 1010;
    private static final int SHOW_LOGOUT_DIALOG_ERROR = 1011;
    private static final int MESSAGE_GET_MY_PROFILE = 1012;
    /**
     * A source value meaning the peer and context are packed into the originUrl parameter and are
     * parsed by initUserInfoByUrl instead of read one by one.
     */
    private static final String WANGXIN_REFERRER_INTEECEPT = "intercept";
    private static final String WANGXIN_ORIGIN_URL_KEY = "originUrl";
    private static final String WANGXIN_CHATSET_KEY = "charset";

    /**
     * True until the first MESSAGE_LOGIN_SUCCESS is handled. It picks dispatch over a plain
     * refresh on that first success and tells onResume whether a chat user has been set.
     */
    private boolean isFirst = true;

    /**
     * The peer's nick. It starts from the intent and can be replaced by the account returned from
     * the dispatch callback, after which title, adapter and model are updated with it.
     */
    private String toUser;
    /**
     * Own nick, filled from the account manager on the first handled login success; sends and
     * loads before that use null.
     */
    private String myNickId;
    private ITMAccountManager accountMgr = null;

    /**
     * Recording state shared by the touch listener, processVoiceState and finishRecordAudio.
     * audioRecording guards against ending one recording twice; audioRecordingCancel decides
     * between discarding and sending.
     */
    private boolean audioRecording = false;
    private boolean audioRecordingCancel = false;
    /**
     * Copy of the ACTION_DOWN event, used as the reference point for the vertical slide that
     * cancels a recording.
     */
    private MotionEvent voiceEvent;

    /**
     * Context from the intent; all start empty so the isEmpty and equals checks in
     * toUserDispatcher and the dispatch-success case work when a value was never supplied.
     */
    private String itemId = "", shopId = "", orderId = "", orderStatus = "", refundId = "", logisticsSigned = "";
    private String source = "";
    private String content = "";
    private String money = "";
    private String action = "";
    private String imgUrl = "";

    private TMPullToRefreshListView msgListView;
    private ChatMsgAdapter msgAdapter;
    private Handler mainHandler;
    /**
     * Set first thing in onDestroy so handler messages still queued from worker threads and
     * callbacks no longer touch views.
     */
    private boolean isDestory = false;
    private ImageView switchIcon;
    private ImageView moreIcon;
    private Button voiceBtn;
    private Button textBtn;
    // 文本输入框
    private EditText textInput;
    private View textView;
    // more:表情 图片
    private View moreView;
    private GridView moreActionView;
    /**
     * Overlay shown while recording, hidden when the recording is sent or discarded.
     */
    private View voiceMask;
    private TMImageView voiceIconTipsView;
    private TextView voiceTextTipsView;
    /**
     * One popup reused for every long press; its button visibility and click listeners are reset
     * each time for the message pressed.
     */
    private PopupWindow popupWindow;
    private View popupWindowContentView;
    private TextView copyText;
    private TextView resendText;

    private ChatAudioManager chatAudioManager;
    // 动画
    private AnimationDrawable voiceAnimationDrawable;
    // 图片选择
    private String cameraFileSavePath;

    // 表情viewpager
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    /**
     * Image preview popup, created on the first image tap and reused after that.
     */
    private SingleScalePopWindow mScalePop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化用户信息
        Intent intent = getIntent();
        // Only routed intents for the "wxsession" host fill toUser and the context fields; any
        // other intent leaves toUser null.
        if (IntentRouter.isHost(intent, "wxsession")) {
            source = IntentRouter.getParam(intent, "source", "unknown");
            if (WANGXIN_REFERRER_INTEECEPT.equals(source)) {
                initUserInfoByUrl(intent);
            } else {
                initUserInfoByNavigation(intent);
            }

            WangXinUtils.commitCtrlEvent(source);
        }
        accountMgr = TMAccountManagerImpl.getInstance();
        // 需要登录的
        if (!accountMgr.isLogin()) {
            Intent loginIntent = IntentRouter.createIntent(this, "login", null);
            startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
        }
        // With the crash flag set, no layout is built and the peer, item and order are handed to
        // the web chat. Finishing inside onCreate sends Android straight to onDestroy, whose null
        // checks cover the views never created.
        if (WangxinServiceControler.isWangXinCrash) {
            WangXinUtils.startWapWangxin(this, toUser, itemId, orderId);
            TMWangxinAppMonitor.appMonitor("chat", "", "native_crash", "降级成功");
            finish();
        } else {
            setContentView(R.layout.wangxin_chat);
            // Bound to the main looper so that messages posted from worker threads in
            // updateMessage and decodeImageAndSend, and from the profile callbacks, are handled on
            // the UI thread.
            mainHandler = new Handler(Looper.getMainLooper(), this);
            // Routes model message events to onMessageCallback; removed again in onDestroy.
            WangxinModel.getInstance().addMessageCallback(this);
            // 初始化控件
            initControlView();
        }
    }

    @Override
    protected void setMeizuTheme(boolean meizuStyle) {
        super.setMeizuTheme(meizuStyle);
    }

    /**
     * 初始化控件
     */
    private void initControlView() {
        msgListView = (TMPullToRefreshListView) findViewById(R.id.contacts_msg_list);
        // The adapter gets this activity as its click and long-click listener, so taps on message
        // bubbles reach onClick and onLongClick with the id tv_chatcontent.
        msgAdapter = new ChatMsgAdapter(this, toUser);
        msgAdapter.setOnClickListener(this);
        msgAdapter.setOnLongClickListener(this);
        msgListView.setAdapter(msgAdapter);
        // Pulling down from the start calls onRefresh, which loads the page older than the first
        // message shown.
        msgListView.setOnRefreshListener(this);

        msgListView.setPullLabel(getResources().getString(R.string.wx_msg_pulldown_text), PullToRefreshBase.Mode.PULL_FROM_START);
        msgListView.setReleaseLabel(getResources().getString(R.string.wx_msg_pulldown_refresh), PullToRefreshBase.Mode.PULL_FROM_START);
        msgListView.setRefreshingLabel(getResources().getString(R.string.wx_msg_loading_text));

        switchIcon = (ImageView) findViewById(R.id.message_switch);
        switchIcon.setOnClickListener(this);
        moreIcon = (ImageView) findViewById(R.id.message_more);
        moreIcon.setOnClickListener(this);
        voiceBtn = (Button) findViewById(R.id.message_send_voice);
        textInput = (EditText) findViewById(R.id.message_send_text);

        textInput.setOnClickListener(this);
        textBtn = (Button) findViewById(R.id.message_text_action);
        textBtn.setOnClickListener(this);
        textView = findViewById(R.id.message_send_text_view);
        moreView = findViewById(R.id.message_more_action);
        // The panel starts hidden; onClick and onBackPressed toggle it and keep moreIcon's image
        // in step.
        moreView.setVisibility(View.GONE);

        moreActionView = (GridView) moreView.findViewById(R.id.more_action_list);
        moreActionView.setAdapter(new MoreActionAdapter(this));
        moreActionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions choose the action: 0 swaps the grid for the expression pager, 1
                // opens the camera, 2 opens the album, and any other position only shows a toast.
                switch (position) {
                    case 0:
                        viewPager.setVisibility(View.VISIBLE);
                        pageIndicator.setVisibility(View.VISIBLE);
                        moreActionView.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Without camera permission, camera and storage are requested together;
                        // onRequestPermissionsResult starts the camera if the first result, the
                        // camera one, is granted.
                        if (WangXinUtils.hasPermisson(ChatActivity.this, Manifest.permission.CAMERA)) {
                            // start camera
                            startCamera();
                        } else {
                            ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    CAMERA_REQUEST_CODE);
                        }
                        break;
                    case 2:
                        // Without read permission, the album opens only after
                        // onRequestPermissionsResult sees the first requested permission granted.
                        if (WangXinUtils.hasPermisson(ChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // get picture from album
                            ImagePicker.pickImage(ChatActivity.this, REQ_CODE_PICK_IMAGE);
                        } else {
                            ActivityCompat.requestPermissions(ChatActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    READ_EXTERNAL_STORAGE_REQUEST_CODE);
                        }
                        break;
                    default:
                        Toast.makeText(ChatActivity.this, R.string.wx_need_install_wangxin, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        chatAudioManager = new ChatAudioManager(this);
        // When playback ends, the bubble animation is stopped and reset to its first frame so the
        // bubble looks idle again.
        chatAudioManager.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (voiceAnimationDrawable != null) {
                    voiceAnimationDrawable.stop();
                    voiceAnimationDrawable.selectDrawable(0);
                }
            }
        });

        // Level updates keep the overlay visible and change the microphone icon; onFinish from the
        // manager ends the recording the same way releasing the button does.
        chatAudioManager.setOnVoiceChangedListener(new ChatAudioManager.OnVoiceChangedListener() {
            @Override
            public void onVoiceChanged(int amplitude) {
                voiceMask.setVisibility(View.VISIBLE);
                processVoiceState(amplitude);
            }

            @Override
            public void onFinish() {
                finishRecordAudio();
            }
        });

        voiceMask = findViewById(R.id.voice_mask);
        voiceIconTipsView = (TMImageView) findViewById(R.id.voice_icon_indicator);
        voiceTextTipsView = (TextView) findViewById(R.id.voice_text_indicator);
        // Press starts recording, moving decides whether a release will cancel it, and release or
        // cancel ends it through finishRecordAudio.
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Any bubble animation and playback are stopped before recording so the two do
                    // not overlap.
                    case MotionEvent.ACTION_DOWN:
                        if (voiceAnimationDrawable != null) {
                            voiceAnimationDrawable.stop();
                            voiceAnimationDrawable.selectDrawable(0);
                        }
                        chatAudioManager.stopPlaying(false);
                        audioRecording = true;
                        audioRecordingCancel = false;
                        voiceMask.setVisibility(View.VISIBLE);
                        chatAudioManager.startRecord();
                        // The event passed in is reused by the system after this call, so a copy
                        // is kept for comparing later move positions.
                        voiceEvent = MotionEvent.obtain(event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A touch taken away by the system or a parent ends the recording unsent.
                        audioRecordingCancel = true;
                    // ACTION_CANCEL falls through to here with the cancel flag set, so
                    // finishRecordAudio deletes the file instead of sending it.
                    case MotionEvent.ACTION_UP:
                        if (audioRecording) {
                            finishRecordAudio();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (audioRecording && voiceEvent != null) {
                            // The distance is in pixels from the press point. Pressed at y 800 and
                            // moved to 620, the distance is 180, over 150, so release will cancel;
                            // moved back to 700, it is 100 and the cancel is cleared.
                            if (Math.abs(voiceEvent.getY() - event.getY()) > 150) {
                                // cancel audio
                                audioRecordingCancel = true;
                                voiceIconTipsView.setImageResource(R.drawable.wangxin_voice_cancel);
                                voiceTextTipsView.setText(R.string.wx_voice_release_to_cancel);
                            } else {
                                audioRecordingCancel = false;
                                voiceTextTipsView.setText(R.string.wx_voice_zoned_to_cancel);
                                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice);
                            }
                        }
                        break;
                }
                // Returning false lets the Button's own touch handling run as well.
                return false;
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.page_select);
        ExpressionAdapter expressionAdapter = new ExpressionAdapter(getApplicationContext());
        viewPager.setAdapter(expressionAdapter);
        pageIndicator.setViewPager(viewPager);
        // Scale factor turning the 3 dp indicator radius into pixels, for example 6 px on a
        // density of 2.
        float density = getResources().getDisplayMetrics().density;

        pageIndicator.setBackgroundColor(0x00000000);
        pageIndicator.setRadius(density * 3);
        pageIndicator.setPageColor(0xAA777777);
        pageIndicator.setFillColor(0xFFFFFFFF);
        pageIndicator.setStrokeWidth(0);

        // The listener is given this activity, so chosen expressions reach onExpressionSellected
        // and the delete key reaches onDelete.
        ExpressionAdapter.GuidePageChangeListener guidePageChangeListener = new ExpressionAdapter.GuidePageChangeListener(getApplicationContext(), expressionAdapter.getData(), this);
        pageIndicator.setOnPageChangeListener(guidePageChangeListener);

        // The popup content is inflated once; copyText and resendText are looked up here and
        // configured per long press.
        popupWindowContentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wangxin_popup_window, null);
        resendText = (TextView) popupWindowContentView.findViewById(R.id.wangxin_popup_resend);
        copyText = (TextView) popupWindowContentView.findViewById(R.id.wangxin_popup_copy);
        popupWindow = new PopupWindow(popupWindowContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a background drawable lets a touch outside the
        // popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(cd);
        // These use the intent's peer; after dispatch, MESSAGE_DISPATCHER_SUCCESS sets the adapter
        // nick and the title again with the possibly replaced toUser.
        msgAdapter.setToUserNick(toUser);
        setActionBarTitle(toUser);
    }

    /**
     * 结束录音
     */
    private void finishRecordAudio() {
        // Cleared first so that a later ACTION_UP after the manager's onFinish does not end the
        // same recording again.
        audioRecording = false;
        ChatAudioManager.AudioInfo audioInfo = chatAudioManager.stopRecord();
        // A cancelled recording is dropped: the overlay is hidden and the temporary file is
        // deleted. Any exception here is swallowed, including one from a null audioInfo.
        if (audioRecordingCancel) {
            voiceMask.setVisibility(View.GONE);
            // delete temp audio file
            try {
                if (!TextUtils.isEmpty(audioInfo.path)) {
                    new File(audioInfo.path).delete();
                }
            } catch (Exception e) {
            }
        } else {
            // sendAudioMessage hides the overlay and checks the duration before sending.
            sendAudioMessage(audioInfo);
        }
    }

    /**
     * 根据麦克风声音大小显示录音界面图片
     *
     * @param amplitude
     */
    protected void processVoiceState(int amplitude) {
        if (!audioRecordingCancel) {
            if (amplitude >= 0 && amplitude < 500) {
                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice);
            } else if (amplitude >= 500 && amplitude < 5000) {
                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice_2);
            } else if (amplitude >= 5000 && amplitude < 16000) {
                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice_3);
            } else if (amplitude >= 16000) {
                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice_4);
            }
        }
    }

    /**
     * 发送录音信息
     *
     * @param audioInfo
     */
    protected void sendAudioMessage(ChatAudioManager.AudioInfo audioInfo) {
        voiceMask.setVisibility(View.GONE);
        if (audioInfo != null) {
            if (audioInfo.playTime < 1000) {
                Toast.makeText(this, R.string.wx_voice_record_time_too_short, Toast.LENGTH_LONG).show();
            } else {
                WangxinModel.getInstance().sendP2PAudioMessage(myNickId, toUser, audioInfo);
                updateMessage(false, 0);
            }
        }
    }

    @Override
    public void onExpressionSellected(String str) {
        // 获取光标的位置
        int index = textInput.getSelectionStart();
        textInput.getText().insert(index, ExpressionUtil.getExpressionString(this, str));
    }

    @Override
    public void onDelete() {
        if (textInput != null) {
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            textInput.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
        }
    }

    /**
     * The output path is created before the camera opens; a null path means no storage, so only a
     * toast is shown. EXTRA_OUTPUT makes the camera write the full image to that file, which
     * onActivityResult then checks.
     */
    private void startCamera() {
        cameraFileSavePath = CacheFileStore.createCameraFilePath(this);
        if (cameraFileSavePath == null) {
            TMToast.makeText(this, getString(R.string.wx_image_sdcard_failed), 4000).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFileSavePath)));
        startActivityForResult(intent, REQ_CODE_START_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A picked image arrives as a content URI that is turned into a file path before
            // decoding; a missing URI shows a toast.
            case REQ_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    Uri result = data.getData();
                    if (result == null) {
                        TMToast.makeText(this, getString(R.string.wx_image_get_path_failed), 4000).show();
                        return;
                    }
                    String imagePath = WangXinUtils.getFilePathFromUri(this, result);
                    decodeImageAndSend(imagePath);
                }
                break;
            case REQ_CODE_START_CAMERA:
                // The camera returns no data when EXTRA_OUTPUT is set, so success is judged by
                // whether the saved file exists.
                if (resultCode == RESULT_OK && cameraFileSavePath != null) {
                    File cameraFile = new File(cameraFileSavePath);
                    if (cameraFile != null && cameraFile.exists()) {
                        decodeImageAndSend(cameraFileSavePath);
                    } else {
                        TMToast.makeText(this, getString(R.string.wx_image_get_path_failed), 4000).show();
                        return;
                    }
                }
                break;
            // A successful login continues with the same login-success path as onStart; any other
            // result closes the chat, since it cannot work without an account.
            case LOGIN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // login success
                    sendMessage(MESSAGE_LOGIN_SUCCESS, null);
                } else {
                    // login failed
                    finish();
                }
                break;
        }
        // The early returns above leave this method before this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty path only shows a toast. Otherwise, on a worker thread, the image is scaled down to
     * fit roughly 480 by 800, saved, and sent, and the message list is reloaded.
     */
    private void decodeImageAndSend(final String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            TMToast.makeText(this, getString(R.string.wx_image_get_path_failed), 4000).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    WXMessage item = null;
                    int imgWidth = 480;
                    int imgHeight = 800;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the size into outWidth and outHeight,
                        // without allocating pixels.
                        options.inJustDecodeBounds = true;
                        int ywidth = 1;
                        int yheight = 1;
                        try {
                            BitmapFactory.decodeFile(imagePath, options);
                            // Both ratios are rounded up and the larger is used, but only when
                            // both exceed 1. A 3000 by 4000 image gives ratios 7 and 5, so the
                            // sample size is 7; a 2000 by 700 image gives a height ratio of 1, so
                            // it is decoded at full size.
                            yheight = (int) Math.ceil(options.outHeight / (float) imgHeight);
                            ywidth = (int) Math.ceil(options.outWidth / (float) imgWidth);
                            if (yheight > 1 && ywidth > 1) {
                                if (yheight > ywidth) {
                                    options.inSampleSize = yheight;
                                } else {
                                    options.inSampleSize = ywidth;
                                }
                            }
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(imagePath, options);
                        } catch (OutOfMemoryError e) {
                            // On OutOfMemoryError the decode is retried once with the sample size
                            // doubled, or 2 where none was set. A second failure is not caught here.
                            options.inSampleSize = Math.max(options.inSampleSize, 1) * 2;
                            bitmap = BitmapFactory.decodeFile(imagePath, options);
                        }
                        // The decoded bitmap is saved to a new file; if saving gives no path, the
                        // original file is sent instead.
                        String filePath = BitmapSaver.save(bitmap, ChatActivity.this);
                        if (TextUtils.isEmpty(filePath)) {
                            filePath = imagePath;
                        }

                        // The bitmap is recycled once saved, because only the file path is sent
                        // on.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        if (!TextUtils.isEmpty(filePath)) {
                            // sendImage
                            item = WangxinModel.getInstance().sendP2PImageMessage(myNickId, toUser, filePath, options.outWidth, options.outHeight);
                            // Safe to call from this worker thread: updateMessage starts its own
                            // thread and posts the result to mainHandler.
                            updateMessage(false, 0);
                        } else {
                            throw new Exception("save Bitmap failed.");
                        }
                    } catch (Exception e) {
                        // The message can be marked failed only if the send already returned it;
                        // it is then stored as failed under the peer's converted id and the list
                        // is reloaded so the failure shows.
                        if (item != null) {
                            item.setHasSend(WXMessage.STATE_FAIL);
                            WxDataManager.getInstance().addMessage(item.getAuthorName(), item, AccountIdUtils.toHupanId(toUser), false);
                            // 更新UI
                            updateMessage(false, 0);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WangxinAccountManager.getInstance().addLoginListener(this);
        WxAccount egoAccount = WangxinAccountManager.getInstance().getEgoAccount();
        if (egoAccount != null && egoAccount.isLoginSuccess()) {
            sendMessage(MESSAGE_LOGIN_SUCCESS, null);
        } else if (!WangxinAccountManager.getInstance().ssoLogin()) {
            TMStaUtil.commitEventWithKvs("Page_Wangxin", 2201, "chatOnstart", "user not login", "isLogin: " + accountMgr.isLogin(), new String[]{
                    "sdkStatus:" + IMChannel.getSdkEnableStatus()
            });
            WangXinUtils.startWapWangxin(this, toUser, itemId, orderId);
            finish();
        }
        // 清除该用户的通知
        TMWangXinNotificationManager.getInstance().clearNotificationByUser(toUser);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the input closes the more panel so the keyboard has room.
        if (id == R.id.message_send_text) {
            moreView.setVisibility(View.GONE);
            moreIcon.setImageResource(R.drawable.wangxin_icon_add);
        } else if (id == R.id.message_switch) {
            // Switches between the hold-to-talk button and the text box. Voice mode hides the
            // keyboard and asks for the microphone if it is missing; text mode focuses the input
            // and shows the keyboard. Either way the more panel closes.
            if (voiceBtn.getVisibility() == View.GONE) {
                voiceBtn.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                switchIcon.setImageResource(R.drawable.wangxin_icon_input);
                disableInputDialog();
                // permission control
                if (!WangXinUtils.hasPermisson(this, Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST_CODE);
                }
            } else {
                voiceBtn.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.requestFocus();
                switchIcon.setImageResource(R.drawable.wangxin_icon_sound);
                enableInputDialog();
            }
            moreView.setVisibility(View.GONE);
            moreIcon.setImageResource(R.drawable.wangxin_icon_add);
        } else if (id == R.id.message_more) {
            // Opening the panel always starts on the action grid with the pager hidden, hides the
            // keyboard and puts the bar back in text mode.
            if (moreView.getVisibility() == View.GONE) {
                disableInputDialog();
                viewPager.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.GONE);
                moreActionView.setVisibility(View.VISIBLE);

                moreView.setVisibility(View.VISIBLE);
                moreIcon.setImageResource(R.drawable.wangxin_icon_hide);
                voiceBtn.setVisibility(View.GONE);

                textView.setVisibility(View.VISIBLE);
                textView.requestFocus();
                switchIcon.setImageResource(R.drawable.wangxin_icon_sound);
            } else {
                moreView.setVisibility(View.GONE);
                moreIcon.setImageResource(R.drawable.wangxin_icon_add);
            }
        } else if (id == R.id.message_text_action) {
            // This local shadows the content field, which holds the product name used for the
            // detail card.
            String content = textInput.getText().toString();
            // Whitespace-only input is refused, but accepted text is sent untrimmed and the box is
            // cleared first.
            if (!TextUtils.isEmpty(content.trim())) {
                textInput.setText("");
                WangxinModel.getInstance().sendP2PMessage(myNickId, toUser, content);
                // 更新Message列表
                updateMessage(false, 0);
            } else {
                Toast.makeText(this, R.string.wx_not_support_send_empty_message, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_chatcontent) {
            WXMessage message = (WXMessage) v.getTag();
            if (message != null) {
                switch (message.getSubType()) {
                    // For a product card, the mime type holds the detail URL that
                    // MESSAGE_DISPATCHER_SUCCESS stored from action, so tapping it sends that URL
                    // as a text message.
                    case WXMessage.IM_ITEM_URL:
                        // product send
                        disableInputDialog();
                        WangxinModel.getInstance().sendP2PMessage(myNickId, toUser, message.getMimeType());
                        // 更新Message列表
                        updateMessage(false, 0);
                        break;
                    case WXMessage.TEXT:
                        disableInputDialog();
                        // Each web URL found in the text is checked in turn. The first one allowed
                        // and resolved by the router is opened, and the inner break ends the URL
                        // loop. Each URL not allowed shows a toast.
                        Matcher matcher = Patterns.WEB_URL.matcher(message.getContent());
                        while (matcher.find()) {
                            String url = matcher.group();
                            if (WangXinUtils.hasPermission2Share(url)) {
                                final String path = TMStaUtil.buildSpmUrl(url, null, createPageSpmB(), "WangXinChat", message.getIndex());
                                TMBaseIntent intent = IntentRouter.createIntent(this, path);
                                if (intent != null) {
                                    startActivity(intent);
                                    break;
                                }
                            } else {
                                TMToast.makeText(this, "对不起不支持该网页链接", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case WXMessage.IMAGE:
                        // The tapped bubble is hidden while the preview is prepared and shown
                        // again at the end.
                        v.setVisibility(View.INVISIBLE);
                        disableInputDialog();
                        // The cached image file is named by the MD5 of the message content and
                        // renamed to end in .png. The local file is shown if it exists, and the
                        // remote content otherwise.
                        String imagePath = CacheFileStore.getImageCacheDir(this) + "/" + KeyUtil.md5(message.getContent());
                        File file = new File(imagePath);
                        if (file.exists()) {
                            file.renameTo(new File(imagePath + ".png"));
                        }
                        imagePath = imagePath + ".png";
                        File file1 = new File(imagePath);
                        if (file1 != null && file1.exists()) {
                            imagePath = "file://" + imagePath;
                        } else {
                            imagePath = message.getContent();
                        }
                        if (mScalePop == null) {
                            // Created on the first image tap, anchored to moreView, and only given
                            // a new image after that.
                            mScalePop = new SingleScalePopWindow(getApplication(), moreView, imagePath);
                            mScalePop.show();
                        } else {
                            mScalePop.setImageUrl(imagePath);
                            mScalePop.show();
                        }
                        v.setVisibility(View.VISIBLE);
                        break;
                    case WXMessage.AUDIO:
                        if (voiceAnimationDrawable != null) {
                            voiceAnimationDrawable.stop();
                        }
                        // The bubble's first child carries the animation; the previous one is
                        // stopped first so only the playing bubble animates.
                        voiceAnimationDrawable = (AnimationDrawable) ((ViewGroup) v).getChildAt(0).getBackground();
                        voiceAnimationDrawable.start();
                        chatAudioManager.play(message.getContent());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        if (view.getId() == R.id.tv_chatcontent) {
            final WXMessage message = (WXMessage) view.getTag();

            copyText.setVisibility(View.GONE);
            resendText.setVisibility(View.GONE);
            if (message.getSubType() == WXMessage.TEXT) {
                copyText.setVisibility(View.VISIBLE);
            }
            if (message.getHasSend() == WXMessage.STATE_FAIL) {
                resendText.setVisibility(View.VISIBLE);
            }
            copyText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Below Honeycomb the old text ClipboardManager is used; newer versions set a
                    // plain-text ClipData.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(message.getContent());
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
                    }
                }

            });
            resendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // A resend is stored as sending under toUser before the model sends it again,
                    // so the list shows the new state on reload.
                    message.setHasSend(WXMessage.STATE_SENDING);
                    WxDataManager.getInstance().addMessage(message.getAuthorName(), message, toUser, false);
                    WangxinModel.getInstance().sendMessage(message, toUser);
                    // 更新Message列表
                    updateMessage(false, 0);
                }
            });
            // The popup is lifted above the bubble by its height plus 40 dp: a 120 px bubble on
            // density 2 gives a y offset of -200.
            popupWindow.showAsDropDown(view, 0, -view.getMeasuredHeight() - (int) (40 * getResources().getDisplayMetrics().density));
            return true;
        }
        return false;
    }

    @Override
    public void onMessageCallback(WXMessage message, boolean isSend) {
        updateMessage(false, 0);
    }

    /**
     * 更新消息
     *
     * @param scroll 是否跳转到最后一页
     */
    private void updateMessage(final boolean scroll, final long time) {
        WxDataManager.getInstance().resetNewMsgCount(myNickId, toUser, WXType.MsgCollectionType.Biz_WW_P2P.getValue());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<WXMessage> items = WxDataManager.getInstance().loadMessageList(myNickId, toUser, time);
                if (items != null) {
                    Collections.reverse(items);
                    mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_QUERY_MESSAGE, scroll ? 1 : 0, time <= 0 ? 0 : 1, items));
                }
            }

        }).start();
    }

    @Override
    public void onRefresh(final PullToRefreshBase<TMListView> refreshView) {
        WXMessage item = msgAdapter.getItem(0);
        updateMessage(false, item.getTime());
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        String nickId = AccountIdUtils.toHupanId(toUser);
        WxApiClient.getInstance().asyncGetContactProfile(WangxinAccountManager.getInstance().getEgoAccount(), myNickId, new GetMyAvaterCallback());
        WxApiClient.getInstance().asyncGetContactProfile(WangxinAccountManager.getInstance().getEgoAccount(), nickId, new GeToUserAvaterCallback());
        updateMessage(false, 0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after onDestroy are ignored.
        if (!isDestory) {
            switch (msg.what) {
                case MESSAGE_GET_PROFILE:
                    msgAdapter.setChatUserAvater((String) msg.obj);
                    break;
                // Only the first success fills myNickId and decides the route: the MESSAGEBOX
                // source loads the chat directly, other sources dispatch first. Later successes,
                // such as a relogin, only reload profiles and messages.
                case MESSAGE_LOGIN_SUCCESS:
                    // 判断是经过路由器还是直接进入
                    if (isFirst) {
                        isFirst = false;
                        if (accountMgr != null && accountMgr.getAccountInfo() != null) {
                            myNickId = accountMgr.getAccountInfo().getUserNick();
                        }
                        if ("MESSAGEBOX".equals(source)) {
                            WxDataManager.getInstance().deleteItemByTypeURL();
                            // 登陆完请求个人信息
                            requestUserInfo();
                        } else {
                            toUserDispatcher();
                        }
                    } else {
                        requestUserInfo();
                    }
                    break;
                case MESSAGE_LOGIN_FAIL:
                    finish();
                    break;
                // No break: after the toast, the dispatch-success setup runs with the peer from
                // the intent.
                case MESSAGE_DISPATCHER_FAIL:
                    // 分流失败，仍继续打开会话
                    Toast.makeText(this, "分流失败", Toast.LENGTH_SHORT).show();
                case MESSAGE_DISPATCHER_SUCCESS:

                    setActionBarTitle(toUser);
                    msgAdapter.setToUserNick(toUser);
                    // Marks this peer as the open chat; onPause clears it and onResume sets it
                    // again.
                    WangxinModel.getInstance().setChatUser(toUser);
                    WxDataManager.getInstance().deleteItemByTypeURL();
                    // A product card is added locally, not sent, only when an item id, the DETAIL
                    // source and an action are all present. It is stored as already sent, and
                    // itemId is cleared so a later dispatch does not add it again.
                    if (!TextUtils.isEmpty(itemId) && "DETAIL".equals(source) && !TextUtils.isEmpty(action)) {// DETAIL
                        WXMessage item = new WXMessage();
                        item.setAuthorName(toUser);
                        item.setSubType(WXMessage.IM_ITEM_URL);
                        item.setContent(content); // 商品名称
                        item.setImagePreviewUrl(imgUrl); // 商品图片缩略图
                        item.setBlob(money.getBytes()); // 价格
                        item.setMimeType(action); // 详情页面
                        item.setMsgId(KeyUtil.generateUuid());
                        item.setAuthorId(AccountIdUtils.toHupanId(myNickId));
                        item.setTime(System.currentTimeMillis());
                        item.setHasSend(WXMessage.STATE_SUCCESS);

                        WxDataManager.getInstance().addMessage(myNickId, item, AccountIdUtils.toHupanId(toUser), false);
                        itemId = "";
                    }
                    // 请求用户信息
                    requestUserInfo();
                    break;
                case MESSAGE_GET_ONLINE_STATUS:
                    break;
                case MESSAGE_NOTIFY_REFRESH_VIEW:
                    // Moves the list to its last row.
                    msgListView.getRefreshableView().setSelection(msgAdapter.getCount() - 1);
                    break;
                case MESSAGE_QUERY_MESSAGE:
                    updateWxUnreadNumber();
                    msgListView.onRefreshComplete();
                    List<WXMessage> items = (List<WXMessage>) msg.obj;
                    // A full page means more may exist, so pulling for older messages stays
                    // enabled. With a page size of 20, 20 rows keep it on and 7 turn it off.
                    if (items != null && items.size() == WxDataManager.MESSAGE_PAGE_SIZE) {// 满页时允许继续下拉加载
                        msgListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        msgListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    // Empty results still complete the refresh and set the mode above before
                    // stopping here.
                    if (items == null || items.size() == 0) {
                        break;
                    }

                    // arg2 0 replaces the adapter content with the newest page; otherwise the
                    // older page is added to what is shown.
                    boolean first = msg.arg2 == 0;
                    if (first) {
                        msgAdapter.setMessageItem(items);
                    } else {
                        msgAdapter.addMessageItem(items);
                    }

                    // Selects the row whose index equals the batch size, placed 90 px above the
                    // top of the list.
                    msgListView.getRefreshableView().setSelectionFromTop(items.size(), -90);
                    break;
                case SHOW_LOGOUT_DIALOG_FORCE_LOGOUT:
                    showLogoutDialog("帐号下线通知", "您的账号在别处登入,需要重新登陆,注意账号安全");
                    break;
                case SHOW_LOGOUT_DIALOG_TIMEOUT:
                    showLogoutDialog("登陆超时", "对不起,登陆超时,请检查网络,点击确定重试");
                    break;
                case SHOW_LOGOUT_DIALOG_ERROR:
                    showLogoutDialog("网络故障", "对不起,网络故障,请检查网络,点击确定重试");
                    break;
                // Own nick and avatar are set together once the own-profile request succeeds.
                case MESSAGE_GET_MY_PROFILE:
                    msgAdapter.setMyUserNick(myNickId);
                    msgAdapter.setMyUserAvater((String) msg.obj);
                    break;
            }
        }
        // Returning false lets the Handler fall back to its own handleMessage, which a plain
        // Handler leaves empty.
        return false;
    }

    /**
     * 捕捉返回事件按钮
     */
    @Override
    public void onBackPressed() {
        if (moreView.getVisibility() == View.VISIBLE) {
            moreView.setVisibility(View.GONE);
            moreIcon.setImageResource(R.drawable.wangxin_icon_add);
        } else if (getIntent().getBooleanExtra(EXTRA_FORM_PUSH, false)) {
            HashMap<String, String> map = new HashMap<String, String>();
            String spm = TMStaUtil.buildSpmWithIndex(createPageSpmB(), "WangXinChatBack", 0);
            map.put("spm", spm);
            TMBaseIntent intent = IntentRouter.createIntent(this, "wxsessionList", map);
            intent.putExtra(EXTRA_FORM_PUSH, true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tmall.wireless.wangxin.NEW_MESSAGE");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(wangxinMessageReceiver, filter);
        // Back in front after a pause, the chat user that the dispatch set is set again.
        if (!isFirst) {
            WangxinModel.getInstance().setChatUser(toUser);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clearing the chat user on pause means messages that arrive while the chat is in the
        // background are not treated as seen in this chat, until onResume sets it again.
        WangxinModel.getInstance().setChatUser(null);
        // Pairs with the registration in onResume.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(wangxinMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WangxinAccountManager.getInstance().removeLoginListener(this);
    }

    @Override
    protected void onDestroy() {
        isDestory = true;
        WangxinModel.getInstance().removeMessageCallback(this);
        // 关闭图片预览弹窗
        if (mScalePop != null) {
            mScalePop.dismiss();
        }
        if (chatAudioManager != null) {
            chatAudioManager.destroy();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onFail(int code) {
        // A forced logout and a timeout get their own dialogs. Every other code is shown as a network error.
        if (code == ITMWangxinConstants.FORCE_LOGOUT) {
            // 别的设备登陆
            sendMessage(SHOW_LOGOUT_DIALOG_FORCE_LOGOUT, null);
        } else if (code == ITMWangxinConstants.LOGIN_FAIL_TIME_OUT) {
            // 超时
            sendMessage(SHOW_LOGOUT_DIALOG_TIMEOUT, null);
        } else {
            // 系统异常
            sendMessage(SHOW_LOGOUT_DIALOG_ERROR, null);
        }
        // Returns true once a dialog code has been posted for the failure.
        return true;
    }

    /**
     * The dialog cannot be dismissed without a choice. The first button retries SSO and falls back
     * to the web chat if that cannot start; the second broadcasts a local logout and closes the
     * chat. A started SSO reports back through onLoginSuccess or onFail.
     */
    private void showLogoutDialog(final String title, final String content) {
        String[] bt = new String[]{getString(R.string.wx_contact_delete_ok), getString(R.string.wx_contact_delete_cancel)};
        TMDialog.Builder builder = new TMDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(content);
        builder.setTitle(title).setButtons(bt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    if (!WangxinAccountManager.getInstance().ssoLogin()) {
                        WangXinUtils.startWapWangxin(ChatActivity.this, toUser, itemId, orderId);
                        finish();
                    }
                } else if (which == 1) {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChatActivity.this);
                    Intent intent = new Intent();
                    intent.setAction("com.tmall.wireless.wangxin.LOGOUT_BROADCAST");
                    localBroadcastManager.sendBroadcast(intent);
                    finish();
                }
            }
        }).show();
    }

    @Override
    public boolean onLoginSuccess(String arg0, String arg1) {
        sendMessage(MESSAGE_LOGIN_SUCCESS, null);
        return true;
    }

    /**
     * 打开键盘
     */
    private void enableInputDialog() {
        // Focus is requested first because the input method is shown for the focused view.
        if (textInput != null) {
            textInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textInput, 0);
        }
    }

    /**
     * 关闭键盘
     */
    private void disableInputDialog() {
        // Hiding by window token works whether or not the input still has focus.
        if (textInput != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }

    protected boolean handleMessageDelegate(int what, Object obj) {
        return false;
    }

    /**
     * Assigns the inherited model field a ChatModel bound to this activity.
     */
    public void createModelDelegate() {
        model = new ChatModel(this);
    }

    /**
     * 用户分流
     */
    private void toUserDispatcher() {
        // The source reported to dispatch is derived from the context. An intercept URL with an
        // item id reports DETAIL with itemId; with only an order id it reports BOUGHT with
        // orderId; with only a shop id it reports SHOP with no extra parameters. Any other source
        // is passed unchanged.
        String realSource = source;
        Map<String, String> otherParam = new HashMap<String, String>();
        if ("DETAIL".equals(source) || (WANGXIN_REFERRER_INTEECEPT.equals(source) && !TextUtils.isEmpty(itemId))) {
            otherParam.put("itemId", itemId == null ? "" : itemId);
            realSource = "DETAIL";
        } else if ("BOUGHT".equals(source) || (WANGXIN_REFERRER_INTEECEPT.equals(source) && !TextUtils.isEmpty(orderId))) {
            otherParam.put("orderId", orderId == null ? "" : orderId);
            realSource = "BOUGHT";
            // Refund id and signed state are added for order chats only when they are not empty.
            if (!"".equals(refundId))
                otherParam.put("refundId", refundId == null ? "" : refundId);
            if (!"".equals(logisticsSigned))
                otherParam.put("logisticsSigned", logisticsSigned == null ? "" : logisticsSigned);
        } else if (WANGXIN_REFERRER_INTEECEPT.equals(source) && !TextUtils.isEmpty(shopId)) {
            realSource = "SHOP";
        }

        // Any throwable from starting dispatch, such as a missing account info, marks dispatch as
        // failed and posts the failure code, which still opens the chat with the intent's peer.
        try {
            WxApiClient.getInstance().asyncRedirectChildAccount(accountMgr.getAccountInfo().getUserNick(), toUser, orderStatus, realSource, otherParam, dispatchCallback);
        } catch (Throwable e) {
            SessionState.getInstance().dispatchFailed = true;
            // 分流失败
            sendMessage(MESSAGE_DISPATCHER_FAIL, null);
        }
    }

    public String getPageName() {
        return "WangXinChatting";
    }

    /**
     * Spm B value of this page, used when building tracking URLs for opened links and the back
     * navigation.
     */
    public String createPageSpmB() {
        return SPM_B;
    }

    /**
     * 通过url获取用户信息
     *
     * @param intent
     */
    private void initUserInfoByUrl(Intent intent) {
        String url = IntentRouter.getParam(intent, WANGXIN_ORIGIN_URL_KEY, "");
        if (!TextUtils.isEmpty(url)) {
            Pattern pattern = Pattern.compile("\\!(dialog)-([^-]+)?(?:-(\\d*))?(?:-(\\d*))?(?:-(\\d*))?(?:-(\\d*))?(?:-(\\w{8}))?");
            Matcher matcher = pattern.matcher(url);
            String[] strings = null;
            if (matcher.find()) {
                strings = matcher.group().split("-");
            }

            if (strings != null && strings.length > 1) {
                toUser = strings[1];
            }
            // finish only schedules closing; onCreate goes on with toUser empty after the report
            // is sent.
            if (TextUtils.isEmpty(toUser)) {
                finish();
                // 对于这样的问题进入这个页面就直接返回了并上报统计
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("toUser", "null");
                TMStaUtil.commitCustomEvent("Wangxin Exception", map);
                TMWangxinAppMonitor.appMonitor("chat", url, "user_null", "url非法");
            } else {
                if (strings != null && strings.length > 2) {
                    itemId = strings[2];
                }
                if (strings != null && strings.length > 3) {
                    shopId = strings[3];
                }
                if (strings != null && strings.length > 4) {
                    orderId = strings[4];
                }

                // 这里需要将toUser解码得到掌柜昵称
                try {
                    // The peer part is Base64 text decoded as UTF-8; if decoding throws, the
                    // screen is closed and reported, and parsing stops.
                    toUser = new String(Base64.decode(toUser.getBytes(), Base64.DEFAULT), "UTF-8");
                } catch (Exception e) {
                    // 上报BASE64解码失败
                    finish();
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("Base64 Decoder", "Exception");
                    TMStaUtil.commitCustomEvent("Wangxin Exception", map);
                    TMWangxinAppMonitor.appMonitor("chat", url, "decode", "decode 失败");
                    return;
                }
                // 对于这样的问题进入这个页面就直接返回了并上报统计
                if (TextUtils.isEmpty(toUser)) {
                    finish();
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("toUser", "null again");
                    TMStaUtil.commitCustomEvent("Wangxin Exception", map);
                } else {
                    // The prefix "cntaobao" is removed, so "cntaobaoshopA" becomes "shopA".
                    if (toUser.startsWith("cntaobao")) {
                        toUser = toUser.substring("cntaobao".length());
                    }
                    itemId = itemId == null ? "" : itemId;
                    orderId = orderId == null ? "" : orderId;
                }
            }
        }
    }

    /**
     * 通过导航获取用户信息
     *
     * @param intent
     */
    private void initUserInfoByNavigation(Intent intent) {
        toUser = IntentRouter.getParamValue(intent, "username");
        if (TextUtils.isEmpty(toUser)) {
            toUser = IntentRouter.getParamValue(intent, "sellerName");
        }
        itemId = IntentRouter.getParam(intent, "itemId", "");
        orderId = IntentRouter.getParam(intent, "orderId", "");
        orderStatus = IntentRouter.getParam(intent, "orderStatus", "");
        refundId = IntentRouter.getParam(intent, "refundId", "");
        logisticsSigned = IntentRouter.getParam(intent, "logisticsSigned", "");

        content = IntentRouter.getParam(intent, "content", "");
        money = IntentRouter.getParam(intent, "money", "");
        action = IntentRouter.getParam(intent, "action", "");
        imgUrl = IntentRouter.getParam(intent, "imgUrl", "");
    }

    /**
     * Sent each time a page of messages is shown, as a broadcast requesting the latest user
     * information.
     */
    private void updateWxUnreadNumber() {
        Intent wangxinRequestIntent = new Intent();
        wangxinRequestIntent.setAction("com.tmall.wireless.wangxin.WANGXIN_LAST_USER_INFORMATION_REQUEST");
        sendBroadcast(wangxinRequestIntent);
    }

    // receiver
    private BroadcastReceiver wangxinMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.tmall.wireless.wangxin.NEW_MESSAGE")) {
                String nick = intent.getStringExtra("extra_new_message_nick");
                if (!TextUtils.isEmpty(nick)) {
                    if (nick.equals(toUser)) {
                        boolean isScroll;
                        int lastVisiblePosition = msgListView.getRefreshableView().getLastVisiblePosition();
                        if ((lastVisiblePosition - 1) == msgAdapter.getCount()) {
                            isScroll = true;
                        } else {
                            isScroll = false;
                        }
                        updateMessage(isScroll, 0);
                    }
                }
            }
        }
    };
    // 分流回调
    private IWxCallback dispatchCallback = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            toUser = (String) result[0];
            sendMessage(MESSAGE_DISPATCHER_SUCCESS, null);
        }

        @Override
        public void onProgress(int arg0) {
        }

        @Override
        public void onError(int code, String errorMsg) {
            // 分流失败
            sendMessage(MESSAGE_DISPATCHER_FAIL, null);
            TMWangxinAppMonitor.appMonitor("chat", "", "dispatch", "分流失败");
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                TMToast.makeText(this, "未授权,您的图片功能不能正常使用", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // get picture from album
                ImagePicker.pickImage(this, REQ_CODE_PICK_IMAGE);
            } else {
                TMToast.makeText(this, "未授权,您的图片功能不能正常使用", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                TMToast.makeText(this, "未授权,您的语音功能不能正常使用", Toast.LENGTH_LONG).show();
            }
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }


    /**
     * The peer's avatar URL goes to the handler as MESSAGE_GET_PROFILE only when the result holds
     * exactly one non-null profile; errors and progress are ignored, leaving the avatar as it was.
     */
    class GeToUserAvaterCallback implements IWxCallback {

        @Override
        public void onError(int arg0, String arg1) {

        }

        @Override
        public void onProgress(int arg0) {

        }

        @Override
        public void onSuccess(Object... result) {

            if (result != null && result.length == 1) {
                IProfileContact ipc = (IProfileContact) result[0];
                if (ipc != null) {
                    mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_GET_PROFILE, ipc.getAvatarUrl()));
                }
            }
        }
    }

    /**
     * Same as the peer callback, but posts MESSAGE_GET_MY_PROFILE, which also sets the own nick on
     * the adapter.
     */
    class GetMyAvaterCallback implements IWxCallback {

        @Override
        public void onError(int arg0, String arg1) {

        }

        @Override
        public void onProgress(int arg0) {

        }

        @Override
        public void onSuccess(Object... result) {

            if (result != null && result.length == 1) {
                IProfileContact ipc = (IProfileContact) result[0];
                if (ipc != null) {
                    mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_GET_MY_PROFILE, ipc.getAvatarUrl()));
                }
            }
        }
    }

}
