/*
 * Backs a list of recent contacts. setContacts replaces the whole list, setNewMsg and
 * setContactStatus update matching entries in place by contact id, and getView binds an entry to a
 * recycled or new row. Each of these three mutators calls notifyDataSetChanged so the list
 * redraws. A contact missing from an update map keeps its earlier values, and a map entry with no
 * matching contact is ignored.
 */
package com.tmall.wireless.wangxin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.tmall.wireless.ui.widget.TMImageView;
import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.datatype.WxContactData;
import com.tmall.wireless.wangxin.utils.WangXinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The recent contacts: one row a contact with its avatar, name, last message, time, unread count
 * and online state. The row id is the position.
 */
public class ContactsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Never null: it starts empty and setContacts puts an empty list in place of null, so getCount
     * and the update loops need no null check.
     */
    private List<WxContactData> contacts = new ArrayList<WxContactData>();

    public ContactsAdapter(Context context) {
        this.context = context;
    }

    public List<WxContactData> getContacts() {
        return contacts;
    }

    /**
     * A null list empties the screen.
     */
    public void setContacts(List<WxContactData> list) {
        // Copies the caller's list, so the caller changing its own list later does not change
        // these rows without a notify.
        contacts = list == null ? new ArrayList<WxContactData>() : new ArrayList<WxContactData>(list);
        notifyDataSetChanged();
    }

    /**
     * Takes the last message, its time and the unread count of each contact found by id.
     */
    public void setNewMsg(Map<String, WxContactData> newMsgs) {
        if (newMsgs == null) {
            return;
        }
        for (WxContactData contact : contacts) {
            // Matched by getId(); for a contact found here, all three fields are overwritten,
            // including an unread count of zero.
            WxContactData latest = newMsgs.get(contact.getId());
            if (latest != null) {
                contact.setLastChatContent(latest.getLastChatContent());
                contact.setTime(latest.getTime());
                contact.setUnreadMsgCounts(latest.getUnreadMsgCounts());
            }
        }
        notifyDataSetChanged();
    }

    public void setContactStatus(Map<String, IOnlineContact> status) {
        if (status == null) {
            return;
        }
        for (WxContactData contact : contacts) {
            IOnlineContact online = status.get(contact.getId());
            if (online != null) {
                // Online only when the status equals the SDK's online value; every other state
                // shows as offline.
                contact.setOnline(online.getOnlineStatus() == WXType.WXOnlineState.online.getValue());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    /**
     * null for a position outside the list.
     */
    @Override
    public WxContactData getItem(int position) {
        return position >= 0 && position < contacts.size() ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a contact's id changes when setContacts reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the findViewById lookups still run on every
        // bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.wangxin_contacts_item, parent, false);
        // Indexes directly, unlike getItem; the list view asks only for positions below getCount.
        WxContactData contact = contacts.get(position);
        ((TMImageView) view.findViewById(R.id.contact_head)).setImageUrl(contact.getHeadImgUrl());
        // Falls back to a nick derived from the id when the nick name is null or empty.
        String name = !TextUtils.isEmpty(contact.getNickName()) ? contact.getNickName() : WangXinUtils.getTaobaoNick(contact.getId());
        ((TextView) view.findViewById(R.id.contact_name)).setText(name);
        ((TextView) view.findViewById(R.id.contact_last_msg)).setText(contact.getLastChatContent());
        ((TextView) view.findViewById(R.id.contact_time)).setText(contact.getTime() > 0
                ? DateUtils.getRelativeTimeSpanString(contact.getTime()) : "");
        TextView unread = (TextView) view.findViewById(R.id.contact_unread);
        // Hidden at zero or below; the text is still set so a recycled row never keeps another
        // contact's count.
        unread.setVisibility(contact.getUnreadMsgCounts() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(contact.getUnreadMsgCounts()));
        ((TextView) view.findViewById(R.id.contact_state)).setText(contact.isOnline() ? R.string.wx_online : R.string.wx_offline);
        return view;
    }
}
