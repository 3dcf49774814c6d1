/*
 * Robolectric tests drive the account screens from start to finish: the login screen's first
 * launch, logging in, the two registration screens, resetting and changing a password, logging
 * out, and the first back press on the home screen. Each test moves between screens by launching
 * the activity named in the intent the previous screen started, and reads SMS codes from the test
 * server. Screens that start a code countdown are recorded in counting so the After hook can end
 * their threads before the next test starts.
 */
package com.alderia.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alderia.finance.activity.ForgetActivity;
import com.alderia.finance.activity.HomeActivity;
import com.alderia.finance.activity.LoginActivity;
import com.alderia.finance.activity.MyInfoActivity;
import com.alderia.finance.activity.RegisterOne;
import com.alderia.finance.activity.RegisterTwo;
import com.alderia.finance.activity.UpdatePassWord;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The account, from the login screen to leaving the app. */
public class AccountJobsTest extends AppTestSupport {
	/** Screens whose 60 s code countdown runs. */
	static final List<Activity> counting = new ArrayList<>();

	/** Asks for a code on RegisterOne or ForgetActivity. */
	static void getCode(Activity screen, int id) throws Exception {
		// The screen is recorded before the click, so its countdown still gets ended if the click
		// throws after the thread has started.
		counting.add(screen);
		click(screen, id);
	}

	/**
	 * Ends the countdown threads (time 0, woken), so that none ticks into a later test, whose set-up
	 * would lay out the old screen without an application.
	 */
	@After
	public void stopCountdowns() throws Exception {
		endCountdowns();
	}

