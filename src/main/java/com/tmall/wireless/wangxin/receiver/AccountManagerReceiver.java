/*
 * Answers an incoming broadcast by sending a local NEW_MESSAGE broadcast that summarises the
 * logged-in user's latest message and unread count. When logged in, it reads the newest WXMessage
 * row for the account nick and turns its content into display text. It attaches that text, the
 * message time and the unread number as extras. The local broadcast is still sent when not logged
 * in or when the lookup fails, but then without those extras.
 */
package com.tmall.wireless.wangxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.tmall.wireless.wangxin.WxDataManager;
import com.tmall.wireless.wangxin.database.TMWangXinDatabaseHelper;
import com.tmall.wireless.wangxin.utils.TMWangxinAppMonitor;
import com.tmall.wireless.wangxin.utils.WangXinUtils;

import unnamed.AccountManager;

public class AccountManagerReceiver extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {
    try {
      Intent newMessage = new Intent();
      newMessage.setAction("com.tmall.wireless.wangxin.NEW_MESSAGE");

      AccountManager accountManager = AccountManager.getInstance();

      if (accountManager.isLogin()) {
        String nick = accountManager.getAccountInfo().getNick();
        Cursor cursor = null;

        String content = null;
        try {
          // Rows are ordered newest first and limited to one, so the cursor holds at most the
          // latest message for this user.
          cursor = TMWangXinDatabaseHelper.getInstance().query("WXMessage", null, " userId=? ",new String[]{nick},null,null,"time DESC limit 1");
          if((cursor !=null)&&(cursor.getCount() > 0)){
            cursor.moveToFirst();
            int type = cursor.getInt(cursor.getColumnIndex("mimeType"));
            content = WangXinUtils.getTypeString(type,cursor.getString(cursor.getColumnIndex("content")));
            newMessage.putExtra("lastUserContent", content);
            newMessage.putExtra("lastUserTime", cursor.getLong(cursor.getColumnIndex("time")));
          }

          // Sits inside the same try as the query, so a query failure also leaves unreadNumber
          // unset.
          int nums = WxDataManager.getInstance().getNewMsgCount();
          newMessage.putExtra("unreadNumber", nums);
        } catch (Exception e) {
          TMWangxinAppMonitor.appMonitor("account_manager", "", "get_last_user_info_fail", "获取最后一个联系人信息失败");
        }finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }

      LocalBroadcastManager.getInstance(context).sendBroadcast(newMessage);
    } catch (Throwable t) {
      TMWangxinAppMonitor.appMonitor("account_mananger", "", "accout_mananger_receiver_failed", ("旺信用户信息失败:" + t.getMessage()));
    }
  }
}
