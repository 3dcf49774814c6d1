/*
 * Binds God items to rows showing name, target and raised amounts in units of ten thousand,
 * publish date, project period and a percentage bar. Tapping a row opens JinXiDetailActivity with
 * the item id. Rows are recycled through a ViewHolder kept in the view tag. setdata swaps the list
 * without notifying, so the caller must call notifyDataSetChanged.
 */
package com.alderia.finance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.activity.JinXiDetailActivity;
import com.alderia.finance.bean.God;
import com.alderia.finance.utils.MethodUtil;

import java.util.List;

public class GodAdapter extends BaseAdapter {

	private Context context;
	private List<God> list;
	private LayoutInflater lf;

	public GodAdapter(Context ct, List<God> list) {
		this.context = ct;
		this.list = list;
		lf = LayoutInflater.from(ct);
	}

	public void setdata(List<God> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than throwing.
		return list == null ? 0 : list.size();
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
		final God j = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.jinxi_item, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView
					.findViewById(R.id.jinxi_item_logo);
			holder.title = (TextView) convertView
					.findViewById(R.id.jinxi_item_title);
			holder.allmoney = (TextView) convertView
					.findViewById(R.id.jinxi_item_allmoney);
			holder.getmoney = (TextView) convertView
					.findViewById(R.id.jinxi_item_getmoney);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.jinxi_item_createtime);
			holder.time = (TextView) convertView
					.findViewById(R.id.jinxi_item_time);
			holder.bar = (ProgressBar) convertView
					.findViewById(R.id.jinxi_item_progressbar);
			holder.rengou = (TextView) convertView
					.findViewById(R.id.jinxi_item_rengou);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getName());
		// Dividing by 10000.0 and casting truncates, e.g. a total of 125000 shows 12.
		holder.allmoney.setText("微众金额:" + (int) (j.getTotal() / 10000.0) + "万");
		holder.getmoney.setText("已筹资"
				+ ":"
				+ (int) (j.getFinancingTotal() / 10000.0) + "万");
		holder.createTime.setText("发布时间:"
				+ MethodUtil.getShowTime4(j.getCreateDate()));
		holder.time.setText("项目时间:" + MethodUtil.getShowTime4(j.getDateBegin())
				+ "~" + MethodUtil.getShowTime4(j.getDateEnd()));
		// The ratio is scaled to a percentage and truncated by the int cast. The same p feeds both
		// the label and the progress bar, so the two always agree.
		int p = (int) ((j.getFinancingTotal() / j.getTotal()) * 100.0);
		holder.rengou.setText(p + "%已认购");
		holder.bar.setProgress(p);

		// The listener is reset on every bind and captures this row's j, so a recycled row opens
		// the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, JinXiDetailActivity.class);
				// The id travels as a string extra under the key "id".
				intent.putExtra("id", j.getId() + "");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView title, allmoney, getmoney, createTime, time, rengou;
		ProgressBar bar;
	}

}
