package com.alderia.finance.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alderia.finance.R;
import com.alderia.finance.bean.Comment;
import com.alderia.finance.bean.God;
import com.alderia.finance.bean.User;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil.CallBack;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;
import com.alderia.finance.view.RoundImageView;
import com.alderia.finance.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in initChild/init; god stays null until the first successful detail response,
 * and comList is appended to by each comments response, so callers reset it before reloading.
 */
public class GodDetailActivity extends BaseActivity{

	private TextView name;
	private TextView createTime;
	private TextView time;
	private TextView yearli;
	private TextView money;
	private TextView year;
	private RoundImageView image;
	private RoundProgressBar bar;
	private TextView rengou;
	private TextView demojieshao;
	private TextView more;
	private ImageView wan;
	
	private LinearLayout line1;
	private LinearLayout line2;
	
	private LinearLayout comment;
	private LinearLayout commentDetail;
	
	private TextView allcomment;
	
	private EditText msg;
	private TextView send;
	
	LayoutInflater lf;
	
	private View view;
	
	DisplayImageOptions options;
	
	private ImageLoader loader = ImageLoader.getInstance();
	
	/**
	 * Replaced in initChild by the "id" intent extra, which is null if the starting intent did not
	 * carry it; the same value is sent as productId in every request.
	 */
	private String id = "";
	
	private God god;

	/**
	 * Collects the parsed comments of the latest load; initComents only appends to it, so it must
	 * be a fresh list before each reload or older entries would be rendered twice.
	 */
	private List<Comment> comList = new ArrayList<Comment>();
	
	/**
	 * Holds the typed comment text between the send click and toSend, because the EditText is
	 * cleared before the visibility dialog is answered.
	 */
	private String detail;
	/**
	 * Set by the dialog's radio group: "0" for the first radio button, "1" for the second; null
	 * means no choice made yet.
	 */
	private String status;
	int screenWidth;
	@Override
	protected String getPageTitle() {
		return "金喜宝财富管家详情";
	}

	@Override
	protected int getContentRes() {
		return R.layout.goddetailactivity;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		id = this.getIntent().getStringExtra("id");
		lf = LayoutInflater.from(mContext);
		// Decode failures and empty URIs fall back to the same drawable; images are cached in
		// memory and on disc and stretched to the target view.
		options = new DisplayImageOptions.Builder()
	 	.showStubImage(0)
	 	.showImageForEmptyUri(R.drawable.bigdefulat)// 设置图片Uri为空或是错误的时候显示的图片
	 	.showImageOnFail(R.drawable.bigdefulat)// 设置图片加载或解码过程中发生错误显示的图片
	 	.cacheInMemory()// 设置下载的图片是否缓存在内存中
	 	.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
	 	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	 	.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
	 	.build();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		// init must run before onResume, which uses commentDetail and the click handlers set up
		// here.
		init();

		  DisplayMetrics dm = new DisplayMetrics();   
		     getWindowManager().getDefaultDisplay().getMetrics(dm); 
		     // Screen width in pixels, read once at creation.
		     screenWidth = dm.widthPixels;
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		getData();
		// Views and the list are cleared first because initComents appends to comList; without the
		// reset every resume would duplicate the comment rows.
		commentDetail.removeAllViews();
		comList =new ArrayList<Comment>();
		initComents();
	}
	
