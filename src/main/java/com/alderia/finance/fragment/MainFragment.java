/*
 * Builds the home tab: a pull-to-refresh list of notices under a header that holds an image
 * carousel, three category shortcuts and a see-all link. onCreateView inflates both views.
 * initView wires them and starts the notice request, then getAll loads the product categories and
 * getData loads the carousel images. All notices are kept in data, but at most three are shown.
 * Each shortcut opens a detail screen with the id of the category at a fixed index in list. A pull
 * from the top reloads notices and carousel images, but not categories.
 */
package com.alderia.finance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alderia.finance.R;
import com.alderia.finance.activity.CheckAll;
import com.alderia.finance.activity.GodActivity1;
import com.alderia.finance.activity.JinxiActivity1;
import com.alderia.finance.activity.PrivateActivity1;
import com.alderia.finance.adapter.ListViewAdapter;
import com.alderia.finance.bean.GongGao;
import com.alderia.finance.bean.Guanggao;
import com.alderia.finance.bean.Product;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;
import com.alderia.finance.view.ImageCycleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainFragment extends BaseFrag {

	private PullToRefreshListView mListView;
	private View view;
	private ListViewAdapter adapter;
	private View headView;
	private List<GongGao> data = new ArrayList<GongGao>();
	private LinearLayout god;
	private LinearLayout jinxi;
	private LinearLayout person;
	private TextView checkAll;
	private ArrayList<Product> list = new ArrayList<Product>();
	private List<Guanggao> mdata;
	private ArrayList<String> mImageUrl=new ArrayList<String>();
	private ImageCycleView mAdView;
	
	/**
	 * Carousel taps do nothing; the listener exists only because setImageResources takes one.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		
		@Override
		public void onImageClick(int position, View imageView) {
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, null);
		// The header is inflated on its own so initView can look up its children and then attach
		// it to the list.
		headView = inflater.inflate(R.layout.homeheadview, null);
		
		((TextView)view.findViewById(R.id.tx_base_title)).setText("金喜宝");
		(view.findViewById(R.id.iv_base_back)).setVisibility(View.INVISIBLE);
		initView(view);
		getAll();
		getData();
		return view;
	}

	private void initView(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.fragment_home_list);
		god = (LinearLayout) headView.findViewById(R.id.fragment_home_god);
		jinxi = (LinearLayout) headView.findViewById(R.id.fragment_home_jinxi);
		person = (LinearLayout) headView.findViewById(R.id.fragment_home_private);
		checkAll = (TextView) headView.findViewById(R.id.homeheadview_lookall);
		mAdView = (ImageCycleView) headView.findViewById(R.id.fragment_home_slide);
		// The header is added before setAdapter, because older ListView versions accept headers
		// only before an adapter is set.
		mListView.getRefreshableView().addHeaderView(headView);
		adapter = new ListViewAdapter(mContext, data);
		mListView.setAdapter(adapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	    	@Override
	    	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull from the start reloads anything. mImageUrl is cleared before getData
				// appends fresh URLs, so the carousel does not repeat the old images.
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
					getGongGao();
					mImageUrl.clear();
					getData();
				}
			}});
		
		god.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shortcuts map to fixed positions 0, 1 and 2 in the category list. Each size
				// check ignores the tap until getAll has filled list, or if the server returned
				// fewer categories.
				if (list.size() <= 0) {
					return;
				}
				Intent intent = new Intent(mContext, GodActivity1.class);
				intent.putExtra("id", list.get(0).getId()+"");
				startActivity(intent);
			}
		});
		jinxi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (list.size() <= 1) {
					return;
				}
				Intent intent = new Intent(mContext, JinxiActivity1.class);
				intent.putExtra("id", list.get(1).getId()+"");
				startActivity(intent);
			}
		});
		person.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (list.size() <= 2) {
					return;
				}
				Intent intent = new Intent(mContext, PrivateActivity1.class);
				intent.putExtra("id", list.get(2).getId()+"");
				startActivity(intent);
			}
		});
		checkAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CheckAll.class);
				// The full notice list is passed, not just the three shown. The cast depends on
				// data's runtime list type being serializable.
				intent.putExtra("data", (Serializable)data);
				startActivity(intent);
			}
		});
		// On first load, notices are requested from here; later they are only requested from the
		// pull listener.
		getGongGao();
	}
	
	private void getGongGao() {
		String url = "http://203.0.113.10:8088/finance/app/front/notice/findAll";
		Map<String, String> map = new HashMap<String, String>();
		// Asks the server for one page of up to 100 notices.
		map.put("pageSize", 100+"");
		new MyRequest(mContext, map, url, true, new HttpUtil.CallBack() {

					@Override
					public void returnObj(JSONObject jo) {
						// The refresh indicator is stopped before the code check, so a failed
						// reload does not leave it spinning.
						mListView.onRefreshComplete();
						ResponseModel rm = new ResponseModel(jo);
						MethodUtil.log(rm.toString(), MainFragment.class);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							// data is replaced with every parsed notice, which is also what the
							// see-all link later passes on.
							data = MyJsonObject
									.toJavaList(jo, GongGao.class);
							// With more than three notices, a three-item subList view of data is
							// shown. With one to three, all are shown. With zero, the adapter
							// keeps its previous list, so an empty reply leaves the old rows on
							// screen.
							if (data.size() > 3) {
								List<GongGao> list = data.subList(0, 3);
								adapter.setData(list);
								adapter.notifyDataSetChanged();
							}else {
								if(data.size() > 0 & data.size() <= 3){
									adapter.setData(data);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}).doRequest();
	}
	
	private void getAll() {
		String url = "http://203.0.113.10:8088/finance/app/front/productCategory/findAll";
		new MyRequest(mContext, null, url, false, new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject jo) {
				ResponseModel rm = new ResponseModel(jo);
				if (rm.getCode() != 200) {
					MethodUtil.toast(mContext, rm.getMessage());
				}else {
					// Replaces the category list that the shortcut handlers index into when
					// tapped.
					list = MyJsonObject.toJavaList(jo, Product.class);
				}
			}
		}).doRequest();
	}

	@Override
	public void onRefresh() {
	}
	
	private void getData() {
		String url = "http://203.0.113.10:8088/finance/app/front/advice/advertisementList";
		new MyRequest(mContext, null, url, false, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject jo) {
				ResponseModel rm = new ResponseModel(jo);
				if (rm.getCode() != 200) {
					MethodUtil.toast(mContext, rm.getMessage());
				}else {
					mdata = MyJsonObject.toJavaList(jo, Guanggao.class);
					// Each ad's image URL is appended in order, and then the whole list goes to
					// the carousel in a single call.
					for(int i = 0; i < mdata.size(); i++){
						mImageUrl.add(mdata.get(i).getImg());
					}
					mAdView.setImageResources(mImageUrl, mAdCycleViewListener);
				}
			}
		}).doRequest();
	}

}
