/*
 * Checks three features end to end against the in-process FinanceServer: posting and deleting
 * comments on a product, subscribing an amount through the keypad, and the "my subscriptions"
 * screens that group a user's orders by category. Each test logs in first through
 * AppTestSupport.login, so the screens act for a saved user. The comment helper at the bottom
 * takes the same path each time: open the input, type, send, then pick public or non-public in the
 * dialog and confirm. The counts asserted rest on the server's seeded data for products 14 and 11,
 * and on a fresh user for the subscription lists.
 */
package com.alderia.finance;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.finance.activity.CommentActivity;
import com.alderia.finance.activity.GodDetailActivity;
import com.alderia.finance.activity.HomeActivity;
import com.alderia.finance.activity.MyRenGouActivity;
import com.alderia.finance.activity.MyRenGouActivity1;
import com.alderia.finance.activity.MyRenGouActivity2;
import com.alderia.finance.activity.RengouActivity;
import com.alderia.finance.utils.MethodUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Comments, subscribe, my subscriptions. */
public class CommentBuyJobsTest extends AppTestSupport {

	@Test
	public void commentsPostShowAndDelete() throws Exception {
		login(PHONE, PASSWORD);
		GodDetailActivity d = launch(GodDetailActivity.class, new Intent().putExtra("id", "14"));
		// Five comments, each posted through the dialog with dialog_radio2 picked.
		for (int i = 1; i <= 5; i++) {
			comment(d, "评论" + i, R.id.dialog_radio2);
		}
		assertEquals("评论成功", lastToast());
		LinearLayout shown = d.findViewById(R.id.goddetailactivity_commentdetail);
		// The detail screen shows four of the five comments, newest first: its first row holds the
		// fifth comment.
		assertEquals(4, shown.getChildCount());
		assertEquals("评论5", text(shown.getChildAt(0), R.id.comment_item_content));
		// The author shown is the logged-in user's name as the server returns it.
		assertEquals("测试用户", text(shown.getChildAt(0), R.id.comment_item_title));
		click(d, R.id.goddetailactivity_allcomment);
		CommentActivity all = launch(CommentActivity.class, nextStarted(d));
		LinearLayout list = all.findViewById(R.id.commentactivity_commentdetail);
		// The screen started by the all-comments link lists all five.
		assertEquals(5, list.getChildCount());
		// Deleting the top row, the fifth comment, drops the count to four and moves the fourth
		// comment up to the top.
		click(list.getChildAt(0).findViewById(R.id.comment_item_delete));
		assertEquals("删除成功", lastToast());
		assertEquals(4, list.getChildCount());
		assertEquals("评论4", text(list.getChildAt(0), R.id.comment_item_content));
	}

	@Test
	public void subscribeWithTheKeypad() throws Exception {
		login(PHONE, PASSWORD);
		GodDetailActivity d = launch(GodDetailActivity.class, new Intent().putExtra("id", "11"));
		click(d, R.id.goddetailactivity_line2);
		RengouActivity r = launch(RengouActivity.class, nextStarted(d));
		// Three digit keys and the delete key together leave 250 in the amount field.
		for (int key : new int[] { R.id.rengouactivity_btn2, R.id.rengouactivity_btn5, R.id.rengouactivity_btn10,
				R.id.rengouactivity_delete }) {
			click(r, key);
		}
		assertEquals("250", text(r.getWindow().getDecorView(), R.id.rengouactivity_text));
		// A successful subscription shows a dialog, not a toast.
		click(r, R.id.rengouactivity_btn);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("已成功认购,可在我的认购中查看详情。谢谢!", text(done.getWindow().getDecorView(), R.id.dialog_msg));
		// Confirming the dialog empties the amount field, so a second submit is refused by the
		// local empty-amount check.
		click(done.findViewById(R.id.dialog_ok));
		assertEquals("", text(r.getWindow().getDecorView(), R.id.rengouactivity_text));
		click(r, R.id.rengouactivity_btn);
		assertEquals("请选择认购金额", lastToast());
	}

	@Test
	public void mySubscriptionsByCategoryThreeToAPage() throws Exception {
		// A new user, so the lists hold only the orders placed below.
		login(newUser("新用户"), "123456");
		// The user id the login saved is sent with each order, tying the orders to this account.
		String uid = MethodUtil.getUserId(RuntimeEnvironment.getApplication());
		// Six orders of 100 each across two categories: four in the first (400 in total) and two
		// in the second.
		for (String product : new String[] { "8", "11", "12", "13", "17", "19" }) {
			post("orderItem/buy", "productId", product, "total", "100", "userName", "新用户", "userId", uid);
		}
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.me);
		click(home, R.id.fragment_me_re2);
		MyRenGouActivity my = launch(MyRenGouActivity.class, nextStarted(home));
		ListView rows = my.findViewById(R.id.myrengouactivity_listview);
		// One row per category the user bought in.
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("金喜宝财富管家", text(row, R.id.ren_item_name));
		assertEquals("认购项目:4", text(row, R.id.ren_item_number));
		assertEquals("金额统计:400元", text(row, R.id.ren_item_allmoney));
		click(row);
		Intent byCategory = nextStarted(my);
		// The first row's intent opens the paged view of that category.
		MyRenGouActivity2 byPage = launch(MyRenGouActivity2.class, byCategory);
		assertEquals("1", text(byPage, R.id.godactivity1_text));
		ViewPager pages = byPage.findViewById(R.id.godactivity1_viewpager);
		// Four orders at three to a page give two pages (3 + 1).
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("金喜宝新手专享", text(pages.getChildAt(0), R.id.me_god_item_name1));
		assertEquals("¥ 100", text(pages.getChildAt(0), R.id.me_god_item_paymoney3));
		assertEquals("金喜宝稳健1号", text(pages.getChildAt(1), R.id.me_god_item_name1));
		// The last page holds a single product, so its second slot, line2, is hidden.
		assertEquals(View.GONE, pages.getChildAt(1).findViewById(R.id.line2).getVisibility());
		click(rows.getAdapter().getView(1, null, rows));
		pages = launch(MyRenGouActivity2.class, nextStarted(my)).findViewById(R.id.godactivity1_viewpager);
		// The second category's two orders fit on one page, with the third slot, line3, hidden.
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals("供应链周转C", text(pages.getChildAt(0), R.id.me_god_item_name2));
		assertEquals(View.GONE, pages.getChildAt(0).findViewById(R.id.line3).getVisibility());
		// The same intent, given to MyRenGouActivity1, lists all four orders of the first category
		// in one list; its fourth row is the product on the second page.
		ListView list = launch(MyRenGouActivity1.class, byCategory).findViewById(R.id.megodactivity_listview);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("金喜宝稳健1号", text(list.getAdapter().getView(3, null, list), R.id.me_god_item_name));
	}

	/** Writes a comment on GodDetailActivity and posts it with the dialog's public/non-public choice. */
	static void comment(GodDetailActivity detail, String text, int choice) throws InterruptedException {
		// Opens the comment input on the detail screen, which holds msg_edit and send_btn.
		click(detail, R.id.goddetailactivity_line1);
		type(detail, R.id.msg_edit, text);
		click(detail, R.id.send_btn);
		// Sending opens the choice dialog; the choice is clicked before OK so the comment is
		// posted with it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(choice));
		click(dialog.findViewById(R.id.dialog_ok));
	}
}
