package com.tmall.wireless.wangxin;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.tmall.wireless.wangxin.datatype.WxContactData;
import com.tmall.wireless.wangxin.datatype.WxMsgData;
import com.tmall.wireless.wangxin.utils.TMWangxinAppMonitor;
import com.tmall.wireless.wangxin.utils.WangXinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.WxAccount;

/**
 * <p>获取最近联系人【暂时使用最近信息的为 联系人】</p>
 */
public class LatestContactsManager {
	private static final int MOST_CONTACT_NUMBER = 20;
	private Context context;
	private IGetLatestContactsCallback getLatestContactsCallback;

	Comparator<WxContactData> contactListComparator = new Comparator<WxContactData>() {
		@Override
		public int compare(WxContactData lhs, WxContactData rhs) {
			// Sorts newest first: a contact with time 9000 comes before one with time 5000, and
			// equal times keep their relative order.
			return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() > rhs.getTime() ? -1 : 0);
		}

	};

	public LatestContactsManager(Context context){
		// Keeps only the application context, because the callbacks that read string resources run
		// later, after the calling screen may be gone.
		this.context = context.getApplicationContext();
	}

	public void setGetLatestContactsCallback(IGetLatestContactsCallback callback){
		this.getLatestContactsCallback = callback;
	}

	/**
	 * <p>加载最近联系人</p>
	 * @param openServer 是否开启服务器获取最新的联系人
	 */
	public void loadLatestContacts(WxAccount account, boolean openServer, List<WxContactData> contacts, String nick){
		// Cached contacts are loaded first so the server callback can fall back to them or merge
		// with them.
		List<WxContactData> latestCotnacts = WxDataManager.getInstance().getLatestContacts(nick);

		// Without the server request, only onInitFinished fires, with the cached list.
		if (openServer){
			//调用旺信接口获取最近的联系人
			IMChannel.getHttpApi().getLatestContacts(account,50,true,0L,new GetLatestContactsCallback(account,latestCotnacts,nick));
		}else{
			if (getLatestContactsCallback != null){
				getLatestContactsCallback.onInitFinished(latestCotnacts,nick);
			}
		}
	}

	class GetLatestContactsCallback implements IWxCallback{
		private WxAccount egoAccount;
		private String nick;
		private List<WxContactData> contacts;
		public GetLatestContactsCallback(WxAccount account,List<WxContactData> contacts,String nick){
			this.egoAccount = account;
			this.nick = nick;
			this.contacts = contacts;
		}

		@Override
		public void onError(int errorcode, String msg) {
			// On error, cached contacts still go on to the profile lookup. Only an empty cache
			// reports failure. The monitor event is logged in both cases.
			if (contacts != null && !contacts.isEmpty()){
				getContactProfileList(egoAccount,contacts,nick);
			}else {
			    if (getLatestContactsCallback != null){
			        getLatestContactsCallback.onGetLatestContactsFailed(context.getString(R.string.wx_get_latest_contacts_failed), nick);
			    }
			}
			TMWangxinAppMonitor
					.appMonitor(
							"get_latest_contacts",
							"",
							"get_latest_contacts_fail",
							"获取最近联系人失败");
		}

		@Override
		public void onProgress(int i) {

		}

		@Override
		public void onSuccess(Object... results) {
			List<WxContactData> serverContactList = null;
			// The message map is read from results[2]. With fewer results the server list stays
			// null and the merge returns the cached list.
			if (results != null && results.length >= 3){
				Map<String,IMsg> msgsMap = (Map<String, IMsg>)results[2];
				if (msgsMap != null && !msgsMap.isEmpty()){
					serverContactList = new ArrayList<WxContactData>();
					for (Iterator iter = msgsMap.keySet().iterator(); iter.hasNext(); ){
						String key = (String) iter.next();
						IMsg message = msgsMap.get(key);
						if (message != null){
							//把获取到的最新消息添加到会话列表中
							WxContactData data = new WxContactData();
							data.setId(key);
							// named as cached contacts are, so that the merge matches them by nickname
							data.setNickName(WangXinUtils.getTaobaoNick(key));
							// Server time is in seconds and local times are in milliseconds, so
							// 1700 s becomes 1700000 ms before sorting.
							data.setTime(message.getTime() * 1000L);
							data.setLastChatContent(WangXinUtils.getTypeString(message.getSubType(),message.getContent()));
							serverContactList.add(data);

							//把每一个最近消息保存到数据库中
							WxMsgData wxMsg  = createWXMsgData(key,message,nick);
							// Each message is written to the database as soon as it is read, even
							// if the merge later drops its contact.
							WxDataManager.getInstance().saveLatestConversation(wxMsg,nick);
						}
					}
				}
			}

			List<WxContactData> latestContacts = mergeContacts(contacts, serverContactList);
			// An empty merge result ends the flow with no listener callback.
			if (latestContacts != null && !latestContacts.isEmpty()){
				getContactProfileList(egoAccount,latestContacts,nick);
			}
		}
	}

	/**
	 * <p>合并两组联系人数据,有相同联系人取服务器数据</p>
	 */
    public List<WxContactData> mergeContacts(List<WxContactData> localList,List<WxContactData> serverList){
		List<WxContactData> mergeList = null;
		List<WxContactData> sortList = null;
		// With no cached data, the server list is sorted in place and returned. If both lists are
		// null, this returns null.
		if (localList == null || localList.size() == 0){
            if (serverList != null) {
                Collections.sort(serverList, contactListComparator);
                sortList = serverList;
            }
		}else{
			if (serverList != null){
				HashMap<String, WxContactData> contactsMap = new HashMap<String, WxContactData>();
				// 把cache中的联系人保存到map
				Iterator<WxContactData> i = localList.iterator();
				while (i.hasNext()){
					WxContactData entry = i.next();
					// Entries are keyed by nickname, so any entry missing a nickname or id is left
					// out of the merged result.
					if (!TextUtils.isEmpty(entry.getNickName()) && !TextUtils.isEmpty(entry.getId())) {
						contactsMap.put(entry.getNickName(),entry);
					}
				}
				// 从服务器获取的联系人有相同则覆盖，没有则添加到Map
				i = serverList.iterator();
				while (i.hasNext()) {
					WxContactData entry = i.next();
					if (!TextUtils.isEmpty(entry.getNickName()) && !TextUtils.isEmpty(entry.getId())){
						// Server entries are put after cached ones, so a server entry replaces a
						// cached entry with the same nickname.
						contactsMap.put(entry.getNickName(), entry);
					}
				}
				//去重
				serverList.clear();
				serverList.addAll(contactsMap.values());
			}else{
                // No server data means the cached list itself is sorted in place and returned.
                serverList = localList;
            }
            if (serverList != null) {
                //根据最后联系时间排序
                Collections.sort(serverList, contactListComparator);
            }
            sortList = serverList;
		}
        mergeList = sortList;
		return mergeList;
	}

    private void setUnreadMsgCount(String nick,List<WxContactData> contactDatas,WXType.MsgCollectionType type) {
        WxDataManager wxDataMgr = WxDataManager.getInstance();
    if (contactDatas != null && contactDatas.size() > 0) {
        for (WxContactData contact : contactDatas) {
            String id = contact.getId();
            // Unread counts are looked up by the nick derived from the contact id, and written
            // onto the same objects.
            int count = wxDataMgr.getNewMsgCount(nick,
                    WangXinUtils.getTaobaoNick(id), type.getValue());

            contact.setUnreadMsgCounts(count);
        }
    }
    }

    //获取用户的profile信息
	private void getContactProfileList(WxAccount account, List<WxContactData> contactData,String nick) {
		List<String> userIds = getIds(contactData);
		List<String> ids = new ArrayList<String>();
		// Ids are sent in batches of 20. For example, 45 ids give requests of 20, 20 and 5.
		for (int i = 0; i < userIds.size(); i++) {
			ids.add(userIds.get(i));
			if (i % 20 == 19) {
				// Every batch callback gets the whole contact list, so the listener can be told of
				// success once per batch.
				IMChannel.getHttpApi().asyncGetContactProfileList(account, ids, new GetContactProfileCallback(contactData,nick));
				ids.clear();
			}
		}
		IMChannel.getHttpApi().asyncGetContactProfileList(account, ids, new GetContactProfileCallback(contactData,nick));
	}

	class GetContactProfileCallback implements IWxCallback{
		private List<WxContactData> contactDatas;
		private String nick;
		public GetContactProfileCallback(List<WxContactData> contactData,String nick){
			contactDatas = contactData;
            this.nick = nick;
		}

		@Override
		public void onError(int errorcode, String msg) {
            // A profile error still delivers the contacts, with unread counts but without profile
            // fields.
            setUnreadMsgCount(nick, contactDatas, WXType.MsgCollectionType.Biz_WW_P2P);
			if (getLatestContactsCallback != null){
                getLatestContactsCallback.onGetLatestContactsSuccess(
                        contactDatas,
                        nick);
			}
		}

		@Override
		public void onProgress(int i) {

		}

		@Override
		public void onSuccess(Object... results) {
			if(results != null && results.length >= 1){
				final Map<String, IProfileContact> contactsMap = (Map<String, IProfileContact>)results[0];
				// An empty profile map sends no success callback, but the map is still passed on
				// to be saved.
				if (contactsMap != null && contactsMap.size() > 0){
					List<WxContactData> wxContacts = updateContactData(contactDatas, contactsMap);
                    setUnreadMsgCount(nick, wxContacts, WXType.MsgCollectionType.Biz_WW_P2P);
					if (getLatestContactsCallback != null){
						getLatestContactsCallback.onGetLatestContactsSuccess(
								wxContacts,nick);
					}
				}

				//保存联系人信息到到数据库
				new Thread(new Runnable() {
					@Override
					public void run() {
						WxDataManager.getInstance().saveContacts(contactsMap,nick);
					}
				}).start();
			}
		}
	}

	/**
	 * <p>提取所有userId</p>
	 */
	private List<String> getIds(List<WxContactData> contactDatas){
		List<String> ids = new ArrayList<String>();
		if (contactDatas != null && !contactDatas.isEmpty()){
			for (WxContactData data : contactDatas){
				ids.add(data.getId());
			}
		}
		return ids;
	}

	/**
	 * <p>更新获取到的最新的联系人数据信息</p>
	 */
	private List<WxContactData> updateContactData(List<WxContactData> contactDatas, Map<String, IProfileContact> contactsMap){
		List<WxContactData> wxContactDatas = null;
		if (contactDatas != null && !contactDatas.isEmpty()){
			wxContactDatas = new ArrayList<WxContactData>();
			for (WxContactData contact : contactDatas){
				// Contacts with no profile entry are kept unchanged, and the input order is
				// preserved.
				if (contactsMap != null && contactsMap.containsKey(contact.getId())){
					IProfileContact profileContact = contactsMap.get(contact.getId());
					contact.setNickName(WangXinUtils.getTaobaoNick(profileContact.getLid()));
					contact.setRemark(profileContact.getProfileName());
					contact.setHeadImgUrl(profileContact.getAvatarUrl());
				}
				wxContactDatas.add(contact);
			}
		}
		return wxContactDatas;
	}

	/**
	 * <p>chat中获取到的消息，扩展成WxMsgData</p>
	 */
	private WxMsgData createWXMsgData(String key,IMsg iMsg,String nick) {
        String serverMsgStr = iMsg.getContent();
        WxMsgData msgData = new WxMsgData();
        msgData.setNick(key);
        // This cast requires the message to be a MessageItem, otherwise a ClassCastException is
        // thrown.
        msgData.setMessageItem((MessageItem) iMsg);
        int subType = iMsg.getSubType();
        // 子类型为6或不支持显示的消息按不支持处理
        boolean isNullMsg = (subType == 6) ? true : !WangXinUtils
                .isSupportShowType(subType);
        String displayContent;
        if (!isNullMsg) {
            displayContent = WangXinUtils.getMsgContent(subType, serverMsgStr);
        } else {
            displayContent = context.getString(R.string.wx_msg_notsupport);
        }
		msgData.setContent(displayContent);
        msgData.setTime(iMsg.getTime() * 1000L);
        msgData.setMsgId(iMsg.getMsgId());
        String authorNick = WangXinUtils.getTaobaoNick(iMsg.getAuthorId());
        // Type 0 marks a message written by the current nick and 1 marks one written by the other
        // side.
        msgData.setType(authorNick.equals(nick) ? 0 : 1);
        msgData.getMessageItem().setAuthorName(authorNick);
        msgData.getMessageItem().setTime(iMsg.getTime() * 1000L);
        return msgData;
    }

    /**
	 * <p>获取联系人的当前在线状态</p>
	 */
    public void getContactStatus(List<WxContactData> contacts, String nick) {
		List<String> userIds = getIds(contacts);
        // This uses the account from WangxinAccountManager, not one passed in by the caller.
        IMChannel.getHttpApi().asyncGetContactOnlineInfo(WangxinAccountManager.getInstance()
                .getEgoAccount(), userIds, new ContactOnlineInfoCallback(
                        nick));
	}

	class ContactOnlineInfoCallback implements IWxCallback {
        private String nick;
        public ContactOnlineInfoCallback(String nick) {
            this.nick = nick;
        }

		/**
		 * Errors are ignored and the listener is not told.
		 */
		@Override
		public void onError(int errorcode, String msg) {

		}

		@Override
		public void onProgress(int i) {

		}

        @Override
        public void onSuccess(Object... results) {
            if (results != null && results.length >= 1) {
				Map<String, IOnlineContact> status = (Map<String, IOnlineContact>)results[0];
                // An empty status map sends no callback.
                if (status != null && status.size() > 0) {

                    if (getLatestContactsCallback != null) {
						getLatestContactsCallback.onGetStatusSuccess(status,nick);
                    }
                }
            }
        }
    }

	/**
	 * <p>加载最近联系人的回调</p>
	 */
	public interface IGetLatestContactsCallback{
		public void onInitFinished(List<WxContactData> contactDatas,String nick);
		public void onGetLatestContactsSuccess(List<WxContactData> contactDatas,String nick);
		public void onGetLatestContactsFailed(String msg,String nick);
		public void onGetStatusSuccess(Map<String, IOnlineContact> status, String nick);
	}
}
