/*
 * Mutable holder for a contact's lid and latest time, exposed read-only through ICloudContact;
 * only code in this package can construct it.
 */
package unnamed;

import com.alibaba.mobileim.channel.cloud.contact.ICloudContact;

class CloudContactImpl implements ICloudContact {

	private String lid;
	private long latestTime;

	protected CloudContactImpl() {

	}
	
	@Override
	public long getLatestTime() {
		return latestTime;
	}

	@Override
	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public void setLatestTime(long time) {
		this.latestTime = time;
	}
}
