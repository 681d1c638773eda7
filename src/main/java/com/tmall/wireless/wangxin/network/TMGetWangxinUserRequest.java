/*
 * Sends the mtop.tmall.wpush.queryWang call with loginNick as its one business parameter and
 * parses the reply bytes into a TMGetWangxinUserResponse.
 */
package com.tmall.wireless.wangxin.network;

import unnamed.MtopRequest;
import unnamed.MtopResponse;

/**
 * 旺信用户查询接口Request
 */
public class TMGetWangxinUserRequest extends MtopRequest {

    public static final String VERION_CODE = "1.0";

    public TMGetWangxinUserRequest(String loginNick) {
        super("mtop.tmall.wpush.queryWang", false);
        addParam("loginNick", loginNick);
    }

    @Override
    protected MtopResponse parseResponseDelegate(byte[] data) {
        TMGetWangxinUserResponse response = new TMGetWangxinUserResponse(data);
        return response;
    }

    @Override
    public MtopResponse sendRequest() {
        // Set on every send, so each call goes out with API version 1.0.
        addSysParam("v", VERION_CODE);
        MtopResponse response = super.sendRequest();
        return response;
    }
}
