/*
 * Parses a JSON string into a VoIP signalling message carrying sender, receiver, dialog id, time,
 * expiry, content and tip, and tells whether the call is still live at a given moment.
 * parserVoipMessae is the main entry point, while the setters and getters let callers build or
 * read a message field by field.
 */
package com.alibaba.mobileim.channel.itf.voip;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoipMessage implements Parcelable {
	private static final String MSG_TYPE = "msgType";
	private static final String FROM = "from";
	private static final String TO = "to";
	private static final String DIALOG_ID = "dialog_id";
	private static final String TIME = "time";
	private static final String EXPIRE = "expire";
	private static final String CONTENT = "content";
	private static final String TIP = "tip";
	
	private String msgType;
	private String from;
	private String to;
	private long dialogId;
	private long time;
	private long expire;
	
	private String tip;
	private String content;
	
	public VoipMessage(){
		
	}
	
	/**
	 * True while now is before time + expire, all three in the same unit; e.g. time 1000 and
	 * expire 60 give true for now 1059 and false for now 1060. With both fields left at 0, only a
	 * negative now returns true.
	 */
	public boolean isCalling(long now){
		if(this.expire + this.time > now){
			return true;
		}else{
			return false;
		}
	}
	
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public long getDialogId() {
		return dialogId;
	}
	public void setDialogId(long dialogId) {
		this.dialogId = dialogId;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getExpire() {
		return expire;
	}
	public void setExpire(long expire) {
		this.expire = expire;
	}
	
	/**
	 * Each key is copied only when opt finds it, so absent keys leave the defaults (null or 0). If
	 * msgPrecall is not valid JSON the constructor throws and null is returned; if a present key
	 * cannot be read as the needed type, the exception ends parsing there and the partly filled
	 * message is returned.
	 */
	public static VoipMessage parserVoipMessae(String msgPrecall){
		VoipMessage voipPrecall = null;
		try {
			JSONObject jsonObj = new JSONObject(msgPrecall);
			voipPrecall = new VoipMessage();
			if(jsonObj.opt(MSG_TYPE)!=null){
				voipPrecall.msgType = jsonObj.getString(MSG_TYPE);
			}
			
			if(jsonObj.opt(FROM)!=null){
				voipPrecall.from = jsonObj.getString(FROM);
			}
			
			if(jsonObj.opt(TO)!=null){
				voipPrecall.to = jsonObj.getString(TO);
			}
			
			if(jsonObj.opt(DIALOG_ID)!=null){
				voipPrecall.dialogId = jsonObj.getLong(DIALOG_ID);
			}
			
			if(jsonObj.opt(TIME)!=null){
				voipPrecall.time = jsonObj.getLong(TIME);
			}
			
			if(jsonObj.opt(EXPIRE)!=null){
				voipPrecall.expire = jsonObj.getLong(EXPIRE);
			}
			
			if(jsonObj.opt(CONTENT)!=null){
				voipPrecall.content = jsonObj.getString(CONTENT);
			}
			
			if(jsonObj.opt(TIP)!=null){
				voipPrecall.tip = jsonObj.getString(TIP);
			}
		}catch (JSONException e){
			
		}
		
		return voipPrecall;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public static final Parcelable.Creator<VoipMessage> CREATOR = new Parcelable.Creator<VoipMessage>() {
		public VoipMessage createFromParcel(Parcel in) {
			return new VoipMessage(in);
		}

		public VoipMessage[] newArray(int size) {
			return new VoipMessage[size];
		}
	};

	private VoipMessage(Parcel in) {
		readFromParcel(in);
	}
	
	private final void readFromParcel(Parcel prev) {
	}
}
