package com.alderia.finance.utils;

import android.content.Context;

import org.json.JSONObject;

/**
 * The server's {"code", "message", "response"}; code may be a number or a string, 200 is success.
 * A null reply (any failure in HttpUtil) gives code -1 and a message to toast.
 */
public class ResponseModel {
    private int code = -1;
    private String message = "网络请求失败，请稍后重试";

    public ResponseModel(JSONObject jo) {
        if (jo != null) {
            // optInt also parses a string such as "200"
            code = jo.optInt(HttpUtil.CODE, -1);
            message = jo.optString(HttpUtil.msg);
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOk(Context context) {
        return isOk(context, true);
    }

    /** On a failure, tips says whether the message is toasted. */
    public boolean isOk(Context context, boolean tips) {
        if (code == 200) {
            return true;
        }
        if (tips) {
            MethodUtil.toast(context, message);
        }
        return false;
    }

    @Override
    public String toString() {
        return "code=" + code + ", message=" + message;
    }
}
