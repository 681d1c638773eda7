/*
 * WebView that, once inflated from a layout, appends the app's user agent to the default one and
 * turns off password saving. It also logs exceptions thrown during focus and touch handling
 * instead of letting them escape.
 */
package com.alibaba.mobileim.extra.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import unnamed.WxLog;
import unnamed.WxApiClient;

public class WxWebView extends WebView {
	private static final String TAG = WxWebView.class.getSimpleName();
	
	public WxWebView(Context context) {
		super(context);
		
	}
	public WxWebView(Context context,  AttributeSet attrs) {
		super(context, attrs);

	}
	
	public WxWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate runs only for views inflated from XML, so a WxWebView created with new
		// in code keeps the default user agent and settings.
		String ua = this.getSettings().getUserAgentString();
		this.getSettings().setUserAgentString(ua + " "+ WxApiClient.getUserAgent());
		this.getSettings().setSavePassword(false);                                                                     
	}
	
	@Override
	public void onWindowFocusChanged(boolean bHasWindowFocus) {
		// A failure inside the base WebView's focus handling is logged and swallowed, so the view
		// stays alive.
		try {
			super.onWindowFocusChanged(bHasWindowFocus);
		} catch (Exception e) {
			WxLog.warn(TAG, e);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (Exception e) {
			WxLog.warn(TAG, e);
			// Returning true reports the failed event as consumed.
			return true;
		}
	}
}
