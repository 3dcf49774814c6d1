/*
 * Lets a user reset a forgotten password by SMS code. getCode checks that the phone field has 11
 * characters and requests a code. On success it starts a background thread that lowers the shared
 * time field once a second and posts message 123 to the handler, which updates the code button
 * from the main thread. update checks all three fields and sends the MD5 of the new password with
 * the code. On a 200 reply it saves the phone and hash to preferences, writes the parsed LoginInfo
 * to a private file, and shows a dialog that leads to LoginActivity.
 */
package com.alderia.finance.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

/**
 * 忘记密码
 *
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

	private EditText inputPhone; // 输入手机号码
	private EditText inputCode; // 输入验证码
	private EditText inputPass; // 输入新密码
	private TextView getCode; // 获取验证码
	private Button okUpdate;
	/**
	 * Set to the "response" field of a successful code request; update sends whatever the user
	 * typed in the code field.
	 */
	String code = "";
	/**
	 * Seconds left before another code can be requested; the countdown thread writes it and the
	 * handler reads it on the main thread.
	 */
	int time = 0;

	@Override
	protected String getPageTitle() {
		return "忘记密码";
	}

	@Override
	protected int getContentRes() {
		return R.layout.forgetactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		init();
	}

	private void init() {
		inputPhone = (EditText) findViewById(R.id.forget_inputphone);
		inputCode = (EditText) findViewById(R.id.forget_inputcode);
		inputPass = (EditText) findViewById(R.id.forget_inputpassword);

		getCode = (TextView) findViewById(R.id.forget_getcode);
		okUpdate = (Button) findViewById(R.id.forget_btn);

		getCode.setOnClickListener(this);
		okUpdate.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_getcode:
			getCode();
			break;
		case R.id.forget_btn:
			update();
			break;
		default:
			break;
	}
	}

	private void update() {
		String inPhone = inputPhone.getText().toString();
		String inCode = inputCode.getText().toString();
		String inPass = inputPass.getText().toString();

		if (inPhone.equals("")) {
			MethodUtil.toast(this, "手机号码不能为空");
		} else {
			// Only the length is checked, so any 11 characters pass and a 10-digit number is
			// rejected here.
			if (inPhone.length() != 11) {
				MethodUtil.toast(this, "请输入长度为11位的号码");
			} else {
				if (inCode.equals("")) {
					MethodUtil.toast(this, "验证码不正确");
				} else {
					if (inPass.equals("")) {
						MethodUtil.toast(this, "请输入密码");
					} else {
						Map<String, String> map = new HashMap<String, String>();

						map.put("phone", inPhone);
						// Only the MD5 digest of the password is sent, and the same digest is what
						// gets saved to preferences on success.
						map.put("newPassword", MethodUtil.getMD5(inPass));
						map.put("randomCode", inCode);

						String url = "http://203.0.113.10:8088/finance/app/front/user/resetPassword";
						MyRequest myUrl = new MyRequest(mContext, map, url,false, new HttpUtil.CallBack() {
							@Override
							public void returnObj(JSONObject jo) {

								ResponseModel rm = new ResponseModel(jo);

								// Any code other than 200 shows the server's message and leaves
								// the inputs as they are, so the user can retry.
								if (rm.getCode() != 200) {
									MethodUtil.toast(ForgetActivity.this, rm.getMessage());
								} else {
									SharedPreferencesUtil.getInstance(mContext).saveString("phone", inPhone);
									SharedPreferencesUtil.getInstance(mContext).saveString("pwd", MethodUtil.getMD5(inPass));

									// The reply is parsed into LoginInfo and serialized to the
									// app-private file "logininfo", replacing its old contents
									// because MODE_PRIVATE does not append; a write error is only
									// printed and the dialog still appears.
									LoginInfo li = MyJsonObject.toJavaObject(jo, LoginInfo.class);
									try {
											FileOutputStream fos = openFileOutput("logininfo",
													Context.MODE_PRIVATE);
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
						myUrl.doRequest();
					}
				}
			}
		}
	}

	private void getCode() {
		String inPhone = inputPhone.getText().toString();

		if (inPhone.equals("")) {
			MethodUtil.toast(this, "手机号码不能为空");
		} else {
			if (inPhone.length() != 11) {
				MethodUtil.toast(this, "请输入长度为11位的号码");
			} else {
				Map<String, String> map = new HashMap<String, String>();

				map.put("phone", inPhone);
				map.put("type", "0");

				String url = "http://203.0.113.10:8088/finance/app/front/user/getRandomCode";
				MyRequest myUrl = new MyRequest(mContext, map, url,false, new HttpUtil.CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						MethodUtil.log(String.valueOf(jo), RegisterOne.class);
						ResponseModel response = new ResponseModel(jo);
						MethodUtil.log(response.toString(), RegisterOne.class);
						if (response.getCode() != 200) {
							MethodUtil.toast(mContext, response.getMessage());
						} else {
							MethodUtil.toast(mContext, "验证码已发送，请注意短信");
							code = jo.optString("response");
							// Disabled so a second request can't start until the countdown reaches
							// zero and the handler re-enables it.
							getCode.setEnabled(false);
							time = 60;
							// 60秒倒计时，每秒通知界面刷新
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									// Each pass sleeps one second, then decrements only if time is
									// still above zero and posts 123; starting from 60 this posts
									// 60 messages, the last one with time 0.
									while(time>0){
										try {
											Thread.sleep(1000);
											if(time>0){
												time--;
												handler.sendEmptyMessage(123);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
						}
					}
				});
				myUrl.doRequest();
			}
		}
	}
	
	/**
	 * Built without a Looper on the activity's main thread, so handleMessage runs there and may
	 * touch views the countdown thread can't. For example, time 59 shows "59秒" and time 0
	 * re-enables the button with "再次获取".
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123:
				if(time==0){
					getCode.setEnabled(true);
					getCode.setText("再次获取");
				}else{
					getCode.setText(time+"秒");
				}
				break;
			}
		};
	};

	private void dialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_layout, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so the OK button is the only way out.
		dialog.setCancelable(false);
		dialog.show();
	
		// Done after show() so AlertDialog's own layout, installed when it is first shown, does
		// not replace the inflated dialog_layout.
		dialog.getWindow().setContentView(layout);

		// 确认按钮跳转到登录页
		TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ForgetActivity.this,
						LoginActivity.class));
				// Finishing here means Back from the login screen does not return to this form.
				finish();
				dialog.dismiss();
			}
		});

	}

}
