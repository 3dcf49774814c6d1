/*
 * Shows one category of financial products as a swipeable set of pages, three products per page,
 * with a page-number label kept in sync as the user swipes. On each resume the activity drops the
 * old pages, asks the product list endpoint for the category received in the launching intent, and
 * builds one inflated page view per group of three. The views go into the shared list field, which
 * the inner PagerAdapter reads directly, so that list must be complete before the adapter is
 * attached. Tapping a product row opens PrivateDetailActivity with that product's id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.bean.God;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;
import com.alderia.finance.view.CircleProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Besides being the screen itself, the activity is its own ViewPager page-change listener; only
 * page selection does any work, updating the page-number label.
 */
public class PrivateActivity1 extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager vp;
    /**
     * Holds the pre-inflated page views in page order; PaAdapter reads count and views from here,
     * so it is cleared in onResume and refilled only inside the network callback.
     */
    ArrayList<View> list = new ArrayList<View>();
    /**
     * Product beans parsed from the latest successful response; rows read from it by index i * 3 +
     * slot.
     */
    private List<God> data;
    private LayoutInflater lf;
    /**
     * Shows the one-based number of the current page; reset to "1" whenever the list is reloaded.
     */
    private TextView text;
    /**
     * Category id from the launching intent, sent as the categoryId request parameter;
     * getStringExtra returns null if the extra is absent, which replaces the empty default.
     */
    private String id = "";

    @Override
    protected String getPageTitle() {
        return "资金周转站";
    }

    @Override
    protected int getContentRes() {
        return R.layout.godactivity1;
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        // Registers this activity with the shared AppManager instance before any views are looked
        // up.
        AppManager.getInstance().addActivity(this);
        Intent in = getIntent();
        id = in.getStringExtra("id");
        // The inflater is kept in a field because pages are inflated later, inside the
        // asynchronous response callback, not here.
        lf = LayoutInflater.from(mContext);
        vp = (ViewPager) findViewById(R.id.godactivity1_viewpager);
        text = (TextView) findViewById(R.id.godactivity1_text);
    }

    /**
     * Reloads on every resume, including returning from a detail screen, so the pages reflect
     * current subscription figures.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Detaching the adapter first lets the pager release its current pages through
        // destroyItem, which still calls list.get(position); clearing the list before this would
        // leave those lookups with no entries.
        vp.setAdapter(null);
        list.clear();
        text.setText("1");
        // getData fills the list and attaches a fresh adapter only when the response succeeds; on
        // failure the pager stays empty.
        getData();
    }

    /**
     * Builds the query, sends it with MyRequest, and in the callback either shows a toast (null
     * response or non-200 code) or rebuilds all pages from the parsed product list.
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("categoryId", id);
        // Always asks for the first page with a page size of 100, so every product the server
        // returns in that single page is laid out; nothing here requests further pages.
        map.put("page", String.valueOf(0));
        map.put("pageSize", String.valueOf(100));
        new MyRequest(this.mContext, map, "http://203.0.113.10:8088/finance/app/front/product/findAll", true, new HttpUtil.CallBack() {
            @Override
            public void returnObj(JSONObject jo) {
                // A null JSON object reaches this callback instead of a parsed response, and is
                // treated as having no network.
                if (jo == null) {
                    MethodUtil.toast(mContext, "没有可用网络");
                } else {
                    ResponseModel rm = new ResponseModel(jo);
                    // Only code 200 counts as success; any other code shows the server's message
                    // and leaves the pager without an adapter.
                    if (rm.getCode() != 200) {
                        MethodUtil.toast(mContext, rm.getMessage());
                    } else {
                        // The whole response object is handed to toJavaList, which produces the
                        // product beans that the layout below indexes into.
                        data = MyJsonObject.toJavaList(jo, God.class);
                        // three products per page; the last page may hold fewer
                        int page = data.size() % 3;
                        // p counts full pages and the remainder from the line above says how many
                        // products spill onto one extra page. Example: 7 products give remainder 1
                        // and p = 2, so pages 0 and 1 are full and page 2 holds one product; 9
                        // products give remainder 0 and p = 3. An empty result gives 0 and 0, so
                        // no pages are built and the adapter reports a count of zero.
                        int p = data.size() / 3;
                        // With no remainder every page has three products, so all three slots are
                        // filled without bounds checks.
                        if (page == 0) {
                            for (int i = 0; i < p; i++) {
                                // Inflated with a null parent because PaAdapter adds each view to
                                // the pager container itself in instantiateItem.
                                View view = lf.inflate(R.layout.viewpager_item2, null);
                                list.add(view);
                                final RelativeLayout line1 = (RelativeLayout) view.findViewById(R.id.line1);
                                final RelativeLayout line2 = (RelativeLayout) view.findViewById(R.id.line2);
                                final RelativeLayout line3 = (RelativeLayout) view.findViewById(R.id.line3);

                                TextView title1 = (TextView) view.findViewById(R.id.private_item_name1);
                                TextView allmoney1 = (TextView) view.findViewById(R.id.private_item_allmoney1);
                                TextView monye1 = (TextView) view.findViewById(R.id.private_item_getmoney1);
                                TextView yearli1 = (TextView) view.findViewById(R.id.private_item_yearli1);
                                TextView time1 = (TextView) view.findViewById(R.id.private_item_relesetime1);
                                TextView demotime1 = (TextView) view.findViewById(R.id.private_item_demotime1);
                                ImageView image1 = (ImageView) view.findViewById(R.id.private_item_image1);

                                final CircleProgress bar1 = (CircleProgress) view.findViewById(R.id.private_item_roundbar1);
                                // Slot k on page i shows product i * 3 + k; for page 1 the slots
                                // show products 3, 4 and 5.
                                God g1 = data.get(i * 3 + 0);
                                final String id1 = String.valueOf(g1.getId());
                                title1.setText(g1.getName());
                                // Amounts are divided by 10000.0 and truncated toward zero by the
                                // int cast, so a total of 1234567 is shown as 123 followed by the
                                // unit character.
                                String s1 = "融资金额:" + (int) (g1.getTotal() / 10000.0) + "万";
                                allmoney1.setText(s1);
                                String s11 = "已认购:" + (int) (g1.getFinancingTotal() / 10000.0) + "万";
                                monye1.setText(s11);
                                // The extra image with the wan drawable is made visible only when
                                // the min rate value is neither "%" nor "‰"; for those two values
                                // the image is left as the layout defines it.
                                if (g1.getMin_year_rate().equals("%")|g1.getMin_year_rate().equals("‰")) {

                                } else {
                                    image1.setVisibility(View.VISIBLE);
                                    image1.setBackgroundResource(R.drawable.wan);
                                }
                                // The rate line joins the interest-rate label, a colon, the max
                                // rate and then the min rate value as a suffix, e.g. label "x",
                                // max "8" and min "%" give "x:8%".
                                String s2 = g1.getInterest_rate() + ":" + g1.getMax_year_rate() + g1.getMin_year_rate();
                                yearli1.setText(s2);
                                String s3 = "发布时间:" + MethodUtil.getShowTime4(g1.getCreateDate());
                                time1.setText(s3);
                                String s4 = "认购时段:" + MethodUtil.getShowTime4(g1.getDateBegin()) + "~" + MethodUtil.getShowTime4(g1.getDateEnd());
                                demotime1.setText(s4);
                                // Progress is the subscribed share of the total scaled to a whole
                                // number, e.g. 300000 of 1000000 gives 30.
                                int pro1 = (int) (g1.getFinancingTotal() / g1.getTotal() * 100);
                                bar1.setProgress(pro1);
                                // The listener captures id1 as a final string, so each row keeps
                                // its own product id even though the loop reuses the variable
                                // names.
                                line1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent in = new Intent(mContext, PrivateDetailActivity.class);
                                        in.putExtra("id", id1);
                                        mContext.startActivity(in);
                                    }
                                });

                                TextView title2 = (TextView) view.findViewById(R.id.private_item_name2);
                                TextView allmoney2 = (TextView) view.findViewById(R.id.private_item_allmoney2);
                                TextView monye2 = (TextView) view.findViewById(R.id.private_item_getmoney2);
                                TextView yearli2 = (TextView) view.findViewById(R.id.private_item_yearli2);
                                TextView time2 = (TextView) view.findViewById(R.id.private_item_relesetime2);
                                TextView demotime2 = (TextView) view.findViewById(R.id.private_item_demotime2);
                                ImageView image2 = (ImageView) view.findViewById(R.id.private_item_image2);
                                final CircleProgress bar2 = (CircleProgress) view.findViewById(R.id.private_item_roundbar2);
                                // Second slot of a full page, index i * 3 + 1, filled exactly like
                                // the first slot.
                                God g2 = data.get(i * 3 + 1);
                                final String id2 = String.valueOf(g2.getId());
                                title2.setText(g2.getName());
                                String s12 = "融资金额:" + (int) (g2.getTotal() / 10000.0) + "万";
                                allmoney2.setText(s12);
                                String s111 = "已认购:" + (int) (g2.getFinancingTotal() / 10000.0) + "万";
                                monye2.setText(s111);
                                if (g2.getMin_year_rate().equals("%")|g2.getMin_year_rate().equals("‰")) {

                                } else {
                                    image2.setVisibility(View.VISIBLE);
                                    image2.setBackgroundResource(R.drawable.wan);
                                }
                                String s21 = g2.getInterest_rate() + ":" + g2.getMax_year_rate() + g2.getMin_year_rate();
                                yearli2.setText(s21);
                                String s31 = "发布时间:" + MethodUtil.getShowTime4(g2.getCreateDate());
                                time2.setText(s31);
                                String s41 = "认购时段:" + MethodUtil.getShowTime4(g2.getDateBegin()) + "~" + MethodUtil.getShowTime4(g2.getDateEnd());
                                demotime2.setText(s41);
                                int pro2 = (int) (g2.getFinancingTotal() / g2.getTotal() * 100);
                                bar2.setProgress(pro2);
                                line2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent in = new Intent(mContext, PrivateDetailActivity.class);
                                        in.putExtra("id", id2);
                                        mContext.startActivity(in);
                                    }
                                });

                                TextView title3 = (TextView) view.findViewById(R.id.private_item_name3);
                                TextView allmoney3 = (TextView) view.findViewById(R.id.private_item_allmoney3);
                                TextView monye3 = (TextView) view.findViewById(R.id.private_item_getmoney3);
                                TextView yearli3 = (TextView) view.findViewById(R.id.private_item_yearli3);
                                TextView time3 = (TextView) view.findViewById(R.id.private_item_relesetime3);
                                TextView demotime3 = (TextView) view.findViewById(R.id.private_item_demotime3);
                                ImageView image3 = (ImageView) view.findViewById(R.id.private_item_image3);
                                CircleProgress bar3 = (CircleProgress) view.findViewById(R.id.private_item_roundbar3);
                                // Third slot, index i * 3 + 2; on the last full page this is the
                                // final product, e.g. index 8 of 9.
                                God g3 = data.get(i * 3 + 2);
                                final String id3 = String.valueOf(g3.getId());
                                title3.setText(g3.getName());
                                String s13 = "融资金额:" + (int) (g3.getTotal() / 10000.0) + "万";
                                allmoney3.setText(s13);
                                String s112 = "已认购:" + (int) (g3.getFinancingTotal() / 10000.0) + "万";
                                monye3.setText(s112);
                                if (g3.getMin_year_rate().equals("%")|g3.getMin_year_rate().equals("‰")) {

                                } else {
                                    image3.setVisibility(View.VISIBLE);
                                    image3.setBackgroundResource(R.drawable.wan);
                                }
                                String s22 = g3.getInterest_rate() + ":" + g3.getMax_year_rate() + g3.getMin_year_rate();
                                yearli3.setText(s22);
                                String s32 = "发布时间:" + MethodUtil.getShowTime4(g3.getCreateDate());
                                time3.setText(s32);
                                String s33 = "认购时段:" + MethodUtil.getShowTime4(g3.getDateBegin()) + "~" + MethodUtil.getShowTime4(g3.getDateEnd());
                                demotime3.setText(s33);
                                int pro3 = (int) (g3.getFinancingTotal() / g3.getTotal() * 100);
                                bar3.setProgress(pro3);
                                line3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent in = new Intent(mContext, PrivateDetailActivity.class);
                                        in.putExtra("id", id3);
                                        mContext.startActivity(in);
                                    }
                                });
                            }
                        } else {
                            // With a remainder the loop runs one extra time for the partial page;
                            // on that page the first slot always has a product and the checks
                            // below stop before indexing past the end of data.
                            for (int i = 0; i < p + 1; i++) {
                                View view = lf.inflate(R.layout.viewpager_item2, null);
                                list.add(view);
                                RelativeLayout line1 = (RelativeLayout) view.findViewById(R.id.line1);
                                RelativeLayout line2 = (RelativeLayout) view.findViewById(R.id.line2);
                                RelativeLayout line3 = (RelativeLayout) view.findViewById(R.id.line3);

                                TextView title1 = (TextView) view.findViewById(R.id.private_item_name1);
                                TextView allmoney1 = (TextView) view.findViewById(R.id.private_item_allmoney1);
                                TextView monye1 = (TextView) view.findViewById(R.id.private_item_getmoney1);
                                TextView yearli1 = (TextView) view.findViewById(R.id.private_item_yearli1);
                                TextView time1 = (TextView) view.findViewById(R.id.private_item_relesetime1);
                                TextView demotime1 = (TextView) view.findViewById(R.id.private_item_demotime1);
                                CircleProgress bar1 = (CircleProgress) view.findViewById(R.id.private_item_roundbar1);
                                ImageView image1 = (ImageView) view.findViewById(R.id.private_item_image1);
                                // The first slot needs no check, since the partial page starts at
                                // index p * 3, which is below the product count whenever the
                                // remainder is 1 or 2.
                                final God g1 = data.get(i * 3 + 0);
                                final String id1 = String.valueOf(g1.getId());
                                title1.setText(g1.getName());
                                String s1 = "融资金额:" + (int) (g1.getTotal() / 10000.0) + "万";
                                allmoney1.setText(s1);
                                String s11 = "已认购:" + (int) (g1.getFinancingTotal() / 10000.0) + "万";
                                monye1.setText(s11);
                                if (g1.getMin_year_rate().equals("%")|g1.getMin_year_rate().equals("‰")) {

                                } else {
                                    image1.setVisibility(View.VISIBLE);
                                    image1.setBackgroundResource(R.drawable.wan);
                                }
                                String s2 = g1.getInterest_rate() + ":" + g1.getMax_year_rate() + g1.getMin_year_rate();
                                yearli1.setText(s2);
                                String s3 = "发布时间:" + MethodUtil.getShowTime4(g1.getCreateDate());
                                time1.setText(s3);
                                String s4 = "认购时段:" + MethodUtil.getShowTime4(g1.getDateBegin()) + "~" + MethodUtil.getShowTime4(g1.getDateEnd());
                                demotime1.setText(s4);
                                int pro1 = (int) (g1.getFinancingTotal() / g1.getTotal() * 100);
                                bar1.setProgress(pro1);
                                line1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent in = new Intent(mContext, PrivateDetailActivity.class);
                                        in.putExtra("id", id1);
                                        mContext.startActivity(in);
                                    }
                                });

                                TextView title2 = (TextView) view.findViewById(R.id.private_item_name2);
                                TextView allmoney2 = (TextView) view.findViewById(R.id.private_item_allmoney2);
                                TextView monye2 = (TextView) view.findViewById(R.id.private_item_getmoney2);
                                TextView yearli2 = (TextView) view.findViewById(R.id.private_item_yearli2);
                                TextView time2 = (TextView) view.findViewById(R.id.private_item_relesetime2);
                                TextView demotime2 = (TextView) view.findViewById(R.id.private_item_demotime2);
                                CircleProgress bar2 = (CircleProgress) view.findViewById(R.id.private_item_roundbar2);
                                ImageView image2 = (ImageView) view.findViewById(R.id.private_item_image2);
                                // With remainder 1 the last page has only its first product, so
                                // rows two and three are hidden and the loop ends; break is safe
                                // because i == p is already the final iteration. Example: 7
                                // products, i = 2, only index 6 is shown.
                                if (page == 1 & i == p) {
                                    line2.setVisibility(View.GONE);
                                    line3.setVisibility(View.GONE);
                                    break;
                                } else {
                                    // Reached on every full page and on a last page with remainder
                                    // 2, where index p * 3 + 1 still exists.
                                    final God g2 = data.get(i * 3 + 1);
                                    final String id2 = String.valueOf(g2.getId());
                                    title2.setText(g2.getName());
                                    String s12 = "融资金额:" + (int) (g2.getTotal() / 10000.0) + "万";
                                    allmoney2.setText(s12);
                                    String s111 = "已认购:" + (int) (g2.getFinancingTotal() / 10000.0) + "万";
                                    monye2.setText(s111);
                                    if (g2.getMin_year_rate().equals("%")|g2.getMin_year_rate().equals("‰")) {

                                    } else {
                                        image2.setVisibility(View.VISIBLE);
                                        image2.setBackgroundResource(R.drawable.wan);
                                    }
                                    String s21 = g2.getInterest_rate() + ":" + g2.getMax_year_rate() + g2.getMin_year_rate();
                                    yearli2.setText(s21);
                                    String s31 = "发布时间:" + MethodUtil.getShowTime4(g2.getCreateDate());
                                    time2.setText(s31);
                                    String s41 = "认购时段:" + MethodUtil.getShowTime4(g2.getDateBegin()) + "~" + MethodUtil.getShowTime4(g2.getDateEnd());
                                    demotime2.setText(s41);
                                    int pro2 = (int) (g2.getFinancingTotal() / g2.getTotal() * 100);
                                    bar2.setProgress(pro2);
                                    line2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent in = new Intent(mContext, PrivateDetailActivity.class);
                                            in.putExtra("id", id2);
                                            mContext.startActivity(in);
                                        }
                                    });
                                }

                                TextView title3 = (TextView) view.findViewById(R.id.private_item_name3);
                                TextView allmoney3 = (TextView) view.findViewById(R.id.private_item_allmoney3);
                                TextView monye3 = (TextView) view.findViewById(R.id.private_item_getmoney3);
                                TextView yearli3 = (TextView) view.findViewById(R.id.private_item_yearli3);
                                TextView time3 = (TextView) view.findViewById(R.id.private_item_relesetime3);
                                TextView demotime3 = (TextView) view.findViewById(R.id.private_item_demotime3);
                                ImageView image3 = (ImageView) view.findViewById(R.id.private_item_image3);
                                CircleProgress bar3 = (CircleProgress) view.findViewById(R.id.private_item_roundbar3);
                                // With remainder 2 the last page shows two products and only row
                                // three is hidden. Example: 8 products, i = 2, indexes 6 and 7 are
                                // shown and index 8 is never read.
                                if (page == 2 & i == p) {
                                    line3.setVisibility(View.GONE);
                                    break;
                                } else {
                                    // Reached only on full pages, where index i * 3 + 2 is always
                                    // within the product list.
                                    final God g3 = data.get(i * 3 + 2);
                                    final String id3 = String.valueOf(g3.getId());
                                    title3.setText(g3.getName());
                                    String s13 = "融资金额:" + (int) (g3.getTotal() / 10000.0) + "万";
                                    allmoney3.setText(s13);
                                    String s112 = "已认购:" + (int) (g3.getFinancingTotal() / 10000.0) + "万";
                                    monye3.setText(s112);
                                    if (g3.getMin_year_rate().equals("%")|g3.getMin_year_rate().equals("‰")) {

                                    } else {
                                        image3.setVisibility(View.VISIBLE);
                                        image3.setBackgroundResource(R.drawable.wan);
                                    }
                                    String s22 = g3.getInterest_rate() + ":" + g3.getMax_year_rate() + g3.getMin_year_rate();
                                    yearli3.setText(s22);
                                    String s32 = "发布时间:" + MethodUtil.getShowTime4(g3.getCreateDate());
                                    time3.setText(s32);
                                    String s33 = "认购时段:" + MethodUtil.getShowTime4(g3.getDateBegin()) + "~" + MethodUtil.getShowTime4(g3.getDateEnd());
                                    demotime3.setText(s33);
                                    int pro3 = (int) (g3.getFinancingTotal() / g3.getTotal() * 100);
                                    bar3.setProgress(pro3);
                                    line3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent in = new Intent(mContext, PrivateDetailActivity.class);
                                            in.putExtra("id", id3);
                                            mContext.startActivity(in);
                                        }
                                    });
                                }

                            }
                        }

                        // The adapter is created only after every page view is in the list,
                        // because getCount and instantiateItem read that list directly.
                        PaAdapter padapter = new PaAdapter();
                        vp.setAdapter(padapter);
                        // Registering the activity as listener keeps the page-number label in step
                        // with swipes over the new pages.
                        vp.setOnPageChangeListener(PrivateActivity1.this);
                    }
                }
            }

        }).doRequest();
    }

    /**
     * Serves the pre-built views from the outer list instead of inflating on demand, so every page
     * view stays in memory while the adapter is attached.
     */
    class PaAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count is whatever the callback added; zero when the response had no
            // products.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, so identity comparison is enough to match a
            // view to its page.
            return arg0 == (arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is added to the container and returned as the page key, which
            // isViewFromObject then matches by identity.
            View view = list.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view by looking it up again in the list by position; the object argument
            // is not used, so the list must still hold that position when the pager calls this.
            container.removeView(list.get(position));
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Positions start at zero, so the label shows position + 1, e.g. the third page shows "3".
     */
    @Override
    public void onPageSelected(int position) {
        text.setText("" + (position + 1));
    }

}
