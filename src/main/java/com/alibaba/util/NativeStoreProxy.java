/*
 * Package-level entry points for storing 64-bit values by key, reached through JNIUtil's command
 * dispatch.
 */
package com.alibaba.util;

public class NativeStoreProxy 
{
	public static final String TAG = "NativeStoreProxy";
	
	static void putInt64(String key, long value) 
	{
		return;
		
	}
	
	static long getInt64(String key, long def) {
		return 0;
	}
}
