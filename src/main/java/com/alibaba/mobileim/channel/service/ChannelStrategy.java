/*
 * Routes channel events from the network service to bound client apps. A static map from message
 * collection type to a list of client binders, guarded by the class lock, is filled by
 * defaultJoin2MsgCollection from each client's appId and emptied by leaveFromMsgCollection or
 * cleanStrategy. dispatchCommand looks a message's type up in that map, delivers it to every
 * listed client on the same account and flags one of them to raise the notification, preferring a
 * per-type hot client set by updateRecentChannel. The login, logout and update dispatchers walk
 * the caller's binder map instead, skipping clients on other accounts.
 */
package com.alibaba.mobileim.channel.service;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.constant.WXType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AccountIdUtils;
import unnamed.WxLog;

public class ChannelStrategy {
	static final String TAG = "ChannelStrategy";
	/**
	 * 消息采集collectionType-app列表
	 */
	private static Map<Integer, List<InetIO.WxBinder>> sCollections = new ConcurrentHashMap<Integer, List<InetIO.WxBinder>>(5);
	/**
	 * Drops every collection list at once; binders keep their own hot flags, and clients receive
	 * no commands until they are joined again.
	 */
	static synchronized void cleanStrategy(){
		sCollections.clear();
	}
	/**
	 * Creates the list for a type on first use and ignores a client already in it, so joining
	 * twice leaves one entry.
	 */
	private static synchronized void join2MsgCollection(final InetIO.WxBinder client, final int msgCollectionType){
		List<InetIO.WxBinder> list = sCollections.get(msgCollectionType);
		if (list == null){
			list = new ArrayList<InetIO.WxBinder>(5);
			sCollections.put(msgCollectionType, list);
		}
		if (!list.contains(client)){
			list.add(client);
		}
	}
	/**
	 * 按appId把客户端加入默认的消息分类
	 */
	static synchronized void defaultJoin2MsgCollection(final InetIO.WxBinder client) {
			// The appId alone picks the collection types; e.g. appId 8 joins Biz_WW_P2P, plus
			// Biz_WX_P2P only when isWxService() is false, while any unlisted appId joins
			// Biz_WW_P2P only.
			switch (client.getAppId()) {
			case 1:
			case 2:
			case 31:
			case 32:
			case 33:
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_WW_P2P.getValue());
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_WX_P2P.getValue());
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_PAMSG_P2P.getValue());
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_WX_OTHER.getValue());
				break;
			case 3:
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_WW_P2P.getValue());
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_BG_P2P.getValue());
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_PAMSG_P2P.getValue());
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_WX_OTHER.getValue());
				// Inside the wx service appId 3 still joins the four types above but not
				// Biz_WX_P2P.
				if(!InetIOService.isWxService()){
					join2MsgCollection(client,
							WXType.MsgCollectionType.Biz_WX_P2P.getValue());
				}
				break;
			case 8:
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_WW_P2P.getValue());
				if(!InetIOService.isWxService()){
					join2MsgCollection(client,
							WXType.MsgCollectionType.Biz_WX_P2P.getValue());
				}
				break;
			default:
				join2MsgCollection(client,
						WXType.MsgCollectionType.Biz_WW_P2P.getValue());
				break;
			}
	}
	/**
	 * Removes the client from every collection list; lists left empty stay in the map. A null
	 * client returns at once.
	 */
	static synchronized void leaveFromMsgCollection(final InetIO.WxBinder client){
		if (client == null)return;
		for (Iterator<List<InetIO.WxBinder>> it = sCollections.values().iterator(); 
				it.hasNext();){
			List<InetIO.WxBinder> list = it.next();
			if (list != null){
				list.remove(client);
			}
		}
	}
	
	
	/**
	 * Only a nonzero type is looked at. The first binder in that type's list with the given appId
	 * becomes the hot binder for the type, and the account is not compared.
	 */
	static synchronized void updateRecentChannel(final Map<Integer,InetIO.WxBinder> clients, final int cmdid, final int appId, final int msgCollectionType){
		if (msgCollectionType != 0){
			final List<InetIO.WxBinder> list = sCollections.get(msgCollectionType);
			if (list != null){
				for (Iterator<InetIO.WxBinder> it = list.iterator(); it.hasNext();){
					final InetIO.WxBinder binder = it.next();
					if (binder.getAppId() == appId){
						// Clearing every hot flag in the list before setting the new one leaves at
						// most one hot binder per list, so an earlier hot client cannot win
						// dispatchCommand's local choice.
						cleanRecentChannel(list, msgCollectionType);
						binder.setHot(msgCollectionType, true);
						WxLog.debug(TAG, "appId:"+binder.getAppId()+"  bizId:"+msgCollectionType+" is setHot.");
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The result is decided by fromId and msgCollectionType: true for fromId 2 with any type, and
	 * for fromId 3 only with Biz_PAMSG_P2P or Biz_BG_P2P; e.g. fromId 3 with Biz_WW_P2P gives
	 * false.
	 */
	static boolean ifDingdongOfOfflineMsg(byte[] reqdata, int fromId, int msgCollectionType, boolean isRes) {
	    return fromId == 2 || (fromId == 3 &&
	         (msgCollectionType ==  WXType.MsgCollectionType.Biz_PAMSG_P2P.getValue() ||
	               msgCollectionType == WXType.MsgCollectionType.Biz_BG_P2P.getValue()));
	}
	
	/**
	 * Delivers one command to clients and chooses which of them notifies. The notifier is the
	 * client whose appId equals notifyAppId when that is positive; otherwise, in the wx service,
	 * it is picked locally; otherwise none is chosen and every client receives the data with
	 * ifNotify false.
	 */
	static synchronized void dispatchCommand(final InetPush pusher, final Map<Integer,InetIO.WxBinder> bindeds, final String lAccount, final int cmdid, final byte[] reqdata, final int fromId, final int msgCollectionType, long uuid, int notifyAppId) {
		// This command id is broadcast to every bound client as a forced disconnect, with no
		// account or collection filter.
		if (cmdid == android.R.id.hint){
			final byte[] returnData = reqdata;
			for (Iterator<InetIO.WxBinder> it = bindeds.values().iterator(); it.hasNext();){
				final InetIO.WxBinder binder = it.next();
				pusher.forceDisconnect(binder.getChannelListener(), returnData, binder.getAppId());
			}
		}
		else{
			final List<InetIO.WxBinder> list = sCollections.get(msgCollectionType);
			if (list != null){
				InetIO.WxBinder uuidNotify = null;
				// 服务器指定了负责提醒的appId
				if(notifyAppId>0){
					// Searches the collection for the server-named appId among clients on the same
					// account; if none matches, uuidNotify stays null and delivery still goes
					// ahead without a notifier.
					for (Iterator<InetIO.WxBinder> it = list.iterator(); it.hasNext();){
						final InetIO.WxBinder binder = it.next();
						boolean support = ChannelStrategy.isChannelSupport(binder, fromId, cmdid, msgCollectionType);
						WxLog.debug(TAG, binder.getAppId()+" "+cmdid+" is supported? "+support);
						if (AccountIdUtils.isSameAccount(binder.getLaccount(), lAccount) && support){
							if(binder.getAppId() == notifyAppId){
								uuidNotify = binder;
								WxLog.info(TAG,"服务器选择"+binder.getAppId()+"负责提醒,uuid:"+uuid);
					            break;
							}
						}
					}
				}
		        // Local choice: a hot client wins at once; otherwise appId 2, then 3, then 8, then
		        // the first eligible client. E.g. an eligible list [3, 8, 2] with none hot picks 2
		        // even though it comes last.
		        if (InetIOService.isWxService() && notifyAppId <=0) {
					InetIO.WxBinder mobAppId = null, twinAppId = null, mtAppId = null;
					for (Iterator<InetIO.WxBinder> it = list.iterator(); it.hasNext();){
						final InetIO.WxBinder binder = it.next();
						boolean support = ChannelStrategy.isChannelSupport(binder, fromId, cmdid, msgCollectionType);
						WxLog.debug(TAG, binder.getAppId()+" "+cmdid+" is supported? "+support);
						if (AccountIdUtils.isSameAccount(binder.getLaccount(), lAccount) && support){
							if (binder.getAppId() == 2) mobAppId = binder;
							if (binder.getAppId() == 8) mtAppId = binder;
							if (binder.getAppId() == 3)
								twinAppId = binder;
							// Breaking here leaves the appId candidates partly gathered, which
							// does not matter because the fallback below runs only while
							// uuidNotify is null.
							if (binder.isHot(msgCollectionType)){
					            WxLog.info(TAG,"本地策略选择热点"+binder.getAppId()+"负责提醒,uuid:"+uuid);
								uuidNotify = binder;
								break;
							}
						}
					}//end for
					if (uuidNotify ==null){
			         if (mobAppId !=null){
					        uuidNotify = mobAppId;
					        WxLog.info(TAG,"本地策略选择旺信作为提醒");
			         }
			         else if(twinAppId!=null){
		                    uuidNotify = twinAppId;
		                    WxLog.info(TAG,"本地策略选择淘宝作为提醒");
	                 }
	                 else if (mtAppId !=null){
				        	uuidNotify = mtAppId;
				        	WxLog.info(TAG,"本地策略选择天猫作为提醒");
				         }
			         else{
			        	 for (Iterator<InetIO.WxBinder> it = list.iterator(); it.hasNext();){
			        		 final InetIO.WxBinder binder = it.next();
							 boolean support = ChannelStrategy.isChannelSupport(binder, fromId, cmdid, msgCollectionType);
							 if (AccountIdUtils.isSameAccount(binder.getLaccount(), lAccount) && support){
								 uuidNotify = binder;
								 WxLog.info(TAG,"本地策略选择第一个支持此消息的appId负责提醒");
								 break;
							 }
			        	 }
			         }
					}
			         // With no eligible client in the local branch the message is dropped before
			         // any delivery.
			         if (uuidNotify ==null){
			        	 WxLog.warn(TAG,"收到一个无任何app可以处理的消息, 不派发不提醒");
			        	 return;
			         }
		        }
				// Every client in the list on the same account receives doAction; ifNotify is true
				// only for the chosen notifier, compared by equals.
				for (Iterator<InetIO.WxBinder> it = list.iterator(); it.hasNext();){
					final InetIO.WxBinder binder = it.next();
					boolean support = ChannelStrategy.isChannelSupport(binder, fromId, cmdid, msgCollectionType);
					if (AccountIdUtils.isSameAccount(binder.getLaccount(), lAccount) && support){
						boolean ifNotify = false;
						if(uuidNotify!=null && uuidNotify.equals(binder)){
							ifNotify = true;
						}
						pusher.doAction(binder.getChannelListener(),binder.getAppId(), msgCollectionType, cmdid, reqdata, uuid,ifNotify);
					}
				}
			}
		}
	}

	/**
	 * The try sits inside the loop, so a RemoteException from one client's listener is swallowed
	 * and the remaining clients are still told.
	 */
	static void dispatchLoginSuccess(Map<Integer, InetIO.WxBinder> bindeds,
            String lAccount, String userId, String []loginsrvs,
            String clientIp, String lastIp, String newestVer,
            String nickName, String newverUrl, long successTime) {
		for (Iterator<InetIO.WxBinder> it = bindeds.values().iterator(); it.hasNext();)
			try {
				final InetIO.WxBinder binder = it.next();
				if (AccountIdUtils.isSameAccount(binder.getLaccount(), lAccount)) {
					WxLog.debug(TAG, binder.getLaccount() + " is login successfully.");
					binder.getChannelListener().loginSuccess(lAccount, userId, loginsrvs, clientIp, lastIp, newestVer, nickName, newverUrl, successTime);
				}
			} catch (final RemoteException e) {
			}
	}
	
    /**
     * True for main command ids 0, 1, 2, 4, 6, 7, 9 and 11; e.g. 3 or 5 gives false.
     */
    public static boolean isBiz_WW_P2P(int mainCmdId) {
        if (mainCmdId == 4
                || mainCmdId == 7
                || mainCmdId == 2
                || mainCmdId == 6 
                || mainCmdId == 9 
                || mainCmdId == 11 
                || mainCmdId == 0 
                || mainCmdId == 1)
            return true;
        else
            return false;
    }
    
    /**
     * True only for main command ids 8 and 20.
     */
    public static boolean isBiz_WX_P2P(int mainCmdId) {
        if (mainCmdId == 8 || mainCmdId == 20)
            return true;
        else
            return false;
    }

	/**
	 * Sends the failure only to clients whose account matches; a RemoteException from one listener
	 * is swallowed and the loop goes on.
	 */
	static void dispatchLoginFail(Map<Integer, InetIO.WxBinder> bindeds,
			String lAccount, int errcode, String errstr, String newestVer, String newverUrl) {
		for (final Iterator<InetIO.WxBinder> it = bindeds.values().iterator(); it
				.hasNext();) {
			final InetIO.WxBinder binder = it.next();
			if (AccountIdUtils.isSameAccount(binder.getLaccount(), lAccount)) {
				try {
					WxLog.debug(TAG, binder.getLaccount() + " is login failed:" + errcode + " " + errstr);
					binder.getChannelListener().loginFail(lAccount, errcode, errstr, newestVer, newverUrl);
				} catch (final RemoteException e) {
				}
			}
		}
	}

	/**
	 * sId is compared as an account id, the same way lAccount is in the other dispatchers.
	 */
	static void dispatchReconnLoginSuccess(Map<Integer, InetIO.WxBinder> bindeds,
			String sId) {
		for (final Iterator<InetIO.WxBinder> it = bindeds.values().iterator(); it
				.hasNext();) {
			final InetIO.WxBinder binder = it.next();
			if (AccountIdUtils.isSameAccount(binder.getLaccount(), sId)) {
				try {
					WxLog.debug(TAG, binder.getLaccount() + " is reloginSuccess.");
					binder.getChannelListener().reconnLoginSuccess();
				} catch (final RemoteException e) {
				}
			}
		}
	}
	
	static void dispatchUpdateData(Map<Integer, InetIO.WxBinder> bindeds,String lAccount,String userId,String key,String value) {
        for (final Iterator<InetIO.WxBinder> it = bindeds.values().iterator(); it
                .hasNext();) {
            final InetIO.WxBinder binder = it.next();
            if (AccountIdUtils.isSameAccount(binder.getLaccount(), lAccount)) {
                try {
                    WxLog.debug(TAG, binder.getLaccount() + " is updateData.");
                    binder.getChannelListener().onUpdateData(lAccount, userId, key, value);
                } catch (final RemoteException e) {
                }
            }
        }
	}

	static void dispatchDoLogining(Map<Integer, InetIO.WxBinder> bindeds,
			String sId) {
		for (final Iterator<InetIO.WxBinder> it = bindeds.values().iterator(); it
				.hasNext();) {
			final InetIO.WxBinder binder = it.next();
			if (AccountIdUtils.isSameAccount(binder.getLaccount(), sId)) {
				try {
					WxLog.debug(TAG, binder.getLaccount() + " is logining.");
					binder.getChannelListener().doLogining();
				} catch (final RemoteException e) {
				}
			}
		}
	}
	static void dispatchLogout(Map<Integer, InetIO.WxBinder> bindeds,
			String accountId) {
		for (final Iterator<InetIO.WxBinder> it = bindeds.values().iterator(); it
				.hasNext();) {
			final InetIO.WxBinder binder = it.next();
			if (AccountIdUtils.isSameAccount(binder.getLaccount(), accountId)) {
				try {
				    WxLog.debug(TAG, binder.getLaccount() + " logout.");
					binder.getChannelListener().logout();
				} catch (final RemoteException e) {
				}
			}
		}
		
	}
	
	/**
	 * Logs out only the client that both matches the account and has appId equal to appID; other
	 * clients on that account are left alone.
	 */
	static void dispatchLogoutToAppId(Map<Integer, InetIO.WxBinder> bindeds,
			String lAccount, int appID) {
		for (final Iterator<InetIO.WxBinder> it = bindeds.values().iterator(); it
				.hasNext();) {
			final InetIO.WxBinder binder = it.next();
			if (AccountIdUtils.isSameAccount(binder.getLaccount(), lAccount)) {
				try {
					if (binder.getAppId() == appID) {
						WxLog.debug(TAG, binder.getLaccount() + " logout.");
						binder.getChannelListener().logout();
					}
				} catch (final RemoteException e) {
				}
			}
		}
	}
	
	
	/**
	 * Clears the hot flag for the type on every client in the list and returns the last one that
	 * had it, or null if none was hot.
	 */
	private static InetIO.WxBinder cleanRecentChannel(List<InetIO.WxBinder> clients, int msgCollectionType){
		InetIO.WxBinder ret = null;
		for (Iterator<InetIO.WxBinder> it = clients.iterator(); it.hasNext();){
			final InetIO.WxBinder binder = it.next();
			if (binder.isHot(msgCollectionType)) {
				ret = binder;
				binder.setHot(msgCollectionType, false);
			}
		}
		return ret;
	}

	/**
	 * Eligibility is membership of the binder in the list for msgCollectionType, compared with
	 * equals; a type with no list gives false.
	 */
	private static boolean isChannelSupport(InetIO.WxBinder binder, int fromId, int cmdid, int msgCollectionType) {
		List<InetIO.WxBinder> list = sCollections.get(msgCollectionType);
		if (list != null)
			return list.contains(binder);
		return false;
	}

	
}
