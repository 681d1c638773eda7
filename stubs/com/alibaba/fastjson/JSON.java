/*
 * Stand-in for the JSON library (com.alibaba.fastjson.JSON): hands on to org.json.
 */
package com.alibaba.fastjson;

import org.json.JSONObject;

import java.util.Map;

public class JSON {
    public static String toJSONString(Map<?, ?> map) {
        return new JSONObject(map).toString();
    }
}
