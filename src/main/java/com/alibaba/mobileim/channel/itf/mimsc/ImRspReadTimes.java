package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * Read times reply; the caller only learns that it came.
 */
public class ImRspReadTimes extends JsonItfPacker {
}
