package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.IMsg;

import java.util.List;
import java.util.Map;

/**
 * 收到点对点的消息
 */
public interface IPrivateMessageCallback {
	
	/**
	 * 接收到一个对话中的消息
	 * @param param 参数
	 * @param msgs 消息列表
	 * @param vmsgCollectionType 消息的归类
	 * @param isOffline 是否是离线消息
	 * @return true表示消息已经被整个处理好，false表示消息需要继续被处理
	 */
	public boolean onPrivateMessage(String param, List<IMsg> msgs, WXType.MsgCollectionType vmsgCollectionType, boolean isOffline);
	
	/**
	 * 接收到多个对话中的消息
	 * @param msgMap key是param，value见onPrivateMessage(msgs)
	 * @param vmsgCollectionType 消息的归类
	 * @param isOffline 是否是离线消息
	 * @return true表示消息已经被整个处理好，false表示消息需要继续被处理
	 */
	public boolean onPrivateMessages(Map<String,List<IMsg>> msgMap, WXType.MsgCollectionType vmsgCollectionType, boolean isOffline);
}
