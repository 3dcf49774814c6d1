/*
 * Binds God items to rows with name, publish date, project period, two rate fields, total in units
 * of ten thousand, and a round progress bar with a percentage label. Tapping a row opens
 * GodDetailActivity with the item id. Unlike the other adapters here, data is public and getItem
 * and getItemId return the position. Rows are recycled via a ViewHolder in the tag, and each bind
 * rewrites every field and the click listener.
 */
package com.alderia.finance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.activity.GodDetailActivity;
import com.alderia.finance.bean.God;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.view.RoundProgressBar;

import java.util.List;

public class Jinxiadapter extends BaseAdapter {
    /**
     * Public, so other code may replace or change the list directly; a null list shows as empty.
     */
    public List<God> data = null;

    private LayoutInflater lf;

    private Context context;

    public Jinxiadapter(Context ct, List<God> data) {
        this.context = ct;
        this.data = data;
        lf = LayoutInflater.from(ct);
    }

    /**
     * Replaces the list only; notifyDataSetChanged is still needed to redraw.
     */
    public void setdata(List<God> list) {
        this.data = list;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position boxed as an Integer, not the God at that position.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        final God god = data.get(pos);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = lf.inflate(R.layout.god_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.god_item_name);
            holder.time = (TextView) convertView
                    .findViewById(R.id.god_item_createtime);
            holder.demoTime = (TextView) convertView
                    .findViewById(R.id.god_item_time);
            holder.yearli = (TextView) convertView
                    .findViewById(R.id.god_item_yearli);
            holder.money = (TextView) convertView
                    .findViewById(R.id.god_item_money);
            holder.bar = (RoundProgressBar) convertView
                    .findViewById(R.id.god_item_roundbar);
            holder.year = (TextView) convertView
                    .findViewById(R.id.god_item_year);
            holder.rengou = (TextView) convertView
                    .findViewById(R.id.god_item_rengou);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(god.getName());
        holder.time.setText("发布时间:" + MethodUtil.getShowTime4(god.getCreateDate()));
        holder.demoTime.setText("项目时间:"
                + MethodUtil.getShowTime4(god.getDateBegin())
                + "~"
                + MethodUtil.getShowTime4(god.getDateEnd()));
        // Both rate strings are shown exactly as returned, with no formatting.
        holder.year.setText(god.getInterest_rate());
        holder.yearli.setText(god.getMax_year_rate());
        // For example, 125000 / 10000.0 = 12.5 is cast to 12, so amounts are truncated to whole
        // units of ten thousand.
        holder.money.setText((int) (god.getTotal() / 10000.0) + "万");

        // The same truncated percentage drives both the round bar and the label.
        int p = (int) (god.getFinancingTotal() / god.getTotal() * 100.0);
        holder.bar.setProgress(p);
        holder.rengou.setText(p + "%已认购");

        // Set on every bind, so a recycled row opens the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(context, GodDetailActivity.class);
                i.putExtra("id", god.getId() + "");
                context.startActivity(i);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView name, money, time, demoTime, year, yearli, rengou;
        private RoundProgressBar bar;

    }

}
