/*
 * Base for the app's fragments. onCreate caches the host activity and the SharedPreferencesUtil
 * instance for subclasses, so these are usable from onCreateView on. Every subclass must supply
 * onRefresh.
 */
package com.alderia.finance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alderia.finance.utils.SharedPreferencesUtil;

public abstract class BaseFrag extends Fragment {
	protected Activity mContext;
	protected SharedPreferencesUtil su;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		su = SharedPreferencesUtil.getInstance(mContext);
	}	
	
	public abstract void onRefresh();
}
