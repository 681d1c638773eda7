/*
 * Read-only contract exposing a contact's string id and a long latest-time value.
 */
package com.alibaba.mobileim.channel.cloud.contact;

public interface ICloudContact {
	public String getLid();
	public long getLatestTime();
}
