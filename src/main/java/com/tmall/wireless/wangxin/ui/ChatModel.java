/*
 * Holds the chat screen's model: it passes its activity and an empty binder array to TMModel, and
 * exposes one binder id.
 */
package com.tmall.wireless.wangxin.ui;

import com.tmall.wireless.module.TMActivity;
import com.tmall.wireless.module.TMModel;

class ChatModel extends TMModel
{
    public static final int SINGLE_SCALE_POP_WINDOW_BINDER_ID = 1;
    
    private static final long serialVersionUID = 7935738614994624626L;

    public ChatModel(TMActivity activity)
    {
        super(activity, new Binder[0]);
    }
}
