/*
 * Holds an account, device-type byte and status string for a network-status report command;
 * packData is implemented natively and unpackData reads nothing, returning 0.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

public class ImReportNetworkStatus implements ItfPacker {

	public final static int CMD_ID = 0x01000090; // 16777360

	private String uid_;
	private byte devtype_;
	private String status_;

	public ImReportNetworkStatus(String lAccount, byte devtype, String status) {
		uid_ = lAccount;
		devtype_ = devtype;
		status_ = status;
	}

	@Override
	public int unpackData(byte[] reqdata) {
		return 0;
	}

	@Override
	public native byte[] packData();
}
