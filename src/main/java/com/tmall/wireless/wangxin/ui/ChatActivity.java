/*
 * A one-to-one chat screen for a single contact, whose nick arrives through a router intent
 * together with an optional item id and source code. Stored messages are loaded on short-lived
 * background threads and handed to mainHandler, whose handleMessage fills ChatMsgAdapter and
 * controls the pull-to-refresh list. The input bar switches between typed text, hold-to-talk voice
 * recording, an expression pager and a more-actions grid for camera and gallery images. Every send
 * goes through WangxinModel and is followed by a reload. Listeners are registered and removed in
 * lifecycle pairs: the message callback in onCreate and onDestroy, the login listener in onStart
 * and onStop, and the new-message broadcast receiver and current chat user in onResume and
 * onPause.
 */
package com.tmall.wireless.wangxin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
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

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.tmall.wireless.core.TMBaseIntent;
import com.tmall.wireless.module.TMActivity;
import com.tmall.wireless.ui.widget.TMListView;
import com.tmall.wireless.ui.widget.TMToast;
import com.tmall.wireless.wangxin.IWxMessageCallback;
import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.WangxinAccountManager;
import com.tmall.wireless.wangxin.WangxinControler;
import com.tmall.wireless.wangxin.WangxinModel;
import com.tmall.wireless.wangxin.WangxinServiceControler;
import com.tmall.wireless.wangxin.activity.ContactsActivity;
import com.tmall.wireless.wangxin.adapter.ChatMsgAdapter;
import com.tmall.wireless.wangxin.adapter.ExpressionAdapter;
import com.tmall.wireless.wangxin.adapter.MoreActionAdapter;
import com.tmall.wireless.wangxin.WxDataManager;
import com.tmall.wireless.wangxin.TMWangXinNotificationManager;
import com.tmall.wireless.wangxin.datatype.WXMessage;
import com.tmall.wireless.wangxin.utils.ChatAudioManager;
import com.tmall.wireless.wangxin.utils.ExpressionUtil;
import com.tmall.wireless.wangxin.utils.multouchscale.SingleScalePopWindow;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import unnamed.AccountManager;
import unnamed.IntentRouter;
import unnamed.CacheFileStore;
import unnamed.ImagePicker;
import unnamed.BitmapSaver;
import unnamed.TMDialog;
import unnamed.WxAccount;
import unnamed.WxApiClient;
import unnamed.AccountIdUtils;
import unnamed.KeyUtil;

/**
 * The implemented interfaces let one object act as the main-thread handler callback, the click and
 * long-click listener for the input bar and message bubbles, the pull-down listener for loading
 * earlier pages, and the receiver of model message, login and expression events.
 */
