package com.tmall.wireless.wangxin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.tmall.bfeventbus.BFEventBus;
import com.tmall.wireless.common.application.TMGlobals;
import com.tmall.wireless.wangxin.utils.WangXinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.EventBuilder;

/**
 * <p>通知栏管理器</p>
 * <ul>
 * <li>创建/销毁通知栏消息
 */
public class TMWangXinNotificationManager{

	private static final String TAG = "TMWangXinNotificationManager";
	private static TMWangXinNotificationManager instance = null;
	//在哪些activity下面不能出现，notification
	private static List<String> notShowActivityNameList = new ArrayList<String>();
	/**
	 * Ids start at 1 and keep rising. An id freed by clearNotificationByUser is never reused.
	 */
	private int id = 0;
	private HashMap<String,Integer> notificationIdMap = null;
	private HashMap<Integer,Integer> idCountMap = null;
	private HashMap<String,String> userAvartorMap = null;

	static{
		notShowActivityNameList.add("com.tmall.wireless.wangxin.activity.ChatActivity");
		notShowActivityNameList.add("com.tmall.wireless.wangxin.activity.ContactsActivity");
	}

	private TMWangXinNotificationManager(){
		this.notificationIdMap = new HashMap<String, Integer>();
		this.idCountMap = new HashMap<Integer, Integer>();
		this.userAvartorMap = new HashMap<String, String>();
	}

	public static TMWangXinNotificationManager getInstance(){
		if (instance == null) {
			instance = new TMWangXinNotificationManager();
		}
		return instance;
	}

	public void showNotificationByUser(String username , String content,long time){
		// Nothing is shown while a chat or contacts screen is on top.
		if(isCanDisplayOnThisActivity(TMGlobals.getApplication())){//是否在activity中显示
			String avartor = userAvartorMap.get(username);
			// An empty avatar result is not kept as a hit, so the database is queried again on the
			// next message.
			if(TextUtils.isEmpty(avartor)){
				avartor = WxDataManager.getInstance().queryContactAvatarUrl(username,username);
				userAvartorMap.put(username, avartor);
			}
			String taobaoNick= WangXinUtils.getTaobaoNick(username);
			// Each call also counts one more message for this user, so call it exactly once per
			// message. The third message reads "您有3条来自…的消息".
			int id = getNotificationId(taobaoNick);
			String action = "tmall://page.tm/wxsession?username="+taobaoNick+"&source=TMALL&__meta__={\"needLogin\": 1}";
			//把通知栏消息发送到eventbus中
			BFEventBus.getDefault().post(
					EventBuilder.of("app", "receiveRemoteNotification", null)
							.put("type", "wangxin")
							.put("clusterId", "0_0_8089")
							.put("title", taobaoNick)
							.put("action", action)
							.put("generationTime", String.valueOf(time))
							.put("message", getCount(id)>1?"您有"+getCount(id)+"条来自"+taobaoNick+"的消息":content)
							.put("wangxinMessage", content)
							.put("icon", avartor)
							.put("notificationId", String.valueOf(id)));
		}
	}

	/**
	 * 清除指定用户的通知栏消息
	 * @param username 预清除的用户taobao username
	 */
	public void clearNotificationByUser(String username){
		Integer id = notificationIdMap.get(username);
		if(null != id){
			BFEventBus.getDefault().post(EventBuilder.of("ui","dismissNotification",null)
			.put("type","wangxin")
			.put("notificationId",String.valueOf(id))
			);
			// After clearing, the user's next message gets a new id and a count of 1.
			notificationIdMap.remove(username);
			idCountMap.remove(id);
		}
	}

	private int getNotificationId(String username){
		Integer id = notificationIdMap.get(username);
		if(null == id){
			this.id++;
			id = this.id;
			notificationIdMap.put(username, id);
			idCountMap.put(id, 1);
		}else {
			Integer count = idCountMap.get(id);
			if(null == count){
				// A missing count restarts at 1.
				count = 1;
			}else{
				count = count+1;
			}
			idCountMap.put(id, count);
		}

		return id;

	}
	private int getCount(Integer id){
		Integer count = idCountMap.get(id);
		if(count==null){
			return 0;
		}else {
			return count;
		}
	}

	public boolean isCanDisplayOnThisActivity(Context context) {
		String topActivityName = "";
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			try {
				// Only the top task is read.
				List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
				if (runningTaskInfos != null && runningTaskInfos.size() != 0) {
					ComponentName cn = runningTaskInfos.get(0).topActivity;
					topActivityName = cn.getClassName();
				}
			} catch (NullPointerException e) {
				// The fallback is the context's own class name, so it never matches the blocked
				// activity names.
				topActivityName = context.getClass().getName();
			}
		}
		result = notShowActivityNameList.contains(topActivityName);
		// An empty or unknown top activity name allows display.
		return !result;
	}


}
