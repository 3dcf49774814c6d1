/*
 * Shows the orders of one subscription group passed in through the intent extra mebuy, with the
 * page titled by the group's category name. The whole MeBuy goes to the adapter, which builds the
 * rows from it. The base page title is empty because the title view is set directly here.
 */
package com.alderia.finance.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.adapter.MeGodAdapter;
import com.alderia.finance.bean.MeBuy;
import com.alderia.finance.bean.Order;
import com.alderia.finance.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

public class MyRenGouActivity1 extends BaseActivity {
	private MeGodAdapter adapter;
	private ListView pulllist;
	private TextView title;
	private List<Order> list = new ArrayList<Order>();
	private MeBuy m;

	@Override
	protected String getPageTitle() {
		return "";
	}

	@Override
	protected int getContentRes() {
		return R.layout.megodactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		pulllist = (ListView) findViewById(R.id.megodactivity_listview);
		title = (TextView) findViewById(R.id.tx_base_title);
		// The caller must supply this extra, since its category name is read on the next line.
		m = (MeBuy) getIntent().getSerializableExtra("mebuy");
		title.setText("我的认购-"+m.getCategoryName());
		pulllist.setDividerHeight(20);
		adapter = new MeGodAdapter(mContext, m);
		pulllist.setAdapter(adapter);
	}
}
