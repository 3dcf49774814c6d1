/*
 * Shows the products of one category as a paged carousel of three cards per page, with a
 * page-number label. initChild reads the category id from the launching Intent and looks up the
 * views. Each onResume empties the pager and calls getData, which fetches up to 100 products of
 * that category. When the response arrives, getData inflates one card page per group of three,
 * fills it, and installs PaAdapter over the shared list of pages. onPageSelected then keeps the
 * label in step with the visible page.
 */
package com.alderia.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.bean.God;
import com.alderia.finance.utils.AppManager;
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

public class GodActivity1 extends BaseActivity  implements ViewPager.OnPageChangeListener{
	private ViewPager vp;
	private LayoutInflater lf;
	/**
	 * Page views in pager order; getData fills it, PaAdapter reads it, and onResume clears it
	 * before each reload.
	 */
	ArrayList<View> list=new ArrayList<View>();
	/**
	 * Category id taken from the "id" Intent extra in initChild and sent as categoryId by getData.
	 */
	private String id="";
	/**
	 * Label holding the 1-based number of the page in view.
	 */
	private TextView text;
	@Override
	protected String getPageTitle() {
		return "天使创投";
	}

	@Override
	protected int getContentRes() {
		return R.layout.godactivity1;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		// If the extra is absent this is null, and the null is what goes into the request map as
		// categoryId.
		id=this.getIntent().getStringExtra("id");
		lf=LayoutInflater.from(mContext);
		vp=(ViewPager)findViewById(R.id.godactivity1_viewpager);
		text=(TextView)findViewById(R.id.godactivity1_text);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is detached before the list is cleared, so an attached adapter never reports
		// a page count the list no longer holds.
		vp.setAdapter(null);
		list.clear();
		// Reset to page 1 here because onPageSelected does not fire for the first page shown after
		// a new adapter is set.
		text.setText(1+"");
		getData();
	}
	/**
	 * Products from the last successful response, indexed i*3+0..2 by the page loops.
	 */
	private List<God> data; 
	/**
	 * Sends one request for page 0 with room for 100 products, then builds all pages in the
	 * callback; no further pages are fetched. A null response gets a no-network toast, and a code
	 * other than 200 toasts the server message.
	 */
	private void getData() {
		Map<String , String> map=new HashMap<String , String>();
		map.put("categoryId",id);
		map.put("page", String.valueOf(0));
		// Products past the first 100 are never requested, so at most 34 pages are built.
		map.put("pageSize", String.valueOf(100));
		 new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/product/findAll", true,
				 new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject jo) {
				if(jo==null){
					MethodUtil.toast(mContext, "没有可用网络");
				}else{
					ResponseModel rm = new ResponseModel(jo);
					if (rm.getCode() == 200) {
						 data = MyJsonObject.toJavaList(jo, God.class);
							// Example: 7 products give page=1 and p=2, so three pages are built
							// and the last one shows only its first card. 8 products give page=2
							// and p=2, so the last page shows two cards. 6 products give page=0
							// and p=2, two full pages.
							int page=data.size()%3;//最后一页剩余条数
							int p=data.size()/3;//满三条的页数
							
							// Every page is full here, so each loop pass fills all three cards.
							// With 0 products p is 0, no page is built and the adapter has zero
							// pages.
							if (page == 0) {
								for (int i = 0; i < p; i++) {
									final View view = lf.inflate(R.layout.viewpager_item, null);
									final LinearLayout line1 = (LinearLayout) view.findViewById(R.id.line1);
									final LinearLayout line2 = (LinearLayout) view.findViewById(R.id.line2);
									final LinearLayout line3 = (LinearLayout) view.findViewById(R.id.line3);
									//item1设置
									TextView title1=(TextView)view.findViewById(R.id.jinxi_item_title1);
									TextView allmoney1=(TextView)view.findViewById(R.id.jinxi_item_allmoney1);
									TextView getmoney1=(TextView)view.findViewById(R.id.jinxi_item_getmoney1);
									TextView createTime1=(TextView)view.findViewById(R.id.jinxi_item_createtime1);
									TextView time1=(TextView)view.findViewById(R.id.jinxi_item_time1);
									TextView rengou1=(TextView)view.findViewById(R.id.jinxi_item_rengou1);
									ProgressBar bar1=(ProgressBar)view.findViewById(R.id.jinxi_item_progressbar1);
									
									final God g1=data.get(i*3+0);
									final String id1=String.valueOf(g1.getId());
									title1.setText(g1.getName());
									// Amounts are divided by 10000 and truncated toward zero, so a
									// total of 255000 shows as 25.
									allmoney1.setText("微众金额:"+(int)((g1.getTotal())/10000d)+"万");
									getmoney1.setText("已筹资:"+(int)((g1.getFinancingTotal())/10000d)+"万");
									createTime1.setText("发布时间:"+MethodUtil.getShowTime4(g1.getCreateDate()));
									time1.setText("认购时段:"+MethodUtil.getShowTime4(g1.getDateBegin())+"~"+MethodUtil.getShowTime4(g1.getDateEnd()));
									// Percentage raised, truncated: 30000 raised of 120000 gives
									// 0.25*100 = 25, used for both the label and the bar.
									int pro1=(int) (((g1.getFinancingTotal()/(double)g1.getTotal()))*100);
									rengou1.setText(pro1+"%"+"已认购");
									bar1.setProgress(pro1);
									// Each card captures its own product id in a final local, so a
									// tap opens JinXiDetailActivity with that product's id under
									// "id".
									line1.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(mContext,JinXiDetailActivity.class);
											intent.putExtra("id", id1);
											mContext.startActivity(intent);
										}
									});

									//item2设置
									TextView title2=(TextView)view.findViewById(R.id.jinxi_item_title2);
									TextView allmoney2=(TextView)view.findViewById(R.id.jinxi_item_allmoney2);
									TextView getmoney2=(TextView)view.findViewById(R.id.jinxi_item_getmoney2);
									TextView createTime2=(TextView)view.findViewById(R.id.jinxi_item_createtime2);
									TextView time2=(TextView)view.findViewById(R.id.jinxi_item_time2);
									TextView rengou2=(TextView)view.findViewById(R.id.jinxi_item_rengou2);
									ProgressBar bar2=(ProgressBar)view.findViewById(R.id.jinxi_item_progressbar2);
									
									
									final God g2=data.get(i*3+1);
									final String id2=String.valueOf(g2.getId());
									title2.setText(g2.getName());
									allmoney2.setText("微众金额:"+(int)((g2.getTotal())/10000d)+"万");
									getmoney2.setText("已筹资:"+(int)((g2.getFinancingTotal())/10000d)+"万");
									createTime2.setText("发布时间:"+MethodUtil.getShowTime4(g2.getCreateDate()));
									time2.setText("认购时段:"+MethodUtil.getShowTime4(g2.getDateBegin())+"~"+MethodUtil.getShowTime4(g2.getDateEnd()));
									int pro2=(int) (((g2.getFinancingTotal()/(double)g2.getTotal()))*100);
									rengou2.setText(pro2+"%"+"已认购");
									bar2.setProgress(pro2);
									line2.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(mContext,JinXiDetailActivity.class);
											intent.putExtra("id", id2);
											mContext.startActivity(intent);
										}
									});
									
									//item3设置
									TextView title3=(TextView)view.findViewById(R.id.jinxi_item_title3);
									TextView allmoney3=(TextView)view.findViewById(R.id.jinxi_item_allmoney3);
									TextView getmoney3=(TextView)view.findViewById(R.id.jinxi_item_getmoney3);
									TextView createTime3=(TextView)view.findViewById(R.id.jinxi_item_createtime3);
									TextView time3=(TextView)view.findViewById(R.id.jinxi_item_time3);
									TextView rengou3=(TextView)view.findViewById(R.id.jinxi_item_rengou3);
									ProgressBar bar3=(ProgressBar)view.findViewById(R.id.jinxi_item_progressbar3);
									
									
									final God g3=data.get(i*3+2);
									final String id3=String.valueOf(g3.getId());
									title3.setText(g3.getName());
									allmoney3.setText("微众金额:"+(int)((g3.getTotal())/10000d)+"万");
									getmoney3.setText("已筹资:"+(int)((g3.getFinancingTotal())/10000d)+"万");
									createTime3.setText("发布时间:"+MethodUtil.getShowTime4(g3.getCreateDate()));
									time3.setText("认购时段:"+MethodUtil.getShowTime4(g3.getDateBegin())+"~"+MethodUtil.getShowTime4(g3.getDateEnd()));
									int pro3=(int) (((g3.getFinancingTotal()/(double)g3.getTotal()))*100);
									rengou3.setText(pro3+"%"+"已认购");
									bar3.setProgress(pro3);
									line3.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(mContext,JinXiDetailActivity.class);
											intent.putExtra("id", id3);
											mContext.startActivity(intent);
										}
									});
									// In the full-page branch the page is added only after all
									// three cards are filled.
									list.add(view);
								}
							}else{
								// One extra pass (i == p) builds the partly filled last page.
								for (int i = 0; i < p+1; i++) {
									View view = lf.inflate(R.layout.viewpager_item, null);
									// The page is added before it is filled so that the breaks
									// below, which end the loop on the last page, still leave that
									// page in the list.
									list.add(view);
									final LinearLayout line1 = (LinearLayout) view.findViewById(R.id.line1);
									final LinearLayout line2 = (LinearLayout) view.findViewById(R.id.line2);
									final LinearLayout line3 = (LinearLayout) view.findViewById(R.id.line3);
									
									//item1设置
									TextView title1=(TextView)view.findViewById(R.id.jinxi_item_title1);
									TextView allmoney1=(TextView)view.findViewById(R.id.jinxi_item_allmoney1);
									TextView getmoney1=(TextView)view.findViewById(R.id.jinxi_item_getmoney1);
									TextView createTime1=(TextView)view.findViewById(R.id.jinxi_item_createtime1);
									TextView time1=(TextView)view.findViewById(R.id.jinxi_item_time1);
									TextView rengou1=(TextView)view.findViewById(R.id.jinxi_item_rengou1);
									ProgressBar bar1=(ProgressBar)view.findViewById(R.id.jinxi_item_progressbar1);
									
									// Card 1 of the last page is always filled, since a remainder
									// of 1 or 2 guarantees index p*3 exists.
									final God g1=data.get(i*3+0);
									final String id1=String.valueOf(g1.getId());
									title1.setText(g1.getName());
									allmoney1.setText("微众金额:"+(int)((g1.getTotal())/10000d)+"万");
									getmoney1.setText("已筹资:"+(int)((g1.getFinancingTotal())/10000d)+"万");
									createTime1.setText("发布时间:"+MethodUtil.getShowTime4(g1.getCreateDate()));
									time1.setText("认购时段:"+MethodUtil.getShowTime4(g1.getDateBegin())+"~"+MethodUtil.getShowTime4(g1.getDateEnd()));
									int pro1=(int)((g1.getFinancingTotal()/(double)g1.getTotal())*100);
									rengou1.setText(pro1+"%"+"已认购");
									bar1.setProgress(pro1);
									line1.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(mContext,JinXiDetailActivity.class);
											intent.putExtra("id", id1);
											mContext.startActivity(intent);
										}
									});

									//item2设置
									TextView title2=(TextView)view.findViewById(R.id.jinxi_item_title2);
									TextView allmoney2=(TextView)view.findViewById(R.id.jinxi_item_allmoney2);
									TextView getmoney2=(TextView)view.findViewById(R.id.jinxi_item_getmoney2);
									TextView createTime2=(TextView)view.findViewById(R.id.jinxi_item_createtime2);
									TextView time2=(TextView)view.findViewById(R.id.jinxi_item_time2);
									TextView rengou2=(TextView)view.findViewById(R.id.jinxi_item_rengou2);
									ProgressBar bar2=(ProgressBar)view.findViewById(R.id.jinxi_item_progressbar2);
									
									// With one leftover product, the last page hides cards 2 and 3
									// and stops before data.get(i*3+1) would read past the list;
									// break also ends the outer loop, which is already on its last
									// pass.
									if(page==1&i==p){
										line2.setVisibility(View.GONE);
										line3.setVisibility(View.GONE);
										break;	
									}
									final God g2=data.get(i*3+1);
									final String id2=String.valueOf(g2.getId());
									title2.setText(g2.getName());
									allmoney2.setText("微众金额:"+(int)((g2.getTotal())/10000d)+"万");
									getmoney2.setText("已筹资:"+(int)((g2.getFinancingTotal())/10000d)+"万");
									createTime2.setText("发布时间:"+MethodUtil.getShowTime4(g2.getCreateDate()));
									time2.setText("认购时段:"+MethodUtil.getShowTime4(g2.getDateBegin())+"~"+MethodUtil.getShowTime4(g2.getDateEnd()));
									int pro2=(int)((g2.getFinancingTotal()/(double)g2.getTotal())*100);
									rengou2.setText(pro2+"%"+"已认购");
									bar2.setProgress(pro2);
									line2.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(mContext,JinXiDetailActivity.class);
											intent.putExtra("id", id2);
											mContext.startActivity(intent);
										}
									});
									//item3设置
									TextView title3=(TextView)view.findViewById(R.id.jinxi_item_title3);
									TextView allmoney3=(TextView)view.findViewById(R.id.jinxi_item_allmoney3);
									TextView getmoney3=(TextView)view.findViewById(R.id.jinxi_item_getmoney3);
									TextView createTime3=(TextView)view.findViewById(R.id.jinxi_item_createtime3);
									TextView time3=(TextView)view.findViewById(R.id.jinxi_item_time3);
									TextView rengou3=(TextView)view.findViewById(R.id.jinxi_item_rengou3);
									ProgressBar bar3=(ProgressBar)view.findViewById(R.id.jinxi_item_progressbar3);
									
									// With two leftover products, only card 3 of the last page is
									// hidden; cards 1 and 2 are already filled.
									if(page==2&i==p){
										line3.setVisibility(View.GONE);
										break;	
									}	
									final God g3=data.get(i*3+2);
									final String id3=String.valueOf(g3.getId());
									title3.setText(g3.getName());
									allmoney3.setText("微众金额:"+(int)((g3.getTotal())/10000d)+"万");
									getmoney3.setText("已筹资:"+(int)((g3.getFinancingTotal())/10000d)+"万");
									createTime3.setText("发布时间:"+MethodUtil.getShowTime4(g3.getCreateDate()));
									time3.setText("认购时段:"+MethodUtil.getShowTime4(g3.getDateBegin())+"~"+MethodUtil.getShowTime4(g3.getDateEnd()));
									int pro3=(int)((g3.getFinancingTotal()/(double)g3.getTotal())*100);
									rengou3.setText(pro3+"%"+"已认购");
									bar3.setProgress(pro3);
									line3.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(mContext,JinXiDetailActivity.class);
											intent.putExtra("id", id3);
											mContext.startActivity(intent);
										}
									});
								}
							}
							// A new adapter and listener are installed on every successful
							// response, so each onResume rebuilds the pager from scratch.
							PaAdapter padapter=new PaAdapter();
							vp.setAdapter(padapter);
							vp.setOnPageChangeListener(GodActivity1.this);	

					}else{
						MethodUtil.toast(mContext, rm.getMessage());
					}
				}	
			}
		}).doRequest();
		
	}
	/**
	 * Serves the prebuilt views in list instead of inflating on demand; each position maps to
	 * exactly one list entry.
	 */
	class PaAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough to match a key to its view.
			return arg0==arg1 ;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view objects are reused whenever a page is rebuilt, which works because
			// destroyItem detaches a view before it can be added again.
			View view=list.get(position);
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view stored at this position rather than the passed object; both are the
			// same view because of instantiateItem.
			container.removeView(list.get(position));
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
	@Override
	public void onPageSelected(int arg0) {
		// ViewPager positions start at 0, so position 2 shows as page 3.
		text.setText(""+(arg0+1));
	}
}
