/*
 * Supplies the common screen frame for its subclasses. onCreate builds a portrait, title-less
 * window from act_base, inflates the subclass's getContentRes() layout into the content frame,
 * wires the header, and then hands off to initChild. getPageTitle and getContentRes are read
 * before initChild runs. The header back view and the hardware back key both close the screen
 * through AppManager. onLoading, onLoaded and onLoadFailed switch between the loading view, the
 * failure view and the content.
 */
package com.alderia.finance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.utils.AppManager;

/*******************************************
 * @ClassName: BaseActivity
 * @Description: 所有界面的基类
 *******************************************/
public abstract class BaseActivity extends Activity {

	protected Context mContext;
	protected TextView topTitle;
	protected TextView topRightView;
	protected View topLeftView;
	protected ImageView topLeftImageView;

	private View layout_loading;
	private View layout_loading_failed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.act_base);

		AppManager.getInstance().addActivity(this);

		mContext = this;

		layout_loading = this.findViewById(R.id.view_loading);
		layout_loading_failed = this.findViewById(R.id.view_load_fail);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View contentView = mInflater.inflate(getContentRes(), null);
		FrameLayout layout_contant = ((FrameLayout) findViewById(R.id.layout_base_content));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The subclass layout fills the whole content frame; the shared header views are looked up
		// right after.
		layout_contant.addView(contentView, params);

		topTitle = (TextView) findViewById(R.id.tx_base_title);
		topRightView = (TextView) findViewById(R.id.iv_right);
		topLeftView = findViewById(R.id.view_base_back);
		topLeftImageView = (ImageView) findViewById(R.id.iv_base_back);

		String pageTitle = getPageTitle();
		// A null or empty title leaves whatever text act_base gives the title view.
		if (!TextUtils.isEmpty(pageTitle)) {
			topTitle.setText(pageTitle);
		}

		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackButtonClicked(v);
			}
		});

		// Called last so subclasses can use mContext, the header views and their own inflated
		// views.
		initChild(savedInstanceState);
	}
	
	protected void setBackHidden() {
		
	}

	protected void setRightText(String text) {
		if (topRightView != null && text != null) {
			topRightView.setVisibility(View.VISIBLE);
			topRightView.setText(text);
		}
	}

	protected void setRightBackground(int background) {
		// Resource ids are positive, so a value of 0 or below is ignored and the right view keeps
		// its current state.
		if (topRightView != null && background > 0) {
			topRightView.setVisibility(View.VISIBLE);
			topRightView.setBackgroundResource(background);
		}
	}

	protected abstract String getPageTitle();

	protected abstract int getContentRes();

	protected abstract void initChild(Bundle savedInstanceState);

	/**
	 * This is the default action of the header back view; subclasses can override it or replace
	 * that view's listener outright.
	 */
	protected void onBackButtonClicked(View view) {
		AppManager.getInstance().finishActivity(BaseActivity.this);
	}
	
	@Override
	public void onBackPressed() {
		AppManager.getInstance().finishActivity(this);
	}

	protected void onLoading() {
		layout_loading.setVisibility(View.VISIBLE);
		layout_loading_failed.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the content frame's layout space while the loading view
		// is shown.
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);
	}

	protected void onLoaded() {
		layout_loading.setVisibility(View.GONE);
		layout_loading_failed.setVisibility(View.GONE);
		findViewById(R.id.layout_base_content).setVisibility(View.VISIBLE);
	}

	protected void onLoadFailed() {
		layout_loading.setVisibility(View.GONE);
		layout_loading_failed.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_base_content).setVisibility(View.INVISIBLE);
	}

	protected void onLoadFailed(View.OnClickListener onReloadListener,
			Object tag) {
		// The listener receives the failure view itself, so it can read this tag back with
		// getTag() when the user taps to reload.
		layout_loading_failed.setOnClickListener(onReloadListener);
		layout_loading_failed.setTag(tag);
		onLoadFailed();
	}

	protected void showProgresDialog() {
	}

	protected void cloesProgressDialog() {
	}
}
