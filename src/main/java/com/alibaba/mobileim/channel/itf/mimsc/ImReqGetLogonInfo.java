package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * Logon info request (0x04000001): where else the account is signed in. It has no fields.
 */
public class ImReqGetLogonInfo extends JsonItfPacker {
}
