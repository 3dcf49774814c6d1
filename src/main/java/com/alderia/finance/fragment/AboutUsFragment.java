/*
 * Shows the about-us screen, where three rows each open their own activity with a "link" extra.
 * The links come from one server call started when the view is created. getAll stores url1 to url3
 * from the reply, and the click handlers read those fields only at tap time. Until a successful
 * reply has been stored, the fields are null and so is the extra. A non-200 code only shows the
 * server message as a toast and leaves the links unset.
 */
package com.alderia.finance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.activity.CallusActivity;
import com.alderia.finance.activity.CompanyJieShao;
import com.alderia.finance.activity.MainBusinessActivity;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends BaseFrag {
	private View view;
	private RelativeLayout rLayout1;
	private RelativeLayout rLayout2;
	private RelativeLayout rLayout3;
	private String url1;
	private String url2;
	private String url3;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent. The shared title bar then gets its text, and its back icon
		// is made INVISIBLE, so it still takes up space in the layout.
		view = inflater.inflate(R.layout.fragment_aboutus, null);
		((TextView)view.findViewById(R.id.tx_base_title)).setText("关于我们");
		(view.findViewById(R.id.iv_base_back)).setVisibility(View.INVISIBLE);
		initView(view);
		// initView runs first so the listeners already exist when the reply lands. They read the
		// url fields when tapped, so a later assignment is still picked up.
		getAll();
		return view;
	}

	private void initView(View view) {
		rLayout1 = (RelativeLayout)view.findViewById(R.id.fragment_aboutus_re1);
		rLayout2 = (RelativeLayout)view.findViewById(R.id.fragment_aboutus_re2);
		rLayout3 = (RelativeLayout)view.findViewById(R.id.fragment_aboutus_re3);
		rLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CompanyJieShao.class);
				intent.putExtra("link", url1);
				startActivity(intent);
			}
		});
		rLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MainBusinessActivity.class);
				intent.putExtra("link", url3);
				startActivity(intent);
			}
		});
		rLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CallusActivity.class);
				intent.putExtra("link", url2);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {}
	
	private void getAll() {
		String url = "http://203.0.113.10:8088/finance/app/front/advice/aboutUs";
		new MyRequest(mContext, null, url, false, new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject jo) {
				ResponseModel rm = new ResponseModel(jo);
				if (rm.getCode() != 200) {
					MethodUtil.toast(mContext, rm.getMessage());
				}else {
					try {
						// The payload is the "response" field, parsed again as its own JSON
						// object. Missing url keys become empty strings through optString. If
						// "response" is absent, parsing an empty string throws, the exception is
						// only printed, and the earlier url values stay as they were.
						JSONObject j = new JSONObject(jo.optString("response"));
						url1 = j.optString("url1");
						url2 = j.optString("url2");
						url3 = j.optString("url3");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).doRequest();
	}
	
}
