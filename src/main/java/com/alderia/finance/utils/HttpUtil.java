/*
 * Runs one form-encoded HTTP POST off the UI thread and hands the parsed JSON reply to a callback
 * on the UI thread. onPreExecute optionally shows a progress dialog; doInBackground checks
 * connectivity, waits the optional delay, then calls getJson; onPostExecute dismisses the dialog
 * and passes the JSONObject, or null on any failure, to CallBack.returnObj. Dismissing the dialog
 * before the request ends sets isBreak and cancels the task, so isRequestFinish, isBreak and the
 * dialog together decide whether the callback runs. getInputStream and getText form a separate
 * synchronous path that returns the raw body and must be called off the UI thread.
 */
package com.alderia.finance.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpUtil extends AsyncTask<Object, Object, Object> {
    public static final String CODE = "code";
    public static final String msg = "message";
    public static final String RESPONSE = "response";
    public static final String RESULTCODE = "resultCode";
    private CallBack callback;
    /**
     * isTips controls whether onPreExecute shows a dialog; isok becomes true only after a response
     * body has been read completely, and getJson skips its request loop once it is set.
     */
    private boolean isTips, isok;
    private Map<String, String> map;
    private String url;
    private Context context;
    private String tipsMsg;
    /**
     * Milliseconds doInBackground sleeps before sending; zero or negative means no wait.
     */
    private long delay = 0L;
    private ProgressDialog progressDlg;
    /**
     * Set from the dismiss listener on the UI thread when the user closes the dialog before the
     * request ends; onPostExecute then skips the callback.
     */
    private boolean isBreak;
    /**
     * Set first thing in onPostExecute so that the dialog dismissal done there is not treated by
     * the dismiss listener as a user cancel.
     */
    private boolean isRequestFinish;
    /**
     * Read in onPreExecute, so setBreakAble must be called before execute() to take effect.
     */
    private boolean isBreakAble = true;
    /**
     * Stays at -1000 unless doInBackground finds no network and sets -1, which makes onPostExecute
     * show the no-network toast.
     */
    private int retCode = -1000;

    public HttpUtil(Context context, Map<String, String> map, String url, boolean isTips, CallBack callback) {
        this.context = context;
        this.map = map;
        this.url = url;
        this.isTips = isTips;
        this.callback = callback;
    }

    public HttpUtil(Context context, Map<String, String> map, String url, boolean isTips, CallBack callback,
                    boolean willCallBack) {
        this(context, map, url, isTips, callback);
    }

    /**
     * delay is in milliseconds and is applied on the background thread before the request.
     */
    public HttpUtil(Context context, Map<String, String> map, String url, boolean isTips, CallBack callback,
                    long delay) {
        this(context, map, url, isTips, callback);
        this.delay = delay;
    }

    /**
     * The msg parameter shadows the static field of the same name; it becomes the progress
     * dialog's text instead of the default message.
     */
    public HttpUtil(Context context, Map<String, String> map, String url, boolean isTips, CallBack callback, String msg) {
        this(context, map, url, isTips, callback);
        this.tipsMsg = msg;
    }

    public HttpUtil(Context context, Map<String, String> map, String url, boolean isTips, CallBack callback,
                    boolean willCallBack, long delay) {
        this(context, map, url, isTips, callback);
        this.delay = delay;
    }

    /**
     * Sends the map as a UTF-8 form body in a POST to url and parses the reply as JSON; returns
     * null if the request throws, the body is empty, or the text is not a valid JSON object.
     */
    public JSONObject getJson() {
        BufferedReader br = null;
        JSONObject json = null;
        String result = null;
        MethodUtil.log("url:" + url, getClass());
        // The body runs at most once, and not at all once isok is already true, in which case
        // result stays null and null is returned.
        for (int k = 0; k < 1; k++) {
            if (isok)
                break;
            try {
                List<NameValuePair> params;
                // sb is only a log line; the parameters are sent in the POST body, not as a query
                // string.
                StringBuilder sb = new StringBuilder(url);
                params = new ArrayList<NameValuePair>();
                if (map != null && map.size() > 0) {
                    sb.append("?");
                    String key;
                    String value;
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        key = entry.getKey();
                        value = entry.getValue();
                        params.add(new BasicNameValuePair(key, value));
                        sb.append(key).append("=").append(key.toLowerCase().endsWith("password") ? "***" : value).append("&");
                    }
                    // Drops the trailing '&'. For example, {a=1, b=2} logs "url?a=1&b=2"; a password field's
                    // value is logged as "***".
                    sb.deleteCharAt(sb.length() - 1);
                }
                MethodUtil.log(sb.toString(), null);
                // http请求
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constant.TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParameters, Constant.TIMEOUT);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(url);
                httpParameters = httpClient.getParams();
                if (httpParameters.getParameter(ConnRouteParams.DEFAULT_PROXY) != null)
                    httpParameters.removeParameter(ConnRouteParams.DEFAULT_PROXY);
                // NO_HOST is Apache HttpClient's marker for "no proxy", so this forces a direct
                // connection even if a default proxy was configured.
                httpParameters.setParameter(ConnRouteParams.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
                HttpEntity reqEntity = new UrlEncodedFormEntity(params, "utf-8");
                httppost.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(httppost);
                HttpEntity entity = response.getEntity();
                br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
                result = null;
                StringBuffer sb2 = new StringBuffer();
                String line = null;
                // readLine strips line breaks, so a multi-line response is joined into one line
                // before parsing.
                while ((line = br.readLine()) != null) {
                    sb2.append(line);
                }
                result = sb2.toString();
                br.close();
                br = null;
                isok = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                        br = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Covers a thrown request, a missing body and an empty body; a JSON parse error below also
        // leaves json null.
        if (!isok || result == null || "".equals(result)) {
            json = null;
        } else {
            MethodUtil.log("result:" + result, getClass());
            try {
                json = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Performs the same POST synchronously without the proxy override or logging; the caller owns
     * the returned stream and must close it, and network or HTTP client errors propagate as
     * exceptions.
     */
    public InputStream getInputStream() throws IllegalStateException, IOException {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constant.TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, Constant.TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<>();
        if (map != null) {
            Set<Map.Entry<String, String>> set = map.entrySet();
            for (Map.Entry<String, String> e : set) {
                params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
        HttpEntity reqEntity = new UrlEncodedFormEntity(params, "utf-8");
        httppost.setEntity(reqEntity);
        HttpResponse response = httpClient.execute(httppost);
        HttpEntity entity = response.getEntity();
        return entity.getContent();
    }

    /**
     * Reads the whole body in 1024-byte chunks and decodes it with the platform default charset;
     * returns null if any exception occurs and an empty string if no stream was obtained.
     */
    public String getText() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        InputStream is = null;
        try {
            is = getInputStream();
            if (is != null) {
                while ((len = is.read(data)) > 0) {
                    baos.write(data, 0, len);
                }
            } else {
                MethodUtil.log("getinputstream为空", getClass());
            }
            return baos.toString();
        } catch (IllegalStateException e) {
            MethodUtil.log("网络异常1", getClass());
        } catch (Exception e) {
            MethodUtil.log("网络异常2", getClass());
        } finally {
            try {
                baos.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        JSONObject json = null;
        if (!MethodUtil.hasConnectedNetwork(context)) {
            retCode = -1;
            return null;
        } else {
            if (delay > 0) {
                try {
                    // cancel(true) interrupts this sleep; the exception is only logged and the
                    // request is still sent.
                    Thread.sleep(delay);
                    MethodUtil.log("休息" + delay, getClass());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            json = getJson();
        }
        return json;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Must precede the dismiss below; otherwise the dismiss listener would see an unfinished
        // request and cancel the task.
        isRequestFinish = true;
        try {
            if (progressDlg != null && progressDlg.isShowing()) {
                progressDlg.dismiss();
                // Only reached when the dialog was still showing, so a cancel without a dialog
                // still falls through to the callback.
                if (isBreak) {
                    MethodUtil.log("用户按了返回键,取消了线程.", getClass());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jo = (JSONObject) result;
        if (result != null) {
            if (callback != null) {
                callback.returnObj(jo);
            }
        } else {
            // The callback also receives null on failure, so implementations must handle a null
            // argument.
            if (callback != null) {
                callback.returnObj(jo);
            }
            if (retCode == -1)
                MethodUtil.toast(context, "没有可用网络!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Without tips no dialog is created, so the dismiss-based cancel path is never set up.
        if (!isTips)
            return;
        if (progressDlg == null) {
            progressDlg = new ProgressDialog(context);
            if (tipsMsg != null) {
                progressDlg.setMessage(tipsMsg);
            } else {
                progressDlg.setMessage("正在请求，请稍等...");
            }
            // When cancelable, the back key dismisses the dialog, which triggers the listener
            // below; touches outside never dismiss it.
            progressDlg.setCancelable(isBreakAble);
            progressDlg.setCanceledOnTouchOutside(false);
            if (isBreakAble) {
                progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (!isRequestFinish) {
                            isBreak = true;
                            try {
                                // cancel(true) interrupts the worker; AsyncTask then calls
                                // onCancelled instead of onPostExecute, so the callback is not
                                // invoked.
                                HttpUtil.this.cancel(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            progressDlg.show();
        }
    }

    /**
     * Called on the UI thread from onPostExecute with the parsed response, or null when there was
     * no network or the request or parsing failed.
     */
    public static interface CallBack {
        public void returnObj(JSONObject json);
    }

    public void setBreak(boolean isBreak) {
        this.isBreak = isBreak;
    }

    public void setBreakAble(boolean isBreakAble) {
        this.isBreakAble = isBreakAble;
    }
}
