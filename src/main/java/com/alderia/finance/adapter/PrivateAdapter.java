/*
 * Binds God items to rows with name, target and raised amounts in units of ten thousand, publish
 * date, project period, a combined rate text and a round progress bar. Tapping a row opens
 * PrivateDetailActivity with the item id. Rows are recycled via a ViewHolder stored in the tag,
 * and each bind rewrites every field and the click listener. setdata replaces the list without
 * notifying, so the caller must call notifyDataSetChanged.
 */
package com.alderia.finance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.activity.PrivateDetailActivity;
import com.alderia.finance.bean.God;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.view.RoundProgressBar;

import java.util.List;

public class PrivateAdapter extends BaseAdapter {

	private Context context;
	private List<God> list;
	private LayoutInflater lf;

	public PrivateAdapter(Context ct, List<God> list) {
		this.context = ct;
		this.list = list;
		lf = LayoutInflater.from(ct);
	}

	public void setdata(List<God> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		final God g = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.private_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.private_item_name);
			holder.allmoney = (TextView) convertView
					.findViewById(R.id.private_item_allmoney);
			holder.money = (TextView) convertView
					.findViewById(R.id.private_item_getmoney);
			holder.releasetime = (TextView) convertView
					.findViewById(R.id.private_item_relesetime);
			holder.time = (TextView) convertView
					.findViewById(R.id.private_item_demotime);
			holder.bar = (RoundProgressBar) convertView
					.findViewById(R.id.private_item_roundbar);
			holder.yearli = (TextView) convertView
					.findViewById(R.id.private_item_yearli);
			holder.payNow = (LinearLayout) convertView
					.findViewById(R.id.private_item_paynow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(g.getName());
		// 10000.00 forces floating-point division and the cast truncates, e.g. 125000 shows 12.
		holder.allmoney.setText("理财金额:" + (int) (g.getTotal() / 10000.00)
				+ "万");
		holder.money.setText("已筹资"
				+ ":"
				+ (int) (g.getFinancingTotal() / 10000.00) + "万");
		holder.releasetime.setText("发布时间:"
				+ MethodUtil.getShowTime4(g.getCreateDate()));
		holder.time.setText("项目时间:" + MethodUtil.getShowTime4(g.getDateBegin())
				+ "~" + MethodUtil.getShowTime4(g.getDateEnd()));
		// Both rate strings share one view, joined by a colon.
		holder.yearli.setText(g.getInterest_rate() + ":" + g.getMax_year_rate());

		// Truncated to a whole percentage and used only by the bar; this row has no percentage
		// label.
		int p = (int) ((g.getFinancingTotal() / g.getTotal()) * 100.0);

		holder.bar.setProgress(p);

		// Captures this row's g, so a recycled row opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, PrivateDetailActivity.class);
				i.putExtra("id", g.getId() + "");
				context.startActivity(i);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView name, allmoney, money, releasetime, time, yearli;
		private RoundProgressBar bar;
		private LinearLayout payNow;
	}
}
