/*
 * Checks that the nickname/contact editor and the feedback screen refuse empty input. It also
 * checks that the back button of each of the three web screens empties both cache directories
 * while the saved login stays. The web-screen test logs in once and uses the login screen as the
 * Context for paths and intents. At its end a new LoginActivity still goes straight on to
 * HomeActivity.
 */
package com.alderia.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alderia.finance.activity.CallusActivity;
import com.alderia.finance.activity.CompanyJieShao;
import com.alderia.finance.activity.FeedBackActivity;
import com.alderia.finance.activity.HomeActivity;
import com.alderia.finance.activity.LoginActivity;
import com.alderia.finance.activity.MainBusinessActivity;
import com.alderia.finance.activity.UpdateNickName;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The input checks of nickname, contact and feedback; DataCleanManager keeping the login. */
public class MeRulesTest extends AppTestSupport {

	@Test
	public void emptyNicknameOrContactIsRefused() throws Exception {
		// Tag 1 opens the editor for the nickname and tag 2 for the contact; each refuses empty
		// input with its own toast.
		String[][] cases = { { "1", "请输入昵称" }, { "2", "请输入联系方式" } };
		for (String[] c : cases) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateNickName.class).putExtra("tag", c[0]);
			UpdateNickName edit = launch(UpdateNickName.class, intent);
			click(edit, R.id.iv_right);
			assertEquals(c[1], lastToast());
			// The editor stays open after the refusal.
			assertFalse(edit.isFinishing());
		}
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		FeedBackActivity feedback = launch(FeedBackActivity.class);
		click(feedback, R.id.iv_right);
		assertEquals("请输入内容", lastToast());
		// The refusal comes with no dialog, so the thanks dialog never opens.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theWebScreensBackButtonEmptiesTheCacheAndKeepsTheLogin() throws Exception {
		LoginActivity login = login(PHONE, PASSWORD);
		assertNotNull(nextStarted(login));
		Class<?>[] screens = { CompanyJieShao.class, MainBusinessActivity.class, CallusActivity.class };
		for (Class<?> cls : screens) {
			Activity app = login;
			// One file in a subdirectory of the internal cache and one at the top of the external
			// cache, made again for each screen.
			File internal = new File(app.getCacheDir(), "a/b.png"), external = new File(app.getExternalCacheDir(), "c.png");
			internal.getParentFile().mkdirs();
			assertTrue(internal.createNewFile() && external.createNewFile());
			// Each screen gets the company page through the link extra.
			Intent intent = new Intent(app, cls).putExtra("link", server.base() + "/finance/page/company.html");
			Activity web = launch(cls.asSubclass(Activity.class), intent);
			click(web, R.id.view_base_back);
			assertTrue(web.isFinishing());
			// Both are gone, including the internal subdirectory.
			assertFalse(internal.getParentFile().exists() || external.exists());
			assertNotNull(MethodUtil.getUserId(app));
			assertEquals(MethodUtil.getMD5(PASSWORD), SharedPreferencesUtil.getInstance(app).getString("pwd", ""));
		}
		// A new login screen goes straight on to HomeActivity, so the saved login is still whole.
		Intent next = nextStarted(launch(LoginActivity.class));
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}
}
