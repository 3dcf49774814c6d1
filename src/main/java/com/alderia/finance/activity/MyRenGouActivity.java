/*
 * Fetches the current user's subscription list from the server once, when the page is created, and
 * shows it in a list. A centred label takes the list's place while it is empty. Each server entry
 * becomes a MeBuy holding its orders, and each order carries a God built from its nested product
 * object. The parsed entries are appended to the shared data list that the adapter displays.
 */
package com.alderia.finance.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.adapter.RenAdapter;
import com.alderia.finance.bean.God;
import com.alderia.finance.bean.MeBuy;
import com.alderia.finance.bean.Order;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRenGouActivity extends BaseActivity {
	RenAdapter adapter;
	private ListView mListView;
	private List<MeBuy> data = new ArrayList<MeBuy>();

	@Override
	protected String getPageTitle() {
		return "我的认购";
	}

	@Override
	protected int getContentRes() {
		return R.layout.myrengouactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		init();
		getData();
	}

	private void init() {
		AppManager.getInstance().addActivity(this);
		mListView = (ListView) findViewById(R.id.myrengouactivity_listview);
		// 当列表为空时显示
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(20.0f);
		tv.setText("暂无认购");
		tv.setVisibility(View.GONE);
		// 将TextView加入完成后将该TextView设置为当ListView为空时显示
		((ViewGroup) mListView.getParent()).addView(tv);
		mListView.setEmptyView(tv);
		mListView.setDividerHeight(0);
		// The adapter gets the same list instance that the callback later appends to, so new
		// entries are already in it when notifyDataSetChanged runs.
		adapter = new RenAdapter(mContext, data);
		mListView.setAdapter(adapter);
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", MethodUtil.getUserId(mContext));
		new MyRequest(mContext, map,
				"http://203.0.113.10:8088/finance/app/front/order/findMySubscriptionList", true,
				new HttpUtil.CallBack() {

					@Override
					public void returnObj(JSONObject jo) {
						ResponseModel rm = new ResponseModel(jo);

						// Only code 200 is parsed; any other code shows the server's message as a
						// toast and leaves the list unchanged.
						if (rm.getCode() == 200) {
							try {
								// The response field holds the array as text, so it is read with
								// optString and parsed again; ordersItems and product below are
								// handled the same way.
								JSONArray ja = new JSONArray(
										jo.optString("response"));
								for (int i = 0; i < ja.length(); i++) {
									MeBuy m = new MeBuy();
									JSONObject j = (JSONObject) ja.get(i);
									
									m.setId(j.optInt("id"));
									m.setNumber(j.optInt("number"));
									m.setTotal(j.optDouble("total"));
									m.setCategoryName(j
											.optString("categoryName"));
									m.setCreateDate(j.optLong("createDate"));
									// Unlike the opt calls, getString throws when ordersItems or
									// product is missing, and the catch then stops parsing while
									// keeping the entries already added.
									JSONArray jsa = new JSONArray(j
											.getString("ordersItems"));
									List<Order> list = new ArrayList<Order>();
									for (int k = 0; k < jsa.length(); k++) {
										Order o = new Order();
										JSONObject js = (JSONObject) jsa.get(k);
										o.setId(js.optInt("id"));
										o.setTotal(js.optInt("total"));
										o.setSubject(js
												.optString("subject"));
										o.setUserName(js
												.optString("userName"));
										o.setCreateDate(js
												.optLong("createDate"));
										
										JSONObject json = new JSONObject(js.getString("product"));
										God g = new God();
										g.setMin_year_rate(json.optString("min_year_rate"));
										g.setMax_year_rate(json.optString("max_year_rate"));
										g.setId(json.optInt("id"));
										g.setName(json.optString("name"));
										g.setCreateDate(json.optLong("createDate"));
										g.setFinancingTotal(json.optDouble("financingTotal"));
										g.setTotal(json.optDouble("total"));
										o.setGod(g);
										
										list.add(o);
									}
									m.setArray(list);
									
									data.add(m);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// This runs even after a parse error, so whatever was appended before
							// the error is still shown.
							adapter.setData(data);
							adapter.notifyDataSetChanged();
						} else {
							MethodUtil.toast(mContext, rm.getMessage());
						}
					}
				}).doRequest();

	}
}
