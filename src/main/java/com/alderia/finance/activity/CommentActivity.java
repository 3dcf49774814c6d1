/*
 * Loads the comments for the product given by the "id" extra and builds one row per comment inside
 * a vertical layout. getComents posts the request, parses the "response" array into comList, and
 * then clears and rebuilds the rows from that list. Rows hidden by their author are set GONE for
 * other users, and the current user's own rows get a delete button. deleteCom posts a removal and,
 * on success, empties comList and calls getComents again, so the rows are rebuilt from a fresh
 * load.
 */
package com.alderia.finance.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alderia.finance.R;
import com.alderia.finance.bean.Comment;
import com.alderia.finance.bean.User;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity{

	private ImageLoader loader = ImageLoader.getInstance();
	private LayoutInflater lf;
	private LinearLayout commentDetail;
	private View view;
	DisplayImageOptions options;
	/**
	 * getComents only appends to this list, so it must be reset before a reload or entries would
	 * repeat.
	 */
	private List<Comment> comList = new ArrayList<Comment>();
	private String id = "";
	
	
	@Override
	protected String getPageTitle() {
		return "评论";
	}

	@Override
	protected int getContentRes() {
		return R.layout.commentactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		id = getIntent().getStringExtra("id");
		lf = LayoutInflater.from(mContext);
		commentDetail = (LinearLayout) findViewById(R.id.commentactivity_commentdetail);// 评论布局
		// Avatars fall back to privateicon when the head URL is empty or fails to load. They are
		// decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(0) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.privateicon)  // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.privateicon)  // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory()  // 设置下载的图片是否缓存在内存中
		.cacheOnDisc()  // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();  // 构建完成
		loader.init(ImageLoaderConfiguration.createDefault(this));
		getComents();
	}
	/**
	 * 获取评论数据
	 */
	private void getComents() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", id);
		// The request always asks for page 0 with a page size of 100; no further pages are
		// requested.
		map.put("page", "0");
		map.put("userId", MethodUtil.getUserId(mContext));
		map.put("pageSize", "100");
		new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/productEvaluation/findAll", true, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject jo) {
				ResponseModel rm = new ResponseModel(jo);
				// Any code other than 200 shows the server's message and leaves the current rows
				// untouched.
				if (rm.getCode() != 200) {
					MethodUtil.toast(mContext,rm.getMessage());
				} else {
					MethodUtil.log(jo.toString(), JinXiDetailActivity.class);
					try {
						JSONArray ja = new JSONArray(jo.optString("response"));
						for (int i = 0; i < ja.length(); i++) {
							Comment c = new Comment();
							JSONObject j = (JSONObject) ja.get(i);
							c.setId(j.optInt("id"));
							c.setName(j.optString("name"));
							c.setDetail(j.optString("detail"));
							c.setCreateDate(j.optLong("createDate"));
							c.setProduct(j.optString("product"));
							c.setShowStatus(j.optInt("showStatus"));
							c.setStatus(j.optInt("status"));
							// getString throws if "user" is missing, which jumps to the catch
							// below, so no rows are built for this response.
							JSONObject jj = new JSONObject(j.getString("user"));
							User u = new User();
							u.setNickName(jj.optString("nickName"));
							u.setHeadUrl(jj.optString("headUrl"));
							u.setPhone(jj.optString("phone"));
							u.setUserId(jj.optInt("userId"));
							u.setCreateDate(jj.optLong("createDate"));
							c.setUser(u);
							comList.add(c);
						}
						// The layout is only ever made visible here; with no comments it keeps the
						// visibility given by the layout file.
						if(comList.size()>0){
							commentDetail.setVisibility(View.VISIBLE);
						}
						// Clearing first lets a reload replace the rows instead of stacking a
						// second copy under the old ones.
						commentDetail.removeAllViews();
						for (int i = 0; i < comList.size(); i++) {
							view = lf.inflate(
									R.layout.comment_item1, null);
							ImageView icon = (ImageView) view
									.findViewById(R.id.comment_item_avatar);
							TextView name = (TextView) view
									.findViewById(R.id.comment_item_title);
							TextView content = (TextView) view
									.findViewById(R.id.comment_item_content);
							TextView time = (TextView) view
									.findViewById(R.id.comment_item_time);
							RelativeLayout delete = (RelativeLayout) view
									.findViewById(R.id.comment_item_delete);
							View line = view.findViewById(R.id.comment_item_line);
							// A final copy, so the delete listener below captures this comment's
							// id.
							final Comment cm = comList.get(i);
							loader.displayImage(MethodUtil.serverUrl("http://203.0.113.10:8088/finance/" + cm.getUser().getHeadUrl()), icon, options);
							name.setText(cm.getUser().getNickName());
							content.setText(cm.getDetail());
							time.setText(MethodUtil.getShowTime3(cm.getCreateDate()));
							// Example: a comment by user 7 with showStatus 0, viewed while the
							// stored user id is "7", gives isOthers false, so the row stays
							// visible. The same comment viewed as user 8 is still inflated and
							// added, but set GONE.
							boolean isPrivate = cm.getShowStatus() == 0;// 是否隐藏
							boolean isOthers = !String.valueOf(cm.getUser().getUserId()).equals(MethodUtil.getUserId(mContext));
							if (isPrivate & isOthers) {// 隐藏的而果不是本人发的评论则不显示
								view.setVisibility(View.GONE);
							}
							// Only the divider of the last entry in comList is hidden, counted by
							// position and not by visible rows.
							if (i == comList.size() - 1) {
								line.setVisibility(View.GONE);
							}
							commentDetail.addView(view);
							// Ids are compared as strings because MethodUtil.getUserId returns the
							// stored id as a String.
							if (String.valueOf(cm.getUser().getUserId()).equals(MethodUtil.getUserId(mContext))) {
								delete.setVisibility(View.VISIBLE);
								delete.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										deleteCom(cm.getId());
										
									}
								});
							
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}).doRequest();
	}
	private void deleteCom(int id){
		Map<String, String> map = new HashMap<String, String>();
		map.put("evaluationId", id + "");
		map.put("userId", MethodUtil.getUserId(mContext));
		new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/productEvaluation/del", true, new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject jo) {
				ResponseModel rm = new ResponseModel(jo);
				if (rm.getCode() != 200) {
					MethodUtil.toast(mContext,rm.getMessage());
				} else {
					MethodUtil.toast(mContext,rm.getMessage());
					// Starting from an empty list means the reload rebuilds only what the server
					// still returns.
					comList = new ArrayList<Comment>();
					getComents();
				}
				
			}
		}).doRequest();
	}
}
