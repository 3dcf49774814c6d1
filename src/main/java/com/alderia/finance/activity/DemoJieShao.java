/*
 * Shows a project introduction built from two intent extras. The image at "pic" is loaded into a
 * round image view, and the "context" text goes into the content view.
 */
package com.alderia.finance.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alderia.finance.R;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.view.RoundImageView;

public class DemoJieShao extends BaseActivity{
	
	private RoundImageView image;
	private TextView content;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	String imagepath = "";
	String cont = "";

	@Override
	protected String getPageTitle() {
		return "项目介绍";
	}

	@Override
	protected int getContentRes() {
		return R.layout.demojieshao;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		imagepath = getIntent().getStringExtra("pic");
		cont = getIntent().getStringExtra("context");
		image = (RoundImageView) findViewById(R.id.demojieshao_avatar);
		content = (TextView) findViewById(R.id.demojieshao_content);
		// No display options are passed, so no placeholder or failure image is set for this view
		// here.
		imageLoader.displayImage(imagepath, image);
		content.setText(cont);
	}
}
