/*
 * Stores the Context passed to its constructor and declares an empty nested interface.
 */
package com.alibaba.mobileim.extra.flexgrid;

import android.content.Context;

public class FlexGridViewCreator {
	private Context context;
	public FlexGridViewCreator(Context context) {
		this.context = context;
	}
	public interface BlindImageViewWithUrl{
	}
	
}
