/*
 * Drives the account screens (login, two-step registration, password reset and password change)
 * with bad input, and checks that each refused click starts no screen and shows the expected
 * toast. Each test builds its screens through AppTestSupport, which points the app at the
 * in-process FinanceServer. After every launch and click, AppTestSupport runs the main looper and
 * the AsyncTask serial executor until they are idle, so a toast read right after a click already
 * reflects the server's answer. Some checks run on the device and some only when the server
 * answers. The tests that need a real code fetch one with AccountJobsTest.getCode and read it back
 * through server.lastCode.
 */
package com.alderia.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.alderia.finance.activity.ForgetActivity;
import com.alderia.finance.activity.LoginActivity;
import com.alderia.finance.activity.RegisterOne;
import com.alderia.finance.activity.RegisterTwo;
import com.alderia.finance.activity.UpdatePassWord;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.MethodUtil;

import org.junit.After;
import org.junit.Test;

/** The input checks and error paths under the account jobs (AccountJobsTest). */
public class AccountRulesTest extends AppTestSupport {

	/**
	 * JUnit runs this after every test, even a failed one, so AccountJobsTest.endCountdowns runs
	 * once per test whatever its outcome.
	 */
	@After
	public void stopCountdowns() throws Exception {
		AccountJobsTest.endCountdowns();
	}

	/** Clicks id and returns the toast it gave, asserting that no screen was started. */
	static String refused(Activity screen, int id) throws Exception {
		// click settles before it returns, so the toast read below is the one this click caused,
		// whether it came from a local check or from the server's answer.
		click(screen, id);
		// An accepted step would queue an intent here, so null shows the click stayed on the same
		// screen; the read also takes that intent off the queue.
		assertNull(nextStarted(screen));
		return lastToast();
	}

	@Test
	public void loginChecksPhoneAndPassword() throws Exception {
		// login() types both fields and clicks, so the empty phone is refused on this first click;
		// its toast is read directly rather than through refused().
		LoginActivity login = login("", "123456");
		assertNull(nextStarted(login));
		assertEquals("手机号码不能为空", lastToast());
		// Ten digits: the field is not empty, but it is one short of the 11 the length check
		// wants.
		type(login, R.id.login_inputphone, "1380000000");
		assertEquals("请输入长度为11位的号码", refused(login, R.id.login_btn));
		type(login, R.id.login_inputphone, PHONE);
		// The phone is valid now, so the password check is the one that fires.
		type(login, R.id.login_inputpass, "");
		assertEquals("请输入密码", refused(login, R.id.login_btn));
	}

