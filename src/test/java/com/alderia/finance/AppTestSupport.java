package com.alderia.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alderia.finance.activity.LoginActivity;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the stand-in server in process with finance.server pointing at it, waiting for
 * requests, starting screens, logging in through LoginActivity, screenshots.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestSupport {
	/** The seeded account of stubs/seed.properties. */
	public static final String PHONE = "13800000000", PASSWORD = "123456";
	public static FinanceServer server;

	@Before
	public void startServerBeforeEach() throws Exception {
		startServer();
	}

	public static FinanceServer startServer() throws Exception {
		if (server == null) {
			server = FinanceServer.start(0);
		}
		System.setProperty("finance.server", server.base());
		return server;
	}

	/** Runs the main looper until the requests started so far (and those their answers start) are done. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(60, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Creates, starts and resumes a screen, and waits for the requests it makes. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	public static <T extends Activity> T launch(Class<T> cls) throws InterruptedException {
		return launch(cls, null);
	}

	/** Logs in as the user would, on the login screen; returns that screen. */
	public static LoginActivity login(String phone, String password) throws InterruptedException {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_inputphone, phone);
		type(login, R.id.login_inputpass, password);
		click(login, R.id.login_btn);
		return login;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view and waits for the requests that the click starts. */
	public static void click(Activity activity, int id) throws InterruptedException {
		click(activity.findViewById(id));
	}

	public static void click(View view) throws InterruptedException {
		view.performClick();
		settle();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity that the screen started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Registers a fresh account on the stand-in server (password PASSWORD); returns its phone. */
	public static String newUser(String nickName) {
		String phone = String.format("135%08d", new Random().nextInt(100000000));
		post("user/getRandomCode", "phone", phone, "type", "1");
		post("user/register", "phone", phone, "randomCode", server.lastCode(phone), "nickName", nickName, "password",
				MethodUtil.getMD5(PASSWORD));
		return phone;
	}

	/** Posts form fields (key, value, ...) to the stand-in server with HttpUtil; returns its answer. */
	public static JSONObject post(String op, String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return new HttpUtil(RuntimeEnvironment.getApplication(), map, server.base() + "/finance/app/front/" + op, false,
				null).getJson();
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
