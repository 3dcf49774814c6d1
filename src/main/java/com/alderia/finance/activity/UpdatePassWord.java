/*
 * Changes the password. The typed old password, passed through MethodUtil.getMD5, must equal the
 * "pwd" preference that RegisterTwo saved, and the new password must be entered twice alike. The
 * request carries the saved phone, the transformed new password and the user id. On success it
 * updates "pwd", deletes the "logininfo" file and shows a dialog that opens LoginActivity and
 * calls AppManager.exitApp.
 */
package com.alderia.finance.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;
import com.alderia.finance.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePassWord extends BaseActivity {
	final String url = "http://203.0.113.1:8088/finance/app/front/user/updatePassword";
	private EditText oldpass, newpass, againpass;
	private TextView tv_save;

	@Override
	protected String getPageTitle() {
		return "重置密码";
	}

	@Override
	protected int getContentRes() {
		return R.layout.updatepassword;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		oldpass = (EditText) findViewById(R.id.update_oldpass);
		newpass = (EditText) findViewById(R.id.update_newpass);
		againpass = (EditText) findViewById(R.id.update_newpassagain);
		tv_save = (TextView) findViewById(R.id.iv_right);
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setText("保存");
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String oldpwd = oldpass.getText().toString();
				final String newpwd = newpass.getText().toString();
				String againpwd = againpass.getText().toString();
				SharedPreferencesUtil sp = SharedPreferencesUtil
						.getInstance(mContext);
				// The old-password comparison runs before the emptiness check, so a wrong old
				// password is reported ahead of empty fields; with no saved "pwd" the stored side
				// is "".
				if(!MethodUtil.getMD5(oldpwd).equals(sp.getString("pwd", ""))){
					MethodUtil.toast(mContext, "密码错误，请重新输入");
				} else {
					if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(againpwd)) {
						MethodUtil.toast(mContext, "请输入密码");
					} else {
						// Confirmation must match exactly; no other rule on the new password is
						// applied here.
						if (!newpwd.equals(againpwd)) {
							MethodUtil.toast(mContext, "两次输入密码不一样");
						} else {
							Map<String, String> map = new HashMap<String, String>();
							map.put("phone", SharedPreferencesUtil
									.getInstance(mContext).getString("phone",
											""));
							// Sent in the same transformed form that is stored under "pwd" on
							// success.
							map.put("newPassword", MethodUtil.getMD5(newpwd));
							map.put("uid", MethodUtil.getUserId(mContext));
							MyRequest mr = new MyRequest(mContext, map, url,
									true, new HttpUtil.CallBack() {
										@Override
										public void returnObj(JSONObject jo) {
											ResponseModel rm = new ResponseModel(
													jo);
											if (rm.isOk(
													UpdatePassWord.this.mContext,
													true)) {
												// Keeps "pwd" in step with the server so the next
												// old-password check uses the new value.
												SharedPreferencesUtil
														.getInstance(mContext)
														.saveString("pwd",
																MethodUtil.getMD5(newpwd));
												// Removes the serialized LoginInfo that RegisterTwo
												// writes.
												mContext.deleteFile("logininfo");
												dialog();
											}
										}
									});
							mr.doRequest();
						}
					}
				}
			}
		});
	}

	/**
	 * 提示
	 */
	private void dialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_layout, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// Cannot be cancelled, so the only exit is the button that leads to login.
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView msg = (TextView) layout.findViewById(R.id.dialog_msg);
		msg.setText("密码修改成功，请重新登录");
		TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
		btnOK.setText("确定");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// LoginActivity is started before AppManager.exitApp is called, then the dialog is
				// dismissed.
				startActivity(new Intent(UpdatePassWord.this,LoginActivity.class));
				AppManager.getInstance().exitApp(mContext);
				dialog.dismiss();
			}
		});
	}

}
