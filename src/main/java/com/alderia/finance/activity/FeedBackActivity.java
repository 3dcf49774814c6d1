/*
 * Collects free-text feedback and submits it from a "提交" button placed in the shared header. An
 * empty entry only shows a toast. Otherwise the user id and text are posted, and a 200 response
 * opens a confirmation dialog whose button clears the input.
 */
package com.alderia.finance.activity;

import android.app.AlertDialog;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private EditText content;
	private TextView tv_right;

	@Override
	protected String getPageTitle() {
		return "意见反馈";
	}

	@Override
	protected int getContentRes() {
		return R.layout.feedbackactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		init();
	}

	private void init() {
		content = (EditText) findViewById(R.id.feedbackactivity_edit);
		tv_right = (TextView) findViewById(R.id.iv_right);
		// This is the same view BaseActivity holds as topRightView; it is shown and relabelled
		// directly here rather than through setRightText.
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("提交");
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only an empty string blocks the request; text made of spaces alone is still
				// sent.
				if (content.getText().toString() == null
						|| content.getText().toString().equals("")) {
					MethodUtil.toast(mContext, "请输入内容");
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", MethodUtil.getUserId(mContext));
					map.put("advice", content.getText().toString());
					String url = "http://203.0.113.10:8088/finance/app/front/advice/advice";
					new MyRequest(mContext, map, url, true,
							new HttpUtil.CallBack() {

								@Override
								public void returnObj(JSONObject jo) {
									ResponseModel rm = new ResponseModel(jo);
									// A non-200 code only shows the server message and keeps the
									// typed text, so the user can submit again.
									if (200 != rm.getCode()) {
										MethodUtil.toast(mContext, rm.getMessage());
									} else {
										dialog();
									}

								}
							}).doRequest();
				}
			}
		});

	}
	private void dialog() {
		// 发送成功提示
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_layout, null);
		// The dialog is not cancelable, so the back key cannot close it; only the ok button
		// dismisses it.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		// This is set after show() because AlertDialog installs its own content when it is first
		// shown, which would replace a layout set earlier.
		dialog.getWindow().setContentView(layout);

		TextView tv_dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
		tv_dialog_msg.setText("感谢您的意见或建议，我们将尽快处理您的反馈。");

		TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
		btnOK.setText("确定");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is left empty, so another tap on submit gets the empty-input toast
				// instead of resending the same text.
				content.setText("");
				dialog.dismiss();
			}
		});

	}
}
