/*
 * Second registration step. It takes the verification code and phone number from the launching
 * Intent and collects a nickname and the password twice. It checks them on the device and then
 * posts them to the register endpoint through MyRequest. On response code 200 it stores phone,
 * transformed password and nickname in SharedPreferencesUtil and serializes the returned LoginInfo
 * into the private file "logininfo". It then shows a dialog that can only be left through its
 * button, which leads to LoginActivity; any other code just shows the server message.
 */
package com.alderia.finance.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.bean.LoginInfo;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;
import com.alderia.finance.utils.SharedPreferencesUtil;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterTwo extends BaseActivity implements View.OnClickListener {
	private EditText nickName, inputPass, inputPassagain;
	private CheckBox checkBox;
	private Button register;
	/**
	 * Replaced in initChild by the Intent extras; getStringExtra yields null when the caller did
	 * not put the extra, and that null is sent as is.
	 */
	String code = "";// 随机验证码
	String phone = "";// 手机号

	@Override
	protected String getPageTitle() {
		return "注册(2/2)";
	}

	@Override
	protected int getContentRes() {
		return R.layout.registertwo;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		code = getIntent().getStringExtra("code");
		phone = getIntent().getStringExtra("phone");
		init();
	}

	private void init() {
		nickName = (EditText) findViewById(R.id.registertwo_inputnickname);
		inputPass = (EditText) findViewById(R.id.registertwo_inputpassword);
		inputPassagain = (EditText) findViewById(R.id.registertwo_inputpasswordagain);
		checkBox = (CheckBox) findViewById(R.id.registertwo_checkbox);
		register = (Button) findViewById(R.id.registertwo_register);
		// Only the register button listens; the agreement checkbox is read when the form is
		// submitted.
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registertwo_register://注册
			toRegister();
			break;

		default:
			break;
		}

	}

	/**
	 * 注册
	 */
	private void toRegister() {
		// Checks run in a fixed order and the first failure toasts and stops without a request:
		// empty nickname, either password empty, mismatch, unticked agreement. For example, name
		// "a", passwords "x" and "" gives the enter-password toast rather than the mismatch one.
		final String name = nickName.getText().toString();
		final String pass = inputPass.getText().toString();
		final String passagain = inputPassagain.getText().toString();

		if (name.equals("")) {
			MethodUtil.toast(this, "请输入昵称");
		} else if (pass.equals("") | passagain.equals("")) {
			MethodUtil.toast(this, "请输入密码");
		} else if (!pass.equals(passagain)) {
			MethodUtil.toast(this, "两次密码不一致");// 两次输入密码是否一致
		} else if (!checkBox.isChecked()) {
			MethodUtil.toast(this, "请先阅读金融App用户协议");// 未同意协议
		} else {

			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("nickName", name);
			// The password is sent as the output of MethodUtil.getMD5; the same form is saved
			// under "pwd" below, which UpdatePassWord compares the typed old password against.
			map.put("password", MethodUtil.getMD5(pass));
			map.put("randomCode", code);
			String url = "http://203.0.113.1:8088/finance/app/front/user/register";

			MyRequest mr = new MyRequest(mContext, map, url, false,
					new HttpUtil.CallBack() {

						@Override
						public void returnObj(JSONObject jo) {
							ResponseModel rm = new ResponseModel(jo);
							MethodUtil.log(rm.toString(), LoginActivity.class);
							// Any code other than 200 only shows the server message; nothing is
							// saved and the screen stays open.
							if (rm.getCode() != 200) {// 不正确
								MethodUtil.toast(RegisterTwo.this,
										rm.getMessage());
							} else {// 成功
								// Keys "phone", "pwd" and "nickname" are read back by
								// UpdatePassWord and UpdateNickName.
								SharedPreferencesUtil.getInstance(
										getApplicationContext()).saveString(
										"phone", phone);// 保存手机号
								SharedPreferencesUtil.getInstance(
										getApplicationContext()).saveString(
										"pwd", MethodUtil.getMD5(pass));
								SharedPreferencesUtil.getInstance(
										getApplicationContext()).saveString(
										"nickname", name);// 保存昵称
								// The LoginInfo is built from the whole response JSON.
								LoginInfo li = MyJsonObject
										.toJavaObject(jo, LoginInfo.class);// 用户信息
								// 写本地
								FileOutputStream fos;
								// A failed write is only printed and the success dialog still
								// appears; UpdatePassWord later deletes this same "logininfo"
								// file.
								try {
									fos = openFileOutput("logininfo",
											MODE_PRIVATE);
									ObjectOutputStream oos = new ObjectOutputStream(
											fos);
									oos.writeObject(li);
									oos.flush();
									oos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog();
							}
						}
					});
			mr.doRequest();
		}
	}

	/**
	 * 提示
	 */
	private void dialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_layout, null);
		// Built without content and cancelable false, so the OK button is the only way out.
		final Dialog dialog = new AlertDialog.Builder(RegisterTwo.this)
				.create();
		dialog.setCancelable(false);
		dialog.show();
		// Set after show() so the inflated layout replaces the content AlertDialog installs when
		// first shown.
		dialog.getWindow().setContentView(layout);
		TextView msg = (TextView) layout.findViewById(R.id.dialog_msg);
		msg.setText("已提交注册信息,请耐心等待验证!");
		TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
		btnOK.setText("确认");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing first keeps this screen off the back stack once LoginActivity opens.
				finish();
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();

			}
		});
	}

}
