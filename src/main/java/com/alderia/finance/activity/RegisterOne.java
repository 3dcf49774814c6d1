/*
 * First registration step: checks for an 11-digit phone number, asks the server to text a
 * verification code, and passes the phone and the code the user typed to RegisterTwo. After a code
 * is sent, a background thread counts time down from 60 once per second and posts message 123, and
 * the handler updates the button label on the main thread and re-enables it at zero.
 */
package com.alderia.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：注册第一步
 */
public class RegisterOne extends BaseActivity implements View.OnClickListener{

	private EditText inputPhone, inputCode;
	private Button next;
	private TextView getCod;
	
	@Override
	protected String getPageTitle() {
		return "注册(1/2)";
	}

	@Override
	protected int getContentRes() {
		return R.layout.registerone;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		init();
	}

	private void init() {
		inputPhone = (EditText) findViewById(R.id.registerone_inputphone);
		inputCode = (EditText) findViewById(R.id.registerone_inputcode);
		getCod = (TextView) findViewById(R.id.registerone_getcode);
		next = (Button) findViewById(R.id.registerone_next);
		getCod.setOnClickListener(this);
		next.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerone_getcode:
			getCode();
			break;
		case R.id.registerone_next:
			toRegistertwo();
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the response field of the last successful code request.
	 */
	String code="";
	/**
	 * Seconds left before another code may be requested; the countdown thread decrements it and
	 * the handler reads it.
	 */
	int time=0;
	private void getCode() {
		String phone=inputPhone.getText().toString();
		if(phone.equals("")){
			MethodUtil.toast(this, "手机号码不能为空");
		}else if(phone.length()!=11){
			MethodUtil.toast(this, "请输入长度为11位的号码");
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone",phone);
			map.put("type",1+"");//验证码
			String url = "http://203.0.113.1:8088/finance/app/front/user/getRandomCode";
			new MyRequest(mContext, map, url, false, new HttpUtil.CallBack() {
				@Override
				public void returnObj(JSONObject jo) {
					ResponseModel response = new ResponseModel(jo);
					MethodUtil.log(response.toString(),RegisterOne.class);
					if (response.getCode() != 200) {
						MethodUtil.toast(mContext, response.getMessage());
					} else {
						MethodUtil.toast(mContext, "验证码已发送，请注意短信");
						code=jo.optString("response");
						// Disabling the button before the countdown blocks a second request while
						// time is above zero.
						getCod.setEnabled(false);
						time=60;
						// 60 second countdown before a new code may be requested
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								while(time>0){
									try {
										Thread.sleep(1000);
										// Rechecked after the sleep so time never drops below
										// zero; each decrement posts 123, and the final one with
										// time 0 re-enables the button.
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
			}).doRequest();
		}
	}
	/**
	 * Runs on the main thread, so the countdown thread's messages can safely change the button
	 * text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 123:
				if(time==0){
					getCod.setEnabled(true);
					getCod.setText("再次获取");
				}else{
					getCod.setText(time+"秒");
				}
				break;

			default:
				break;
			}
		};
	};
	String phone="";
	/**
	 * Checks the phone for emptiness and length, then the typed code for emptiness, toasting the
	 * first failure; RegisterTwo receives the typed code and phone as extras.
	 */
	private void toRegistertwo() {
		phone=inputPhone.getText().toString();
		if(phone.equals("")){
			MethodUtil.toast(this, "手机号码不能为空");
		}else{
			if(phone.length()!=11){
				MethodUtil.toast(this, "请输入长度为11位的号码");
			}else{
				String cod=inputCode.getText().toString();
				if(cod.equals("")){
					MethodUtil.toast(this, "请输入验证码");
				}else{
					Intent intent = new Intent(this,RegisterTwo.class);
					intent.putExtra("code", cod);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}
			}
		}
	}

}
