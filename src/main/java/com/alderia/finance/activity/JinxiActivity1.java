/*
 * Shows the products of one category in a ViewPager, three per page, with a label giving the
 * current page number. The category id comes from the "id" intent extra read in initChild. Each
 * onResume resets the pager and calls getData, which requests the product list for that category.
 * On a 200 response, getData turns the JSON into God objects, inflates one viewpager_item1 page
 * per group of three, fills each slot's texts, progress ring and click handler, and appends the
 * pages to the shared list field. PaAdapter then serves those prebuilt views to the pager,
 * onPageSelected keeps the label in step with the shown page, and tapping a slot opens
 * GodDetailActivity with that product's id.
 */
package com.alderia.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.bean.God;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;
import com.alderia.finance.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own page-change listener so that onPageSelected can update the page label; getData
 * attaches the listener once the adapter is set.
 */
public class JinxiActivity1 extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Inflated pages, one per group of three products. getData appends to it and PaAdapter reads
	 * it by position, so it must be complete before the adapter is attached and empty before a new
	 * fetch refills it.
	 */
	ArrayList<View> list = new ArrayList<View>();
	private LayoutInflater lf;
	private ViewPager vp;
	private TextView text;
	/**
	 * Category id from the launching intent, sent as the categoryId parameter; initChild replaces
	 * the empty default.
	 */
	private String id = "";
	/**
	 * Products from the latest successful response; the page-building loops index into it as i * 3
	 * plus the slot offset.
	 */
	private List<God> data;

	@Override
	protected String getPageTitle() {
		return "金喜宝财富管家";
	}

	@Override
	protected int getContentRes() {
		// The layout must contain the godactivity1_viewpager and godactivity1_text views that
		// initChild looks up.
		return R.layout.godactivity1;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		// Read once here; every later getData call reuses it as categoryId.
		id = getIntent().getStringExtra("id");
		// mContext comes from BaseActivity; every page built in getData reuses this inflater.
		lf = LayoutInflater.from(mContext);
		vp = (ViewPager) findViewById(R.id.godactivity1_viewpager);
		text = (TextView) findViewById(R.id.godactivity1_text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pages are rebuilt from scratch every time the screen returns. The old adapter lets go of
		// its pages before they are cleared, so that the pager never sees a list that changed under
		// it. Clearing stops a second fetch from appending a duplicate set of pages. The indicator
		// goes back to "1" to match the new adapter, which starts on the first page.
		vp.setAdapter(null);
		list.clear();
		text.setText("1");
		getData();
	}

	/**
	 * Sends the request and, on success, fills list with pages and attaches a fresh PaAdapter.
	 * list must be emptied first, as onResume does, or pages from an earlier fetch stay in front
	 * of the new ones.
	 */
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("categoryId", id);
		params.put("page", String.valueOf(0));
		// Page 0 with size 100 asks for the category in one batch; no further page is ever
		// requested, so only what this one response holds is shown.
		params.put("pageSize", String.valueOf(100));
		// The callback receives a JSONObject; the branch below treats null as a missing network
		// and reports it with a toast.
		MyRequest request = new MyRequest(mContext, params,
				"http://203.0.113.10:8088/finance/app/front/product/findAll", true, new HttpUtil.CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						// With no JSON the screen only shows a toast and the pager stays without
						// an adapter, since onResume detached it.
						if (jo == null) {
							MethodUtil.toast(mContext, "没有可用网络");
						} else {
							ResponseModel rm = new ResponseModel(jo);
							// Only a code of 200 builds pages; any other code leaves the pager
							// empty.
							if (rm.getCode() == 200) {
								// The whole response object goes to MyJsonObject.toJavaList, which
								// yields the God list that the loops below read.
								data = MyJsonObject
										.toJavaList(jo, God.class);
								// three products per page; num is the count on the last, partial page
								int num = data.size() % 3;
								// num1 counts full pages. For 7 products num1 is 2 and num is 1,
								// so three pages are needed. For 6 products num1 is 2 and num is
								// 0, so two pages are enough.
								int num1 = data.size() / 3;
								// An exact multiple of three fills all three slots on every page;
								// an empty list gives num1 of 0, builds no pages and leaves the
								// adapter with a count of 0.
								if (num == 0) {
									for (int i = 0; i < num1; i++) {
										View inflaterView = lf.inflate(
												R.layout.viewpager_item1, null);
										// The page is added before its slots are filled; the views
										// are filled in place, so the list entry ends up showing
										// the finished content.
										list.add(inflaterView);
										LinearLayout line1 = (LinearLayout) inflaterView
												.findViewById(R.id.line1);
										LinearLayout line2 = (LinearLayout) inflaterView
												.findViewById(R.id.line2);
										LinearLayout line3 = (LinearLayout) inflaterView
												.findViewById(R.id.line3);
										// 1
										TextView title1 = (TextView) inflaterView
												.findViewById(R.id.god_item_name1);
										TextView rengou1 = (TextView) inflaterView
												.findViewById(R.id.god_item_rengou1);
										TextView demotime1 = (TextView) inflaterView
												.findViewById(R.id.god_item_time1);
										TextView time1 = (TextView) inflaterView
												.findViewById(R.id.god_item_createtime1);
										TextView year1 = (TextView) inflaterView
												.findViewById(R.id.god_item_year1);
										TextView yearli1 = (TextView) inflaterView
												.findViewById(R.id.god_item_yearli1);
										TextView monye1 = (TextView) inflaterView
												.findViewById(R.id.god_item_money1);
										RoundProgressBar bar1 = (RoundProgressBar) inflaterView
												.findViewById(R.id.god_item_roundbar1);
										ImageView wan1 = (ImageView) inflaterView
												.findViewById(R.id.god_item_image1);
										// Slot 1 of page i takes product i * 3, and slots 2 and 3
										// take i * 3 + 1 and i * 3 + 2, so page 1 shows products
										// 3, 4 and 5.
										God g1 = data.get(i * 3 + 0);
										// Copied into a final local so the click listener below
										// can capture it; appending "" turns the id into the
										// String passed as the detail screen's id extra.
										final String id1 = g1.getId() + "";
										title1.setText(g1.getName());
										// The publish date and the two ends of the subscription
										// window all go through MethodUtil.getShowTime4, and the
										// window's ends are joined by a tilde.
										time1.setText("发布时间:"
												+ MethodUtil
														.getShowTime4(g1
																.getCreateDate()));
										demotime1
												.setText("认购时段:"
														+ MethodUtil
																.getShowTime4(g1
																		.getDateBegin())
														+ "~"
														+ MethodUtil
																.getShowTime4(g1
																		.getDateEnd()));
										year1.setText(g1.getInterest_rate());
										// The raised share is scaled to a percentage and truncated
										// by the int cast before it feeds the round progress bar.
										int pro1 = (int) ((g1
												.getFinancingTotal() / g1
												.getTotal()) * 100);
										bar1.setProgress(pro1);
										// The raised amount is divided by 10000 and truncated, so
										// 1234567 shows as 123 followed by the unit and label
										// text.
										rengou1.setText((int) (g1
												.getFinancingTotal() / 10000)
												+ "万"
												+ "已认购");

										// The wan1 image is made visible when min_year_rate is
										// present and is neither "%" nor "‰"; with either symbol,
										// or with null, the image keeps the visibility the layout
										// gave it.
										if (g1.getMin_year_rate() != null
												&& !(g1.getMin_year_rate()
														.equals("%") | g1
														.getMin_year_rate()
														.equals("‰")))
											wan1.setVisibility(View.VISIBLE);
										// The max and min rate strings are shown back to back in
										// one text view.
										yearli1.setText(g1.getMax_year_rate()+ g1.getMin_year_rate());
										// The total uses the same divide-by-10000-and-truncate
										// rule as the raised amount, so 5000000 shows as 500.
										monye1.setText((int) (g1.getTotal() / 10000)
												+ "万");
										// The whole line1 row is the tap target, and it opens
										// GodDetailActivity with this slot's product id.
										line1.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																mContext,
																GodDetailActivity.class);
														intent.putExtra("id",
																id1);
														mContext.startActivity(intent);
													}
												});

										// 2
										TextView title2 = (TextView) inflaterView
												.findViewById(R.id.god_item_name2);
										TextView rengou2 = (TextView) inflaterView
												.findViewById(R.id.god_item_rengou2);
										TextView demotime2 = (TextView) inflaterView
												.findViewById(R.id.god_item_time2);
										TextView time2 = (TextView) inflaterView
												.findViewById(R.id.god_item_createtime2);
										TextView year2 = (TextView) inflaterView
												.findViewById(R.id.god_item_year2);
										TextView yearli2 = (TextView) inflaterView
												.findViewById(R.id.god_item_yearli2);
										TextView monye2 = (TextView) inflaterView
												.findViewById(R.id.god_item_money2);
										RoundProgressBar bar2 = (RoundProgressBar) inflaterView
												.findViewById(R.id.god_item_roundbar2);
										ImageView wan2 = (ImageView) inflaterView
												.findViewById(R.id.god_item_image2);
										// The second product of the group, filled by the same
										// rules as slot 1.
										God g2 = data.get(i * 3 + 1);
										final String id2 = g2.getId() + "";
										title2.setText(g2.getName());
										time2.setText("发布时间:"
												+ MethodUtil
														.getShowTime4(g2
																.getCreateDate()));
										demotime2
												.setText("认购时段:"
														+ MethodUtil
																.getShowTime4(g2
																		.getDateBegin())
														+ "~"
														+ MethodUtil
																.getShowTime4(g2
																		.getDateEnd()));
										year2.setText(g2.getInterest_rate());
										int pro2 = (int) ((g2
												.getFinancingTotal() / g2
												.getTotal()) * 100);
										bar2.setProgress(pro2);
										rengou2.setText((int) (g2
												.getFinancingTotal() / 10000)
												+ "万"
												+ "已认购");
										if (g2.getMin_year_rate() != null
												&& !(g2.getMin_year_rate()
														.equals("%") | g2
														.getMin_year_rate()
														.equals("‰")))
											wan2.setVisibility(View.VISIBLE);
										yearli2.setText(g2.getMax_year_rate()
												+ g2.getMin_year_rate());
										monye2.setText((int) (g2.getTotal() / 10000)
												+ "万");
										line2.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																mContext,
																GodDetailActivity.class);
														intent.putExtra("id",
																id2);
														mContext.startActivity(intent);
													}
												});

										// 3
										TextView title3 = (TextView) inflaterView
												.findViewById(R.id.god_item_name3);
										TextView rengou3 = (TextView) inflaterView
												.findViewById(R.id.god_item_rengou3);
										TextView demotime3 = (TextView) inflaterView
												.findViewById(R.id.god_item_time3);
										TextView time3 = (TextView) inflaterView
												.findViewById(R.id.god_item_createtime3);
										TextView year3 = (TextView) inflaterView
												.findViewById(R.id.god_item_year3);
										TextView yearli3 = (TextView) inflaterView
												.findViewById(R.id.god_item_yearli3);
										TextView monye3 = (TextView) inflaterView
												.findViewById(R.id.god_item_money3);
										RoundProgressBar bar3 = (RoundProgressBar) inflaterView
												.findViewById(R.id.god_item_roundbar3);
										ImageView wan3 = (ImageView) inflaterView
												.findViewById(R.id.god_item_image3);
										God g3 = data.get(i * 3 + 2);
										final String id3 = g3.getId() + "";
										title3.setText(g3.getName());
										time3.setText("发布时间:"
												+ MethodUtil
														.getShowTime4(g3
																.getCreateDate()));
										demotime3
												.setText("认购时段:"
														+ MethodUtil
																.getShowTime4(g3
																		.getDateBegin())
														+ "~"
														+ MethodUtil
																.getShowTime4(g3
																		.getDateEnd()));
										year3.setText(g3.getInterest_rate());
										int pro3 = (int) ((g3
												.getFinancingTotal() / g3
												.getTotal()) * 100);
										bar3.setProgress(pro3);
										rengou3.setText((int) (g3
												.getFinancingTotal() / 10000)
												+ "万"
												+ "已认购");
										if (g3.getMin_year_rate() != null
												&& !(g3.getMin_year_rate()
														.equals("%") | g3
														.getMin_year_rate()
														.equals("‰")))
											wan3.setVisibility(View.VISIBLE);
										yearli3.setText(g3.getMax_year_rate()+ g3.getMin_year_rate());
										monye3.setText((int) (g3.getTotal() / 10000)
												+ "万");
										line3.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																mContext,
																GodDetailActivity.class);
														intent.putExtra("id",
																id3);
														mContext.startActivity(intent);
													}
												});
									}
								} else {
									// One extra page holds the remainder. With 8 products num1 is
									// 2 and num is 2, so i runs from 0 to 2 and the third page
									// gets only products 6 and 7.
									for (int i = 0; i < num1 + 1; i++) {
										View inflaterView = lf.inflate(
												R.layout.viewpager_item1, null);
										// The page is added before the breaks below, so the
										// partial last page is still paged even though its
										// iteration stops part way.
										list.add(inflaterView);
										LinearLayout line1 = (LinearLayout) inflaterView
												.findViewById(R.id.line1);
										LinearLayout line2 = (LinearLayout) inflaterView
												.findViewById(R.id.line2);
										LinearLayout line3 = (LinearLayout) inflaterView
												.findViewById(R.id.line3);
										// 1
										TextView title1 = (TextView) inflaterView
												.findViewById(R.id.god_item_name1);
										TextView rengou1 = (TextView) inflaterView
												.findViewById(R.id.god_item_rengou1);
										TextView demotime1 = (TextView) inflaterView
												.findViewById(R.id.god_item_time1);
										TextView time1 = (TextView) inflaterView
												.findViewById(R.id.god_item_createtime1);
										TextView year1 = (TextView) inflaterView
												.findViewById(R.id.god_item_year1);
										TextView yearli1 = (TextView) inflaterView
												.findViewById(R.id.god_item_yearli1);
										TextView monye1 = (TextView) inflaterView
												.findViewById(R.id.god_item_money1);
										RoundProgressBar bar1 = (RoundProgressBar) inflaterView
												.findViewById(R.id.god_item_roundbar1);
										ImageView wan1 = (ImageView) inflaterView
												.findViewById(R.id.god_item_image1);
										// Slot 1 can be filled on every page here: when i equals
										// num1, i * 3 is the first leftover product, which exists
										// because num is at least 1.
										God g1 = data.get(i * 3 + 0);
										final String id1 = g1.getId() + "";
										title1.setText(g1.getName());
										time1.setText("发布时间:"
												+ MethodUtil
														.getShowTime4(g1
																.getCreateDate()));
										demotime1
												.setText("认购时段:"
														+ MethodUtil
																.getShowTime4(g1
																		.getDateBegin())
														+ "~"
														+ MethodUtil
																.getShowTime4(g1
																		.getDateEnd()));
										year1.setText(g1.getInterest_rate());
										int pro1 = (int) ((g1
												.getFinancingTotal() / g1
												.getTotal()) * 100);
										bar1.setProgress(pro1);
										rengou1.setText((int) (g1
												.getFinancingTotal() / 10000)
												+ "万"
												+ "已认购");

										if (g1.getMin_year_rate() != null
												&& !(g1.getMin_year_rate()
														.equals("%") | g1
														.getMin_year_rate()
														.equals("‰")))
											wan1.setVisibility(View.VISIBLE);
										yearli1.setText(g1.getMax_year_rate()
												+ g1.getMin_year_rate());
										monye1.setText((int) (g1.getTotal() / 10000)
												+ "万");
										line1.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																mContext,
																GodDetailActivity.class);
														intent.putExtra("id",
																id1);
														mContext.startActivity(intent);
													}
												});

										// 2
										TextView title2 = (TextView) inflaterView
												.findViewById(R.id.god_item_name2);
										TextView rengou2 = (TextView) inflaterView
												.findViewById(R.id.god_item_rengou2);
										TextView demotime2 = (TextView) inflaterView
												.findViewById(R.id.god_item_time2);
										TextView time2 = (TextView) inflaterView
												.findViewById(R.id.god_item_createtime2);
										TextView year2 = (TextView) inflaterView
												.findViewById(R.id.god_item_year2);
										TextView yearli2 = (TextView) inflaterView
												.findViewById(R.id.god_item_yearli2);
										TextView monye2 = (TextView) inflaterView
												.findViewById(R.id.god_item_money2);
										RoundProgressBar bar2 = (RoundProgressBar) inflaterView
												.findViewById(R.id.god_item_roundbar2);
										ImageView wan2 = (ImageView) inflaterView
												.findViewById(R.id.god_item_image2);
										// On the last page with a remainder of 1, rows 2 and 3 are
										// hidden and the loop ends, because product i * 3 + 1 does
										// not exist. With 7 products, page 3 shows product 6
										// alone.
										if (num == 1 & (i == num1)) {
											line2.setVisibility(View.GONE);
											line3.setVisibility(View.GONE);
											break;
										}
										// This line is reached only when a second product exists
										// for the page, meaning either i is below num1 or num is
										// 2.
										God g2 = data.get(i * 3 + 1);
										final String id2 = g2.getId() + "";
										title2.setText(g2.getName());
										time2.setText("发布时间:"
												+ MethodUtil
														.getShowTime4(g2
																.getCreateDate()));
										demotime2
												.setText("认购时段:"
														+ MethodUtil
																.getShowTime4(g2
																		.getDateBegin())
														+ "~"
														+ MethodUtil
																.getShowTime4(g2
																		.getDateEnd()));
										year2.setText(g2.getInterest_rate());
										int pro2 = (int) ((g2
												.getFinancingTotal() / g2
												.getTotal()) * 100);
										bar2.setProgress(pro2);
										rengou2.setText((int) (g2
												.getFinancingTotal() / 10000)
												+ "万"
												+ "已认购");
										if (g2.getMin_year_rate() != null
												&& !(g2.getMin_year_rate()
														.equals("%") | g2
														.getMin_year_rate()
														.equals("‰")))
											wan2.setVisibility(View.VISIBLE);
										yearli2.setText(g2.getMax_year_rate()
												+ g2.getMin_year_rate());
										monye2.setText((int) (g2.getTotal() / 10000)
												+ "万");
										line2.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																mContext,
																GodDetailActivity.class);
														intent.putExtra("id",
																id2);
														mContext.startActivity(intent);
													}
												});

										// 3
										TextView title3 = (TextView) inflaterView
												.findViewById(R.id.god_item_name3);
										TextView rengou3 = (TextView) inflaterView
												.findViewById(R.id.god_item_rengou3);
										TextView demotime3 = (TextView) inflaterView
												.findViewById(R.id.god_item_time3);
										TextView time3 = (TextView) inflaterView
												.findViewById(R.id.god_item_createtime3);
										TextView year3 = (TextView) inflaterView
												.findViewById(R.id.god_item_year3);
										TextView yearli3 = (TextView) inflaterView
												.findViewById(R.id.god_item_yearli3);
										TextView monye3 = (TextView) inflaterView
												.findViewById(R.id.god_item_money3);
										RoundProgressBar bar3 = (RoundProgressBar) inflaterView
												.findViewById(R.id.god_item_roundbar3);
										ImageView wan3 = (ImageView) inflaterView
												.findViewById(R.id.god_item_image3);
										// With a remainder of 2 the last page keeps rows 1 and 2
										// and hides row 3; the break also skips wiring a click
										// handler onto the hidden row.
										if (num == 2 & (i == num1)) {
											line3.setVisibility(View.GONE);
											break;
										}
										// This line is reached only for full pages, because the
										// last page of this branch has already left the loop at
										// one of the two breaks.
										God g3 = data.get(i * 3 + 2);
										final String id3 = g3.getId() + "";
										title3.setText(g3.getName());
										time3.setText("发布时间:"
												+ MethodUtil
														.getShowTime4(g3
																.getCreateDate()));
										demotime3
												.setText("认购时段:"
														+ MethodUtil
																.getShowTime4(g3
																		.getDateBegin())
														+ "~"
														+ MethodUtil
																.getShowTime4(g3
																		.getDateEnd()));
										year3.setText(g3.getInterest_rate());
										int pro3 = (int) ((g3
												.getFinancingTotal() / g3
												.getTotal()) * 100);
										bar3.setProgress(pro3);
										rengou3.setText((int) (g3
												.getFinancingTotal() / 10000)
												+ "万"
												+ "已认购");
										if (g3.getMin_year_rate() != null
												&& !(g3.getMin_year_rate()
														.equals("%") | g3
														.getMin_year_rate()
														.equals("‰")))
											wan3.setVisibility(View.VISIBLE);
										yearli3.setText(g3.getMax_year_rate()
												+ g3.getMin_year_rate());
										monye3.setText((int) (g3.getTotal() / 10000)
												+ "万");

										line3.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																mContext,
																GodDetailActivity.class);
														intent.putExtra("id",
																id3);
														mContext.startActivity(intent);
													}
												});
									}
								}

								// The adapter is attached only after every page is in list, so the
								// pager's first count matches the final page count.
								PaAdapter padapter = new PaAdapter();
								vp.setAdapter(padapter);
								// This setter holds one listener at a time, so setting it again on
								// each fetch does not stack callbacks.
								vp.setOnPageChangeListener(JinxiActivity1.this);
							} else {
								// No pages are built, and data keeps whatever the last successful
								// fetch stored.
								MethodUtil.toast(mContext, rm.getMessage());
							}
						}
					}
				});
		request.doRequest();
	}

	/**
	 * Serves the prebuilt views in list rather than inflating them on demand; it keeps no state of
	 * its own, so it always reflects the current contents of list.
	 */
	class PaAdapter extends PagerAdapter // 定义Adapter
	{

		@Override
		public int getCount() {
			// The page count is read from list each time the pager asks; getData fills list before
			// attaching the adapter, and onResume detaches the adapter before clearing it.
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return (arg0 == arg1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is the same object kept in list, so a page that is destroyed and later
			// recreated comes back with the content getData filled in.
			View view = list.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the pager but keeps it in list for reuse; the view is looked
			// up by position, and it is the same object passed in.
			container.removeView(list.get(position));
		}
	}

	/**
	 * Nothing happens while a page scrolls; only the final selection updates the label.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int position) {
		// The label is 1-based, so position 0 shows 1, matching the 1 that onResume sets before
		// the new pages arrive.
		text.setText("" + (position + 1));
	}
}
