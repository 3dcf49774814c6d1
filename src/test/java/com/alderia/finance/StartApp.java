package com.alderia.finance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: plays the host's part. Starts the stand-in server, points finance.server at it, launches the
 * activity that the manifest's MAIN/LAUNCHER intent resolves to, and writes a screenshot to target/start.png.
 * Left out of the default test run; `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(info.activityInfo.packageName,
				info.activityInfo.name)).setup().get();
		AppTestSupport.settle();
		File png = AppTestSupport.screenshot(activity, "start");
		System.out.println("Shown: " + activity.getClass().getName());
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
