/*
 * Shows one GongGao record passed in the intent under "gonggao": its title, its detail text and
 * its picture, loaded by ImageLoader into a RoundImageView. The layout and an empty page title
 * come from the overridden hooks, and initChild does all the setup.
 */
package com.alderia.finance.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alderia.finance.R;
import com.alderia.finance.bean.GongGao;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.view.RoundImageView;

public class ItemDetailsActivity extends BaseActivity {
	private TextView title;
	private RoundImageView pic;
	private TextView detail;
	DisplayImageOptions options;
	/**
	 * Uses the singleton configured in HomeActivity.initImageLoader.
	 */
	private ImageLoader loader = ImageLoader.getInstance();
	private GongGao g;

	@Override
	protected String getPageTitle() {
		return "";
	}

	@Override
	protected int getContentRes() {
		return R.layout.itemdetailactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		
		// If the extra is missing, g is null and the setText calls below throw a
		// NullPointerException.
		g = (GongGao) getIntent().getSerializableExtra("gonggao");
		title = (TextView) findViewById(R.id.tx_base_title);// 标题
		pic = (RoundImageView) findViewById(R.id.itemdetailactivity_avatar);//图片
		detail = (TextView) findViewById(R.id.itemdetailactivity_content);//内容

		// With a stub of 0 nothing shows while loading; bigdefulat covers empty or failing URIs,
		// and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showStubImage(0)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.bigdefulat)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.bigdefulat)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory()
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc()
				// 设置图片以如何的编码方式显示
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成
		title.setText(g.getTitle());
		detail.setText(g.getDetail());
		loader.displayImage(g.getPic(), pic, options);
	}
}