	@Test
	public void wrongPasswordOnLoginToastsTheServersMessage() throws Exception {
		// A well-formed phone with the wrong password passes every local check, so the refusal
		// text comes from the server's answer.
		LoginActivity login = login(PHONE, "654321");
		assertNull(nextStarted(login));
		assertEquals("手机号或密码错误", lastToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerChecksEachStep() throws Exception {
		RegisterOne one = launch(RegisterOne.class);
		assertEquals("手机号码不能为空", refused(one, R.id.registerone_getcode));
		type(one, R.id.registerone_inputphone, "139123");
		assertEquals("请输入长度为11位的号码", refused(one, R.id.registerone_getcode));
		assertEquals("请输入长度为11位的号码", refused(one, R.id.registerone_next));
		type(one, R.id.registerone_inputphone, PHONE);
		// PHONE is the seeded account, so the server refuses to send a code to it.
		assertEquals("该手机号已注册", refused(one, R.id.registerone_getcode));
		// After that refusal the get-code button is still enabled, so the user can ask again.
		assertTrue(one.findViewById(R.id.registerone_getcode).isEnabled());
		// With a valid phone, Next still refuses while the code field is empty.
		assertEquals("请输入验证码", refused(one, R.id.registerone_next));
		type(one, R.id.registerone_inputphone, "");
		assertEquals("手机号码不能为空", refused(one, R.id.registerone_next));
		// the server, not step 1, checks the typed code: a wrong one is refused when step 2 posts it
		String phone = AccountJobsTest.freshPhone();
		type(one, R.id.registerone_inputphone, phone);
		AccountJobsTest.getCode(one, R.id.registerone_getcode);
		// Types a code that surely differs from the one sent: 654321 if the sent code is 123456,
		// else 123456.
		type(one, R.id.registerone_inputcode, server.lastCode(phone).equals("123456") ? "654321" : "123456");
		// Step 1 accepts any non-empty code and starts RegisterTwo with it.
		click(one, R.id.registerone_next);
		Intent toStepTwo = nextStarted(one);
		AccountJobsTest.assertStarts(RegisterTwo.class, toStepTwo);
		RegisterTwo wrong = launch(RegisterTwo.class, toStepTwo);
		type(wrong, R.id.registertwo_inputnickname, "小明");
		type(wrong, R.id.registertwo_inputpassword, "abc");
		type(wrong, R.id.registertwo_inputpasswordagain, "abc");
		((CheckBox) wrong.findViewById(R.id.registertwo_checkbox)).setChecked(true);
		// Every local check of step 2 passes here, so this refusal is the server rejecting the
		// code.
		assertEquals("验证码错误", refused(wrong, R.id.registertwo_register));
		// No user is saved after the refused register.
		assertNull(MethodUtil.getUserInfo(wrong));

		// Launched directly with a phone extra, to run step 2's local checks in their order:
		// nickname, password, repeat, agreement.
		RegisterTwo two = launch(RegisterTwo.class, new Intent().putExtra("phone", "13911112222"));
		assertEquals("请输入昵称", refused(two, R.id.registertwo_register));
		type(two, R.id.registertwo_inputnickname, "小明");
		type(two, R.id.registertwo_inputpassword, "abc");
		assertEquals("请输入密码", refused(two, R.id.registertwo_register));
		// The repeat differs from the password by one letter.
		type(two, R.id.registertwo_inputpasswordagain, "abd");
		assertEquals("两次密码不一致", refused(two, R.id.registertwo_register));
		type(two, R.id.registertwo_inputpasswordagain, "abc");
		// The checkbox is left unchecked, so with all fields right only the agreement check
		// remains.
		assertEquals("请先阅读金融App用户协议", refused(two, R.id.registertwo_register));
	}

	@Test
	public void resetChecksCodeAndPassword() throws Exception {
		ForgetActivity forget = launch(ForgetActivity.class);
		type(forget, R.id.forget_inputphone, PHONE);
		type(forget, R.id.forget_inputpassword, "abc");
		// No code has been fetched, so the typed password alone is refused locally.
		assertEquals("验证码不正确", refused(forget, R.id.forget_btn));
		AccountJobsTest.getCode(forget, R.id.forget_getcode);
		// A code that surely differs from the one sent: 111111 if the sent code is 000000, else
		// 000000.
		type(forget, R.id.forget_inputcode, server.lastCode(PHONE).equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", refused(forget, R.id.forget_btn)); // checked by the server
		// The right code now, so the empty password is what gets refused.
		type(forget, R.id.forget_inputcode, server.lastCode(PHONE));
		type(forget, R.id.forget_inputpassword, "");
		assertEquals("请输入密码", refused(forget, R.id.forget_btn));
	}

	@Test
	public void changePasswordChecksOldAndNewTwice() throws Exception {
		// Logs in first so UpdatePassWord has a saved account to compare the old password with;
		// reading the started intent drains it.
		nextStarted(login(PHONE, PASSWORD));
		UpdatePassWord update = launch(UpdatePassWord.class);
		type(update, R.id.update_oldpass, "111111");
		type(update, R.id.update_newpass, "abc");
		type(update, R.id.update_newpassagain, "abc");
		// The old password differs from PASSWORD, so the save on the title bar's right button is
		// refused.
		assertEquals("密码错误，请重新输入", refused(update, R.id.iv_right));
		type(update, R.id.update_oldpass, PASSWORD);
		type(update, R.id.update_newpass, "");
		assertEquals("请输入密码", refused(update, R.id.iv_right));
		type(update, R.id.update_newpass, "abd");
		// Old password right and new password filled, but the repeat differs by one letter.
		assertEquals("两次输入密码不一样", refused(update, R.id.iv_right));
	}

	@Test
	public void exitAppFinishesEveryHeldActivity() throws Exception {
		// Two screens are launched; exitApp is given only one, yet both finish, so it reaches
		// screens beyond the one passed in.
		Activity one = launch(RegisterOne.class), forget = launch(ForgetActivity.class);
		AppManager.getInstance().exitApp(one);
		assertTrue(one.isFinishing() && forget.isFinishing());
	}
}
