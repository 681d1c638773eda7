/*
 * Holds a Context for building auto-reply views and declares the callbacks that report a tapped
 * reply item or the result of an auto-reply request.
 */
package com.alibaba.mobileim.extra.autoreply;

import android.content.Context;

public class AutoReplyViewCreator {
	private Context context;
	
	public AutoReplyViewCreator(Context context) {
		this.context = context;
		// Runs SmilyCache.init with this context on every construction, not only the first.
		SmilyCache.init(context);
	}
	
	/**
	 * 自动回复条目点击事件回调
	 *
	 */
	public interface AutoReplyItemClickCallback
	{
		public void OnItemClick(String pictureUrl, String imageload, String text);
	}
	
	/**
	 * 自动回复请求回调
	 *
	 */
	public interface ReqAutoReplyCallback
	{
		public void onSuccess(final String pictureUrl, final String imageload, final String text);
		public void onError(int code, String info);
	}
}
