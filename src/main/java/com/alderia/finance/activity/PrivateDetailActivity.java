/*
 * Shows one product's details and a short list of its comments, both fetched from the server using
 * the id passed in the launching intent. Each onResume reloads the product through getData, which
 * fills the views in setData. It also resets comList before initComents loads up to four comments
 * into commentDetail. Posting a comment goes from the send button to dialog, where a visibility is
 * picked, and then to toSend. A successful post or deleteCom clears comList and reloads the
 * comments, and the fields detail and status carry the typed text and the chosen visibility
 * between those steps.
 */
package com.alderia.finance.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alderia.finance.R;
import com.alderia.finance.bean.Comment;
import com.alderia.finance.bean.God;
import com.alderia.finance.bean.User;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;
import com.alderia.finance.view.CircleProgress;
import com.alderia.finance.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
  * 类描述：专属详情
 */ 
public class PrivateDetailActivity extends BaseActivity{

	/**
	 * Last product parsed in getData; stays null until the first successful response, which is why
	 * the image click handler checks it before opening the introduction screen.
	 */
	private God god;
	private TextView title,allMoney,money,releaseTime,demoTime,demojieshao,more,yearli;
	private CircleProgress bar;
	private RoundImageView image;
	private LinearLayout line1,line2;
	private LinearLayout comment,commentDetail;
	private EditText msg;
	private TextView send,allcomment;
	/**
	 * Text captured from the input when send is pressed; toSend reads it only after the dialog is
	 * confirmed.
	 */
	private String detail;
	/**
	 * Visibility picked in the dialog: "0" for the first radio button, "1" for the second, null
	 * until one is checked; dialog resets it so an earlier choice is not carried into a new
	 * comment.
	 */
	private String status;
	private ImageView wan;
	private View view;
	LayoutInflater lf;
	@Override
	protected String getPageTitle() {
		return "资金周转站详情";
	}

