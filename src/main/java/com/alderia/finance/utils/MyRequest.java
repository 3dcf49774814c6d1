package com.alderia.finance.utils;

import android.content.Context;

import java.util.Map;

/**
 * Runs an HttpUtil POST for url, after the finance.server setting has been applied to it.
 */
public class MyRequest {
    private Context context;
    private Map<String, String> map;
    private String url;
    private boolean isTips;
    private HttpUtil.CallBack callBack;

    public MyRequest(Context context, Map<String, String> map, String url, boolean isTips, HttpUtil.CallBack callBack) {
        this.context = context;
        this.map = map;
        this.url = url;
        this.isTips = isTips;
        this.callBack = callBack;
    }

    public void doRequest() {
        new HttpUtil(context, map, MethodUtil.serverUrl(url), isTips, callBack).execute();
    }
}
