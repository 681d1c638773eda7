package com.alibaba.mobileim.channel.helper;

import android.content.Context;

import com.alibaba.mobileim.channel.service.IImageMsgPacker;

/**
 * The image message packer the channel service is given by default, made for the app's context.
 */
public class ImageMsgPacker implements IImageMsgPacker {
    private final Context context;

    public ImageMsgPacker(Context context) {
        this.context = context;
    }
}
