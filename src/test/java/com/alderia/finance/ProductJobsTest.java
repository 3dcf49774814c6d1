package com.alderia.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alderia.finance.activity.CheckAll;
import com.alderia.finance.activity.DemoJieShao;
import com.alderia.finance.activity.GodActivity;
import com.alderia.finance.activity.GodDetailActivity;
import com.alderia.finance.activity.HomeActivity;
import com.alderia.finance.activity.ItemDetailsActivity;
import com.alderia.finance.activity.JinXiDetailActivity;
import com.alderia.finance.activity.JinxiActivity;
import com.alderia.finance.activity.PrivateActivity;
import com.alderia.finance.activity.PrivateDetailActivity;
import com.alderia.finance.view.ImageCycleView;
import com.alderia.finance.view.RoundProgressBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The home tab, notices, a category's products as pages and as a list, a product's detail. */
public class ProductJobsTest extends AppTestSupport {
	/**
	 * ENTRIES[c] and DETAILS[c] belong together: the products reached from home entry c open a
	 * detail screen of class DETAILS[c].
	 */
	static final int[] ENTRIES = { R.id.fragment_home_god, R.id.fragment_home_jinxi, R.id.fragment_home_private };
	static final Class<?>[] DETAILS = { JinXiDetailActivity.class, GodDetailActivity.class,
			PrivateDetailActivity.class };

	@Test
	public void homeTabShowsNoticesAndBannerAndSwitchesTabs() throws Exception {
		// Saves the real base and points the app at a port where nothing answers, so
		// HomeActivity's first fetches fail.
		String base = System.getProperty("finance.server");
		System.setProperty("finance.server", "http://127.0.0.1:1");
		HomeActivity home = launch(HomeActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.fragment_home_list);
		ViewPager ads = (ViewPager) ((ImageCycleView) home.findViewById(R.id.fragment_home_slide)).getChildAt(0);
		// After the failed fetches the notices are empty and the banner has no adapter.
		assertEquals(0, items(list.getRefreshableView()).getCount());
		assertNull(ads.getAdapter());
		for (int entry : ENTRIES) { // no categories yet: the entries open nothing
			click(home, entry);
		}
		assertNull(nextStarted(home));
		System.setProperty("finance.server", base);
		// With the server back, pulling down from the top fetches again: three notices and three
		// banner pages.
		pull(list, false);
		ListAdapter notices = items(list.getRefreshableView());
		assertEquals(3, notices.getCount());
		assertEquals("平台系统升级公告", text(notices.getView(0, null, list), R.id.listitem_title));
		assertEquals("2024-04-28", text(notices.getView(2, null, list), R.id.listitem_time));
		assertEquals(3, ads.getAdapter().getCount());

		// The selected tab's text turns red and the others 0xFF888888; each click shows one
		// fragment by its tag and hides the one before.
		TextView main = (TextView) home.findViewById(R.id.main), about = (TextView) home.findViewById(R.id.aboutus);
		click(about);
		assertTrue(shown(home, "frag_about") && !shown(home, "frag_main"));
		assertEquals(Color.RED, about.getCurrentTextColor());
		assertEquals(0xFF888888, main.getCurrentTextColor());
		click(home, R.id.me);
		assertTrue(shown(home, "frag_me") && !shown(home, "frag_about"));
		click(main);
		assertTrue(shown(home, "frag_main") && !shown(home, "frag_me"));
		assertEquals(Color.RED, main.getCurrentTextColor());
	}

