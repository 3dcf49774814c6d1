/*
 * Shows the web page named by the "link" extra in a WebView below the shared header. Links
 * followed in the page load in the same WebView, and JavaScript alerts appear as native dialogs.
 * Both the header back view and the hardware back key step back through the page history before
 * the screen is left.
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

public class CallusActivity extends BaseActivity{

	private WebView mWebView;
	private LinearLayout back;
	private String url = "";
	@Override
	protected String getPageTitle() {
		return "联系我们";
	}

	@Override
	protected int getContentRes() {
		return R.layout.callusactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		url = getIntent().getStringExtra("link");
		mWebView = (WebView) findViewById(R.id.callus_webview);
		back = (LinearLayout) findViewById(R.id.view_base_back);
		mWebView.loadUrl(url);
		// Loading the URL here and returning true keeps every followed link inside this WebView
		// instead of handing it to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mWebView.loadUrl(url);
				return true;
			}
		});
		WebSettings sets = mWebView.getSettings();
		sets.setJavaScriptEnabled(true);
		// 设置是否允许打开新窗口
		sets.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// The page's alert() call waits until result.confirm() runs, so the dialog is not
				// cancelable and only its button releases the page.
				AlertDialog.Builder builder = new AlertDialog.Builder(CallusActivity.this)
						.setTitle("提示").setMessage(message)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				// 返回键不关闭对话框
				builder.setCancelable(false);
				builder.create();
				builder.show();
				// Returning true tells the WebView the alert has been handled, so it shows no
				// dialog of its own.
				return true;
			}
		});
		// This replaces the listener BaseActivity put on the same header view, so web history is
		// used before cleanApplicationData runs and the screen finishes.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					DataCleanManager.cleanApplicationData(mContext);
					finish();
				}
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no history left it calls finish() and still falls through to the superclass key
			// handling.
			if (mWebView.canGoBack() == true) {
				mWebView.goBack();// 返回按钮
				return true;
			}else{
				finish();
			}
			
		}
		
		return super.onKeyDown(keyCode, event);
		
	}
}
