/*
 * Shows the page whose URL arrives in the link extra inside a WebView with JavaScript enabled,
 * keeping link navigation inside the view and turning script alerts into native dialogs. Both the
 * on-screen back entry and the back key step back through the WebView history first and close the
 * screen only when no history is left; the on-screen entry also calls
 * DataCleanManager.cleanApplicationData before closing.
 */
package com.alderia.finance.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alderia.finance.R;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.DataCleanManager;

/**
 * @功能描述 ：平台介绍Activity
 */
public class MainBusinessActivity extends BaseActivity {

    private LinearLayout back;
    private WebView mWebView;
    private String url = "";

    @Override
    protected String getPageTitle() {
        return "平台介绍";
    }

    @Override
    protected int getContentRes() {
        return R.layout.mainbusinessactivity;
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        AppManager.getInstance().addActivity(this);
        url = getIntent().getStringExtra("link");
        mWebView = (WebView) findViewById(R.id.mainbusiness_webview);
        back = (LinearLayout) findViewById(R.id.view_base_back);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps each followed link inside this
                // WebView instead of handing it to another app.
                mWebView.loadUrl(url);
                return true;
            }
        });
        WebSettings sets = mWebView.getSettings();
        sets.setJavaScriptEnabled(true);
        sets.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                // Returning true takes over the alert, so result.confirm must be called or the
                // page's script stays blocked; the dialog is non-cancelable, so its ok button,
                // which confirms, is the only way to close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainBusinessActivity.this).setTitle("提示").setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    DataCleanManager.cleanApplicationData(mContext);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTrue = false;
        // Back with history is consumed here; otherwise back finishes the screen and the event
        // still goes to the superclass, and any other key goes straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();// 返回上一页面
            isTrue = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            isTrue = super.onKeyDown(keyCode, event);
        }
        return isTrue;
    }
}
