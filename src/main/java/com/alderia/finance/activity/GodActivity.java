/*
 * Shows a paged list of God items for the category id passed in the launching intent, inside a
 * pull-to-refresh list. Resuming the screen or pulling from the top reloads from page 0. Pulling
 * from the bottom requests the next page. Each successful reply appends its items to data and
 * moves page forward.
 */
package com.alderia.finance.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alderia.finance.R;
import com.alderia.finance.adapter.GodAdapter;
import com.alderia.finance.bean.God;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 天使创投
 *
 */
public class GodActivity extends BaseActivity{

	private String id ="";
	private PullToRefreshListView pulllist;
	/**
	 * Null until the first getData(true), so the adapter starts with null and gets the list
	 * through setdata after the first reply.
	 */
	private List<God> data;//天使
	private GodAdapter adapter;
	/**
	 * Index of the next page to request; it rises only on success, so a failed load asks for the
	 * same page again.
	 */
	private int page = 0;
	private int pageSize = 4;
	@Override
	protected String getPageTitle() {
		return "天使创投";
	}

	@Override
	protected int getContentRes() {
		return R.layout.jinxiactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		id = getIntent().getStringExtra("id");
		pulllist = (PullToRefreshListView) findViewById(R.id.jinxiactivity_listview);
		pulllist.getRefreshableView().setDividerHeight(70);
		adapter = new GodAdapter(mContext, data);
		pulllist.setAdapter(adapter);
		pulllist.setMode(PullToRefreshBase.Mode.BOTH);
		initPullView(pulllist);
		pulllist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the top reloads; any other mode, such as a pull from the bottom,
				// appends.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					getData(true);
				} else {
					getData(false);
				}
			}
		});
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen resets to page 0 and drops the pages
		// loaded before.
		getData(true);
	}
	private void getData(boolean isReload) {
		if (isReload) {
  			page = 0;
  			if (data == null) {
				data = new ArrayList<God>();
				data.clear();
				pulllist.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
  				// Rows are cleared and the adapter is notified at once, so old items disappear
  				// before the new reply arrives.
  				data.clear();
  				adapter.notifyDataSetChanged();
  			}
  		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("categoryId", id);
		map.put("page", String.valueOf(page));
		map.put("pageSize", String.valueOf(pageSize));
		// The flag argument is true only for the first page of a request sequence.
		MyRequest myUrl = new MyRequest(mContext, map,"http://203.0.113.10:8088/finance/app/front/product/findAll",page==0, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject jo) {
				// Called before the code check, so the pull indicator stops on errors too.
				pulllist.onRefreshComplete();
				ResponseModel m = new ResponseModel(jo);
				if(m.getCode()!=200){
					MethodUtil.toast(mContext, m.getMessage());
				}else{
					// For example, after a reload page goes from 0 to 1 on success, and the next
					// bottom pull asks for page 1 with pageSize 4.
					page ++;
					List<God> list = MyJsonObject.toJavaList(jo, God.class);
					// A null list adds nothing, yet page still advances and the adapter is still
					// refreshed.
					if(list!=null){
						data.addAll(list);
					}
					adapter.setdata(data);
					adapter.notifyDataSetChanged();
				}
			}
		});
		myUrl.doRequest();
	}

	
	private void initPullView(PullToRefreshListView pulllist) {
		// The flags (true, false) select only the header labels and (false, true) below select
		// only the footer.
		ILoadingLayout startLabels = pulllist.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = pulllist.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
	}

}