public class ChatActivity extends TMActivity implements Handler.Callback, View.OnClickListener,
        View.OnLongClickListener, PullToRefreshBase.OnRefreshListener<TMListView>, IWxMessageCallback,
        WangxinAccountManager.IWxLoginCallback, ExpressionAdapter.GuidePageChangeListener.OnExpressionSellectedListener {

    public static final String BINDER_CONTACT_NAME = "binder_contact_name";

    public static final String EXTRA_FORM_CONTACTS_LIST = "form_contacts_list";

    public static final String EXTRA_FORM_PUSH = "wangxin_form_push";

    /**
     * 获取联系人信息
     */
    private static final int MESSAGE_GET_PROFILE = 1000;

    /**
     * 获取联系人在线状态
     */
    private static final int MESSAGE_GET_ONLINE_STATUS = 1001;

    /**
     * 通知刷新消息
     */
    private static final int MESSAGE_NOTIFY_REFRESH_VIEW = 1002;

    /**
     * Carries a loaded message list in obj. arg1 holds the queryNew flag, and arg2 is 0 for a load
     * from time 0 or 1 for a page loaded from a given time; handleMessage reads arg2 to choose
     * between replacing and adding rows.
     */
    private static final int MESSAGE_QUERY_MESSAGE = 1003;

    /**
     * Sent from onFail; handleMessage turns it into the forced re-login dialog.
     */
    public static final int SHOW_LOGOUT_DIALOG = 1004;

    /**
     * Set only in onDestroy. handleMessage checks it, so lists and profile data that background
     * threads post after destruction do not reach the released views.
     */
    private boolean isDestory = false;

    /**
     * Bound to the main looper with this activity as its callback, so loader threads and
     * IWxCallback results reach handleMessage on the UI thread. It stays null when onCreate
     * finishes early.
     */
    private Handler mainHandler;

    private AccountManager accountMgr = null;

    /**
     * The contact's nick, read from the sellerName parameter. Some calls pass it as it is, while
     * others convert it with AccountIdUtils.toHupanId first.
     */
    private String toUser;

    /**
     * The logged-in account's nick. It is used as the owner key for stored messages and as the
     * sender of every outgoing message.
     */
    private String myNickId;

    private ChatMsgAdapter msgAdapter;

    private TMPullToRefreshListView msgListView;

    private Button textBtn;

    private EditText textInput;

    private ImageView switchIcon;

    private ImageView moreIcon;

    private Button voiceBtn;

    private View textView;

    private View moreView;

    private GridView moreActionView;

    private ChatAudioManager chatAudioManager;

    private AnimationDrawable voiceAnimationDrawable;

    /**
     * True from the press on the voice button until finishRecordAudio runs. It keeps a later
     * ACTION_UP from finishing the same recording twice.
     */
    private boolean audioRecording = false;
    /**
     * Chosen by how far the finger has moved, or by ACTION_CANCEL. finishRecordAudio reads it to
     * decide between discarding the file and sending it.
     */
    private boolean audioRecordingCancel = false;
    private View voiceMask;
    private ImageView voiceIconTipsView;
    private TextView voiceTextTipsView;
    /**
     * An own copy of the ACTION_DOWN event. The framework reuses event objects after dispatch, so
     * the starting Y must be kept in a copy for the move comparisons.
     */
    private MotionEvent voiceEvent;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    public static final int REQ_CODE_PICK_IMAGE = 1;
    public static final int REQ_CODE_START_CAMERA = 2;
    /**
     * Set by startCamera and read when the camera returns. The image thread deletes that file once
     * its contents have been saved or have failed.
     */
    private String cameraFileSavePath;

    private PopupWindow popupWindow;
    private View popupWindowContentView;
    private TextView resendText;
    private TextView copyText;
    private static final String URL_KEY_SELLER_ITEM_ID = "itemId";
    private static final String URL_KEY_SELLER_ORDER_ID = "orderId";
    private static final String URL_KEY_SELLER_SOURCE = "source";
    /**
     * When this is non-empty and source is "0", initUserInfo inserts one item-link message and
     * then clears it, so a later onStart does not insert it again.
     */
    private String itemId = "";
    private String source = "";
    private SingleScalePopWindow mScalePop;

    /**
     * Builds a router intent for the "wxsession" host using the same keys onCreate reads. source
     * is stored as a decimal string, so a source of 0 becomes "0", the value initUserInfo tests
     * for.
     */
    public static Intent launchChatActivity(Context context, String toUser, String itemId, String orderId, int source) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("sellerName", toUser);
        args.put("orderId", orderId);
        args.put("itemId", itemId);
        args.put("source", String.valueOf(source));
        Intent intent = IntentRouter.createIntent(context, "wxsession", args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Parameters are read only for router intents. Any other intent leaves toUser null, and
        // the activity closes below.
        if (IntentRouter.isHost(intent, "wxsession")) {
            toUser = IntentRouter.getParamValue(intent, "sellerName");
            itemId = IntentRouter.getParamValue(intent, "itemId");
            source = IntentRouter.getParamValue(intent, "source");
        }

        // Android then calls onDestroy without onStart or onResume, so no layout, handler or
        // listener exists. This is why onDestroy null-checks its fields.
        if (TextUtils.isEmpty(toUser)) {
            finish();
        } else {
            // While the crash flag is set, the contact is handed to startWapWangxin and this
            // screen closes before any layout or listener is set up. The return skips everything
            // below.
            if(WangxinServiceControler.isWangXinCrash){
                WangxinControler.getInstance().startWapWangxin(this, toUser,null,null);
                finish();
                return;
            }
            setContentView(R.layout.wangxin_chat);

            accountMgr = AccountManager.getInstance();

            // Created before initControlView and before any callback is registered, because any of
            // them may post to it.
            mainHandler = new Handler(Looper.getMainLooper(), this);

            myNickId = accountMgr.getAccountInfo().getNick();

            // Removed again in onDestroy. Every model message callback makes onMessageCallback
            // reload the list.
            WangxinModel.getInstance().addMessageCallback(this);

            // Creates msgAdapter, so it must run before setToUserNick below.
            initControlView();

            // 初始化长按消息后显示的pop窗口
            popupWindowContentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wangxin_popup_window, null);
            resendText = (TextView) popupWindowContentView.findViewById(R.id.wangxin_popup_resend);
            copyText = (TextView) popupWindowContentView.findViewById(R.id.wangxin_popup_copy);
            // Built once and reused for every long press. onLongClick only changes which entries
            // are visible and what they act on.
            popupWindow = new PopupWindow(popupWindowContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // 0x0000 has zero alpha, so the background is transparent. Giving a focusable,
            // outside-touchable PopupWindow a background lets touches outside it and the back key
            // close it.
            ColorDrawable cd = new ColorDrawable(0x0000);
            popupWindow.setBackgroundDrawable(cd);

            msgAdapter.setToUserNick(toUser);

            // Notifications for this contact are removed because its conversation is now on
            // screen.
            TMWangXinNotificationManager.getInstance().clearNotificationByUser(toUser);

            setActionBarTitle(toUser);


        }
    }
    
    @Override
    protected void setMeizuTheme(boolean light){
    	super.setMeizuTheme(light);
    }

    /**
     * Finds and wires every view of the chat layout. It also creates the message adapter, the
     * more-actions grid, the audio manager with its recording callbacks, and the expression pager
     * with its indicator.
     */
    private void initControlView() {
        msgListView = (TMPullToRefreshListView) findViewById(R.id.contacts_msg_list);
        msgAdapter = new ChatMsgAdapter(this, toUser);
        msgAdapter.setOnClickListener(this);

        msgAdapter.setOnLongClickListener(this);
        msgListView.setAdapter(msgAdapter);
        // A pull from the top calls onRefresh, which loads the page before the first shown
        // message.
        msgListView.setOnRefreshListener(this);
        msgListView.setPullLabel(getResources().getString(R.string.wx_msg_pulldown_text),
                PullToRefreshBase.Mode.PULL_FROM_START);
        msgListView.setReleaseLabel(getResources().getString(R.string.wx_msg_pulldown_refresh),
                PullToRefreshBase.Mode.PULL_FROM_START);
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
        // The panel starts hidden. The message_more button opens it, and back or a tap on the text
        // field closes it.
        moreView.setVisibility(View.GONE);
        moreActionView = (GridView) moreView.findViewById(R.id.more_action_list);
        moreActionView.setAdapter(new MoreActionAdapter(ChatActivity.this));
        moreActionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The actions are chosen by grid position: 0 opens the expression pager, 1 the
                // camera, 2 the gallery picker, and any other position shows a toast.
                switch (position) {
                    case 0:
                        // The pager and indicator replace the grid inside the open panel. The next
                        // opening of the panel through message_more shows the grid again.
                        viewPager.setVisibility(View.VISIBLE);
                        pageIndicator.setVisibility(View.VISIBLE);
                        moreActionView.setVisibility(View.GONE);
                        break;
                    case 1:
                        startCamera();
                        break;
                    case 2:
                        ImagePicker.pickImage(ChatActivity.this, REQ_CODE_PICK_IMAGE);
                        break;
                    default:
                        Toast.makeText(ChatActivity.this, R.string.wx_need_install_wangxin, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        chatAudioManager = new ChatAudioManager(this);
        // Resets the playing bubble's animation to its first frame when playback ends, so the icon
        // returns to its resting look.
        chatAudioManager.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (voiceAnimationDrawable != null) {
                    voiceAnimationDrawable.stop();
                    voiceAnimationDrawable.selectDrawable(0);
                }
            }
        });
        chatAudioManager.setOnVoiceChangedListener(new ChatAudioManager.OnVoiceChangedListener() {

            @Override
            public void onVoiceChanged(int value) {
                voiceMask.setVisibility(View.VISIBLE);
                processVoiceState(value);
            }

            @Override
            public void onFinish() {
                finishRecordAudio();
            }
        });

        voiceMask = findViewById(R.id.voice_mask);
        voiceIconTipsView = (ImageView) findViewById(R.id.voice_icon_indicator);
        voiceTextTipsView = (TextView) findViewById(R.id.voice_text_indicator);
        // Hold-to-talk: pressing starts recording, moving decides whether to cancel, and releasing
        // or a cancelled touch ends the recording.
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Any voice bubble that is playing is stopped and reset before recording
                        // begins.
                        if (voiceAnimationDrawable != null) {
                            voiceAnimationDrawable.stop();
                            voiceAnimationDrawable.selectDrawable(0);
                        }

                        chatAudioManager.stopPlaying(false);

                        audioRecording = true;
                        // Each new press starts out as a send. Only a later move or cancel can
                        // turn it into a discard.
                        audioRecordingCancel = false;
                        voiceMask.setVisibility(View.VISIBLE);

                        chatAudioManager.startRecord();
                        voiceEvent = MotionEvent.obtain(event);

                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A touch taken away by the system or a parent ends the recording unsent.
                        audioRecordingCancel = true;
                    // Guarded by audioRecording, so a recording the recorder has already finished
                    // through onFinish is not stopped and sent again.
                    case MotionEvent.ACTION_UP:
                        if (audioRecording) {
                            finishRecordAudio();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (audioRecording && voiceEvent != null) {

                            // Compares the vertical distance from the press point with 150 pixels.
                            // For example, pressing at y 900 and moving to y 700 gives 200, which
                            // shows the release-to-cancel tip. Moving back to y 800 gives 100,
                            // which clears the cancel.
                            if (Math.abs(voiceEvent.getY() - event.getY()) > 150) {
                                audioRecordingCancel = true;
                                voiceIconTipsView.setImageResource(R.drawable.wangxin_voice_cancel);
                                voiceTextTipsView.setText(R.string.wx_voice_release_to_cancel);
                            } else {
                                audioRecordingCancel = false;
                                voiceTextTipsView.setText(R.string.wx_voice_zoned_to_cancel);
                                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice);
                            }
                        }
                    // ACTION_MOVE falls through into this empty default, which changes nothing.
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.page_select);
        ExpressionAdapter expressionAdapter = new ExpressionAdapter(getApplicationContext());
        viewPager.setAdapter(expressionAdapter);
        pageIndicator.setViewPager(viewPager);

        final float density = getResources().getDisplayMetrics().density;

        pageIndicator.setBackgroundColor(0);
        // The dot radius scales with screen density. For example, at density 2 it is 6 pixels.
        pageIndicator.setRadius(3 * density);
        pageIndicator.setPageColor(0xaa777777);
        pageIndicator.setFillColor(0xffffffff);
        pageIndicator.setStrokeWidth(0f);
        // The listener is given the expression data and this activity, which then receives
        // onExpressionSellected and onDelete.
        pageIndicator.setOnPageChangeListener(new ExpressionAdapter.GuidePageChangeListener(getApplicationContext(),
                expressionAdapter.getData(), this));
    }

    /**
     * Ends a recording. A cancelled one has its file deleted and the mask hidden here. Otherwise
     * sendAudioMessage hides the mask and decides whether the clip is long enough to send.
     */
    private void finishRecordAudio() {
        audioRecording = false;
        ChatAudioManager.AudioInfo audioInfo = chatAudioManager.stopRecord();
        if (audioRecordingCancel) {
            voiceMask.setVisibility(View.GONE);
            // A failed deletion is ignored, because the user has already chosen to discard the
            // clip.
            try {
                if (!TextUtils.isEmpty(audioInfo.path)) {
                    new File(audioInfo.path).delete();
                }
            } catch (Exception e) {
                // 删除失败时忽略
            }
        } else {
            sendAudioMessage(audioInfo);
        }
    }

    /**
     * Chooses one of four loudness icons from the reported level. For example, 300 gives the first
     * icon, 3000 the second, 9000 the third and 20000 the fourth. A negative value, or any value
     * while a cancel is pending, leaves the icon unchanged.
     */
    protected void processVoiceState(int value) {
        if (!audioRecordingCancel) {

            if (value >= 0 && value < 500) {
                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice);
            } else if (value >= 500 && value < 5000) {
                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice_2);
            } else if (value >= 5000 && value < 16000) {
                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice_3);
            } else if (value >= 16000) {
                voiceIconTipsView.setImageResource(R.drawable.wangxin_speak_icon_voice_4);
            }
        }
    }

    /**
     * Always hides the mask. A null clip is dropped silently, and a clip with playTime under 1000
     * only shows the too-short toast. Anything longer is sent and the list is reloaded.
     */
    protected void sendAudioMessage(ChatAudioManager.AudioInfo audioFile) {
        voiceMask.setVisibility(View.GONE);
        if (audioFile != null) {

            if (audioFile.playTime < 1000) {
                Toast.makeText(this, R.string.wx_voice_record_time_too_short, Toast.LENGTH_LONG)
                        .show();
            } else {
                WangxinModel.getInstance().sendP2PAudioMessage(myNickId, toUser, audioFile);
                updateMessage(false, 0);
            }
        }

    }

    @Override
    public void onExpressionSellected(String key) {
        // Inserts the expression text at the cursor position rather than at the end of the field.
        int index = textInput.getSelectionStart();
        Editable editAble = textInput.getText();
        editAble.insert(index, ExpressionUtil.getExpressionString(this, key));
    }

    @Override
    public void onDelete() {
        if (textInput != null) {
            // Sends a synthetic delete key press, so removal follows the EditText's own key
            // handling exactly as a typed backspace would.
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            textInput.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
        }
    }

    /**
     * Asks the camera to write its full image to a new cache path. onActivityResult later reads
     * that file instead of any data the camera returns. A null path means no file could be
     * created, and only the storage toast is shown.
     */
    public void startCamera() {
        cameraFileSavePath = CacheFileStore.createCameraFilePath(this);
        if (cameraFileSavePath == null) {
            TMToast.makeText(this, getString(R.string.wx_image_sdcard_failed), 4000).show();
        } else {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(cameraFileSavePath)));
            startActivityForResult(intent, REQ_CODE_START_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {

        // Both branches end in decodeImageAndSend with a local file path. The gallery branch first
        // resolves the returned Uri, and the camera branch uses the path it chose itself.
        switch (reqCode) {
            case REQ_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    Uri result = intent.getData();
                    if (result == null) {
                        TMToast.makeText(this, getString(R.string.wx_image_get_path_failed), 4000).show();
                        return;
                    } else {
                        decodeImageAndSend(getFilePathFromUri(result));
                    }
                }
                break;
            case REQ_CODE_START_CAMERA:
                // cameraFileSavePath must still be set and the file must exist. Either failure
                // shows the path-failed toast.
                if (resultCode == RESULT_OK && cameraFileSavePath != null) {
                    File cameraFile = new File(cameraFileSavePath);
                    if (cameraFile == null || !cameraFile.exists()) {
                        TMToast.makeText(this, getString(R.string.wx_image_get_path_failed), 4000).show();
                        return;
                    } else {
                        decodeImageAndSend(cameraFileSavePath);
                    }
                }
                break;
        }

        // The early returns above skip this call when a result carried no usable image.
        super.onActivityResult(reqCode, resultCode, intent);
    }

    /**
     * Turns a file: Uri straight into its path. Any other Uri is queried through the content
     * resolver for the MediaStore DATA column. It returns null when the Uri is null, no row or
     * column value is found, or the query throws. The cursor is always closed.
     */
    private String getFilePathFromUri(Uri uri) {
        String imgPath = null;
        if (uri != null) {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                imgPath = uri.getPath();
            } else {
                Cursor c = null;
                try {
                    c = getContentResolver().query(uri, new String[] {
                        android.provider.MediaStore.Images.ImageColumns.DATA
                    }, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        imgPath = c.getString(c
                                .getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA));
                    }
                } catch (Exception e) {
                    // 查询失败时返回已得到的路径
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return imgPath;
    }

    /**
     * Decodes, shrinks, saves and sends an image on a new thread so the UI is not blocked. An
     * empty path shows the toast at once, on the calling thread.
     */
    private void decodeImageAndSend(final String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            TMToast.makeText(this, getString(R.string.wx_image_get_path_failed), 4000).show();
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    WXMessage message = null;
                    // The decoded image is aimed at about 480 pixels wide by 800 high.
                    int MAX_HEIGHT = 800;
                    int MAX_WIDTH = 480;
                    try {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // The first decode only reads the image size into opt, without allocating
                        // pixels.
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imagePath, opt);

                        // Each ratio is rounded up. For example, a 3000 by 4000 image gives a
                        // height ratio of ceil(4000/800) = 5 and a width ratio of ceil(3000/480) =
                        // 7. The larger value, 7, becomes inSampleSize.
                        int imgHeight = (int) Math.ceil((float) opt.outHeight / MAX_HEIGHT), imgWidth = (int) Math
                                .ceil((float) opt.outWidth / MAX_WIDTH);

                        // Sampling is applied only when both dimensions exceed their limits. A
                        // 1000 by 600 image gives ratios 3 and 1, so it is decoded at full size.
                        if (imgHeight > 1 && imgWidth > 1) {
                            if (imgHeight > imgWidth) {
                                opt.inSampleSize = imgHeight;
                            } else {
                                opt.inSampleSize = imgWidth;
                            }
                        }

                        opt.inJustDecodeBounds = false;

                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeFile(imagePath, opt);
                        } catch (OutOfMemoryError e) {
                            // One retry at twice the sample size, or 2 where none was set. A second
                            // OutOfMemoryError is an Error, not an Exception, so the catch below
                            // does not handle it.
                            opt.inSampleSize = Math.max(opt.inSampleSize, 1) * 2;
                            bitmap = BitmapFactory.decodeFile(imagePath, opt);
                        }
                        // The bitmap is saved before it is recycled, because recycle frees its
                        // pixels. The copy written by BitmapSaver is the file that gets sent.
                        String filePathSaved = BitmapSaver.save(bitmap, ChatActivity.this);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        if (TextUtils.isEmpty(filePathSaved)) {
                            throw new Exception("save Bitmap failed.");
                        } else {
                            // The width and height are the decoded bitmap's pixels, as saved.
                            message = WangxinModel.getInstance().sendP2PImageMessage(myNickId, toUser, filePathSaved,
                                    opt.outWidth, opt.outHeight);
                            updateMessage(false, 0);
                        }
                    } catch (Exception e) {
                        // message is set only after sendP2PImageMessage returns, so decode or save
                        // failures leave nothing to mark and are told with a toast. Status 3 is
                        // the value onLongClick offers to resend.
                        if (message != null) {
                            message.setHasSend(WXMessage.STATE_FAIL);
                            WxDataManager.getInstance().addMessage(message.getAuthorName(),
                                    message, AccountIdUtils.toHupanId(toUser), false);
                            updateMessage(false, 0);
                        } else {
                            // Toasts must be shown from the main thread, so the failure toast is
                            // posted to mainHandler.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TMToast.makeText(ChatActivity.this, getString(R.string.wx_image_get_path_failed), 4000).show();
                                }
                            });
                        }
                    }
                    // Runs after both success and failure, so the camera capture is removed once
                    // the image thread is done with it.
                    try {
                        if (!TextUtils.isEmpty(cameraFileSavePath)) {
                            new File(cameraFileSavePath).delete();
                        }
                    } catch (Exception e) {
                        // 删除失败时忽略
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onStart() {
        // Runs every time the screen becomes visible again, so login state, contact info and the
        // message list are refreshed on each return.
        super.onStart();
        initUserInfo();
    }

    /**
     * Makes sure there is a login, registers for login events, requests the contact's avatar and
     * online state, and inserts a pending item link if there is one. It ends with a full reload of
     * the messages.
     */
    private void initUserInfo() {
        WxAccount account = WangxinAccountManager.getInstance().getEgoAccount();
        // Starts a login when there is no account or the last login did not succeed.
        // onLoginSuccess and onFail report the outcome.
        if (account == null || !account.isLoginSuccess()) {
            WangxinAccountManager.getInstance().ssoLogin();
        }
        WangxinAccountManager.getInstance().addLoginListener(this);

        requestUserInfo();
        // The item-link message is stored locally as already sent, with the contact as author name
        // and this account's converted id as author id. It is not sent over the network here.
        if (!TextUtils.isEmpty(itemId) && "0".equals(source)) {
            WXMessage msg = new WXMessage();
            msg.setAuthorName(toUser);
            msg.setSubType(WXMessage.IM_ITEM_URL);
            msg.setContent("http://detail.example/item.htm?id=" + itemId);
            msg.setMsgId(KeyUtil.generateUuid());
            msg.setAuthorId(AccountIdUtils.toHupanId(myNickId));
            msg.setTime(System.currentTimeMillis());
            msg.setHasSend(WXMessage.STATE_SUCCESS);
            WxDataManager.getInstance().addMessage(myNickId, msg, AccountIdUtils.toHupanId(toUser), false);
            itemId = "";
        }

        // fromTime 0 asks for a full load, which replaces the adapter's contents.
        updateMessage(false, 0);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();


        // Tapping the text field closes the more panel so the soft keyboard has room.
        if (viewId == R.id.message_send_text) {
            moreView.setVisibility(View.GONE);
            moreIcon.setImageResource(R.drawable.wangxin_icon_add);
        } else if (viewId == R.id.message_switch) {
            // Toggles between the voice button and the text field, hiding or showing the keyboard
            // to match. The more panel is closed either way.
            if (voiceBtn.getVisibility() == View.GONE) {
                voiceBtn.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                switchIcon.setImageResource(R.drawable.wangxin_icon_input);
                disableInputDialog();
            } else {
                voiceBtn.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.requestFocus();
                switchIcon.setImageResource(R.drawable.wangxin_icon_sound);
                enableInputDialog();
            }
            moreView.setVisibility(View.GONE);
            moreIcon.setImageResource(R.drawable.wangxin_icon_add);

        } else if (viewId == R.id.message_more) {
            // Opening the panel hides the keyboard, shows the action grid instead of the pager,
            // and switches the bar back to text mode so the voice button is not left visible under
            // the panel.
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
        } else if (viewId == R.id.message_text_action) {
            // The emptiness check trims whitespace, but the untrimmed text is what gets sent. The
            // field is cleared before the send.
            String content = textInput.getText().toString();
            if (!TextUtils.isEmpty(content.trim())) {
                textInput.setText("");
                WangxinModel.getInstance().sendP2PMessage(myNickId, toUser, content);
                updateMessage(false, 0);
            } else {
                Toast.makeText(ChatActivity.this, R.string.wx_not_support_send_empty_message,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else if (viewId == R.id.tv_chatcontent) {
            // Each bubble carries its WXMessage as its view tag, and the message subtype decides
            // what a tap does.
            final WXMessage message = (WXMessage) v.getTag();
            if (message != null) {
                switch (message.getSubType()) {
                    case WXMessage.TEXT:
                        disableInputDialog();
                        // Walks each web URL found in the text and opens the first one the router
                        // can turn into an intent.
                        Matcher matcher = Patterns.WEB_URL.matcher(message.getContent());
                        while (matcher.find()) {
                            String url = matcher.group();
                            TMBaseIntent intent = IntentRouter.createIntent(this, url);
                            if (intent != null) {
                                startActivity(intent);
                                break;
                            }
                        }
                        break;

                    case WXMessage.IMAGE:
                        v.setVisibility(View.INVISIBLE);
                        disableInputDialog();
                        String imgCachePath = CacheFileStore.getImageCacheDir(this) + "/"
                                + KeyUtil.md5(message.getContent());
                        File bitmapCacheFile = new File(imgCachePath); 
                        if (bitmapCacheFile != null && bitmapCacheFile.exists()) {  
                            imgCachePath = "file://" + imgCachePath;  
                        } else {  
                        	imgCachePath = message.getContent();    
                        }

                        // The zoom popup is created on first use, anchored to moreView, and reused
                        // afterwards with a new image path.
                        if (mScalePop == null) {
                            mScalePop = new SingleScalePopWindow(this.getApplication(), moreView, imgCachePath);
                            mScalePop.show();
                        } else {
                            mScalePop.setImageUrl(imgCachePath);
                            mScalePop.show();
                        }

                        v.setVisibility(View.VISIBLE);

                        break;
                    case WXMessage.AUDIO:
                        // Only one voice bubble animates at a time. The earlier animation is
                        // stopped, and the tapped bubble's first child supplies the new one.
                        if (voiceAnimationDrawable != null) {
                            voiceAnimationDrawable.stop();
                        }
                        voiceAnimationDrawable = (AnimationDrawable) ((ViewGroup) v).getChildAt(0)
                                .getBackground();
                        voiceAnimationDrawable.start();
                        chatAudioManager.play(message.getContent());
                        break;
                    case WXMessage.IM_ITEM_URL:
                        disableInputDialog();
                        // An item-link bubble is sent to the contact as a plain text message
                        // holding its link. The case then falls through into the empty default.
                        WangxinModel.getInstance().sendP2PMessage(myNickId, toUser, message.getContent());
                        updateMessage(false, 0);
                    default:
                        break;

                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The popup is filled for the pressed bubble's message each time. Copy appears only for
        // text messages and resend only for failed ones. New listeners capture that message.
        if (v.getId() == R.id.tv_chatcontent) {
            final WXMessage message = (WXMessage) v.getTag();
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

                    // Before Honeycomb only the android.text clipboard class exists. Later
                    // versions use android.content.ClipboardManager.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(message.getContent());
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(message.getContent());
                    }
                }
            });
            resendText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The message is marked as sending and stored again before sendMessage, so the
                    // reload that follows shows the new state.
                    message.setHasSend(WXMessage.STATE_SENDING);
                    WxDataManager.getInstance().addMessage(message.getAuthorName(),
                            message, toUser, false);
                    WangxinModel.getInstance().sendMessage(message, toUser);
                    updateMessage(false, 0);
                }
            });
            // showAsDropDown places the popup under the bubble. Subtracting the bubble's height
            // and another 40 dp lifts it above. For example, a 60 pixel bubble at density 2 gives
            // a y offset of -140.
            popupWindow.showAsDropDown(v, 0, -v.getMeasuredHeight() - (int) (40 * getResources().getDisplayMetrics().density));
            // The long press is consumed, so the bubble's click does not also run on release.
            return true;
        }
        return false;
    }

    @Override
    public void onMessageCallback(WXMessage message, boolean isSendCallback) {
        // Any message event from the model, sent or received, triggers a full reload.
        updateMessage(false, 0);
    }

    /**
     * Clears the contact's unread count on the calling thread, then loads the stored messages on a
     * new thread from fromTime. The reversed list is posted to handleMessage as
     * MESSAGE_QUERY_MESSAGE. A null list posts nothing, so the pull spinner is not stopped.
     */
    private void updateMessage(final boolean queryNew, final long fromTime) {
        WxDataManager.getInstance().resetNewMsgCount(myNickId, toUser,
                WXType.MsgCollectionType.Biz_WW_P2P.getValue());
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<WXMessage> messages = WxDataManager.getInstance().loadMessageList(myNickId,
                        toUser, fromTime);
                if (messages != null) {
                    // The list is reversed as loaded before the adapter sees it.
                    Collections.reverse(messages);
                    // arg1 carries queryNew as 1 or 0. arg2 is 0 for fromTime 0 or less and 1
                    // otherwise.
                    mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_QUERY_MESSAGE,
                            queryNew ? 1 : 0, (fromTime <= 0) ? 0 : 1, messages));
                }
            }
        }).start();
    }

    @Override
    public void onRefresh(PullToRefreshBase<TMListView> refreshView) {
        // Loads from the time of the row at position 0. The non-zero fromTime makes handleMessage
        // add the page instead of replacing the list.
        WXMessage item = msgAdapter.getItem(0);
        updateMessage(false, item.getTime());
    }

    /**
     * 请求联系人资料信息
     */
    private void requestUserInfo() {
        // Uses a cached avatar URL when one is stored, and otherwise fetches the profile. The
        // online state is always requested. Both answers come back through mainHandler.
        String nickId = AccountIdUtils.toHupanId(toUser);
        String avatorUrl = WxDataManager.getInstance().queryContactAvatarUrl(myNickId, nickId);

        if (!TextUtils.isEmpty(avatorUrl)) {
            mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_GET_PROFILE, avatorUrl));
        } else {
            WxApiClient.getInstance().asyncGetContactProfile(WangxinAccountManager.getInstance().getEgoAccount(), nickId,
                    new GetProfileCallback());
        }

        ArrayList<String> userIds = new ArrayList<String>();
        userIds.add(nickId);

        WxApiClient.getInstance().asyncGetContactOnlineInfo(
                WangxinAccountManager.getInstance().getEgoAccount(), userIds,
                new GetContactInfoCallback(nickId));
    }

    /**
     * Picks this contact's entry out of the online-state map keyed by converted id, and posts it
     * as MESSAGE_GET_ONLINE_STATUS. An empty or missing map posts nothing, and an error posts
     * null.
     */
    class GetContactInfoCallback implements IWxCallback {

        private String nickId;

        public GetContactInfoCallback(String nick) {
            this.nickId = nick;
        }

        @Override
        public void onSuccess(Object... result) {
            // Only a single result holding the status map is accepted.
            if (result != null && result.length == 1) {
                @SuppressWarnings("unchecked")
                Map<String, IOnlineContact> status = (Map<String, IOnlineContact>) result[0];
                if (status != null && status.size() > 0) {
                    IOnlineContact contact = status.get(nickId);
                    mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_GET_ONLINE_STATUS,
                            contact));
                }
            }
        }

        @Override
        public void onError(int code, String info) {
            mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_GET_ONLINE_STATUS, null));
        }

        @Override
        public void onProgress(int progress) {

        }

    }

    /**
     * Posts the fetched avatar URL as MESSAGE_GET_PROFILE. Errors are ignored, so the adapter
     * keeps whatever avatar it already has.
     */
    class GetProfileCallback implements IWxCallback {
        @Override
        public void onSuccess(Object... result) {
            if (result != null && result.length == 1) {
                IProfileContact profile = (IProfileContact) result[0];
                if (profile != null) {
                    mainHandler.sendMessage(Message.obtain(mainHandler, MESSAGE_GET_PROFILE,
                            profile.getAvatarUrl()));
                }
            }
        }

        @Override
        public void onError(int code, String info) {
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    /**
     * Runs on the main thread for everything that mainHandler carries. Returning false also lets
     * the Handler's own handleMessage run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isDestory) {
            switch (msg.what) {
                case MESSAGE_GET_PROFILE:
                    msgAdapter.setChatUserAvater((String) msg.obj);
                    break;
                case MESSAGE_NOTIFY_REFRESH_VIEW:
                    // Scrolls to the last row.
                    msgListView.getRefreshableView().setSelection(msgAdapter.getCount() - 1);
                    break;
                case MESSAGE_QUERY_MESSAGE:
                    // The refresh spinner is stopped first, including for an empty page.
                    msgListView.onRefreshComplete();

                    @SuppressWarnings("unchecked")
                    final List<WXMessage> items = (List<WXMessage>) msg.obj;

                    // Pulling stays on only while a load returns a full MESSAGE_PAGE_SIZE page. A
                    // shorter page, or none, turns pulling off.
                    if(items != null && items.size() == WxDataManager.MESSAGE_PAGE_SIZE){
                        msgListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        msgListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                
                    if (items != null && items.size() != 0) {
                        // arg2 of 0 comes from a load starting at time 0, which replaces every
                        // row. Otherwise the page is added through addMessageItem.
                        boolean queryNew = msg.arg2 == 0;
                        if (queryNew) {
                            msgAdapter.setMessageItem(items);
                        } else {
                            msgAdapter.addMessageItem(items);
                        }
                        // The scroll is posted 100 ms later rather than done at once. The runnable
                        // checks isDestroy() before touching the list.
                        mainHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if(!isDestroy()){
                                    // Moves the row whose index equals the number of rows just
                                    // loaded so its top sits 90 pixels above the top of the list.
                                    msgListView.getRefreshableView().setSelectionFromTop(items.size(), -90);
                                }
                            }
                        }, 100);
                    }
                    break;
                case SHOW_LOGOUT_DIALOG:
                    showLogoutDialog();
                    break;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // Back first closes the more panel. It leaves the screen only when the panel is already
        // closed.
        if (moreView.getVisibility() == View.VISIBLE) {
            moreView.setVisibility(View.GONE);
            moreIcon.setImageResource(R.drawable.wangxin_icon_add);
        } else if (getIntent().getBooleanExtra(EXTRA_FORM_PUSH, false)) {
            Intent intent = new Intent(this, ContactsActivity.class);
            intent.putExtra(EXTRA_FORM_PUSH, true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * While the screen is in the foreground, new-message broadcasts are received and the model is
     * told that this contact's chat is open. onPause undoes both.
     */
    protected void onResume() {
        IntentFilter intentfileter = new IntentFilter();
        intentfileter.addAction("com.tmall.wireless.wangxin.NEW_MESSAGE");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(mMsgReceiver, intentfileter);

        WangxinModel.getInstance().setChatUser(toUser);

        super.onResume();
    };

    protected void onPause() {
        // Unregisters the receiver that onResume registered, so the two calls always come in
        // pairs.
        WangxinModel.getInstance().setChatUser(null);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mMsgReceiver);

        super.onPause();
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the addLoginListener made in initUserInfo from onStart.
        WangxinAccountManager.getInstance().removeLoginListener(this);
    }

    /**
     * Sets isDestory before anything else so handler messages still queued are ignored. The null
     * checks cover an onCreate that finished before these objects were created.
     */
    @Override
    protected void onDestroy() {
        isDestory = true;

        WangxinModel.getInstance().removeMessageCallback(this);
        if(mScalePop != null){
            mScalePop.dismiss();
        }
        if(chatAudioManager != null){
            chatAudioManager.destroy();
        }
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onFail(int code) {
        sendMessage(SHOW_LOGOUT_DIALOG, null);
        return true;
    }

    /**
     * Shows a dialog that cannot be cancelled. Button 0 starts a new login and button 1 closes the
     * chat. Either way the dialog is dismissed.
     */
    private void showLogoutDialog() {
        String[] bt = { getString(R.string.wx_contact_delete_ok),
                getString(R.string.wx_contact_delete_cancel) };
        TMDialog.Builder builder = new TMDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("您的账号在别处登入,需要重新登陆,注意账号安全");
        builder.setTitle(getString(R.string.wx_contact_delete_force_logout)).setButtons(bt,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            WangxinAccountManager.getInstance().ssoLogin();
                        } else if (which == 1) {
                            finish();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onLoginSuccess(String userId, String token) {
        requestUserInfo();
        return true;
    }

    /**
     * Focuses the text field and asks for the soft keyboard. Both input methods skip the keyboard
     * work when the field does not exist.
     */
    private void enableInputDialog() {
        if (textInput != null) {
            textInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textInput, 0);
        }
    }

    /**
     * Hides the soft keyboard using the text field's window token.
     */
    private void disableInputDialog() {
        if (textInput != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }

    /**
     * Registered only between onResume and onPause. Broadcasts that lack a nick or are for another
     * contact are ignored.
     */
    private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.tmall.wireless.wangxin.NEW_MESSAGE")) {
                String nickId = intent.getStringExtra("extra_new_message_nick");
                if (TextUtils.isEmpty(nickId) || !nickId.equals(toUser)) {
                    return;
                }
                // Compares the last visible position minus one with the adapter count and passes
                // the result as queryNew. fromTime 0 always makes this a full reload.
                boolean seletion = msgListView.getRefreshableView().getLastVisiblePosition() - 1 == msgAdapter.getCount();
                updateMessage(seletion, 0);
            }
        }

    };

    /**
     * Orders messages by ascending time. It compares the longs directly instead of subtracting
     * them, because a long difference cast to int could change sign.
     */
    private Comparator<WXMessage> comparator = new Comparator<WXMessage>() {

        @Override
        public int compare(WXMessage lhs, WXMessage rhs) {
            return lhs.getTime() < rhs.getTime() ?
                    -1 : lhs.getTime() > rhs.getTime() ?
                            1 : 0;
        }
    };

    public void createModelDelegate() {
        model = new ChatModel(this);
    }
        
    /**
     * Reports every message type as not handled here.
     */
    protected boolean handleMessageDelegate(int msgType, Object msgContent){
        return false;
    }

}
