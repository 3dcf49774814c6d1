/*
 * Subscription screen for one product whose id comes from the Intent extra "id". A keypad of
 * twelve digit buttons appends to a buffer that is echoed in a TextView and copied into money
 * after every press. The pay button rejects an unset or all-zero amount. Otherwise it posts
 * product id, amount, and the nickname and user id from the LoginInfo loaded at start. A 200
 * response opens a dialog whose button clears the amount; other codes show the server message.
 */
package com.alderia.finance.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.bean.LoginInfo;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 认购页面
 */
public class RengouActivity extends BaseActivity implements View.OnClickListener {
	private TextView content;
	private ImageButton delete;
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10,
			btn11, btn12,pay;
	/**
	 * Mirror of the displayed digits; null until the first key press and reset to null after a
	 * successful purchase.
	 */
	private String money;
	/**
	 * Digits typed so far, appended by the keypad buttons and trimmed by delete.
	 */
	StringBuffer sb;
	private String id = "";
	/**
	 * Loaded once in initChild and read only when buying.
	 */
	LoginInfo li;

	@Override
	protected String getPageTitle() {
		return "认购";
	}

	@Override
	protected int getContentRes() {
		return R.layout.rengouactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		li=MethodUtil.getUserInfo(mContext);
		id = getIntent().getStringExtra("id");
		init();
	}

	private void init() {
		// Created before any listener is attached, so every click finds a buffer.
		sb = new StringBuffer();

		content = (TextView) findViewById(R.id.rengouactivity_text);
		delete = (ImageButton) findViewById(R.id.rengouactivity_delete);
		btn1 = (Button) findViewById(R.id.rengouactivity_btn1);
		btn2 = (Button) findViewById(R.id.rengouactivity_btn2);
		btn3 = (Button) findViewById(R.id.rengouactivity_btn3);
		btn4 = (Button) findViewById(R.id.rengouactivity_btn4);
		btn5 = (Button) findViewById(R.id.rengouactivity_btn5);
		btn6 = (Button) findViewById(R.id.rengouactivity_btn6);
		btn7 = (Button) findViewById(R.id.rengouactivity_btn7);
		btn8 = (Button) findViewById(R.id.rengouactivity_btn8);
		btn9 = (Button) findViewById(R.id.rengouactivity_btn9);
		btn10 = (Button) findViewById(R.id.rengouactivity_btn10);
		btn11 = (Button) findViewById(R.id.rengouactivity_btn11);
		btn12 = (Button) findViewById(R.id.rengouactivity_btn12);
		pay= (Button) findViewById(R.id.rengouactivity_btn);

		delete.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn10.setOnClickListener(this);
		btn11.setOnClickListener(this);
		btn12.setOnClickListener(this);
		pay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		String text;
		switch (v.getId()) {
		case R.id.rengouactivity_delete:// 删除
			// Pressing delete on an empty buffer changes nothing but still refreshes, leaving
			// money as "", which toBuy treats like no amount.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			content.setText(sb);
			// money is read back from the TextView, so it always equals the buffer contents.
			money = content.getText().toString();
			break;
		// Each digit key appends its text; btn10 to btn12 append two, three and four zeros, so
		// pressing 5 then btn11 gives "5000".
		case R.id.rengouactivity_btn1:
			text = "1";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn2:
			text = "2";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn3:
			text = "3";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn4:
			text = "4";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn5:
			text = "5";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn6:
			text = "6";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn7:
			text = "7";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn8:
			text = "8";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn9:
			text = "9";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn10:
			text = "00";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn11:
			text = "000";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn12:
			text = "0000";
			sb.append(text);
			content.setText(sb);
			money = content.getText().toString();
			break;
		case R.id.rengouactivity_btn://购买
			toBuy();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 成功提示
	 */
	private void dialog() {
		// Same custom-layout dialog as the other screens: setContentView follows show() and the
		// dialog cannot be cancelled.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_layout, null);
		final Dialog dialog = new AlertDialog.Builder(RengouActivity.this)
				.create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView msg = (TextView) layout.findViewById(R.id.dialog_msg);
		msg.setText("已成功认购,可在我的认购中查看详情。谢谢!");
		TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
		btnOK.setText("确定");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing buffer, text and money means the next pay press asks for an amount
				// again.
				dialog.dismiss();
				sb.delete(0, sb.length());
				content.setText(sb);
				money = null;
			}
		});
	}
	
	/**
	 * 购买
	 */
	private void toBuy(){
		// Both null (no key yet or after success) and "" (everything deleted) count as no amount.
		if (money!=null && !money.equals("")) {
			// The whole string must be zeros to be rejected, e.g. "000" from btn11 alone; "0005"
			// passes and is sent with its leading zeros.
			if (money.matches("[0]+")) {
				MethodUtil.toast(mContext, "认购金额不能为零，请重新选择");
				sb.delete(0, sb.length());
				content.setText(sb);
			} else {			
				// Amount goes as the raw digit string; user name and id come from li, so a stored
				// login is required.
				Map<String,String>map = new HashMap<String,String>();
				map.put("productId", id);
				map.put("total", money);
				map.put("userName", li.getNickName());
				map.put("userId", String.valueOf(li.getUserId()));		
				String url = "http://203.0.113.1:8088/finance/app/front/orderItem/buy";
				MyRequest mr = new MyRequest(mContext, map, url, true,
						new HttpUtil.CallBack() {
					
					@Override
					public void returnObj(JSONObject jo) {
						ResponseModel rm = new ResponseModel(jo);
						MethodUtil.log(rm.toString(), RengouActivity.class);
						// Non-200 codes leave the amount in place so the user can retry.
						if (rm.getCode() != 200) {// 不正确
							MethodUtil.toast(mContext, rm.getMessage());
						} else {// 成功
							dialog();
						}
					}
				});
				mr.doRequest();
			}
		}else {
			MethodUtil.toast(mContext, "请选择认购金额");
		}
		
	}

}
