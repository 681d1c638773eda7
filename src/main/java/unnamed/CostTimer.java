/*
 * Measures wall-clock time from start to each elapsedMillis call and logs it under a tag naming
 * the channel, TCP or HTTP.
 */
package unnamed;

public class CostTimer {
	private long startTime;

	private String tag;

	public CostTimer(String otherInfo, boolean bUseTcp) {
		tag = otherInfo;

		if(bUseTcp)
			tag += " use tcp";
		else
			tag += " use http";
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public long elapsedMillis() {
		long timedif = System.currentTimeMillis() - startTime;
		WxLog.info("CloudPref", tag + " time cost(ms):" + timedif);
		return timedif;
	}

}
