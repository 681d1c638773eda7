/*
 * Collects separate helpers: a synchronized numeric id generator, hex and MD5 digests, location
 * and file-name parsing, Context lookups, image URL sizing, URL normalization and a per-account
 * token kept in a DynamicDataStore. The static sequence counter is the only shared state.
 * parseFilePath falls back to md5, which goes through md5WithSuffix and bytesToHex, and the token
 * methods need IMChannel's application to be set.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.taobao.securityjni.DynamicDataStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyUtil {
    private static final String TAG = KeyUtil.class.getSimpleName();

    private static short sequence;

    private static int toUnsigned(short value) {
        return value & 0xFFFF;
    }

    /**
     * The seconds since the epoch sit from bit 16 up, under a fixed high byte, and the counter
     * fills the low 16 bits; at 1000 seconds with sequence 5 the low part is 1000 << 16 | 5 =
     * 65536005. toUnsigned stops a negative short from sign-extending over the seconds bits.
     */
    public synchronized static long generateUuid() {
        long nowInSeconds = System.currentTimeMillis() / 1000;
        // fixed high byte, seconds above a 16 bit sequence
        long uuid = 0x5700000000000000L | nowInSeconds << 16 | toUnsigned(sequence++);

        return uuid;
    }
    
    private static final char[] HEX_CHARS =
  	{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    
    /**
     * Writes two lowercase hex characters per byte, high nibble first. Masking before the unsigned
     * shift keeps negative bytes in range, so byte -1 gives "ff" and {1, (byte) 0xab} gives
     * "01ab".
     */
    public static String bytesToHex(byte[] b)
  	{
  		StringBuilder sb = new StringBuilder(b.length * 2);
  		for (int i = 0; i < b.length; i++) {
  			sb.append(HEX_CHARS[(b[i] & 0xf0) >>> 4]);
  			sb.append(HEX_CHARS[b[i] & 0xf]);
  		}
  		return sb.toString();
  	}
    
	/**
	 * Expects "longitude,latitude,text": "120.1,30.2,Home" sets content "Home", longitude 120.1
	 * and latitude 30.2. Fewer than two commas changes nothing. The content is set before parsing,
	 * so a bad number is only logged and the fields after it stay unset.
	 */
	public static void parseLocation(String content, MessageItem msgItem) {
		int index1 = content.indexOf(",");
	    if(index1 != -1) {
	    	int index2 = content.indexOf(",", index1 + 1);
	    	if(index2 != -1) {
				try {
	    			msgItem.setContent(content.substring(index2 + 1));
			    	msgItem.setLongitude(Double.parseDouble(content
			    			.substring(0, index1)));
					msgItem.setLatitude(Double.parseDouble(content
					    	.substring(index1 + 1, index2)));
				} catch (NumberFormatException e) {
				    WxLog.warn(TAG, e);
				}
	        }
	    }
	}

    /**
     * create a md5 hex digest of str followed by sufix
     */
    public static String md5WithSuffix(String str, String sufix) {
        // Null for either argument, or a missing MD5 algorithm, gives null.
        if (str == null || sufix == null)
            return null;

        String formalString = str + sufix;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(formalString.getBytes());
            byte[] messageDigest = algorithm.digest();
            String result = bytesToHex(messageDigest);
            return result;
        } catch (NoSuchAlgorithmException exception) {
            WxLog.warn(TAG, exception);
        }
        return null;
    }

    /**
     * create a md5 hex digest of the given string
     */
    public static String md5(String str) {
        return md5WithSuffix(str, "");
    }

    /**
     * When a "filename=" value and a later "thumbnail=" value each end at an "&", they are joined,
     * so "?filename=x.jpg&y=1&thumbnail=t&" gives "x.jpgt". Otherwise it returns the MD5 hex of
     * the input, or null for null.
     */
    public static String parseFilePath(String filePathName) {
        if (!TextUtils.isEmpty(filePathName)) {
            Pattern p = Pattern.compile(".*filename=(.+?)&.*thumbnail=(.+?)&");
            Matcher m = p.matcher(filePathName);
            if (m.find()) {
                return m.group(1) + m.group(2);
            }
        }
        return md5(filePathName);
    }
    
    /**
     * Finds this process's pid among the running app processes; returns null when the service, the
     * list or a match is missing.
     */
    public static String getProcessName(Context context) {    
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(mActivityManager != null) {
        	List<ActivityManager.RunningAppProcessInfo> runningProcessList = mActivityManager.getRunningAppProcesses();
        	if (runningProcessList != null && !runningProcessList.isEmpty()) {
        	    for (ActivityManager.RunningAppProcessInfo appProcess: runningProcessList) {
        	        if (appProcess.pid == pid) {
        	            return appProcess.processName;
        	        }
        	    }
        	}
        }
        return null;
    }

	/**
	 * Drops a query after the last '?' unless that '?' is at index 0. It then appends "_WxH.jpg"
	 * unless the text from the last '_' holds both "x" and "jpg". With 100 and 80, "a/b.png?v=1"
	 * gives "a/b.png_100x80.jpg" and "a/b_60x60.jpg" stays as is; null or "" gives null.
	 */
	public static String resizeImageUrl(String imagePreUrl, int defaultWidth,
			int defaultHeight) {
		if (!TextUtils.isEmpty(imagePreUrl)) {
			int cindex = imagePreUrl.lastIndexOf("?");
			if (cindex > 0) {
				imagePreUrl = imagePreUrl.substring(0, cindex);
			}
			int Index = imagePreUrl.lastIndexOf("_");

			if (Index > 0) {
				String lastStr = imagePreUrl.substring(Index);
				if (!lastStr.contains("x") || !lastStr.contains("jpg")) {
					imagePreUrl = imagePreUrl + "_" + defaultWidth + "x"
							+ defaultHeight + ".jpg";
				}
			} else {
				imagePreUrl = imagePreUrl + "_" + defaultWidth + "x"
						+ defaultHeight + ".jpg";
			}
		} else {
			imagePreUrl = null;
		}

		return imagePreUrl;
	}
	
	public static boolean isDebuggable(Context context) {
		boolean debuggable = false;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			debuggable = (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			/* debuggable variable will remain false */
		}
		return debuggable;
	}
	
	public static String getWxToken(String account) {
		DynamicDataStore dynamicDataStore = new DynamicDataStore(IMChannel.getApplication());
		String wxtoken = dynamicDataStore.getString(account + "_wxtoken");
        if("DUMY_WX_TOKEN".equals(wxtoken) || "empty".equals(wxtoken)) {
			wxtoken = "";
		}
		return wxtoken;
	}
	
	/**
	 * A null or empty token is stored as the "DUMY_WX_TOKEN" marker under userID + "_wxtoken".
	 * getWxToken reads that marker, or "empty", back as "".
	 */
	public static void setWxToken(String userID, String token) {
		String s = TextUtils.isEmpty(token)? "DUMY_WX_TOKEN" : token;
		DynamicDataStore dynamicDataStore = new DynamicDataStore(IMChannel.getApplication());
		dynamicDataStore.putString(userID + "_wxtoken", s);
	}
	
	public static String normalizeUrl(String url) {
		if(!TextUtils.isEmpty(url)){
			WxLog.debug(TAG, "url before:" + url);
			StringBuilder resultBuilder = new StringBuilder();
			if(url.startsWith("//")){
				resultBuilder.append("http:");
				resultBuilder.append(url);
			}
			else {
				resultBuilder.append(url);
			}
			String result = resultBuilder.toString();
			WxLog.debug(TAG, "url after:" + result);
			return result;
		}
		return url;
	}
	
}