	@Override
	protected int getContentRes() {
		return R.layout.privatedetailactivity;
	}
	/**
	 * Product id from the launching intent's "id" extra; every request here sends it as productId,
	 * and it is forwarded to the subscribe and all-comments screens.
	 */
	private String id="";
	DisplayImageOptions options;
	private ImageLoader loader=ImageLoader.getInstance();
	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		 lf=LayoutInflater.from(mContext);
		id = getIntent().getStringExtra("id");
		// Shared by the product picture and every comment avatar: an empty URI or a failed load
		// falls back to the default big image, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(0)
		.showImageForEmptyUri(R.drawable.bigdefulat) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.bigdefulat)
		.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		init();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenWidth = dm.widthPixels;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the subscribe or comment screens shows fresh
		// figures and comments; comList is replaced first because initComents appends to it.
		getData();
		comList=new ArrayList<Comment>();
		initComents();
	}

	private void init() {
		title=(TextView) findViewById(R.id.privatedetailactivity_name);
		allMoney=(TextView) findViewById(R.id.privatedetailactivity_allmoney);
		money=(TextView) findViewById(R.id.privatedetailactivity_getmoney);
		releaseTime=(TextView) findViewById(R.id.privatedetailactivity_relesetime);
		demoTime=(TextView) findViewById(R.id.privatedetailactivity_demotime);
		bar=(CircleProgress) findViewById(R.id.privatedetailactivity_roundbar);
		image=(RoundImageView) findViewById(R.id.privatedetailactivity_image);
		wan=(ImageView) findViewById(R.id.privatedetailactivity_wan);
		demojieshao=(TextView) findViewById(R.id.privatedetailactivity_jieshao);
		more=(TextView) findViewById(R.id.privatedetailactivity_more);
		yearli=(TextView) findViewById(R.id.privatedetailactivity_yearli);
		line1=(LinearLayout) findViewById(R.id.privatedetailactivity_line1);
		line2=(LinearLayout) findViewById(R.id.privatedetailactivity_line2);
		comment=(LinearLayout) findViewById(R.id.privatedetailactivity_comment);
		commentDetail=(LinearLayout) findViewById(R.id.privatedetailactivity_commentdetail);
		allcomment=(TextView) findViewById(R.id.privatedetailactivity_allcomment);
		msg=(EditText) findViewById(R.id.msg_edit);
		send=(TextView) findViewById(R.id.send_btn);
		// Tapping the first bar reveals the comment input row and toggles the soft keyboard.
		line1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				comment.setVisibility(View.VISIBLE);
				showInput();
			}
		});
		line2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext,RengouActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}		});
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				detail=msg.getText().toString();
				// Empty input only shows a toast; any non-empty text hides the input row and the
				// keyboard and opens the visibility dialog. The field is cleared at once, but
				// detail already holds the text for toSend.
				if(msg.getText().toString().equals("")){
					MethodUtil.toast(mContext, "请输入评价内容");
				}else{
					comment.setVisibility(View.GONE);
					hide();
					dialog();
					msg.setText("");
				}
			}
		});
		allcomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext,CommentActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (god == null) {
					return;
				}
				Intent	intent=new Intent(mContext,DemoJieShao.class);
				intent.putExtra("pic", god.getPic());
				intent.putExtra("context", god.getContext());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Fetches the product by productId; on code 200 the whole response is mapped to God, stored in
	 * god and displayed, otherwise the server message is toasted.
	 */
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", id);
		new MyRequest(mContext, map, "http://203.0.113.1:8088/finance/app/front/product/findDetail", true,
				new HttpUtil.CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						MethodUtil.log(String.valueOf(jo), JinXiDetailActivity.class);
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							god=MyJsonObject.toJavaObject(jo, God.class);
							setData(god);
						}
					}
		}).doRequest();
	}
	/**
	 * Amounts are divided by 10000 and the int cast truncates, e.g. a total of 1234567 gives
	 * 123.4567 and shows 123 followed by the unit suffix.
	 */
	private void setData(God g) {
		title.setText(god.getName());
		allMoney.setText("融资金额:"+(int)(g.getTotal()/10000.0)+"万");
		money.setText("已认购:"+(int)(g.getFinancingTotal()/10000.0)+"万");
		releaseTime.setText("发布时间:"+MethodUtil.getShowTime4(g.getCreateDate()));
		demoTime.setText("认购时段:"+MethodUtil.getShowTime4(g.getDateBegin())+"~"+MethodUtil.getShowTime4(g.getDateEnd()));
		// The wan image is shown only when min_year_rate is neither "%" nor "‰"; the rate line
		// then joins interest_rate, max_year_rate and min_year_rate, with min_year_rate ending the
		// text.
		if(!(g.getMin_year_rate().equals("%")|g.getMin_year_rate().equals("‰"))){
			wan.setVisibility(View.VISIBLE);
			wan.setBackgroundResource(R.drawable.wan);
		}

			yearli.setText(g.getInterest_rate()+":"+g.getMax_year_rate()+""+g.getMin_year_rate());

		if(g.getContext()==null){
			demojieshao.setText("暂无介绍");
		}else{
			demojieshao.setText(g.getContext());
		}
		// The picture URL is trimmed before loading; a null URL is passed through so the empty-URI
		// fallback image is shown.
		loader.displayImage(g.getPic() == null ? null : g.getPic().trim(), image, options);
		// The int cast truncates the subscribed share of the total to a whole percentage before it
		// is given to the progress ring.
		int p=(int) ((god.getFinancingTotal()/god.getTotal())*100.0);
		bar.setProgress(p);
	}
	int screenWidth;
	/**
	 * Measures the height a throwaway TextView needs for the text at textSize pixels, wrapping at
	 * no more than deviceWidth and with no limit on height.
	 */
	private int measureTextViewHeight(String text, int textSize, int deviceWidth) {
		   TextView textView = new TextView(mContext);
		   textView.setText(text);
		   textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		   int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
		   int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		   textView.measure(widthMeasureSpec, heightMeasureSpec);
		   return textView.getMeasuredHeight();
		}
	/**
	 * Uses the input field's window token, so the keyboard opened for that field is the one
	 * hidden.
	 */
	private void hide() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(msg.getWindowToken(), 0); 
	}
	/**
	 * Toggles rather than forces, so the keyboard appears when it is hidden at the time of the
	 * tap.
	 */
	private void showInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	/**
	 * Shows a non-cancelable dialog whose radio group sets status; OK stays open with a toast
	 * until a choice is made, then dismisses and posts through toSend, so choosing and pressing OK
	 * is the only way out.
	 */
	private void dialog() {
		status = null;
		RelativeLayout dialog_layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_layout2,null); // 得到加载view
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		// The custom layout is installed on the window after show(), replacing the AlertDialog's
		// built-in content.
		dialog.getWindow().setContentView(dialog_layout); // 设置弹出框加载的布局
		RadioGroup rg=(RadioGroup) dialog_layout.findViewById(R.id.radioGroup);
		RadioButton ping1=(RadioButton) dialog_layout.findViewById(R.id.dialog_radio1);
		RadioButton ping2=(RadioButton)dialog_layout.findViewById(R.id.dialog_radio2);
		 TextView btnOK=(TextView) dialog_layout.findViewById(R.id.dialog_ok);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			//重写监听中的接口方法，实现内部逻辑
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {//获取选中按钮的id
				switch (arg1) {
				case R.id.dialog_radio1:
					status = "0";
					break;
				case R.id.dialog_radio2:
					status = "1";
				default:
					break;
				}
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (status == null) {
					MethodUtil.toast(mContext, "请选择公开状态");
				} else {
					dialog.dismiss();
					toSend();
				}
			}
		});
	}
	/**
	 * Posts the product id, the comment text, the current user id and the visibility; on success
	 * it toasts the server message and rebuilds the list from an empty comList.
	 */
	private void toSend() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", id);
		map.put("detail", detail);
		map.put("userId", MethodUtil.getUserId(mContext));
		map.put("showStatus",status);
		new MyRequest(mContext, map, "http://203.0.113.1:8088/finance/app/front/productEvaluation/evaluation", true,
				new HttpUtil.CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							MethodUtil.toast(mContext, rm.getMessage());
							comList=new ArrayList<Comment>();
							initComents();
						}
					}
		}).doRequest();
	}
	/**
	 * Comments from the latest findAll response; initComents appends to it, so each caller
	 * replaces it with an empty list first, otherwise entries would show twice.
	 */
	private List<Comment> comList=new ArrayList<Comment>();
	/**
	 * Requests page 0 with page size 4 for this product and user, parses each entry and its nested
	 * user into Comment and User, then rebuilds commentDetail from comList.
	 */
	private void initComents() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", id);
		map.put("page", "0");
		map.put("userId", MethodUtil.getUserId(mContext));
		map.put("pageSize", "4");
		new MyRequest(mContext, map, "http://203.0.113.1:8088/finance/app/front/productEvaluation/findAll", false,
				new HttpUtil.CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							try {
								JSONArray ja=new JSONArray(jo.optString("response"));
								for(int i=0;i<ja.length();i++){
									Comment c=new Comment();
									JSONObject j=(JSONObject) ja.get(i);
									c.setId(j.optInt("id"));
									c.setName(j.optString("name"));
									c.setDetail(j.optString("detail"));
									c.setCreateDate(j.optLong("createDate"));
									c.setProduct(j.optString("product"));
									c.setShowStatus(j.optInt("showStatus"));
									c.setStatus(j.optInt("status"));
									// The user is read with getString, so an entry without it
									// throws JSONException; the catch below logs it and the rows
									// are not rebuilt for that response.
									JSONObject jj=new JSONObject(j.getString("user"));
									User u=new User();
									u.setNickName(jj.optString("nickName"));
									u.setHeadUrl(jj.optString("headUrl"));
									u.setPhone(jj.optString("phone"));
									u.setUserId(jj.optInt("userId"));
									u.setCreateDate(jj.optLong("createDate"));
									c.setUser(u);
									comList.add(c);
								}
								// The panel is switched to visible only when at least one comment
								// arrived; an empty result leaves its visibility as it was, though
								// removeAllViews still empties it.
								if(comList.size()>0){
									commentDetail.setVisibility(View.VISIBLE);
								}
								commentDetail.removeAllViews();
								for(int i=0;i<comList.size();i++){
									 view=lf.inflate(R.layout.comment_item, null);
									ImageView icon=(ImageView) view.findViewById(R.id.comment_item_avatar);
									TextView name=(TextView) view.findViewById(R.id.comment_item_title);
									TextView content=(TextView) view.findViewById(R.id.comment_item_content);
									TextView time=(TextView) view.findViewById(R.id.comment_item_time);
									RelativeLayout delete=(RelativeLayout) view.findViewById(R.id.comment_item_delete);
									View line=view.findViewById(R.id.comment_item_line);
									final Comment cm=comList.get(i);
									loader.displayImage(MethodUtil.serverUrl("http://203.0.113.1:8088/finance/"+cm.getUser().getHeadUrl()), icon, options);
									name.setText(cm.getUser().getNickName());
									content.setText(cm.getDetail());
									time.setText(MethodUtil.getShowTime3(cm.getCreateDate()));
									// A row is added even when it is hidden, so commentDetail
									// holds one child per entry in comList.
									boolean isPrivate=cm.getShowStatus()==0;
									boolean isOthers=!(String.valueOf(cm.getUser().getUserId()).equals(MethodUtil.getUserId(mContext)));
									// hidden comments are only shown to their own author
									if(isPrivate&isOthers){
										view.setVisibility(View.GONE);
									}
									// The divider is dropped only on the last item, e.g. index 3
									// when four comments arrived.
									if(i==comList.size()-1){
										line.setVisibility(View.GONE);
									}
									commentDetail.addView(view);
									// Ownership compares the comment's numeric userId, as a
									// string, with the stored user id, so the delete control
									// appears only on the current user's own comments.
									if(String.valueOf(cm.getUser().getUserId()).equals(MethodUtil.getUserId(mContext))){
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
	/**
	 * Deletes a comment by its id for the current user, then reloads the list the same way toSend
	 * does; the parameter hides the product id field inside this method.
	 */
	private void deleteCom(int id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("evaluationId", id+"");
		map.put("userId", MethodUtil.getUserId(mContext));
		new MyRequest(mContext, map, "http://203.0.113.1:8088/finance/app/front/productEvaluation/del", true,
				new HttpUtil.CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							MethodUtil.toast(mContext, rm.getMessage());
							comList=new ArrayList<Comment>();
							initComents();
						}
					}
		}).doRequest();
	}
}
