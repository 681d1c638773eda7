/*
 * Result of the user query: processResponseBodyDelegate fills five fields from the JSON data
 * object it is given, and the getters expose them read-only.
 */
package com.tmall.wireless.wangxin.network;

import org.json.JSONObject;

import unnamed.MtopResponse;

/**
 * 旺信用户查询返回数据
 */
public class TMGetWangxinUserResponse extends MtopResponse {

    private String  message;
    private int     ring;
    private String  action;
    private String  cluster;
    private long    interval;

    public TMGetWangxinUserResponse(byte[] responseData) {
        super(responseData);
    }

    /**
     * Every key is required. org.json's get methods throw JSONException on a missing key or a
     * value of the wrong type, and the exception propagates. Fields after the failing key stay at
     * their defaults.
     */
    protected void processResponseBodyDelegate(JSONObject dataObj) throws Exception {
        this.message = dataObj.getString("message");
        this.ring = dataObj.getInt("ring");
        this.action = dataObj.getString("action");
        this.cluster = dataObj.getString("cluster");
        this.interval = dataObj.getLong("interval");
    }

    public String getMessage() {
        return message;
    }

    public int getRing() {
        return ring;
    }

    public String getAction() {
        return action;
    }

    public String getCluster() {
        return cluster;
    }

    public long getInterval() {
        return interval;
    }
}
