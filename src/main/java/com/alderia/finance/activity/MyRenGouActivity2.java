/*
 * Shows the orders of one subscription group as swipeable pages of three, with a label that tracks
 * the current page number. initChild reads the MeBuy from the intent, sets the title by category
 * and hands the order list to setData. setData inflates one page view per three orders, fills each
 * row from the order and its product, and stores the views in list. PaAdapter then serves those
 * prebuilt views to the ViewPager, and onPageSelected updates the page label as the user swipes.
 */
package com.alderia.finance.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.bean.MeBuy;
import com.alderia.finance.bean.Order;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class MyRenGouActivity2 extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private TextView text;
	private TextView title;
	/**
	 * Holds the prebuilt page views, one per group of up to three orders, indexed by pager
	 * position; PaAdapter reads only from this list.
	 */
	ArrayList<View> list = new ArrayList<View>();
	private LayoutInflater lf;
	private List<Order> data = new ArrayList<Order>();
	private MeBuy m;

	@Override
	protected String getPageTitle() {
		return "";
	}

	@Override
	protected int getContentRes() {
		return R.layout.godactivity1;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		m = (MeBuy) getIntent().getSerializableExtra("mebuy");
		lf = LayoutInflater.from(mContext);
		vp = (ViewPager) findViewById(R.id.godactivity1_viewpager);
		text = (TextView) findViewById(R.id.godactivity1_text);
		title = (TextView) findViewById(R.id.tx_base_title);
		// Two named categories keep their own name in the title, and any other category gets one
		// fixed suffix instead.
		if(m.getCategoryName().equals("金喜宝财富管家")){
			title.setText("我的认购-" + m.getCategoryName());
		}else if(m.getCategoryName().equals("天使创投")){
			title.setText("我的认购-" + m.getCategoryName());
		}else{
			title.setText("我的认购-资金周转站");
		}
		
		// This replaces the empty initial list with the intent's orders, so setData must run after
		// it.
		data = m.getArray();
		setData();
	}

	@SuppressLint("InflateParams")
	private void setData() {
		// Splits the orders into full pages of three (p) and a remainder (page). For 7 orders p is
		// 2 and page is 1, giving three pages; for 6 orders p is 2 and page is 0, giving two full
		// pages; with no orders no page is built.
		int page = data.size() % 3;
		int p = data.size() / 3;
		if (page == 0) {// 不用增加list数量
			for (int i = 0; i < p; i++) {
				View view = lf.inflate(R.layout.viewpager_item3, null);
				list.add(view);
				String s,ss;
				// The amount labels depend on the category, using the same three-way split as the
				// title.
				if(m.getCategoryName().equals("金喜宝财富管家")){
					 s = "理财金额:";
					 ss = "已筹资:";
				}else if(m.getCategoryName().equals("天使创投")){
					 s = "微众金额:";
					 ss = "已筹资:";
				}else{
					 s = "融资金额:";
					 ss = "已认购:";
				}
				
				TextView name1 = (TextView) view.findViewById(R.id.me_god_item_name1);
				TextView allmoney1 = (TextView) view.findViewById(R.id.me_god_item_allmoney1);
				TextView getmoney1 = (TextView) view.findViewById(R.id.me_god_item_getmoney1);
				TextView releasetime1 = (TextView) view.findViewById(R.id.me_god_item_releasetime1);
				TextView paytime1 = (TextView) view.findViewById(R.id.me_god_item_saletime1);
				TextView paymoney1 = (TextView) view.findViewById(R.id.me_god_item_paymoney1);
				// Row k of page i shows order i * 3 + k, so page 1 holds orders 3, 4 and 5.
				Order r = data.get(i * 3 + 0);
				name1.setText(r.getGod().getName());
				// Amounts are shown in units of ten thousand and truncated by the int cast, so a
				// total of 1,259,000 shows as 125 and anything below 10,000 shows as 0.
				allmoney1.setText(s+(int)(r.getGod().getTotal()/10000)+"万");
				getmoney1.setText(ss+(int)(r.getGod().getFinancingTotal()/10000)+"万");
				releasetime1.setText("发布时间:"+MethodUtil.getShowTime3(r.getGod().getCreateDate()));
				paytime1.setText("认购时间:"+MethodUtil.getShowTime3(r.getCreateDate()));
				paymoney1.setText("¥ "+r.getTotal());
				
				
				TextView name2 = (TextView) view.findViewById(R.id.me_god_item_name2);
				TextView allmoney2 = (TextView) view.findViewById(R.id.me_god_item_allmoney2);
				TextView getmoney2 = (TextView) view.findViewById(R.id.me_god_item_getmoney2);
				TextView releasetime2 = (TextView) view.findViewById(R.id.me_god_item_releasetime2);
				TextView paytime2 = (TextView) view.findViewById(R.id.me_god_item_saletime2);
				TextView paymoney2 = (TextView) view.findViewById(R.id.me_god_item_paymoney2);
				Order r2 = data.get(i * 3 + 1);
				name2.setText(r2.getGod().getName());
				allmoney2.setText(s+(int)(r2.getGod().getTotal()/10000)+"万");
				getmoney2.setText(ss+(int)(r2.getGod().getFinancingTotal()/10000)+"万");
				releasetime2.setText("发布时间:"+MethodUtil.getShowTime3(r2.getGod().getCreateDate()));
				paytime2.setText("认购时间:"+MethodUtil.getShowTime3(r2.getCreateDate()));
				paymoney2.setText("¥ "+r2.getTotal());
				
				
				TextView name3 = (TextView) view.findViewById(R.id.me_god_item_name3);
				TextView allmoney3 = (TextView) view.findViewById(R.id.me_god_item_allmoney3);
				TextView getmoney3 = (TextView) view.findViewById(R.id.me_god_item_getmoney3);
				TextView releasetime3 = (TextView) view.findViewById(R.id.me_god_item_releasetime3);
				TextView paytime3 = (TextView) view.findViewById(R.id.me_god_item_saletime3);
				TextView paymoney3 = (TextView) view.findViewById(R.id.me_god_item_paymoney3);
				Order r3 = data.get(i * 3 + 2);
				name3.setText(r3.getGod().getName());
				allmoney3.setText(s+(int)(r3.getGod().getTotal()/10000)+"万");
				getmoney3.setText(ss+(int)(r3.getGod().getFinancingTotal()/10000)+"万");
				releasetime3.setText("发布时间:"+MethodUtil.getShowTime3(r3.getGod().getCreateDate()));
				paytime3.setText("认购时间:"+MethodUtil.getShowTime3(r3.getCreateDate()));
				paymoney3.setText("¥ "+r3.getTotal());
			}
		} else {
			// One extra page holds the remainder, so this branch builds p + 1 pages.
			for (int i = 0; i < p + 1; i++) {
				View view = lf.inflate(R.layout.viewpager_item3, null);// 增加多1个
				list.add(view);
				final LinearLayout layout = (LinearLayout) view.findViewById(R.id.line1);
				// The row containers are looked up so that the last page can hide rows that have
				// no order.
				final LinearLayout line2 = (LinearLayout) view.findViewById(R.id.line2);
				final LinearLayout line3 = (LinearLayout) view.findViewById(R.id.line3);
				String s,ss;
				if(m.getCategoryName().equals("金喜宝财富管家")){
					 s = "理财金额:";
					 ss = "已筹资:";
				}else if(m.getCategoryName().equals("天使创投")){
					 s = "微众金额:";
					 ss = "已筹资:";
				}else{
					 s = "融资金额:";
					 ss = "已认购:";
				}
				
				TextView name1 = (TextView) view.findViewById(R.id.me_god_item_name1);
				TextView allmoney1 = (TextView) view.findViewById(R.id.me_god_item_allmoney1);
				TextView getmoney1 = (TextView) view.findViewById(R.id.me_god_item_getmoney1);
				TextView releasetime1 = (TextView) view.findViewById(R.id.me_god_item_releasetime1);
				TextView paytime1 = (TextView) view.findViewById(R.id.me_god_item_saletime1);
				TextView paymoney1 = (TextView) view.findViewById(R.id.me_god_item_paymoney1);
				Order r = data.get(i * 3 + 0);
				name1.setText(r.getGod().getName());
				allmoney1.setText(s+(int)(r.getGod().getTotal()/10000)+"万");
				getmoney1.setText(ss+(int)(r.getGod().getFinancingTotal()/10000)+"万");
				releasetime1.setText("发布时间:"+MethodUtil.getShowTime3(r.getGod().getCreateDate()));
				paytime1.setText("认购时间:"+MethodUtil.getShowTime3(r.getCreateDate()));
				paymoney1.setText("¥ "+r.getTotal());
				
				
				TextView name2 = (TextView) view.findViewById(R.id.me_god_item_name2);
				TextView allmoney2 = (TextView) view.findViewById(R.id.me_god_item_allmoney2);
				TextView getmoney2 = (TextView) view.findViewById(R.id.me_god_item_getmoney2);
				TextView releasetime2 = (TextView) view.findViewById(R.id.me_god_item_releasetime2);
				TextView paytime2 = (TextView) view.findViewById(R.id.me_god_item_saletime2);
				TextView paymoney2 = (TextView) view.findViewById(R.id.me_god_item_paymoney2);
				// On the last page with one leftover order, rows two and three are hidden before a
				// second order is read. For 7 orders this is page index 2, which holds only order
				// 6. Since i equals p, this is already the final iteration, and break only skips
				// the remaining rows.
				if((page == 1) & (i == p)){//不需要增加第二个view
					line2.setVisibility(View.GONE);
					line3.setVisibility(View.GONE);
					break;
				}
				Order r2 = data.get(i * 3 + 1);
				name2.setText(r2.getGod().getName());
				allmoney2.setText(s+(int)(r2.getGod().getTotal()/10000)+"万");
				getmoney2.setText(ss+(int)(r2.getGod().getFinancingTotal()/10000)+"万");
				releasetime2.setText("发布时间:"+MethodUtil.getShowTime3(r2.getGod().getCreateDate()));
				paytime2.setText("认购时间:"+MethodUtil.getShowTime3(r2.getCreateDate()));
				paymoney2.setText("¥ "+r2.getTotal());
				
				
				TextView name3 = (TextView) view.findViewById(R.id.me_god_item_name3);
				TextView allmoney3 = (TextView) view.findViewById(R.id.me_god_item_allmoney3);
				TextView getmoney3 = (TextView) view.findViewById(R.id.me_god_item_getmoney3);
				TextView releasetime3 = (TextView) view.findViewById(R.id.me_god_item_releasetime3);
				TextView paytime3 = (TextView) view.findViewById(R.id.me_god_item_saletime3);
				TextView paymoney3 = (TextView) view.findViewById(R.id.me_god_item_paymoney3);
				// With two leftover orders, the last page fills rows one and two and hides row
				// three; for 8 orders, page index 2 shows orders 6 and 7.
				if((page == 2) & (i == p)){//不需要增加第三个view
					line3.setVisibility(View.GONE);
					break;
				}
				Order r3 = data.get(i * 3 + 2);
				name3.setText(r3.getGod().getName());
				allmoney3.setText(s+(int)(r3.getGod().getTotal()/10000)+"万");
				getmoney3.setText(ss+(int)(r3.getGod().getFinancingTotal()/10000)+"万");
				releasetime3.setText("发布时间:"+MethodUtil.getShowTime3(r3.getGod().getCreateDate()));
				paytime3.setText("认购时间:"+MethodUtil.getShowTime3(r3.getCreateDate()));
				paymoney3.setText("¥ "+r3.getTotal());
			}
		}

		// The adapter is set only after every page view is in list, because getCount reads the
		// list's size.
		PaAdapter padapter = new PaAdapter();
		vp.setAdapter(padapter);
		// Page changes are routed to this activity's callbacks below.
		vp.setOnPageChangeListener(this);
	}

	/**
	 * Serves the views prebuilt in list instead of inflating one per position, and each page's key
	 * object is the view itself.
	 */
	class PaAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity comparison is enough because instantiateItem returns the very view it
			// adds.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored view is reused, so it has to be detached before it is added again;
			// destroyItem does that when the pager drops the page.
			View view = list.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the container but keeps it in list, so instantiateItem can add
			// it again later.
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
		// Pager positions are zero-based and the label counts from one, so position 0 displays 1.
		text.setText(arg0 + 1 + "");
	}

}