	private void init() {
		name = (TextView) this.findViewById(R.id.goddetailactivity_name);
		createTime = (TextView) this.findViewById(R.id.goddetailactivity_createtime);
		time = (TextView) this.findViewById(R.id.goddetailactivity_time);
		yearli = (TextView) this.findViewById(R.id.goddetailactivity_yearli);
		money = (TextView) this.findViewById(R.id.goddetailactivity_money);
		year = (TextView) this.findViewById(R.id.goddetailactivity_year);
		image = (RoundImageView) this.findViewById(R.id.goddetailactivity_image);
		bar = (RoundProgressBar) this.findViewById(R.id.goddetailactivity_roundbar);
		rengou = (TextView) this.findViewById(R.id.goddetailactivity_rengou);
		demojieshao = (TextView) findViewById(R.id.goddetailactivity_jieshao);
		more = (TextView) this.findViewById(R.id.goddetailactivity_more);
		wan = (ImageView) this.findViewById(R.id.goddetailactivity_wan);
		
		line1 = (LinearLayout) this.findViewById(R.id.goddetailactivity_line1);
		line2 = (LinearLayout) this.findViewById(R.id.goddetailactivity_line2);
		
		comment = (LinearLayout) this.findViewById(R.id.goddetailactivity_comment);
		commentDetail = (LinearLayout) this.findViewById(R.id.goddetailactivity_commentdetail);
		
		allcomment = (TextView) this.findViewById(R.id.goddetailactivity_allcomment);
		msg = (EditText) this.findViewById(R.id.msg_edit);
		send = (TextView) this.findViewById(R.id.send_btn);
		
		// Tapping the first bar reveals the comment input panel and toggles the soft keyboard for
		// it.
		line1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comment.setVisibility(View.VISIBLE);
				showInput();
			}
		});
		
		line2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, RengouActivity.class);
				i.putExtra("id", id);
				startActivity(i);
			}
		});
		
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				detail=msg.getText().toString();
				// Only an exactly empty string is rejected; whitespace-only text passes on to the
				// dialog.
				if(msg.getText().toString().equals("")){
					MethodUtil.toast(mContext, "请输入评价内容");
				}else{
					// The panel is hidden and the input cleared right away; the text survives in
					// detail until toSend posts it after a visibility choice.
					comment.setVisibility(View.GONE);
					hide();
					dialog();
					msg.setText("");
				}
			
			}
		});
		
		allcomment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(mContext, CommentActivity.class);
				i.putExtra("id", id);
				startActivity(i);
			}
		});
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The product picture can be tapped before the detail request has returned, when
				// god is still null.
				if (god == null) {
					return;
				}
				Intent i = new Intent(mContext, DemoJieShao.class);
				i.putExtra("pic", god.getPic());
				i.putExtra("context", god.getContext());
				startActivity(i);
				
			}
		});
	}

	

	/**
	 * Posts productId to the detail endpoint; on code 200 the whole response object is mapped to a
	 * God and rendered, otherwise the server message is shown as a toast.
	 */
	private void getData() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", id);
		new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/product/findDetail", true,
				new CallBack() {

					@Override
					public void returnObj(JSONObject jo) {
						MethodUtil.log(String.valueOf(jo), JinXiDetailActivity.class);
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							god = MyJsonObject.toJavaObject(jo, God.class);
							setData(god);
						}
					}

				}).doRequest();
	}

	/**
	 * Fills the header views from a God; the time fields go through MethodUtil.getShowTime4 and
	 * amounts are shown in units of ten thousand.
	 */
	private void setData(God god2) {
		name.setText(god2.getName());
		createTime.setText("发布时间:"
				+ MethodUtil.getShowTime4(god2.getCreateDate()));
		time.setText("认购时段:" + MethodUtil.getShowTime4(god2.getDateBegin()) + "~"
				+ MethodUtil.getShowTime4(god2.getDateEnd()));
		year.setText(god2.getInterest_rate());
		if(god2.getMin_year_rate()!=null){
			// The extra icon appears only when the unit string is neither a percent sign nor a
			// per-mille sign; both checks are evaluated since the single bar does not
			// short-circuit, which is fine after the null check.
			if (!(god2.getMin_year_rate().equals("%")|god2.getMin_year_rate().equals("\u2030"))) {
				wan.setVisibility(View.VISIBLE);
			}
		}
		// The min rate field acts as the unit suffix, e.g. max "8" and min "%" display as "8%".
		yearli.setText(god2.getMax_year_rate() + ""+god2.getMin_year_rate());
		// Dividing by 10000.0 and casting truncates, e.g. a total of 1,250,000 shows "125万" and
		// 9,999 shows "0万".
		money.setText((int) (god2.getTotal() / 10000.0) + "万");
		if(god2.getContext()==null){
			demojieshao.setText("暂无介绍");
		}else{
			demojieshao.setText(god2.getContext());
		}
		
		// The picture URL is trimmed before loading; a null URL makes the loader show the
		// empty-URI drawable set in options.
		loader.displayImage(god2.getPic() == null ? null : god2.getPic().trim(), image, options);
		// Subscribed share of the total as a whole percentage, truncated toward zero by the int
		// cast.
		int p = (int) (god2.getFinancingTotal() / god2.getTotal() * 100.0);
		bar.setProgress(p);
		rengou.setText((int) (god2.getFinancingTotal() / 10000.0) + "万" + "已认购");
	}
	/**
	 * Returns the height a TextView would need to lay out str at textsize pixels when its width
	 * may not exceed viewwidth; height is measured unconstrained.
	 */
	private int  measureTextViewHeight(String str, int textsize, int viewwidth) {  
	    TextView tv = new TextView(mContext);  
	    tv.setText(str);  
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);  //设置字体大小  
	    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewwidth, MeasureSpec.AT_MOST);  
	    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
	    tv.measure(widthMeasureSpec, heightMeasureSpec);  
	  
	    return tv.getMeasuredHeight();//高度  
	}
	private void hide() {
		InputMethodManager imm = (InputMethodManager) this  
				.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(msg.getWindowToken(), 0); // 强制隐藏键盘
	}
	private void showInput(){
		InputMethodManager imm = (InputMethodManager) this  
				.getSystemService(Context.INPUT_METHOD_SERVICE);  
		// toggleSoftInput flips the keyboard state, so it opens the keyboard only when it is
		// currently hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 切换软键盘显示
	}
	
	/**
	 * Shows a non-cancelable dialog asking whether the comment is public; OK posts the comment
	 * only after a radio button has set status.
	 */
	private void dialog(){
		// Cleared so a choice from an earlier dialog cannot carry over and skip the "no choice"
		// check.
		status = null;
		final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.dialog_layout2, null);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout replaces the AlertDialog's window content after show(), so its own
        // title and buttons are not used.
        dialog.getWindow().setContentView(layout);
        
        RadioGroup group = (RadioGroup) layout.findViewById(R.id.radioGroup);
        RadioButton button1 = (RadioButton) layout.findViewById(R.id.dialog_radio1);
        RadioButton button2= (RadioButton) layout.findViewById(R.id.dialog_radio2);
        
        TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
        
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
                
        group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				case R.id.dialog_radio1:
					status="0";
					break;

				case R.id.dialog_radio2:
					status="1";
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * Posts the saved text with product id, current user id and status; on success the comment
	 * list is rebuilt from scratch so the new entry appears.
	 */
	private void toSend(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", id);
		map.put("detail", detail);
		map.put("userId", MethodUtil.getUserId(mContext));
		map.put("showStatus", status);
		
		new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/productEvaluation/evaluation", true,
				new CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							MethodUtil.toast(mContext, rm.getMessage());
							comList = new ArrayList<Comment>();
							initComents();
						}
					}
				}).doRequest();
	}
	
	/**
	 * Loads the first page of at most four comments and rebuilds the preview rows under the
	 * product.
	 */
	private void initComents(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", id);
		map.put("page", "0");
		map.put("userId", MethodUtil.getUserId(mContext));
		map.put("pageSize", "4");
		
		new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/productEvaluation/findAll", false,
				new CallBack() {

					@Override
					public void returnObj(JSONObject jo) {
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							MethodUtil.log(jo.toString(), JinXiDetailActivity.class);
							JSONArray ja;
							try {
								// The "response" field is read as a string and reparsed as a JSON
								// array; a missing or non-array value throws and lands in the
								// catch below.
								ja = new JSONArray(jo.optString("response"));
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
									
									// getString throws if an entry lacks "user", which ends
									// parsing early; comments already added stay in comList but no
									// rows are drawn for this response.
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
							
								// The preview block is only switched to visible here; an empty
								// result leaves its visibility unchanged.
								if(comList.size()>0){
									commentDetail.setVisibility(View.VISIBLE);
								}
								commentDetail.removeAllViews();
								for(int i=0;i<comList.size();i++){
									view = lf.inflate(R.layout.comment_item, null);
									ImageView icon = (ImageView) view.findViewById(R.id.comment_item_avatar);
									TextView name = (TextView) view.findViewById(R.id.comment_item_title);
									TextView content = (TextView) view.findViewById(R.id.comment_item_content);
									TextView time = (TextView) view.findViewById(R.id.comment_item_time);
									RelativeLayout delete = (RelativeLayout) view.findViewById(R.id.comment_item_delete);
									View line =  view.findViewById(R.id.comment_item_line);
									
									final Comment c = comList.get(i);
									
									loader.displayImage(MethodUtil.serverUrl("http://203.0.113.10:8088/finance/"+c.getUser().getHeadUrl()), icon);
									name.setText(c.getUser().getNickName());
									content.setText(c.getDetail());
									time.setText(MethodUtil.getShowTime3(c.getCreateDate()));
									// showStatus 0 marks a comment hidden from others; the author
									// is matched by comparing the numeric user id, as text, to the
									// stored user id.
									boolean isPrivate=c.getShowStatus()==0;
									boolean isOthers=!String.valueOf(c.getUser().getUserId()).equals(MethodUtil.getUserId(mContext));
									// hidden comments are only shown to their author
									if(isPrivate&isOthers){
										// Hidden rows are still added, just as GONE, so the
										// index-based last-row check below counts them.
										view.setVisibility(View.GONE);
									}
									// The divider is dropped on the final row of the list so
									// nothing trails after it.
									if(i==comList.size()-1){
										line.setVisibility(View.GONE);
									}
									commentDetail.addView(view);
									// Delete is offered only on the current user's own comments; c
									// is final so each listener removes its own comment's id.
									if(String.valueOf(c.getUser().getUserId()).equals(MethodUtil.getUserId(mContext))){
										delete.setVisibility(View.VISIBLE);
										delete.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												deleteCom(c.getId());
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
	 * The parameter shadows the product id field and is the comment id; on success the list is
	 * reset and reloaded so the deleted row disappears.
	 */
	private void deleteCom(int id){
		Map<String, String> map = new HashMap<String, String>();
		map.put("evaluationId", id+"");
		map.put("userId", MethodUtil.getUserId(mContext));
		
		new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/productEvaluation/del", true,
				new CallBack() {
					@Override
					public void returnObj(JSONObject jo) {
						ResponseModel rm = new ResponseModel(jo);
						if (rm.getCode() != 200) {
							MethodUtil.toast(mContext, rm.getMessage());
						} else {
							MethodUtil.toast(mContext, rm.getMessage());
							comList = new ArrayList<Comment>();
							initComents();
						}
					}
				}).doRequest();
	}
	
}
