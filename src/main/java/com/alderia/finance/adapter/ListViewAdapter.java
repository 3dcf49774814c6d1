/*
 * Binds GongGao notices to rows with a remote title image, title, detail text and formatted time.
 * Tapping a row opens ItemDetailsActivity with the whole notice. Images load through the shared
 * ImageLoader using options built once in the constructor. Rows are recycled via a ViewHolder kept
 * in the view tag.
 */
package com.alderia.finance.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alderia.finance.R;
import com.alderia.finance.activity.ItemDetailsActivity;
import com.alderia.finance.bean.GongGao;
import com.alderia.finance.utils.MethodUtil;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null, since getCount calls size() directly.
	 */
	List<GongGao> data;
	LayoutInflater lf;
	DisplayImageOptions options;
	private ImageLoader loader = ImageLoader.getInstance();

	public ListViewAdapter(Context context, List<GongGao> data) {
		super();
		this.context = context;
		this.data = data;
		lf = LayoutInflater.from(context);
		// Built once and reused for every row. An empty URI or a failed load shows the default
		// drawable, and results are cached in memory and on disk. RGB_565 decoding uses half the
		// memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(0)
				.showImageForEmptyUri(R.drawable.smalldefulat)
				.showImageOnFail(R.drawable.smalldefulat).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged.
	 */
	public void setData(List<GongGao> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final GongGao g = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.list_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.release_avatar);
			holder.title = (TextView) convertView
					.findViewById(R.id.listitem_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.listitem_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.listitem_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Called on every bind, so a recycled ImageView is pointed at the new URL.
		loader.displayImage(g.getTitlePic(), holder.icon, options);
		holder.title.setText(g.getTitle());
		holder.content.setText(g.getDetail());
		holder.time.setText(MethodUtil.getShowTime3(g.getCreateDate()));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ItemDetailsActivity.class);
				Bundle mBundle = new Bundle();
				// The notice itself is passed as a Serializable extra under "gonggao", so GongGao
				// must stay serializable.
				mBundle.putSerializable("gonggao", g);
				intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView title, content, time;
	}
}
