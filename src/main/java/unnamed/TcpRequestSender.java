/*
 * Sends a JSON parameter string as a common TCP command, wrapping the caller so the raw command
 * reply is unpacked before it reaches them.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class TcpRequestSender {

	public static void sendTcpRequest(WxAccount egoAccount, IWxCallback callback, final int cmd, String param) {
		WxLog.verbose("myg", "漫游请求参数：reqParam = " + param);
		TcpResponseCallback tcpChannelCallback = new TcpResponseCallback(callback);
		ChannelManager.getInstance().sendCommonCmd(egoAccount, tcpChannelCallback, 1, cmd, param);
	}
}