	@Test
	public void allNoticesOpenADetailWithItsPicture() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.homeheadview_lookall);
		CheckAll all = launch(CheckAll.class, nextStarted(home));
		ListView list = (ListView) all.findViewById(R.id.checkall_list);
		// Five notices in all, against the three the home tab shows.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("用户协议更新", text(list.getAdapter().getView(4, null, list), R.id.listitem_title));
		// Empties the loader's memory cache, so any picture found below was fetched for this
		// detail screen.
		ImageLoader.getInstance().clearMemoryCache();
		click(list.getChildAt(1));
		ItemDetailsActivity detail = launch(ItemDetailsActivity.class, nextStarted(all));
		assertEquals("金喜宝新品上线", text(detail, R.id.tx_base_title));
		assertEquals("金喜宝年年丰计划已上线，欢迎认购。", text(detail, R.id.itemdetailactivity_content));
		// the notice's picture is fetched, decoded and kept in the memory cache of the loader
		String pic = server.base() + "/finance/img/n2.png";
		// The picture loads on the loader's threads; this polls up to about ten seconds.
		for (int i = 0; i < 200 && cached(pic).isEmpty(); i++) {
			Thread.sleep(50);
			settle();
		}
		assertEquals(1, cached(pic).size());
		assertNotNull(((ImageView) detail.findViewById(R.id.itemdetailactivity_avatar)).getDrawable());
	}

	@Test
	public void categoryProductsAsPages() throws Exception {
		// names[c] holds category c's products in page order: [0] on page 1, [1] on page 2, [2] on
		// page 3.
		String[][] names = { { "智能家居天使轮", "宠物医疗连锁", "文创设计工作室" },
				{ "金喜宝稳健1号", "金喜宝新手专享", "金喜宝月月升" }, { "小微企业周转A", "订单融资周转F", "工程款周转G" } };
		HomeActivity home = launch(HomeActivity.class);
		for (int c = 0; c < 3; c++) {
			click(home, ENTRIES[c]);
			Intent in = nextStarted(home);
			// Entry c sends category id c + 1, so 1, 2, 3.
			assertEquals(String.valueOf(c + 1), in.getStringExtra("id"));
			// Built through a controller kept for pause and resume; activityClass turns the
			// intent's component into the class to build.
			ActivityController<Activity> screen = Robolectric.buildActivity(activityClass(in), in).setup();
			settle();
			Activity pages = screen.get();
			ViewPager vp = (ViewPager) pages.findViewById(R.id.godactivity1_viewpager);
			TextView number = (TextView) pages.findViewById(R.id.godactivity1_text);
			assertEquals(3, vp.getAdapter().getCount());
			assertEquals("1", number.getText().toString());
			assertTrue(shows(page(vp), names[c][0]));
			// Item 2 shows "3": the number counts pages from 1.
			turn(vp, 2);
			assertEquals("3", number.getText().toString());
			assertTrue(shows(page(vp), names[c][2]));
			turn(vp, 1);
			assertEquals("2", number.getText().toString());
			// line3 on the second page opens its product's detail, with id c * 7 + 6: 6, 13 and 20
			// for c = 0, 1, 2.
			click(page(vp).findViewById(R.id.line3));
			Intent detail = nextStarted(pages);
			assertEquals(DETAILS[c].getName(), detail.getComponent().getClassName());
			assertEquals(String.valueOf(c * 7 + 6), detail.getStringExtra("id"));
			// The pager is still on page 2 after the click.
			assertTrue(shows(page(vp), names[c][1]));
			// back from the detail, the pages are fetched again; the pager lays out before the answer
			backWhileTheServerIsDown(screen);
			vp.requestLayout();
			frame();
			// After the failed refetch and a layout pass, the number shows 1 again.
			assertEquals("1", number.getText().toString());
			// With the server back, another resume fetches the three pages again.
			screen.pause().resume();
			settle();
			assertEquals(3, vp.getAdapter().getCount());
		}
	}

	@Test
	public void categoryProductsAsAList() throws Exception {
		Class<?>[] screens = { GodActivity.class, JinxiActivity.class, PrivateActivity.class };
		for (int c = 0; c < 3; c++) {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), screens[c]).putExtra("id", "" + (c + 1));
			ActivityController<Activity> controller = Robolectric.buildActivity(activityClass(in), in).setup();
			settle();
			Activity screen = controller.get();
			PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.jinxiactivity_listview);
			ListView list = ptr.getRefreshableView();
			// The first load gives four rows; a pull up from the end adds three (7), and a pull
			// down from the top reloads the first four.
			assertEquals(4, items(list).getCount());
			pull(ptr, true);
			assertEquals(7, items(list).getCount());
			pull(ptr, false);
			assertEquals(4, items(list).getCount());
			// The first row after any headers; its product id is c * 7 + 1, so 1, 8 and 15.
			click(list.getChildAt(list.getHeaderViewsCount()));
			Intent detail = nextStarted(screen);
			assertEquals(DETAILS[c].getName(), detail.getComponent().getClassName());
			assertEquals(String.valueOf(c * 7 + 1), detail.getStringExtra("id"));
			backWhileTheServerIsDown(controller); // the list is emptied; the user scrolls it before the answer
			// Scrolling the emptied list and letting a frame pass leaves it at zero rows.
			list.scrollListBy(1000);
			frame();
			assertEquals(0, items(list).getCount());
		}
	}

	@Test
	public void productDetailScreens() throws Exception {
		// Sets up ImageLoader through HomeActivity's static helper without launching that screen.
		HomeActivity.initImageLoader(RuntimeEnvironment.getApplication());
		// products of categories 4 and 5, which no test buys
		String[][] shown = { { "四项其一", "微众金额:100万", "已筹资:10万", "10%已认购" },
				{ "五项其二", "100万", "20万已认购", "月息", "1.0%" }, { "五项其四", "融资金额:100万", "已认购:40万", "月息:1.0%" } };
		// Per c: product id, expected bar progress in percent, bar view id and picture view id;
		// the first bar is read as a ProgressBar if it is one, the others through progress.
		int[] ids = { 22, 27, 29 }, progress = { 10, 20, 40 }, bars = { R.id.jinxidetailactivity_bar, R.id.goddetailactivity_roundbar,
				R.id.privatedetailactivity_roundbar }, pictures = { R.id.jinxidetailactivity_image,
				R.id.goddetailactivity_image, R.id.privatedetailactivity_image };
		for (int c = 0; c < 3; c++) {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), DETAILS[c]).putExtra("id", "" + ids[c]);
			String base = System.getProperty("finance.server");
			System.setProperty("finance.server", "http://127.0.0.1:1");
			// With no server the detail stays empty, and clicking the picture starts nothing.
			Activity failed = launch(activityClass(in), in);
			click(failed, pictures[c]); // no detail yet: the picture opens nothing
			assertNull(nextStarted(failed));
			System.setProperty("finance.server", base);
			Activity detail = launch(activityClass(in), in);
			View root = detail.findViewById(R.id.layout_base_content);
			for (String s : shown[c]) {
				assertTrue(s, shows(root, s));
			}
			// Both dates are shown as month/day.
			assertTrue(shows(root, "发布时间:05/01") && shows(root, "认购时段:05/10~12/31"));
			assertEquals(progress[c], progress(detail.findViewById(bars[c])));
			String intro = new String[] { "四项分类的第一个产品。", "五项分类的第二个产品。", "五项分类的第四个产品。" }[c];
			assertTrue(shows(root, intro));
			click(detail, pictures[c]);
			Intent pic = nextStarted(detail);
			// The picture click passes the URL /finance/img/p<id>.png, such as p22.png for c = 0,
			// and DemoJieShao shows the product's intro.
			assertEquals(server.base() + "/finance/img/p" + ids[c] + ".png", pic.getStringExtra("pic"));
			DemoJieShao demo = launch(DemoJieShao.class, pic);
			assertEquals(intro, text(demo, R.id.demojieshao_content));
		}
	}

	/** Resumes the screen with no server to answer. */
	private static void backWhileTheServerIsDown(ActivityController<Activity> screen) throws InterruptedException {
		String base = System.getProperty("finance.server");
		System.setProperty("finance.server", "http://127.0.0.1:1");
		// pause().resume() makes the screen fetch again, which fails on the dead port; settle
		// waits for that failure before the base is restored.
		screen.pause().resume();
		settle();
		System.setProperty("finance.server", base);
	}

	/** Pulls the list down from its top, or up from its end, as a finger would. */
	private static void pull(PullToRefreshListView ptr, boolean up) throws InterruptedException {
		ListView list = ptr.getRefreshableView();
		// Selects the last row for an up pull, at index headers + rows - 1, or the first for a
		// down pull, so the list sits at the edge the pull starts from.
		list.setSelection(up ? list.getHeaderViewsCount() + items(list).getCount() - 1 : 0);
		frame();
		// The finger starts at the view's centre and moves 40 px per step, upward (negative) or
		// downward.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, d = up ? -40 : 40;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px, 400 px in all, before the finger lifts at the last point.
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + i * d, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + 10 * d, 0));
		// settle waits for the request the refresh started.
		settle();
	}

	private static java.util.List<?> cached(String uri) {
		return MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache());
	}

	/** A bar's progress: RoundProgressBar keeps it to draw it and has no getter. */
	private static int progress(View bar) throws Exception {
		if (bar instanceof ProgressBar) {
			return ((ProgressBar) bar).getProgress();
		}
		// RoundProgressBar's private progress field is read by reflection.
		java.lang.reflect.Field f = RoundProgressBar.class.getDeclaredField("progress");
		f.setAccessible(true);
		return f.getInt(bar);
	}

	/** The list's own rows, without the headers and footers. */
	private static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added;
		// unwrapping gives the row count without them.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static boolean shown(FragmentActivity home, String tag) {
		android.support.v4.app.Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
		// Shown means added and not hidden; a fragment that was hidden rather than removed counts
		// as not shown.
		return f != null && f.isAdded() && !f.isHidden();
	}

	/** Lets the main looper's clock run on, so that views requesting a layout get it. */
	static void frame() {
		// 100 ms of looper time runs the posted layout and any delayed tasks due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void turn(ViewPager vp, int page) {
		// false skips the smooth scroll, so the page is in place after one frame.
		vp.setCurrentItem(page, false);
		frame();
	}

	/** The page that the pager shows. */
	static View page(ViewPager vp) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll: with pages w
			// wide, item 2 gives scrollX = 2w, the left edge of the third page.
			if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
				return vp.getChildAt(i);
			}
		}
		// No child lines up with the scroll, for example before any layout.
		throw new AssertionError("no page shown");
	}

	/** Whether a shown TextView under v has this text. */
	static boolean shows(View v, String text) {
		// A hidden view, and everything under it, does not count.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// Searches child views depth-first and stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	static Class<Activity> activityClass(Intent in) throws ClassNotFoundException {
		// The intent names the class, so the test builds whichever screen the app chose to start.
		return (Class<Activity>) Class.forName(in.getComponent().getClassName());
	}
}
