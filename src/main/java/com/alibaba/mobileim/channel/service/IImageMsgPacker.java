package com.alibaba.mobileim.channel.service;

/**
 * The packer the channel service is given for image messages.
 */
public interface IImageMsgPacker {
}
