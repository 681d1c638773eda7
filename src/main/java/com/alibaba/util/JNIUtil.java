/*
 * Routes calls from native code to Java helpers. callJavaFunc reads a command code from a
 * CallJavaNode, runs the matching helper for an MD5 digest, a PushCipher operation, a
 * NativeStoreProxy value or the data network type, and stores any result in the node's result
 * fields. Because it returns nothing, the caller gets results only by reading the node after the
 * call. The public helpers can also be called directly from Java.
 */
package com.alibaba.util;

import com.alibaba.mobileim.channel.service.DataNetworkManager;

import java.security.MessageDigest;

import unnamed.WxLog;

public class JNIUtil 
{
	private static final String TAG = "JNIUtil";
	
	/**
	 * Command codes matched against the node's cmd field; each value picks one case in
	 * callJavaFunc, so the native caller must use these same numbers.
	 */
	private static final int Cmd_inetMd5 = 1;
	private static final int Cmd_getRSAEncryptKey = 2;
	private static final int Cmd_uniEncodeString = 3;
	private static final int Cmd_uniDecodeString = 4;
	private static final int Cmd_aquireWakeLock = 5;
	private static final int Cmd_releaseWakeLock = 6;
	private static final int Cmd_getInactive = 7;
	private static final int Cmd_StoreProxy_putInt64 = 10;
	private static final int Cmd_StoreProxy_getInt64 = 11;
	
	private static final int Cmd_getDataNetworkType = 20;

    public static int getDataNetworkType()
    {
        return DataNetworkManager.getInstance().getDataNetworkType().getValue();
    }

	/**
	 * RSA加密
	 */
	public static byte[] getRSAEncryptKey(byte[] nKey, String strExpression) 
	{
		WxLog.debug(TAG, "getRSAEncryptKey");
		return PushCipher.getRSAEncryptKey(nKey, strExpression);
	}
	
	public static byte[] encodeString(byte[] key, byte[] data, int nLen)
	{
		return PushCipher.encodeString(key, data, nLen);
	}

	public static byte[] decodeString(byte[] key, byte[] data, int nLen)
	{
		byte[] pResult = PushCipher.decodeString(key, data, nLen);
		return pResult;
	}
	
	/**
	 * Returns the 16-byte MD5 digest of data, or null after logging if the digest cannot be
	 * computed.
	 */
	public static byte[] inetMd5(byte[] data) {
        WxLog.debug(TAG, "java inetMd5");
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return md.digest(data);
		} catch (Exception e) {
			WxLog.error(TAG, "inetMd5", e);
		}
		return null;	
	}
	
	static void aquireWakeLock() {
		
	}
	
	static void releaseWakeLock() {
		
	}
	
	public static int getInactive() {
		return 1;
	}

    // 由native层回调，按cmd分发到对应的Java实现
    public static void callJavaFunc(Object po)
    {
        // The cast throws ClassCastException for any other object type, before any command runs.
        CallJavaNode pJavaNode = (CallJavaNode)po;
        switch(pJavaNode.cmd){
        
        case Cmd_inetMd5:
            // Results go back into the node: ra1 holds byte arrays, rcode holds ints and rl1 holds
            // longs.
            pJavaNode.ra1 = inetMd5(pJavaNode.a1);
            break;
            
        case Cmd_getRSAEncryptKey:
        	pJavaNode.ra1 = getRSAEncryptKey(pJavaNode.a1, pJavaNode.s1);
        	break;
        	
        case Cmd_uniEncodeString:
        	pJavaNode.ra1 = encodeString(pJavaNode.a1, pJavaNode.a2, pJavaNode.i1);
        	break;
        	
        case Cmd_uniDecodeString:
        	pJavaNode.ra1 = decodeString(pJavaNode.a1, pJavaNode.a2, pJavaNode.i1);
        	break;
        	
        case Cmd_aquireWakeLock:
        	aquireWakeLock();
        	break;
        	
        case Cmd_releaseWakeLock:
        	releaseWakeLock();
        	break;
        	
        case Cmd_getInactive:
        	pJavaNode.rcode = getInactive();
        	break;
        	
        case Cmd_StoreProxy_putInt64:
        	NativeStoreProxy.putInt64(pJavaNode.s1, pJavaNode.l1);
        	break;
        	
        case Cmd_StoreProxy_getInt64:
        	pJavaNode.rl1 = NativeStoreProxy.getInt64(pJavaNode.s1, pJavaNode.l1);
        	break;
        
        case Cmd_getDataNetworkType:
        	pJavaNode.rcode = getDataNetworkType();
        	break;

        // An unknown code only logs a warning and leaves the node's result fields as they were.
        default:
            WxLog.warn(TAG, "不支持的jni javacall.");
            break;
        }
    }
}