	static void endCountdowns() throws Exception {
		List<String> names = new ArrayList<>();
		for (Activity a : counting) {
			// Each screen class must declare a field named time; otherwise getDeclaredField throws
			// NoSuchFieldException and the test fails here.
			java.lang.reflect.Field time = a.getClass().getDeclaredField("time");
			time.setAccessible(true);
			time.setInt(a, 0);
			// The trailing $ matches only classes nested in the screen, such as RegisterOne$1, and
			// not the activity class itself.
			names.add(a.getClass().getName() + "$");
		}
		counting.clear();
		// Every live thread's stack is searched for a frame in those classes. A matching thread is
		// interrupted and joined for up to 10 s, then the search moves to the next thread.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (names.stream().anyMatch(e.getClassName()::startsWith)) {
					t.interrupt();
					t.join(10000);
					break;
				}
			}
		}
		// Runs the main-looper tasks the stopped threads posted, so none of them run during the
		// next test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A phone number from the clock, for a fresh account. */
	static String freshPhone() {
		// Microseconds modulo 10^8 give eight digits; at 123456789012345 ns the result is
		// 13956789012.
		return String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/** Registers a fresh account through RegisterOne and RegisterTwo; returns its phone. */
	static String newAccount(String pwd) throws Exception {
		String phone = freshPhone();
		RegisterOne one = launch(RegisterOne.class);
		type(one, R.id.registerone_inputphone, phone);
		getCode(one, R.id.registerone_getcode);
		// server.lastCode reads the code sent to this phone, so the code request must come before
		// it.
		type(one, R.id.registerone_inputcode, server.lastCode(phone));
		click(one, R.id.registerone_next);
		// RegisterTwo is launched with the intent RegisterOne started, so it gets whatever
		// RegisterOne passed on.
		RegisterTwo two = launch(RegisterTwo.class, nextStarted(one));
		type(two, R.id.registertwo_inputnickname, "小" + phone.substring(7));
		type(two, R.id.registertwo_inputpassword, pwd);
		type(two, R.id.registertwo_inputpasswordagain, pwd);
		((CheckBox) two.findViewById(R.id.registertwo_checkbox)).setChecked(true);
		// The terms box was checked with setChecked rather than a click, so it is checked whatever
		// its starting state.
		click(two, R.id.registertwo_register);
		return phone;
	}

	/** Clicks OK on the dialog_layout dialog shown last; returns its message. */
	static String confirmDialog() throws Exception {
		// Takes the newest dialog and requires it to be showing before reading its message.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String msg = ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
		click(dialog.findViewById(R.id.dialog_ok));
		return msg;
	}

	static void assertStarts(Class<? extends Activity> cls, Intent intent) {
		assertNotNull(intent);
		// Full class names are compared, so the intent must name a component; an intent without
		// one makes getComponent return null and this line throw.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void openTheApp() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		// The first launch of the login screen starts no other screen.
		assertNull(nextStarted(login));
		assertStarts(HomeActivity.class, nextStarted(login(PHONE, PASSWORD)));
		// the last phone is filled in, and the saved login logs in by itself
		login = launch(LoginActivity.class);
		assertEquals(PHONE, ((TextView) login.findViewById(R.id.login_inputphone)).getText().toString());
		assertStarts(HomeActivity.class, nextStarted(login));
		assertTrue(login.isFinishing());

		// Deleting logininfo removes the saved login, so the next launch stays on the login
		// screen, and its back button finishes it.
		RuntimeEnvironment.getApplication().deleteFile("logininfo");
		login = launch(LoginActivity.class);
		assertNull(nextStarted(login));
		click(login, R.id.view_base_back);
		assertTrue(login.isFinishing());
	}

	@Test
	public void logIn() throws Exception {
		LoginActivity login = login(PHONE, PASSWORD);
		Intent home = nextStarted(login);
		assertStarts(HomeActivity.class, home);
		assertTrue(login.isFinishing());
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(login);
		assertEquals(PHONE, sp.getString("phone", null));
		assertEquals(MethodUtil.getMD5(PASSWORD), sp.getString("pwd", null)); // never the password itself
		assertEquals(PHONE, MethodUtil.getUserInfo(login).getPhone());
		// the request's log line names the password field, not its value
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("password=***")));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(MethodUtil.getMD5(PASSWORD))));
		// The home screen, launched from the login's intent, must show its fragment container.
		assertNotNull(launch(HomeActivity.class, home).findViewById(R.id.fragment_container));
	}

	@Test
	public void register() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_registerbtn);
		RegisterOne one = launch(RegisterOne.class, nextStarted(login));
		String phone = freshPhone();
		type(one, R.id.registerone_inputphone, phone);
		getCode(one, R.id.registerone_getcode);
		assertEquals("验证码已发送，请注意短信", lastToast());
		// The code button stays disabled while the countdown runs.
		assertFalse(one.findViewById(R.id.registerone_getcode).isEnabled());
		type(one, R.id.registerone_inputcode, server.lastCode(phone));
		click(one, R.id.registerone_next);

		RegisterTwo two = launch(RegisterTwo.class, nextStarted(one));
		type(two, R.id.registertwo_inputnickname, "新用户");
		type(two, R.id.registertwo_inputpassword, "abc123");
		type(two, R.id.registertwo_inputpasswordagain, "abc123");
		// A click toggles the box, so this relies on it starting unchecked, unlike newAccount's
		// setChecked.
		click(two, R.id.registertwo_checkbox);
		click(two, R.id.registertwo_register);
		// The new phone is stored as the current user before the dialog is confirmed.
		assertEquals(phone, MethodUtil.getUserInfo(two).getPhone());
		assertEquals("已提交注册信息,请耐心等待验证!", confirmDialog());
		assertTrue(two.isFinishing());
		// back on the login screen, which logs the new account in
		login = launch(LoginActivity.class, nextStarted(two));
		assertStarts(HomeActivity.class, nextStarted(login));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		String phone = newUser("忘记密码");
		assertStarts(HomeActivity.class, nextStarted(login(PHONE, PASSWORD))); // another phone logged in last here
		// Without the saved login the login screen stays open, so its forgot-password link can be
		// clicked.
		RuntimeEnvironment.getApplication().deleteFile("logininfo");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_froget);
		ForgetActivity forget = launch(ForgetActivity.class, nextStarted(login));
		type(forget, R.id.forget_inputphone, phone);
		getCode(forget, R.id.forget_getcode);
		assertEquals("验证码已发送，请注意短信", lastToast());
		type(forget, R.id.forget_inputcode, server.lastCode(phone));
		type(forget, R.id.forget_inputpassword, "new222");
		click(forget, R.id.forget_btn);
		confirmDialog();
		assertTrue(forget.isFinishing());
		// Confirming the dialog finishes the reset screen and starts the login screen.
		Intent back = nextStarted(forget);
		assertStarts(LoginActivity.class, back);
		// the login screen logs the reset account in with the new password
		assertStarts(HomeActivity.class, nextStarted(launch(LoginActivity.class, back)));
		// The current user is now the reset phone, not PHONE.
		assertEquals(phone, MethodUtil.getUserInfo(RuntimeEnvironment.getApplication()).getPhone());
	}

	@Test
	public void changePassword() throws Exception {
		// A fresh account is used, so changing its password leaves PHONE's password as it was for
		// the other tests.
		String phone = newAccount("pass01");
		MyInfoActivity info = launch(MyInfoActivity.class);
		click(info, R.id.myinfoactivity_updatepass);
		UpdatePassWord update = launch(UpdatePassWord.class, nextStarted(info));
		type(update, R.id.update_oldpass, "pass01");
		type(update, R.id.update_newpass, "pass02");
		type(update, R.id.update_newpassagain, "pass02");
		click(update, R.id.iv_right);
		assertEquals("密码修改成功，请重新登录", confirmDialog());
		// The stored hash changes to the MD5 of the new password.
		assertEquals(MethodUtil.getMD5("pass02"), SharedPreferencesUtil.getInstance(update).getString("pwd", ""));
		assertTrue(update.isFinishing() && info.isFinishing());
		LoginActivity login = launch(LoginActivity.class, nextStarted(update));
		// After the change the login screen does not log in by itself; the phone is filled in and
		// the new password has to be typed.
		assertNull(nextStarted(login));
		assertEquals(phone, ((TextView) login.findViewById(R.id.login_inputphone)).getText().toString());
		type(login, R.id.login_inputpass, "pass02");
		click(login, R.id.login_btn);
		assertStarts(HomeActivity.class, nextStarted(login));
	}

	@Test
	public void logOut() throws Exception {
		HomeActivity home = launch(HomeActivity.class, nextStarted(login(PHONE, PASSWORD)));
		// A file placed in the cache folder shows whether logging out empties it.
		File cached = new File(home.getCacheDir(), "img.tmp");
		assertTrue(cached.createNewFile());
		click(home, R.id.me);
		click(home, R.id.fragment_me_re1);
		Activity info = launch(MyInfoActivity.class, nextStarted(home));
		// The logout row clears the user info and the cache, finishes both open screens and starts
		// the login screen.
		click(home, R.id.fragment_me_re6);
		assertNull(MethodUtil.getUserInfo(home));
		assertFalse(cached.exists());
		assertTrue(home.isFinishing() && info.isFinishing());
		assertStarts(LoginActivity.class, nextStarted(home));
	}

	@Test
	public void leaveTheAppFirstBackPressToasts() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		// Only ACTION_DOWN is sent; the first press shows a toast and the home screen stays open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出" + home.getString(R.string.app_name), lastToast());
		assertFalse(home.isFinishing());
	}
}
