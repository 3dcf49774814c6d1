/*
 * Lists the products of one category, given by the "id" extra, in a pull-to-refresh list four at a
 * time. Pulling down or resuming reloads from page 0, while pulling up requests the next page and
 * appends it to data, which the adapter displays. page advances only after a successful response,
 * so a failed request is repeated with the same page next time.
 */
package com.alderia.finance.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alderia.finance.R;
import com.alderia.finance.adapter.Jinxiadapter;
import com.alderia.finance.bean.God;
import com.alderia.finance.utils.HttpUtil.CallBack;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JinxiActivity extends BaseActivity {

	private PullToRefreshListView pulllist;
	Jinxiadapter adapter;
	private List<God> data;
	String id = "";
	/**
	 * Next page to request; zero means a fresh load.
	 */
	private int page = 0;
	private int pageSize = 4;

	@Override
	protected String getPageTitle() {
		return "金喜宝财富管家";
	}

	@Override
	protected int getContentRes() {
		return R.layout.jinxiactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		id = this.getIntent().getStringExtra("id");
		pulllist = (PullToRefreshListView) this
				.findViewById(R.id.jinxiactivity_listview);
		pulllist.getRefreshableView().setDividerHeight(40);
		// data is still null at this point. The first getData creates it, and the callback hands
		// it over with setdata.
		adapter = new Jinxiadapter(mContext, data);
		pulllist.setAdapter(adapter);
		initPullView(pulllist);
		pulllist.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the top reloads; any other pull loads the next page.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
					getData(true);
				else
					getData(false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData(true);
	}

	@SuppressWarnings("unchecked")
	private void getData(boolean isReload) {
		if (isReload) {
			page = 0;
			// On the first load the list is created and both pull directions are enabled. Later
			// reloads empty the list and refresh the adapter at once, before the new data arrives.
			if (data == null) {
				data = new ArrayList<God>();
				data.clear();
				pulllist.setMode(Mode.BOTH);
			} else {
				data.clear();
				adapter.notifyDataSetChanged();
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("categoryId", id);
		map.put("page", String.valueOf(page));
		map.put("pageSize", String.valueOf(pageSize));
		// The boolean passed here is true only for the first page.
		MyRequest req = new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/product/findAll",
				page == 0, new CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						// Ends the pull animation whatever the response code.
						pulllist.onRefreshComplete();
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							page++;
							List<God> list = MyJsonObject.toJavaList(jo,
									God.class);
							if (list != null) {
								data.addAll(list);
							}
							adapter.setdata(data);
							adapter.notifyDataSetChanged();
						}
					}
				});
		req.doRequest();
	}

	private void initPullView(PullToRefreshListView listview) {
		ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabels = listview
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载...");
	}

}
