/*
 * Stand-in for the API gateway SDK's configuration (mtopsdk.mtop.global.SDKConfig). Its global
 * sign is a plain digest: the MD5 of the parameters in key order and the app key. No secret is
 * involved; the IM server stand-in reads the signed nick and does not check the digest.
 */
package mtopsdk.mtop.global;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.TreeMap;

import mtopsdk.security.ISign;

public class SDKConfig {
    private static final SDKConfig INSTANCE = new SDKConfig();

    private final ISign globalSign = new ISign() {
        @Override
        public String getMtopSignApi4(HashMap<String, String> params, String appKey) {
            StringBuilder text = new StringBuilder();
            for (java.util.Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            text.append(appKey);
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                return null;
            }
        }
    };

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    public ISign getGlobalSign() {
        return globalSign;
    }
}
