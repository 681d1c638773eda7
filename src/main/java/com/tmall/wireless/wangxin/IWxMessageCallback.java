/*
 * Declares one callback that receives a message together with a flag telling whether it is the
 * last one.
 */
package com.tmall.wireless.wangxin;

import com.tmall.wireless.wangxin.datatype.WXMessage;

public interface IWxMessageCallback {
        /**
         * 消息光标到底
         */
        public void onMessageCallback(WXMessage message, boolean isEnd);
}
