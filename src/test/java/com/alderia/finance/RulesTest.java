/*
 * Robolectric tests of rules around product comments, subscription amounts and requests. A comment
 * marked non-public is listed only for its author, and the subscribe button refuses a missing,
 * zero or too large amount. A failed request hands its callback null, while a missing network
 * gives its own toast. The reply helpers are also checked to cope with a null reply or a missing
 * response. The tests log in, launch screens with an id extra, and read toasts, dialogs and the
 * visible comment rows.
 */
package com.alderia.finance;

import static com.alderia.finance.CommentBuyJobsTest.comment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import com.alderia.finance.activity.CommentActivity;
import com.alderia.finance.activity.GodDetailActivity;
import com.alderia.finance.activity.RengouActivity;
import com.alderia.finance.bean.God;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.ResponseModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The rules under comments, subscribing and the requests. */
public class RulesTest extends AppTestSupport {

	/**
	 * A new user posts one public and one non-public comment on product 12. Sending a third
	 * comment without choosing a status is refused. A second user then sees only the public one.
	 */
	@Test
	public void nonPublicCommentShowsOnlyToItsAuthor() throws Exception {
		login(newUser("新用户"), "123456");
		GodDetailActivity d = launch(GodDetailActivity.class, new Intent().putExtra("id", "12"));
		// Judging by the later checks, radio2 makes a comment others can see and radio1 one only
		// its author sees.
		comment(d, "公开的话", R.id.dialog_radio2);
		comment(d, "私下的话", R.id.dialog_radio1);
		type(d, R.id.msg_edit, "没选的话");
		click(d, R.id.send_btn);
		Dialog choice = ShadowDialog.getLatestDialog();
		click(choice.findViewById(R.id.dialog_ok)); // the last comment's choice is not taken over
		assertEquals("请选择公开状态", lastToast());
		// The refusal leaves the choice dialog open so the user can still pick a status.
		assertTrue(choice.isShowing());
		LinearLayout mine = d.findViewById(R.id.goddetailactivity_commentdetail);
		// Newest first: the non-public comment, posted later, comes before the public one. Its
		// author sees both.
		assertEquals(List.of("私下的话", "公开的话"), visible(mine));
		// The delete button shows on the author's own comment.
		assertEquals(View.VISIBLE, mine.getChildAt(1).findViewById(R.id.comment_item_delete).getVisibility());

		login(PHONE, PASSWORD);
		d = launch(GodDetailActivity.class, new Intent().putExtra("id", "12"));
		LinearLayout other = d.findViewById(R.id.goddetailactivity_commentdetail);
		// For another user the non-public comment does not appear and the public one has no delete
		// button. The full comment list in CommentActivity shows the same.
		assertEquals(List.of("公开的话"), visible(other));
		assertEquals(View.GONE, other.getChildAt(0).findViewById(R.id.comment_item_delete).getVisibility());
		CommentActivity all = launch(CommentActivity.class, new Intent().putExtra("id", "12"));
		assertEquals(List.of("公开的话"), visible(all.findViewById(R.id.commentactivity_commentdetail)));
	}

	@Test
	public void subscribeRefusesEmptyZeroAndMoreThanTheProductNeeds() throws Exception {
		login(PHONE, PASSWORD);
		RengouActivity r = launch(RengouActivity.class, new Intent().putExtra("id", "3"));
		// Pressing subscribe with no amount chosen gives the first refusal.
		click(r, R.id.rengouactivity_btn);
		assertEquals("请选择认购金额", lastToast());
		// Going by the toast that follows, btn12 selects a zero amount.
		click(r, R.id.rengouactivity_btn12);
		click(r, R.id.rengouactivity_btn);
		assertEquals("认购金额不能为零，请重新选择", lastToast());
		// After the zero refusal, the amount text is cleared to empty.
		assertEquals("", text(r.getWindow().getDecorView(), R.id.rengouactivity_text));
		click(r, R.id.rengouactivity_btn1);
		click(r, R.id.rengouactivity_btn);
		// btn1 picks a non-zero amount. Product 3 is expected to have no quota left, so the
		// refusal with 0 yuan is shown as the toast.
		assertEquals("认购金额超过剩余额度0元", lastToast());
	}

	@Test
	public void failedRequestGivesNullAndAMessageNoNetworkAToast() throws Exception {
		login(PHONE, PASSWORD);
		RengouActivity r = launch(RengouActivity.class, new Intent().putExtra("id", "11"));
		// The socket takes a free port and is closed when the try ends, so finance.server points
		// at a port where nothing is expected to listen.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("finance.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
		// got starts non-null, so the assertNull below passes only if the callback actually ran
		// and was handed null.
		JSONObject[] got = { new JSONObject() };
		new HttpUtil(r, null, System.getProperty("finance.server") + "/finance/app/front/user/logout", false,
				jo -> got[0] = jo).execute();
		settle();
		assertNull(got[0]);
		// HttpUtil itself shows no toast for the failure. The failure message appears only when
		// the subscribe button makes the request.
		assertNull(lastToast());
		click(r, R.id.rengouactivity_btn1);
		click(r, R.id.rengouactivity_btn);
		assertEquals("网络请求失败，请稍后重试", lastToast());

		startServer();
		// With a server running again, the shadow reports no active network, so the no-network
		// toast shows instead of a request failure.
		shadowOf((ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(r, R.id.rengouactivity_btn);
		assertEquals("没有可用网络!", lastToast());
	}

	@Test
	public void nullOrMissingReplyAndMd5() throws Exception {
		// A null reply yields a code other than 200 together with the request-failed message.
		ResponseModel none = new ResponseModel(null);
		assertNotEquals(200, none.getCode());
		assertEquals("网络请求失败，请稍后重试", none.getMessage());
		// The reply has code 200 but no "response" key. Both helpers give null, or an empty list,
		// for it just as for a null reply.
		JSONObject noResponse = new JSONObject("{\"code\":200,\"message\":\"\"}");
		assertNull(MyJsonObject.toJavaObject(null, God.class));
		assertNull(MyJsonObject.toJavaObject(noResponse, God.class));
		assertTrue(MyJsonObject.toJavaList(null, God.class).isEmpty());
		assertTrue(MyJsonObject.toJavaList(noResponse, God.class).isEmpty());
		// The digest is the lowercase hex MD5 of "123456".
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MethodUtil.getMD5("123456"));
	}

	/**
	 * Collects the content text of each child row in order, leaving out rows that are not VISIBLE,
	 * so the list is what the user actually sees.
	 */
	private static List<String> visible(LinearLayout comments) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < comments.getChildCount(); i++) {
			if (comments.getChildAt(i).getVisibility() == View.VISIBLE) {
				l.add(text(comments.getChildAt(i), R.id.comment_item_content));
			}
		}
		return l;
	}
}
