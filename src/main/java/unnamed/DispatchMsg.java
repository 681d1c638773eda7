/*
 * Holds one dispatched message for IDispatchMsg: an identifier, a type, an ordered list of
 * parameters and the time it should notify.
 */
package unnamed;

import com.alibaba.mobileim.channel.IDispatchMsg;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;

import java.util.ArrayList;

public class DispatchMsg implements IDispatchMsg {

	/**
	 * getParamList returns this list itself, so changes made by a caller change the message.
	 */
	private  ArrayList<Object> params = new ArrayList<Object>();

	/**
	 * Stays 0 until setTimeToNotify is called.
	 */
	private  long notifyTime = 0;

	private  String identify;

	private  DispatchMsgType msgType;

	@Override
	public String getMsgIdentify() {
		return identify;
	}

	@Override
	public DispatchMsgType getMsgType() {
		return msgType;
	}

	@Override
	public void setMsgIdentify(String msgIdentify) {
		identify =msgIdentify;
	}

	@Override
	public ArrayList<Object> getParamList() {
		return params;
	}

	@Override
	public void setDispatchMsgType(DispatchMsgType msgType) {
		this.msgType = msgType;
	}

	@Override
	public void addParam(Object param) {
		// A null parameter is rejected with WXRuntimeException instead of being added.
		if(param == null){
			throw new WXRuntimeException("param is null");
		}
		params.add(param);
	}

	@Override
	public long getTimeToNotify() {
		return notifyTime;
	}
	
	@Override
	public void setTimeToNotify(long timeInMillis) {
		this.notifyTime = timeInMillis;
	}

}
