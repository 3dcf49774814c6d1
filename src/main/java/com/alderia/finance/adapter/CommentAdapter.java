/*
 * Binds a list of Comment objects to rows showing avatar, nickname, text and a formatted time, and
 * lets the signed-in author delete their own comment. getView reuses inflated rows through a
 * ViewHolder kept in the view tag, so every field and listener is reset on each bind. Tapping
 * delete posts the comment id and the current user id to the server. On success the comment is
 * removed from the list and the adapter redraws. The list is held by reference, so removals here
 * are seen by whoever passed it in.
 */
package com.alderia.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alderia.finance.R;
import com.alderia.finance.bean.Comment;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

	Context context;
	/**
	 * Held by reference and never copied; must be non-null because getCount calls size() on it
	 * directly.
	 */
	List<Comment> data;
	LayoutInflater lf;
	private ImageLoader loader = ImageLoader.getInstance();

	public CommentAdapter(Context context, List<Comment> data) {
		super();
		this.context = context;
		this.data = data;
		lf = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; notifyDataSetChanged must still be called for the list to redraw.
	 */
	public void setData(List<Comment> data) {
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
		final Comment c = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lf.inflate(R.layout.comment_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.comment_item_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.comment_item_title);
			holder.detail = (TextView) convertView
					.findViewById(R.id.comment_item_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.comment_item_time);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.comment_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A hidden comment still counts in getCount and keeps its slot, only collapsed. The else
		// branch is needed because a recycled row may have been hidden by an earlier comment.
		if (c.getShowStatus() == 0) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		loader.displayImage(c.getUser().getHeadUrl(), holder.icon);
		holder.name.setText(c.getUser().getNickName());
		holder.detail.setText(c.getDetail());
		holder.time.setText(MethodUtil.getShowTime3(c.getCreateDate()));
		// only the author of a comment may delete it
		if (String.valueOf(c.getUser().getUserId())
				.equals(MethodUtil.getUserId(context))) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCom(c);
				}
			});
		} else {
			holder.delete.setVisibility(View.GONE);
			// Clearing the listener stops a recycled row from deleting the comment it showed
			// before.
			holder.delete.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Sends evaluationId and the current userId. On code 200 it shows the server message and
	 * removes the comment from the list. Any other code only shows the message.
	 */
	private void deleteCom(final Comment c) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("evaluationId", c.getId() + "");
		map.put("userId", MethodUtil.getUserId(context));
		new MyRequest(context, map,
				"http://203.0.113.10:8088/finance/app/front/productEvaluation/del", true,
				new HttpUtil.CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(context, rm.getMessage());
						} else {
							MethodUtil.toast(context, rm.getMessage());
							// remove goes by equals, so it drops the first matching element; c is
							// the comment captured when this row was bound.
							data.remove(c);
							notifyDataSetChanged();
						}
					}
				}).doRequest();
	}

	class ViewHolder {
		private ImageView icon, delete;
		private TextView name, detail, time;
	}

}
