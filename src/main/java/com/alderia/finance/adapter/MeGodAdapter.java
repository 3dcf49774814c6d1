/*
 * Shows the purchases held in one MeBuy record, one row per entry of its array. Each row has the
 * product's name, raised and total amounts in units of ten thousand, publish time, purchase time
 * and the paid sum. All rows share one amount label chosen from the record's category name. Rows
 * are recycled via a ViewHolder in the tag and have no click handling.
 */
package com.alderia.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.bean.MeBuy;
import com.alderia.finance.utils.MethodUtil;

public class MeGodAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater lf;
	/**
	 * The single source of rows; getCount needs both m and its array to be non-null.
	 */
	private MeBuy m;

	public MeGodAdapter(Context context, MeBuy m) {
		this.context = context;
		this.m = m;
		lf = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return m.getArray().size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.me_god_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.me_god_item_name);
			holder.allmoney = (TextView) convertView
					.findViewById(R.id.me_god_item_allmoney);
			holder.getmoney = (TextView) convertView
					.findViewById(R.id.me_god_item_getmoney);
			holder.releasetime = (TextView) convertView
					.findViewById(R.id.me_god_item_releasetime);
			holder.paytime = (TextView) convertView
					.findViewById(R.id.me_god_item_saletime);
			holder.paymoney = (TextView) convertView
					.findViewById(R.id.me_god_item_paymoney);
			holder.pamoney = (TextView) convertView
					.findViewById(R.id.me_god_item_zi);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An exact match on the category name picks one of two other labels; any other name keeps
		// this default. The category name must be non-null, since equals is called on it.
		String s="理财金额:";
		if(m.getCategoryName().equals("金喜宝财富管家")){
			s="融资金额:";
		}else{
			if(m.getCategoryName().equals("天使创投")){
				s="微众金额:";
			}
		}
		
		holder.name.setText(m.getArray().get(position).getGod().getName());
		holder.getmoney.setText("已筹资"
				+ ":"
				+ (int) (m.getArray().get(position).getGod()
						.getFinancingTotal() / 10000.0) + "万");
		holder.releasetime.setText("发布时间:"
				+ MethodUtil.getShowTime3(m.getArray().get(position).getGod()
						.getCreateDate()));
		// The product total is shown truncated to units of ten thousand, e.g. 125000 gives 12.
		holder.allmoney.setText(s
				+ (int) ((m.getArray().get(position).getGod().getTotal()) / 10000.0)
				+ "万");
		holder.paytime.setText("认购时间:"
				+ MethodUtil
						.getShowTime3(m.getArray().get(position).getCreateDate()));
		// Unlike the product amounts, the entry's own total is shown as is, not scaled.
		holder.paymoney.setText("¥ "
				+ m.getArray().get(position).getTotal());
		return convertView;
	}

	class ViewHolder {
		private TextView name, allmoney, getmoney, releasetime, paytime,
				paymoney,pamoney;
	}

}
