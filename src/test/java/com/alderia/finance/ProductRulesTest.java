/*
 * Robolectric tests of display rules on the product screens: a two-page pager whose last page
 * hides its unused cards and opens the matching detail screen, the unit icon beside a detail's
 * rate, the empty text of the notice list, and the date formats of MethodUtil. Each screen test
 * launches an activity with an id extra and then checks views, visibility or the next started
 * intent. The date test swaps the default time zone and restores it in a finally block.
 */
package com.alderia.finance;

import static com.alderia.finance.ProductJobsTest.page;
import static com.alderia.finance.ProductJobsTest.shows;
import static com.alderia.finance.ProductJobsTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alderia.finance.activity.CheckAll;
import com.alderia.finance.activity.GodActivity1;
import com.alderia.finance.activity.GodDetailActivity;
import com.alderia.finance.activity.JinXiDetailActivity;
import com.alderia.finance.activity.JinxiActivity1;
import com.alderia.finance.activity.PrivateActivity1;
import com.alderia.finance.activity.PrivateDetailActivity;
import com.alderia.finance.bean.GongGao;
import com.alderia.finance.utils.MethodUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.TimeZone;

/** The rules under jobs 6, 7 and 9: a pager's partial last page, the unit icon of a rate, empty notices, dates. */
public class ProductRulesTest extends AppTestSupport {

	/** Category 4 holds 4 products and category 5 holds 5: the second page keeps one and two cards. */
	@Test
	public void pagerLastPageHidesTheUnusedCards() throws Exception {
		// screens[c] and details[c] are paired by index, so clicking a card on the list screen at
		// c is expected to start the detail screen at c.
		Class<?>[] screens = { GodActivity1.class, JinxiActivity1.class, PrivateActivity1.class };
		Class<?>[] details = { JinXiDetailActivity.class, GodDetailActivity.class, PrivateDetailActivity.class };
		for (int c = 0; c < 3; c++) {
			for (int n = 4; n <= 5; n++) {
				// The id extra is the category id as a string, "4" or "5".
				Intent in = new Intent(RuntimeEnvironment.getApplication(), screens[c]).putExtra("id", "" + n);
				// The class to launch comes from ProductJobsTest.activityClass for this intent,
				// not straight from screens[c].
				Activity pages = launch(ProductJobsTest.activityClass(in), in);
				// All three screens are read through the same pager id, so they share this layout
				// id.
				ViewPager vp = (ViewPager) pages.findViewById(R.id.godactivity1_viewpager);
				// Going by the method's doc, a page holds three cards: 4 products split 3+1 and 5
				// split 3+2, which gives two pages in both cases.
				assertEquals(2, vp.getAdapter().getCount());
				turn(vp, 1);
				View last = page(vp);
				// The fourth product lands on page two in both cases.
				assertTrue(shows(last, n == 4 ? "四项其四" : "五项其四"));
				assertEquals(n == 5, shows(last, "五项其五"));
				// line2 is the second card slot, so it shows only when two products are left over.
				// line3, the third slot, is gone in both cases.
				assertEquals(n == 5 ? View.VISIBLE : View.GONE, last.findViewById(R.id.line2).getVisibility());
				assertEquals(View.GONE, last.findViewById(R.id.line3).getVisibility());
				// Clicks the last filled card: line1 when one product is left over, line2 when two
				// are.
				click(last.findViewById(n == 4 ? R.id.line1 : R.id.line2));
				Intent detail = nextStarted(pages);
				assertEquals(details[c].getName(), detail.getComponent().getClassName());
				// These are the expected product ids of the clicked cards, fixed by the data the
				// server serves.
				assertEquals(n == 4 ? "25" : "30", detail.getStringExtra("id"));
			}
		}
	}

	/** The 万 icon follows a rate whose unit is neither % nor ‰. */
	@Test
	public void detailShowsTheUnitIconOnlyForOtherUnits() throws Exception {
		// Each case is a product id, the expected rate text, and whether the icon shows: "7.0%"
		// ends in a percent unit, so the icon stays gone, while "1万" has another unit, so it
		// shows.
		String[][] cases = { { "9", "7.0%", "gone" }, { "13", "1万", "shown" } };
		for (String[] k : cases) {
			Activity detail = launch(GodDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), GodDetailActivity.class).putExtra("id", k[0]));
			assertEquals(k[1], text(detail, R.id.goddetailactivity_yearli));
			assertEquals(k[2].equals("shown") ? View.VISIBLE : View.GONE,
					detail.findViewById(R.id.goddetailactivity_wan).getVisibility());
		}
		// The private detail screen puts its starting amount in the same field pattern and shows
		// its own icon for "2万".
		Activity detail = launch(PrivateDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PrivateDetailActivity.class).putExtra("id", "20"));
		assertEquals("起投金额:2万", text(detail, R.id.privatedetailactivity_yearli));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.privatedetailactivity_wan).getVisibility());
	}

	/** "Look all" hands on the notices it has; with none, CheckAll says so. */
	@Test
	public void noNoticesShowTheEmptyText() throws Exception {
		// An empty list in the "data" extra stands for no notices at all.
		CheckAll all = launch(CheckAll.class, new Intent(RuntimeEnvironment.getApplication(), CheckAll.class)
				.putExtra("data", new ArrayList<GongGao>()));
		ListView list = (ListView) all.findViewById(R.id.checkall_list);
		// With no items, the list hides itself and its empty view carries the text instead.
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(shows(list.getEmptyView(), "暂无公告"));
	}

	/** The cards show month/day, notices and comments year-month-day, in the phone's time zone. */
	@Test
	public void timeFormats() {
		// Keeps the machine's zone so the finally block can restore it and later tests are not run
		// under Asia/Shanghai.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// Both instants are built in the same zone as the new default, so the formatted fields
			// equal the numbers given here whatever zone the machine uses.
			long morning = at(2024, 3, 5, 9, 7), lastMinute = at(2024, 12, 31, 23, 59);
			assertEquals("03/05", MethodUtil.getShowTime4(morning));
			// The last minute of the year checks that the time causes no rollover into the next
			// day or year.
			assertEquals("12/31", MethodUtil.getShowTime4(lastMinute));
			// getShowTime3 pads month and day to two digits: March 5 gives "2024-03-05".
			assertEquals("2024-03-05", MethodUtil.getShowTime3(morning));
			assertEquals("2024-12-31", MethodUtil.getShowTime3(lastMinute));
			assertEquals("2024/12/31 23:59", MethodUtil.getShowTime2(lastMinute)); // 24-hour clock
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Turns a wall-clock time in Asia/Shanghai into epoch milliseconds, the input the MethodUtil
	 * formatters take.
	 */
	private static long at(int y, int mo, int d, int h, int mi) {
		return LocalDateTime.of(y, mo, d, h, mi).atZone(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
	}
}
