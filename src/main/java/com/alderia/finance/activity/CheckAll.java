/*
 * Lists the announcement entries passed in as the serialized "data" extra. A centered placeholder
 * text is shown when the list has nothing to display.
 */
package com.alderia.finance.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.adapter.ListViewAdapter;
import com.alderia.finance.bean.GongGao;
import com.alderia.finance.utils.AppManager;

import java.util.List;

public class CheckAll extends BaseActivity {

	private ListView mListView;
	private List<GongGao> data;
	private ListViewAdapter adapter;

	@Override
	protected String getPageTitle() {
		return "公告";
	}

	@Override
	protected int getContentRes() {
		return R.layout.checkall;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		mListView = (ListView) findViewById(R.id.checkall_list);
		data = (List<GongGao>) getIntent().getSerializableExtra("data");
		adapter = new ListViewAdapter(mContext, data);
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(20.0f);
		tv.setText("暂无公告");
		tv.setVisibility(View.GONE);
		((ViewGroup)mListView.getParent()).addView(tv);
		mListView.setEmptyView(tv);
		mListView.setAdapter(adapter);
	}

}
