/*
 * Edits either the nickname or the contact phone, chosen by the Intent extra "tag" ("1" or "2").
 * The "保存" text in the title bar posts userId, nickName and contactPhone together to the user
 * update endpoint. The field not being edited is filled from the preference "contact" or
 * "nickname", falling back to the value in LoginInfo. When ResponseModel.isOk accepts the reply,
 * the activity finishes and stores the edited value under its preference key.
 */
package com.alderia.finance.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.bean.LoginInfo;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;
import com.alderia.finance.utils.SharedPreferencesUtil;
import com.alderia.finance.view.CustomEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateNickName extends BaseActivity {
	final String url = "http://203.0.113.1:8088/finance/app/front/user/update";
	private CustomEditText edit;
	private Button ok;
	private TextView iv_right;
	private TextView title;
	private String name;// 昵称
	private String contact;// 联系方式
	private LoginInfo li;
	private String tag = "";

	@Override
	protected String getPageTitle() {
		return "";
	}

	@Override
	protected int getContentRes() {
		return R.layout.updatenickname;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		edit = (CustomEditText) findViewById(R.id.mebi_nn);
		ok = (Button) findViewById(R.id.mebi_nnbn);
		title = (TextView) findViewById(R.id.tx_base_title);
		iv_right = (TextView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setText("保存");
		name = getIntent().getStringExtra("name");
		contact = getIntent().getStringExtra("contact");
		li = MethodUtil.getUserInfo(mContext);
		tag = getIntent().getStringExtra("tag");
		// A tag other than "1" or "2" leaves the title blank, the field empty and the map sent on
		// save empty.
		if (tag.equals("1")) {
			title.setText("修改昵称");
			edit.setText(name);
		} else if (tag.equals("2")) {
			// Only the contact mode switches the field to phone input.
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			title.setText("修改联系方式");
			edit.setText(contact);
		}
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Final so the response callback can save the same text that was sent.
				final String nn = edit.getText().toString();
				Map<String, String> map = new HashMap<String, String>();
				if (tag.equals("1")) {
					if (nn == null || nn.equals("")) {
						MethodUtil.toast(mContext, "请输入昵称");
						return;
					}
					map.put("userId", String.valueOf(li.getUserId()));
					map.put("nickName", nn);
					// Both fields go in every request, so the unchanged contact comes from
					// preferences, or LoginInfo when nothing is saved yet.
					map.put("contactPhone", SharedPreferencesUtil.getInstance(mContext).getString("contact", li.getContactPhone()));
				} else if (tag.equals("2")) {
					if (nn == null || nn.equals("")) {
						MethodUtil.toast(mContext, "请输入联系方式");
						return;
					}
					map.put("userId", String.valueOf(li.getUserId()));
					map.put("nickName", SharedPreferencesUtil.getInstance(mContext).getString("nickname", li.getNickName()));
					map.put("contactPhone", nn);
				}

				MyRequest mr = new MyRequest(mContext, map, url, false,
						new HttpUtil.CallBack() {

							@Override
							public void returnObj(JSONObject jo) {
								ResponseModel rm = new ResponseModel(jo);
								if (rm.isOk(UpdateNickName.this.mContext, true)) {
									// finish() only schedules closing, so the preference save
									// below still runs.
									UpdateNickName.this.finish();
									if (tag.equals("1")) {
										SharedPreferencesUtil.getInstance(
												mContext).saveString("nickname",
												nn);
									} else {
										SharedPreferencesUtil.getInstance(
												mContext).saveString("contact",
												nn);
									}

								}
							}
						});
				mr.doRequest();
			}
		});

	}

}
