/*
 * Hosts a bottom bar of three text tabs that swap three fragments inside R.id.fragment_container.
 * onCreate configures the shared ImageLoader, wires the tabs and shows the main fragment. A tap
 * goes through onClick, which ignores the tab already showing, then through switchBottomItem,
 * which restyles the tabs and calls showFragmentByTag. Fragments are looked up by tag in the
 * FragmentManager first and otherwise created lazily and cached in fields; currentFragmentTag
 * records the visible one. The back key only exits after two presses within two seconds.
 */
package com.alderia.finance.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.alderia.finance.R;
import com.alderia.finance.fragment.AboutUsFragment;
import com.alderia.finance.fragment.MainFragment;
import com.alderia.finance.fragment.MeFragment;
import com.alderia.finance.utils.AppManager;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	private FragmentManager mfragmentManager;
	private static final String FRAG_MAIN = "frag_main";
	private static final String FRAG_ABOUT = "frag_about";
	private static final String FRAG_ME = "frag_me";
	/**
	 * Tag of the fragment last shown; onClick compares against it, and showFragmentByTag uses it
	 * to find the fragment to hide.
	 */
	private String currentFragmentTag="";
	private TextView main, aboutus, me;
	/**
	 * Cached instances that createFragmentByTag reuses when the manager has nothing registered
	 * under the tag.
	 */
	MainFragment mainFragment;
	AboutUsFragment  aboutFragment;
	MeFragment  meFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fragment_main_content);
		// Configures the ImageLoader singleton before any fragment is shown; ItemDetailsActivity
		// uses the same singleton without configuring it.
		initImageLoader(this);
		init();
		// The manager must be set before showFragmentByTag, because hideAllFragment dereferences
		// it straight away.
		mfragmentManager = getSupportFragmentManager();
		showFragmentByTag(FRAG_MAIN);
		
	}

	private void init() {
		
		main = (TextView) findViewById(R.id.main);
		aboutus = (TextView) findViewById(R.id.aboutus);
		me = (TextView) findViewById(R.id.me);
		main.setOnClickListener(this);
		aboutus.setOnClickListener(this);
			me.setOnClickListener(this);
		
	}
	/**
	 * Maps one of the three tags to its cached fragment, creating it on first use; any other tag
	 * yields null.
	 */
	private Fragment createFragmentByTag(String toTag) {
		Fragment toFragment = null;

		if (FRAG_MAIN.equals(toTag)) {
			if(mainFragment==null)
				{
				mainFragment=new MainFragment();
				}
			toFragment = mainFragment;
		} else if (FRAG_ABOUT.equals(toTag)) {
			if(aboutFragment==null)
			{
				aboutFragment=new AboutUsFragment();
			}
			toFragment = aboutFragment;
		} else if (FRAG_ME.equals(toTag)) {
			if(meFragment==null)
			{
				meFragment=new MeFragment();
			}
			toFragment = meFragment;
		}

		return toFragment;
	}
	/**
	 * Commits a hide of every fragment, then runs a second transaction that adds the target under
	 * its tag on first use or shows it afterwards. Example: onCreate adds the main fragment;
	 * tapping Me finds no "frag_me", creates it, hides the main fragment and adds Me; tapping Main
	 * again finds it already added and shows it.
	 */
	public void showFragmentByTag(String toTag) {
		hideAllFragment();
		Fragment toFragment = mfragmentManager.findFragmentByTag(toTag);

		// 如果为空，则创建一个对应的Fragment对象
		if (toFragment == null) {
			toFragment = createFragmentByTag(toTag);
		

			// An unknown tag returns here and leaves currentFragmentTag unchanged.
			if (toFragment == null)
				return;
		}
		Fragment fromFragment = mfragmentManager
				.findFragmentByTag(currentFragmentTag);
		FragmentTransaction ft = mfragmentManager.beginTransaction();

		// 如果没有添加,则直接添加,待添加并显示
		if (!toFragment.isAdded()) {
			if (fromFragment != null)
				ft.hide(fromFragment).add(R.id.fragment_container, toFragment,
						toTag).commit();
			else
				ft.add(R.id.fragment_container, toFragment, toTag).commit();
		}
		// 已经添加则直接显示
		else {

			if (fromFragment != null)
				ft.hide(fromFragment).show(toFragment).commit();

			else
				ft.show(toFragment).commit();
		}

		// 记录当前Fragment的tag
		currentFragmentTag = toTag;

	}
	/**
	 * Hides whichever of the three fragments are registered and commits in one transaction, so
	 * only the target shown next stays visible.
	 */
	private void hideAllFragment() {
		FragmentTransaction ft = mfragmentManager.beginTransaction();
		Fragment mainFragment = mfragmentManager.findFragmentByTag(FRAG_MAIN);
		Fragment aboutFragment = mfragmentManager
				.findFragmentByTag(FRAG_ABOUT);
		Fragment meFragment = mfragmentManager
				.findFragmentByTag(FRAG_ME);

		if (mainFragment != null) {
			ft.hide(mainFragment);
		}
		if (aboutFragment != null) {
			ft.hide(aboutFragment);
		}
		if (meFragment != null) {
			ft.hide(meFragment);
		}

		ft.commit();
	}
	/**
	 * Clears every tab's selection, then gives the tapped tab red text and its active icon and the
	 * others gray text and their inactive icon, then shows the matching fragment.
	 */
	public void switchBottomItem(View v) {

		main.setSelected(false);
		aboutus.setSelected(false);
		me.setSelected(false);

		v.setSelected(true);

		if (v.getId() == R.id.main) {
			main.setTextColor(Color.RED);
			 
			 Drawable drawable1 = this.getResources().getDrawable(R.drawable.home);
			    // setCompoundDrawables draws a drawable at its bounds, so the bounds are set to
			    // the drawable's minimum size first.
			    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			    //绘制在控件的上面
			    main.setCompoundDrawables(null, drawable1, null, null);
		} else {
			 Drawable drawableLeft = this.getResources().getDrawable(R.drawable.home1);
			    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			    //绘制在控件的上面
			    main.setCompoundDrawables(null, drawableLeft, null, null);
			    main.setTextColor(getResources().getColor(R.color.gray));
		}
		if (v.getId() == R.id.aboutus) {
			aboutus.setTextColor(Color.RED);
			 Drawable drawable2 = this.getResources().getDrawable(R.drawable.aboutus);
			    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
			    //绘制在控件的上面
			    aboutus.setCompoundDrawables(null, drawable2, null, null);
		} else {
			 Drawable drawableLeft2 = this.getResources().getDrawable(R.drawable.aboutus1);
			    drawableLeft2.setBounds(0, 0, drawableLeft2.getMinimumWidth(), drawableLeft2.getMinimumHeight());
			    //绘制在控件的上面
			    aboutus.setCompoundDrawables(null, drawableLeft2, null, null);
			    aboutus.setTextColor(getResources().getColor(R.color.gray));
		}
		if (v.getId() == R.id.me) {
			me.setTextColor(Color.RED);
			 Drawable drawable3 = this.getResources().getDrawable(R.drawable.me);
			    drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
			    //绘制在控件的上面
			    me.setCompoundDrawables(null, drawable3, null, null);
		} else {
			 Drawable drawableLeft3 = this.getResources().getDrawable(R.drawable.me1);
			    drawableLeft3.setBounds(0, 0, drawableLeft3.getMinimumWidth(), drawableLeft3.getMinimumHeight());
			    //绘制在控件的上面
			    me.setCompoundDrawables(null, drawableLeft3, null, null);
			    me.setTextColor(getResources().getColor(R.color.gray));
	
			
	}
	switch(v.getId()){
	case R.id.main:
		showFragmentByTag(FRAG_MAIN);
		break;
	case R.id.aboutus:
		showFragmentByTag(FRAG_ABOUT);
		break;
		case R.id.me:
			showFragmentByTag(FRAG_ME);
			break;
	}
	}
	@Override
	public void onClick(View v) {
		// Taps on the tab already showing are ignored, which avoids restyling and a needless pair
		// of transactions.
		switch (v.getId()) {
		case R.id.main:
			if (! currentFragmentTag.equals(FRAG_MAIN))
			switchBottomItem(v);
			break;
		case R.id.aboutus:
			if (! currentFragmentTag.equals(FRAG_ABOUT))
			switchBottomItem(v);
			break;
		case R.id.me:
			if (! currentFragmentTag.equals(FRAG_ME))
			switchBottomItem(v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Time of the last back press that showed the toast; it starts at 0, so the first press always
	 * shows the toast.
	 */
	private long firstTime;
	private Boolean ifExit;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t followed by one at t+1500 ms exits; one at t+2500 ms shows the
			// toast again and restarts the window.
			if (System.currentTimeMillis() - firstTime < 2000) {// 2秒内按两次自动退出
				ifExit = true;
			} else {
				firstTime = System.currentTimeMillis();
				ifExit = false;
				// The app name comes from the application's label resource; if the package lookup
				// fails, it stays empty and the toast has no name.
				String appName = "";
				ApplicationInfo info = null;
				try {
					info = this.getPackageManager().getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (info != null) {
					appName = this.getResources().getString(info.labelRes);
				}
				Toast.makeText(this, "再按一次退出" + appName, Toast.LENGTH_SHORT).show();
			}
			if (ifExit) {
				// finish() closes this activity, then System.exit ends the process.
				finish();
				System.exit(0);

			}
			// Returning true consumes every back press, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public static void initImageLoader(Context context) {
		// Loads at below-normal thread priority, keeps one size per image in the memory cache,
		// names disc files by MD5 and serves the newest request first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	
}
