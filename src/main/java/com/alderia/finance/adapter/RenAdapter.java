/*
 * Binds a list of MeBuy purchase records to list rows. Each row shows an icon and label chosen by
 * category name, a project count and a total amount. Tapping a row opens MyRenGouActivity2 with
 * that record attached as a serializable extra. The list is held by reference, so after setData
 * the caller must notify the adapter before rows change.
 */
package com.alderia.finance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.activity.MyRenGouActivity2;
import com.alderia.finance.bean.MeBuy;

import java.text.DecimalFormat;
import java.util.List;

public class RenAdapter extends BaseAdapter {
	List<MeBuy> data;
	Context context;
	LayoutInflater lf;
	public RenAdapter(Context context, List<MeBuy> data){
		this.data = data;
		this.context = context;
		lf = LayoutInflater.from(context);
	}
	
	/**
	 * Swaps the backing list without notifying observers; getCount and getView read whichever list
	 * is current at the time of the call.
	 */
	public void setData(List<MeBuy> data){
		this.data = data;
	}
	
	@Override
	public int getCount() {
		// The row count comes straight from the list, so data must not be null when the list view
		// asks for it.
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
		final MeBuy m = data.get(position);
		View view = lf.inflate(R.layout.ren_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.ren_item_image);
		TextView name = (TextView) view.findViewById(R.id.ren_item_name);
		TextView number = (TextView) view.findViewById(R.id.ren_item_number);
		TextView money = (TextView) view.findViewById(R.id.ren_item_allmoney);
		// Two known category names get their own icon and the same label; any other name falls
		// back to the third icon and a fixed label. getCategoryName must not return null, because
		// equals is called on it.
		if(m.getCategoryName().equals("金喜宝财富管家")){
			image.setImageResource(R.drawable.jinxi);
			name.setText("金喜宝财富管家");
		}else if(m.getCategoryName().equals("天使创投")){
			image.setImageResource(R.drawable.god);
			name.setText("天使创投");
		}else{
			image.setImageResource(R.drawable.privateperson);
			name.setText("资金周转站");
		}
		number.setText("认购项目:"+m.getNumber());
		// Totals under 10000 print as whole yuan, with the cast dropping the fraction, so 9876.5
		// shows 9876. Larger totals are divided by 10000 and shown with two decimals, so 123456
		// becomes 12.35.
		if(m.getTotal() < 10000){
			money.setText("金额统计:"+(int)m.getTotal()+"元");
		}else{
			DecimalFormat df = new DecimalFormat("0.00");
			double d = m.getTotal()/10000.0;
			String db = df.format(d);
			money.setText("金额统计:"+db+"万");
		}
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyRenGouActivity2.class);
				Bundle mBundle = new Bundle();  
		        // m is final so that each row's listener captures that row's own record rather
		        // than a later one.
		        mBundle.putSerializable("mebuy", m);
		        intent.putExtras(mBundle);
		        context.startActivity(intent);
			}
		});
		return view;
	}

}
