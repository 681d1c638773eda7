/*
 * Stores and reads a single server address string in the "wangxin" shared preferences file.
 */
package com.tmall.wireless.wangxin;

import android.content.Context;
import android.content.SharedPreferences;

import com.tmall.wireless.common.application.TMGlobals;

public class WxPref {
	
	public static final String PREF_NAME="wangxin";
	
	public static final String PREF_SERVER_ADDRESS="ServerAddress";
	

	public static void saveServerAddress(String svrs){
		SharedPreferences pref = TMGlobals.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk when this returns.
		pref.edit().putString(PREF_SERVER_ADDRESS, svrs).commit();
	}
	
	public static String getServerAddress(){
		SharedPreferences pref = TMGlobals.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Returns an empty string when nothing has been saved.
		return pref.getString(PREF_SERVER_ADDRESS, "");
	}
	
}
