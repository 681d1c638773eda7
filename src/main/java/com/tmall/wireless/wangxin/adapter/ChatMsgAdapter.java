/*
 * Adapts a list of chat messages into the rows of an Android list. Each message is sorted into a
 * row type by two things: whether its author equals the contact nick (left rows) or not (right
 * rows), and its subtype (text, image, audio, URL). getView inflates the matching layout, or
 * reuses a recycled row, and then bindView fills it with the time, avatar, content and send state.
 * The nicks and avatars set on the adapter are shared by every row, so changing them changes how
 * all rows are sorted and drawn.
 */
package com.tmall.wireless.wangxin.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.wireless.common.core.ITMAccountManager;
import com.tmall.wireless.ui.widget.TMImageView;
import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.datatype.WXMessage;
import com.tmall.wireless.wangxin.utils.ExpressionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import unnamed.AccountInfo;
import unnamed.CacheFileStore;
import unnamed.CircleFeature;
import unnamed.KeyUtil;
import unnamed.ScreenUtils;
import unnamed.TMAccountManagerImpl;

public class ChatMsgAdapter extends BaseAdapter
{
    /**
     * Held in display order, oldest first. addMessageItem prepends older pages to the front of
     * this same list.
     */
    private List<WXMessage> messages;
    private SimpleDateFormat chatDateFormat;
    private Context context;
    private String toUserNick;
    /**
     * Avatar URL for the contact's rows; set through setChatUserAvater.
     */
    private String toUserAvater;
    private String myUserNick;
    private String myUserAvater;
    private static final int ITEM_VIEW_TYPE_LEFT_TEXT = 0;
    private static final int ITEM_VIEW_TYPE_LEFT_IMAGE = 1;
    private static final int ITEM_VIEW_TYPE_LEFT_AUDIO = 2;
    private static final int ITEM_VIEW_TYPE_RIGHT_TEXT = 3;
    private static final int ITEM_VIEW_TYPE_RIGHT_IMAGE = 4;
    private static final int ITEM_VIEW_TYPE_RIGHT_AUDIO = 5;
    /**
     * Also matched as a message subtype value in the switches below, and returned as the row type
     * for URL rows.
     */
    private static final int ITEM_VIEW_TYPE_URL = -100;
    /**
     * Value reported by getViewTypeCount.
     */
    private static final int ITEM_VIEW_TYPE = 6;
    /**
     * Both listeners are attached to a row's content view only when the row is first inflated, so
     * they must be set before the list first draws.
     */
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    
    public View.OnClickListener getOnClickListener()
    {
        return onClickListener;
    }
    
    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }
    
    public View.OnLongClickListener getOnLongClickListener()
    {
        return onLongClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener)
    {
        this.onLongClickListener = onLongClickListener;
    }

    public ChatMsgAdapter(Context context, String toUserNick)
    {
        this.context = context;
        this.toUserNick = toUserNick;
        chatDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }
    
    /**
     * On the first call the given list object itself becomes the backing list; later calls insert
     * the new messages at index 0, which puts an earlier page of history above the rows already
     * shown.
     */
    public void addMessageItem(List<WXMessage> messages)
    {
        if (this.messages == null)
        {
            this.messages = messages;
        }
        else
        {
            this.messages.addAll(0, messages);
        }
        notifyDataSetChanged();
    }
    
    public void setMessageItem(List<WXMessage> messages)
    {
        this.messages = messages;
        notifyDataSetChanged();
    }
    
    /**
     * Changes which rows count as the contact's, but does not refresh the list; rows are redrawn
     * on the next notifyDataSetChanged.
     */
    public void setToUserNick(String toUserNick)
    {
        this.toUserNick = toUserNick;
    }
    
    @Override
    public int getViewTypeCount()
    {
        return ITEM_VIEW_TYPE;
    }
    
    /**
     * Must make the same left/right and subtype decision as getResourceId, so that a recycled
     * convertView of a given type always has the layout that type needs. toUserNick must not be
     * null here, because equals is called on it.
     */
    @Override
    public int getItemViewType(int position)
    {
        int result = ITEM_VIEW_TYPE_LEFT_TEXT;
        WXMessage item = getItem(position);
        if (item != null)
        {
            if (toUserNick.equals(item.getAuthorName()))
            {
                switch (item.getSubType())
                {
                    case WXMessage.IMAGE:
                        result = ITEM_VIEW_TYPE_LEFT_IMAGE;
                        break;
                    
                    case WXMessage.AUDIO:
                        result = ITEM_VIEW_TYPE_LEFT_AUDIO;
                        break;
                        
                    case ITEM_VIEW_TYPE_URL:
                        result = ITEM_VIEW_TYPE_URL;
                        break;
                        
                    case WXMessage.TEXT:
                    default:
                        result = ITEM_VIEW_TYPE_LEFT_TEXT;
                        break;
                }
            }
            else
            {
                switch (item.getSubType())
                {
                    case WXMessage.IMAGE:
                        result = ITEM_VIEW_TYPE_RIGHT_IMAGE;
                        break;
                        
                    case WXMessage.AUDIO:
                        result = ITEM_VIEW_TYPE_RIGHT_AUDIO;
                        break;
                        
                    case ITEM_VIEW_TYPE_URL:
                        result = ITEM_VIEW_TYPE_URL;
                        break;
                        
                    case WXMessage.TEXT:
                    default:
                        result = ITEM_VIEW_TYPE_RIGHT_TEXT;
                        break;
                }
            }
        }
        return result;
    }
    
    /**
     * Mirrors getItemViewType branch for branch. URL messages use one shared layout whatever the
     * author, and unknown subtypes fall back to the text layouts.
     */
    private int getResourceId(int position)
    {
        int result = R.layout.wangxin_msg_text_left;
        WXMessage item = getItem(position);
        if (item != null)
        {
            if (toUserNick.equals(item.getAuthorName()))
            {
                switch (item.getSubType())
                {
                    case WXMessage.IMAGE:
                        result = R.layout.wangxin_msg_img_left;
                        break;
                    
                    case WXMessage.AUDIO:
                        result = R.layout.wangxin_msg_audio_left;
                        break;
                        
                    case ITEM_VIEW_TYPE_URL:
                        result = R.layout.wangxin_item_url;
                        break;
                        
                    case WXMessage.TEXT:
                    default:
                        result = R.layout.wangxin_msg_text_left;
                        break;
                }
            }
            else
            {
                switch (item.getSubType())
                {
                    case WXMessage.IMAGE:
                        result = R.layout.wangxin_msg_img_right;
                        break;
                        
                    case WXMessage.AUDIO:
                        result = R.layout.wangxin_msg_audio_right;
                        break;
                        
                    case ITEM_VIEW_TYPE_URL:
                        result = R.layout.wangxin_item_url;
                        break;
                        
                    case WXMessage.TEXT:
                    default:
                        result = R.layout.wangxin_msg_text_right;
                        break;
                }
            }
        }
        return result;
    }
    
    @Override
    public int getCount()
    {
        return messages == null ? 0 : messages.size();
    }
    
    @Override
    public WXMessage getItem(int position)
    {
        return messages == null ? null : messages.get(position);
    }
    
    /**
     * Uses the message id as the stable id, or the position when there is no item.
     */
    @Override
    public long getItemId(int position)
    {
        WXMessage item = getItem(position);
        return item == null ? position : item.getMsgId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return createViewFromResource(position, convertView, parent, getResourceId(position));
    }
    
    /**
     * Views are looked up and cached in a ViewHolder only when a new row is inflated; a recycled
     * row gets its holder back from the view tag. Every layout used here must therefore contain
     * iv_userhead, tv_sendtime and tv_chatcontent.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource)
    {
        View v;
        ViewHolder viewHolder;
        if (convertView == null)
        {
            v = LayoutInflater.from(context).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            // The root is kept so that views found only in some layouts (play time, fail marker,
            // progress) can be looked up at bind time.
            viewHolder.viewParent = (ViewGroup) v;
            viewHolder.headImg = (TMImageView) v.findViewById(R.id.iv_userhead);
            viewHolder.headImg.addFeature(new CircleFeature());
            viewHolder.chatTime = (TextView) v.findViewById(R.id.tv_sendtime);
            viewHolder.chatContent = v.findViewById(R.id.tv_chatcontent);
            viewHolder.chatContent.setOnClickListener(onClickListener);
            viewHolder.chatContent.setOnLongClickListener(onLongClickListener);
            
            v.setTag(viewHolder);
        }
        else
        {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }
        bindView(position, viewHolder);
        
        return v;
    }
    
    /**
     * Caches the views of one inflated row, so that binding does not search the layout again on
     * each scroll.
     */
    class ViewHolder
    {
        public View chatContent = null;
        public TMImageView headImg = null;
        public TextView chatTime = null;
        public ViewGroup viewParent = null;
    }
    
    /**
     * Binding runs in a fixed order: first the time label, then the avatar, then the content by
     * subtype, and last the send state for the user's own rows. The URL case hides the time label
     * after the first step has set it, so that order matters.
     */
    private void bindView(int position, ViewHolder viewHolder)
    {
        final WXMessage message = getItem(position);
        long msgtime = message.getTime();
        if (shouldDisplayDate(position))
        {
            viewHolder.chatTime.setVisibility(View.VISIBLE);
            viewHolder.chatTime.setText(getDisplayTime(msgtime));
        }
        else
        {
            viewHolder.chatTime.setVisibility(View.GONE);
        }
        // Tagging the content view with its message lets the shared click listeners find which
        // message was tapped.
        viewHolder.chatContent.setTag(message);
        if (toUserNick.equals(message.getAuthorName()))
        {
            viewHolder.headImg.setImageUrl(toUserAvater);
        }
        else if (!TextUtils.isEmpty(myUserAvater) && message.getAuthorName().equals(myUserNick))
        {
            viewHolder.headImg.setImageUrl(myUserAvater);
        }
        else
        {
            // In every other case the avatar URL is built from the logged-in account's user id, at
            // 100 by 100. With no account or no user id, the image is not set here.
            ITMAccountManager shareSessionManager = TMAccountManagerImpl.getInstance();
            AccountInfo accountInfo = shareSessionManager.getAccountInfo();
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getUserId()))
            {
                viewHolder.headImg.setImageUrl(String.format(
                        "http://avatar.example/avatar/get_avatar.do?userId=%s&width=100&height=100&type=sns",
                        accountInfo.getUserId()));
            }
        }
        switch (message.getSubType())
        {
            case WXMessage.TEXT:
                String content = message.getContent();
                // Null or empty content becomes "", so the spannable builder always gets a string.
                content = TextUtils.isEmpty(content) ? "" : content.trim();
                try
                {
                    // ExpressionUtil builds the displayed SpannableString from the trimmed text.
                    SpannableString spannableString =
                            ExpressionUtil.getExpressionString(context, content);
                    ((TextView) viewHolder.chatContent).setText(spannableString);
                }
                catch (Exception e)
                {
                }
                break;
            
            // Image rows are given a fixed height of a third of the screen width, for example 360
            // px on a screen 1080 px wide.
            case WXMessage.IMAGE:
                ((TMImageView) viewHolder.chatContent).retainBackgroundAfterLoadSuccess(true);
                ((TMImageView) viewHolder.chatContent).disableBorrowBitmap(true);
                ((TMImageView) viewHolder.chatContent).retainRatioWithfixHeight(true,
                        context.getResources().getDisplayMetrics().widthPixels / 3);
                ((TMImageView) viewHolder.chatContent).setFailListener(new TMImageView.FailListener() {

                    @Override
                    public void onFail(ImageView view, String url, int errCode)
                    {
                        final ImageView tempView = view;
                        // On a load failure a Handler posts the fallback as a later task. It
                        // shrinks the height to a sixth of the screen width (180 px on 1080) and
                        // shows the default photo.
                        new Handler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                ((TMImageView) tempView).retainRatioWithfixHeight(true,
                                        context.getResources().getDisplayMetrics().widthPixels / 6);
                                ((TMImageView) tempView)
                                        .setImageResource(R.drawable.wangxin_default_photo);
                            }
                        });
                    }
                });

                // The contact's images are loaded straight from the message content as a URL.
                if (toUserNick.equals(message.getAuthorName()))
                {
                    ((TMImageView) viewHolder.chatContent)
                            .setPlaceHoldImageResId(R.drawable.wangxin_chatfrom_bg);
                    ((TMImageView) viewHolder.chatContent).setImageUrl(message.getContent());
                }
                else
                {
                    ((TMImageView) viewHolder.chatContent)
                            .setPlaceHoldImageResId(R.drawable.wangxin_chatto_bg);
                    // The user's own images are tried in this order: a cached file in the image
                    // cache directory, named by KeyUtil.parseFilePath of the content; then the
                    // content as a remote address, if it starts with "http" in any case; then the
                    // content as a local file path; and last the default photo.
                    String localImagePath =
                            CacheFileStore.getImageCacheDir(context) + "/"
                                    + KeyUtil.parseFilePath(message.getContent());
                    File file = new File(localImagePath);
                    if (file != null && file.exists())
                    {
                        ((TMImageView) viewHolder.chatContent).setImageUrl(Uri.fromFile(file)
                                .toString());
                    }
                    else if (!TextUtils.isEmpty(message.getContent())
                            && message.getContent().toLowerCase().startsWith("http"))
                    {
                        ((TMImageView) viewHolder.chatContent).setImageUrl(message.getContent());
                    }
                    else
                    {
                        // Stays false when the content names no existing file, which selects the
                        // smaller default-photo layout below.
                        boolean bLocalImg = false;
                        File fileContent = null;
                        try
                        {
                            fileContent = new File(message.getContent());
                        }
                        catch (Exception e)
                        {
                        }
                        if (fileContent != null && fileContent.exists())
                        {
                            bLocalImg = true;
                            ((TMImageView) viewHolder.chatContent).setImageUrl(Uri.fromFile(
                                    fileContent).toString());
                        }
                        if (!bLocalImg)
                        {
                            ((TMImageView) viewHolder.chatContent).retainRatioWithfixHeight(true,
                                    context.getResources().getDisplayMetrics().widthPixels / 6);
                            ((ImageView) viewHolder.chatContent)
                                    .setImageResource(R.drawable.wangxin_default_photo);
                        }
                    }
                }
                break;
            
            case WXMessage.AUDIO:
                // The play time is shown in seconds, for example "10s".
                TextView triangleView =
                        (android.widget.TextView) viewHolder.viewParent.findViewById(R.id.tv_playtime);
                triangleView.setText(message.getPlayTime() + "s");
                if (message.getPlayTime() > 0)
                {
                    float df = ScreenUtils.getScreenDensity();
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) viewHolder.chatContent.getLayoutParams();
                    // Width is 60 dp plus 2 dp for each second. For example, 10 s at density 2.0
                    // gives 60*2 + 10*2*2 = 160 px. When the play time is zero or less, the width
                    // is not changed.
                    layoutParams.width = (int) (60 * df + message.getPlayTime() * 2 * df);
                }
                break;

            case ITEM_VIEW_TYPE_URL:
                String textContent = message.getContent();
                textContent = TextUtils.isEmpty(textContent) ? "" : textContent.trim();
                // URL rows never show a time label, even when shouldDisplayDate asked for one
                // above.
                viewHolder.chatTime.setVisibility(View.GONE);
                try
                {
                	((TextView)viewHolder.chatContent).setText(textContent);
                }
                catch (Exception e)
                {
                }
                break;

            default:
                ((TextView) viewHolder.chatContent).setText(R.string.wx_msg_notsupport);
                break;
        }
        // Only the user's own messages have a send state. Each branch sets both the fail marker
        // and the progress view, so a recycled row never keeps the state of the message it showed
        // before.
        if (!toUserNick.equals(message.getAuthorName()))
        {
            View failView = viewHolder.viewParent.findViewById(R.id.tv_fail);
            // 1: still sending, 3: sending failed
            if (message.getHasSend() == WXMessage.STATE_SENDING)
            {
                failView.setVisibility(View.GONE);
                viewHolder.viewParent.findViewById(R.id.pb_state).setVisibility(View.VISIBLE);
            }
            else if (message.getHasSend() == WXMessage.STATE_FAIL)
            {
                failView.setVisibility(View.VISIBLE);
                viewHolder.viewParent.findViewById(R.id.pb_state).setVisibility(View.GONE);
            }
            else
            {
                failView.setVisibility(View.GONE);
                viewHolder.viewParent.findViewById(R.id.pb_state).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the time above the first row, and above any row that is 5 minutes or more from the row
     * before it. The gap is integer-divided by 300000 ms, so 299999 ms gives 0 and hides the
     * label, while 300000 ms gives 1 and shows it. The absolute value makes this work for gaps in
     * either direction.
     */
    private boolean shouldDisplayDate(int position)
    {
        boolean should = true;
        if (position != 0)
        {
            WXMessage pre = getItem(position - 1);
            WXMessage cur = getItem(position);
            if (Math.abs((cur.getTime() - pre.getTime()) / (1000 * 60 * 5)) < 1)
            {
                should = false;
            }
        }
        return should;
    }
    
    /**
     * The pattern gives "yyyy-MM-dd HH:mm", whose first 11 characters are the date and a space.
     * Cutting them off leaves only hour and minute for messages sent today.
     */
    private String getDisplayTime(long msgtime)
    {
        String time = chatDateFormat.format(msgtime);
        if (isToday(msgtime))
        {
            time = time.substring(11);
        }
        return time;
    }
    
    /**
     * Two times are on the same day when their year and day of year match, using the default time
     * zone and locale of Calendar.getInstance.
     */
    private boolean isToday(long time)
    {
        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        return today.get(Calendar.YEAR) == old.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == old.get(Calendar.DAY_OF_YEAR);
    }
    
    /**
     * Used with myUserAvater to recognise the user's own rows. It does not refresh the list by
     * itself.
     */
    public void setMyUserNick(String myUserNick)
    {
        this.myUserNick = myUserNick;
    }

    /**
     * Refreshes the list so that the user's own rows pick up the avatar from the profile.
     */
    public void setMyUserAvater(String myUserAvater)
    {
        this.myUserAvater = myUserAvater;
        notifyDataSetChanged();
    }

    /**
     * The refresh redraws the contact's rows with the new avatar.
     */
    public void setChatUserAvater(String toUserAvater)
    {
        this.toUserAvater = toUserAvater;
        notifyDataSetChanged();
    }
}
