/*
 * Runs the "me" and "about us" features against the in-process FinanceServer: the about-us web
 * pages, my info with an avatar upload, nickname and contact edits, feedback, the update check and
 * cache clearing. Most tests use the private helper me, which logs in, opens HomeActivity from the
 * intent the login started and clicks the me tab. The helper loaded opens a row's web screen and
 * returns the URL its WebView last loaded. Work that settle does not wait for, such as image
 * loading and the update download, is polled: up to 200 rounds of a 50 ms sleep followed by
 * settle, about ten seconds. One test changes FinanceServer's versions list by reflection and puts
 * the seeded entry back in a finally block, so later tests see the list unchanged.
 */
package com.alderia.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alderia.finance.activity.CallusActivity;
import com.alderia.finance.activity.CompanyJieShao;
import com.alderia.finance.activity.FeedBackActivity;
import com.alderia.finance.activity.HomeActivity;
import com.alderia.finance.activity.LoginActivity;
import com.alderia.finance.activity.MainBusinessActivity;
import com.alderia.finance.activity.MyInfoActivity;
import com.alderia.finance.activity.UpdateNickName;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** About us, my info and avatar, nickname/contact, feedback, updates, cache. */
public class MeJobsTest extends AppTestSupport {

	@Test
	public void aboutUsPagesLoadTheServersPages() throws Exception {
		String page = server.base() + "/finance/page/";
		LoginActivity login = launch(LoginActivity.class);
		// The contact page can be reached from the login screen before any login.
		assertEquals(page + "contact.html", loaded(login, R.id.login_lianxi, CallusActivity.class, R.id.callus_webview));
		type(login, R.id.login_inputphone, PHONE);
		type(login, R.id.login_inputpass, PASSWORD);
		click(login, R.id.login_btn);
		HomeActivity home = launch(HomeActivity.class, nextStarted(login));
		click(home, R.id.aboutus);
		assertEquals(page + "company.html",
				loaded(home, R.id.fragment_aboutus_re1, CompanyJieShao.class, R.id.companyjieshao_webview));
		click(home, R.id.fragment_aboutus_re1);
		CompanyJieShao company = launch(CompanyJieShao.class, nextStarted(home));
		click(company, R.id.view_base_back); // the top back keeps the saved login
		assertTrue(company.isFinishing());
		// The pwd preference holds the MD5 of the password as the login saved it; it must still be
		// there after the back.
		assertEquals(MethodUtil.getMD5(PASSWORD), SharedPreferencesUtil.getInstance(home).getString("pwd", ""));
		assertEquals(page + "business.html",
				loaded(home, R.id.fragment_aboutus_re2, MainBusinessActivity.class, R.id.mainbusiness_webview));
		click(home, R.id.fragment_aboutus_re2);
		Activity business = launch(MainBusinessActivity.class, nextStarted(home));
		business.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(business.isFinishing()); // only back leaves the page
		// The third row opens the same contact page as the login screen.
		assertEquals(page + "contact.html", loaded(home, R.id.fragment_aboutus_re3, CallusActivity.class, R.id.callus_webview));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as in the start
	public void myInfoShowsTheUserAndUploadsAPickedAvatar() throws Exception {
		// A fresh user, so the name, phone and avatar checked belong to this test alone.
		String phone = newUser("头像用户");
		HomeActivity home = me(phone);
		click(home, R.id.fragment_me_re1);
		MyInfoActivity info = launch(MyInfoActivity.class, nextStarted(home));
		assertEquals("头像用户", text(info, R.id.myinfoactivity_mename));
		assertEquals(phone, text(info, R.id.myinfoactivity_metel));

		// The avatar row opens a popup; its photo item closes the popup and starts a content-pick
		// intent.
		click(info, R.id.myinfoactivity_avater);
		PopupWindow popup = shadowOf(info.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		click(popup.getContentView().findViewById(R.id.item_popupwindows_Photo));
		assertFalse(popup.isShowing());
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// Writes a real 64x64 PNG into the cache dir, to be returned as the picked file.
		File picture = new File(info.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the pick intent back as the result, with this file's URI, as a picker would; the
		// upload then starts, and settle waits for it.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		settle();
		assertEquals("修改头像成功", lastToast());
		String head = SharedPreferencesUtil.getInstance(info).getString("headurl", "");
		// The saved head URL points under the server's upload path.
		assertTrue(head, head.startsWith(server.base() + "/finance/upload/head"));
		ImageView icon = (ImageView) info.findViewById(R.id.myinfoactivity_icon);
		// ImageLoader decodes on its own threads, so this polls up to 200 × 50 ms until the icon
		// shows the bitmap the loader cached for that URL.
		for (int i = 0; i < 200 && shown(head, icon) == null; i++) {
			Thread.sleep(50);
			settle();
		}
		assertNotNull("the uploaded picture is shown", shown(head, icon));
	}

	@Test
	public void nicknameAndContactChangeShowOnMyInfoAndStayWithTheAccount() throws Exception {
		String phone = newUser("旧昵称");
		HomeActivity home = me(phone);
		click(home, R.id.fragment_me_re1);
		// Kept as a controller so the test can pause and resume MyInfoActivity around each edit,
		// as leaving for UpdateNickName and coming back would.
		ActivityController<MyInfoActivity> ctl = Robolectric.buildActivity(MyInfoActivity.class, nextStarted(home)).setup();
		MyInfoActivity info = ctl.get();
		// rows[0] is the nickname row (the row clicked, then the text shown) and rows[1] the
		// contact row; i % 2 alternates between them.
		int[][] rows = { { R.id.myinfoactivity_name, R.id.myinfoactivity_mename }, { R.id.myinfoactivity_tel, R.id.myinfoactivity_metel } };
		String[] titles = { "修改昵称", "修改联系方式" }, before = { "旧昵称", phone, "新名字" }, after = { "新名字", "0571-88880321", "第三名" };
		// Round 0 edits the nickname, round 1 the contact, round 2 the nickname again, so
		// before[2] is after[0].
		for (int i = 0; i < 3; i++) {
			click(info, rows[i % 2][0]);
			UpdateNickName edit = launch(UpdateNickName.class, nextStarted(info));
			assertEquals(titles[i % 2], text(edit, R.id.tx_base_title));
			assertEquals(before[i], text(edit, R.id.mebi_nn));
			// Pausing before the save and resuming after it lets MyInfoActivity refresh on resume;
			// the assert below reads the refreshed text.
			ctl.pause();
			type(edit, R.id.mebi_nn, after[i]);
			click(edit, R.id.iv_right);
			assertTrue(edit.isFinishing());
			ctl.resume();
			assertEquals(after[i], text(info, rows[i % 2][1]));
		}
		// after a logout, each account's info is its own, the first one's read back from the server
		String other = newUser("另一个");
		// Each round logs out through fragment_me_re6, which starts LoginActivity, then logs in as
		// the next user. The other user sees its own name and phone; the first user sees its
		// edited values after another account has logged in between.
		for (String[] user : new String[][] { { other, "另一个", other }, { phone, "第三名", "0571-88880321" } }) {
			click(home, R.id.fragment_me_re6);
			assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
			// home is replaced by the new login's HomeActivity, so the next logout clicks on the
			// current screen.
			home = me(user[0]);
			click(home, R.id.fragment_me_re1);
			info = launch(MyInfoActivity.class, nextStarted(home));
			assertEquals(user[1], text(info, R.id.myinfoactivity_mename));
			assertEquals(user[2], text(info, R.id.myinfoactivity_metel));
		}
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		HomeActivity home = me(PHONE);
		click(home, R.id.fragment_me_re3);
		FeedBackActivity feedback = launch(FeedBackActivity.class, nextStarted(home));
		type(feedback, R.id.feedbackactivity_edit, "希望增加更多产品");
		click(feedback, R.id.iv_right);
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(thanks.isShowing());
		// The thanks dialog shows the server-independent message text checked here.
		assertEquals("感谢您的意见或建议，我们将尽快处理您的反馈。", ((TextView) thanks.findViewById(R.id.dialog_msg)).getText().toString());
		click(thanks.findViewById(R.id.dialog_ok));
		assertFalse(thanks.isShowing());
		// OK closes the dialog and also empties the feedback box.
		assertEquals("", text(feedback, R.id.feedbackactivity_edit));
	}

	@Test
	public void checkForUpdatesDownloadsTheNewerVersionAndRefusesAnUnsignedApk() throws Exception {
		HomeActivity home = me(PHONE);
		click(home, R.id.fragment_me_re4);
		// The server offers a newer version, so an AlertDialog shows its title and release notes.
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("更新提示", shadowOf(notice).getTitle().toString());
		assertEquals("修复已知问题，提升稳定性。", shadowOf(notice).getMessage().toString());
		NotificationManager nm = home.getSystemService(NotificationManager.class);
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time, only until notification 12011 appears, so the
		// progress notification is read before later download messages are handled.
		while (shadowOf(nm).getNotification(12011) == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the click, before the download's messages
		}
		Notification progress = shadowOf(nm).getNotification(12011);
		assertEquals(R.layout.notify_version_update, progress.contentView.getLayoutId());
		// Polls up to about ten seconds for the failure toast; by then notification 12011 must be
		// gone.
		for (int i = 0; i < 200 && !"更新失败".equals(lastToast()); i++) {
			Thread.sleep(50);
			settle();
		}
		assertEquals("更新失败", lastToast());
		assertNull(shadowOf(nm).getNotification(12011));

		// a version code that is no number is no newer version
		Field f = FinanceServer.class.getDeclaredField("versions");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> versions = (List<Map<String, Object>>) f.get(server);
		Map<String, Object> seeded = versions.get(0), noNumber = new HashMap<>(seeded);
		noNumber.put("versionCode", "");
		versions.set(0, noNumber);
		// finally puts the seeded entry back even if the click throws, so later checks and tests
		// see the real list.
		try {
			click(home, R.id.fragment_me_re4);
		} finally {
			versions.set(0, seeded);
		}
		assertEquals("当前已是最新版本", lastToast());

		// Raises the installed versionCode to 2 in Robolectric's package info; the server's
		// version then counts as not newer.
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 2;
		click(home, R.id.fragment_me_re4);
		assertEquals("当前已是最新版本", lastToast());
	}

	@Test
	public void clearCacheEmptiesTheCacheAndKeepsTheLogin() throws Exception {
		HomeActivity home = me(PHONE);
		// A file under img/ in the cache dir gives the clear something to delete.
		File cached = new File(home.getCacheDir(), "img/cached.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		click(home, R.id.fragment_me_re5);
		// The whole img directory is gone, not just the file.
		assertFalse(cached.getParentFile().exists());
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		assertEquals("已成功清除缓存", ((TextView) done.findViewById(R.id.dialog_title)).getText().toString());
		// The saved user id survives the clear.
		assertNotNull(MethodUtil.getUserId(home));
	}

	/** Logs in, opens HomeActivity and its "me" tab. */
	private static HomeActivity me(String phone) throws Exception {
		// Always logs in with PASSWORD, so phones made by newUser work here as well.
		LoginActivity login = login(phone, PASSWORD);
		HomeActivity home = launch(HomeActivity.class, nextStarted(login));
		click(home, R.id.me);
		return home;
	}

	/**
	 * Clicks a row, checks that the started screen is cls, launches it with that intent and
	 * returns the URL its WebView (id web) last loaded.
	 */
	private static String loaded(Activity from, int row, Class<? extends Activity> cls, int web) throws Exception {
		click(from, row);
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return shadowOf((WebView) launch(cls, next).findViewById(web)).getLastLoadedUrl();
	}

	/** The icon's bitmap when it is the one ImageLoader holds for url, else null. */
	private static Bitmap shown(String url, ImageView icon) {
		// Null while the icon holds no bitmap, such as a placeholder of another drawable type.
		if (!(icon.getDrawable() instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// The bitmap counts only if it is among those the loader cached for url; an icon showing
		// some other picture gives null.
		return MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).contains(b) ? b : null;
	}
}
