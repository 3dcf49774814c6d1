/*
 * Shows one product's detail, keyed by the "id" extra, together with a short list of its comments
 * and controls to post or delete one. Each onResume fetches the product into god and renders it
 * through setData, then rebuilds comList from the first page of comments and redraws
 * commentDetail. Posting runs from the send button to the visibility dialog and then to toSend.
 * toSend and deleteCom both reset comList and call initComents on success, so the list is rebuilt
 * from scratch each time. The detail and status fields carry the typed text and the chosen
 * visibility through that chain.
 */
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.alderia.finance.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JinXiDetailActivity extends BaseActivity {

    /**
     * One loader serves both the product picture and every comment avatar, all with the same
     * options.
     */
    private ImageLoader loader = ImageLoader.getInstance();

    private TextView title;
    private TextView allMoney;
    private TextView money;
    private TextView releaseTime;
    private TextView demoTime;
    private ProgressBar bar;
    private TextView rengou;
    private TextView more;
    private RoundImageView image;
    private TextView tContent;                        //文本内容
    private LinearLayout line1, line2, comment;
    private LinearLayout commentDetail;                //评论
    private TextView allcomment;
    private EditText msg;
    private TextView send;
    /**
     * Product loaded by getData. It stays null until the first successful response, which the
     * image click checks.
     */
    private God god;
    DisplayImageOptions options;                        //图片
    int screenWidth;

    /**
     * Comment text captured when send is tapped. It is kept here because msg is cleared before the
     * dialog's OK button triggers toSend.
     */
    private String detail;
    private String status;                            //是否公开评论内容

    /**
     * Product id from the launching intent. It is sent as productId with the requests and passed
     * on to the child screens.
     */
    private String id = "";

    @Override
    protected String getPageTitle() {
        return "天使创投详情";
    }

    @Override
    protected int getContentRes() {
        return R.layout.jinxidetailactivity;
    }

    /**
     * Inflater reused by initComents for each comment row.
     */
    LayoutInflater lf;

    @Override
    protected void initChild(Bundle savedInstanceState) {
        AppManager.getInstance().addActivity(this);
        lf = LayoutInflater.from(mContext);
        id = this.getIntent().getStringExtra("id");
        // Empty or failed URIs fall back to the large default drawable, and RGB_565 decoding uses
        // two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageForEmptyUri(R.drawable.bigdefulat)          //设置图片Uri为空时显示的图片
                .showImageOnFail(R.drawable.bigdefulat)
                .cacheInMemory()                                    //设置下载的图片是否缓存在内存中
                .cacheOnDisc()                                        //设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)                //设置图片的解码类型
                .build();
        init();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * Comments of the current load. initComents appends to this list, so callers replace it with a
     * fresh list first.
     */
    private List<Comment> comList = new ArrayList<Comment>();

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from RengouActivity, CommentActivity or
        // DemoJieShao shows fresh figures and comments.
        getData();
        // Reset before initComents because its callback appends; without this, each resume would
        // add the same comments again.
        comList = new ArrayList<Comment>();
        initComents();
    }

    private void init() {
        title = (TextView) findViewById(R.id.jinxidetailactivity_title);
        allMoney = (TextView) findViewById(R.id.jinxidetailactivity_allmoney);
        money = (TextView) findViewById(R.id.jinxidetailactivity_getmoney);
        releaseTime = (TextView) findViewById(R.id.jinxidetailactivity_releasetime);
        demoTime = (TextView) findViewById(R.id.jinxidetailactivity_demotime);
        bar = (ProgressBar) findViewById(R.id.jinxidetailactivity_bar);
        rengou = (TextView) findViewById(R.id.jinxidetailactivity_yirengou);
        image = (RoundImageView) findViewById(R.id.jinxidetailactivity_image);
        tContent = (TextView) findViewById(R.id.jinxidetailctivity_jieshao);
        more = (TextView) findViewById(R.id.jinxidetailactivity_more);
        line1 = (LinearLayout) findViewById(R.id.jinxidetailactivity_line1);
        line2 = (LinearLayout) findViewById(R.id.jinxidetailactivity_line2);
        comment = (LinearLayout) findViewById(R.id.jinxidetailactivity_comment);
        commentDetail = (LinearLayout) findViewById(R.id.jinxidetailactivity_commentdetail);
        allcomment = (TextView) findViewById(R.id.jinxidetailactivity_allcomment);
        msg = (EditText) findViewById(R.id.msg_edit);
        send = (TextView) findViewById(R.id.send_btn);


        // Opens the hidden input panel and raises the keyboard.
        line1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                comment.setVisibility(View.VISIBLE);
                showInput();
            }
        });
        line2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, RengouActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        // An empty box only shows a prompt. Otherwise the panel and keyboard are closed, and the
        // visibility dialog decides whether toSend runs.
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                detail = msg.getText().toString();
                if (msg.getText().toString().equals("")) {
                    MethodUtil.toast(mContext, "请输入评价内容");
                } else {
                    comment.setVisibility(View.GONE);
                    hide();
                    dialog();
                    msg.setText("");
                }
            }
        });
        allcomment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A tap before getData has succeeded is ignored.
                if (god == null) {
                    return;
                }
                Intent intent = new Intent(mContext, DemoJieShao.class);
                intent.putExtra("pic", god.getPic());
                intent.putExtra("context", god.getContext());
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the product by productId. A non-200 code only shows the server message and leaves
     * the views as they were; otherwise the whole response is mapped to God and rendered.
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", id);
        MyRequest req = new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/product/findDetail", true, new HttpUtil.CallBack() {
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
        });
        req.doRequest();

    }

    /**
     * Amounts are divided by 10000 and cast to int, which truncates: a total of 125000 becomes
     * 12.5 and shows as 12万.
     */
    private void setData(God j) {
        title.setText(j.getName());
        allMoney.setText("微众金额:" + ((int) (j.getTotal() / 10000.0)) + "万");
        money.setText("已筹资:" + ((int) (j.getFinancingTotal() / 10000.0)) + "万");
        releaseTime.setText("发布时间:" + MethodUtil.getShowTime4(j.getCreateDate()));
        demoTime.setText("认购时段:" + MethodUtil.getShowTime4(j.getDateBegin()) + "~" + MethodUtil.getShowTime4(j.getDateEnd()));
        // A null context gets placeholder text; an empty string is shown as it is.
        if (j.getContext() == null) {
            tContent.setText("暂无介绍");
        } else {
            tContent.setText(j.getContext());
        }
        // The picture URL is trimmed before loading, and null falls through to the options'
        // empty-URI image.
        loader.displayImage(j.getPic() == null ? null : j.getPic().trim(), image, options);
        // The raised share as a percentage, truncated by the int cast. The same value drives both
        // the bar and the label.
        int p = (int) ((j.getFinancingTotal() / j.getTotal()) * 100.0);
        bar.setProgress(p);
        rengou.setText(p + "%已认购");
    }


    /**
     * Returns the height a TextView would need for text at textSize pixels, with width allowed up
     * to deviceWidth and height unconstrained. It measures a throwaway view that is never
     * attached.
     */
    private int measureTextViewHeight(String text, int textSize, int deviceWidth) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    /**
     * Row view of the comment currently being built, reassigned on every loop pass.
     */
    private View view;

    @SuppressWarnings("unchecked")
    private void initComents() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", id);
        map.put("page", "0");
        map.put("userId", MethodUtil.getUserId(mContext));
        map.put("pageSize", "4");
        MyRequest req = new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/productEvaluation/findAll", false, new HttpUtil.CallBack() {
            @Override
            public void returnObj(JSONObject jo) {
                ResponseModel rm = new ResponseModel(jo);
                if (rm.getCode() != 200) {
                    MethodUtil.toast(mContext, rm.getMessage());
                } else {
                    MethodUtil.log(jo.toString(), JinXiDetailActivity.class);
                    JSONArray ja;
                    try {
                        // The "response" field holds the comment array, and each entry's "user"
                        // object is required. A single missing one makes getString throw, and the
                        // catch then skips the redraw for the whole batch.
                        ja = new JSONArray(jo.optString("response"));
                        JSONObject j;
                        for (int i = 0; i < ja.length(); i++) {
                            Comment c = new Comment();
                            j = (JSONObject) ja.get(i);
                            c.setId(j.optInt("id"));
                            c.setName(j.optString("name"));
                            c.setDetail(j.optString("detail"));
                            c.setCreateDate(j.optLong("createDate"));
                            c.setProduct(j.optString("product"));
                            c.setShowStatus(j.optInt("showStatus"));
                            c.setStatus(j.optInt("status"));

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

                        // Old rows are dropped first so the panel matches comList exactly.
                        commentDetail.removeAllViews();
                        // The panel is only ever made visible here, never hidden, so an empty
                        // result keeps whatever visibility it already had.
                        if (comList.size() > 0) {
                            commentDetail.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < comList.size(); i++) {
                            view = lf.inflate(R.layout.comment_item, null);
                            ImageView icon = (ImageView) view.findViewById(R.id.comment_item_avatar);
                            TextView name = (TextView) view.findViewById(R.id.comment_item_title);
                            TextView content = (TextView) view.findViewById(R.id.comment_item_content);
                            TextView time = (TextView) view.findViewById(R.id.comment_item_time);
                            final Comment cm = comList.get(i);
                            RelativeLayout delete = (RelativeLayout) view.findViewById(R.id.comment_item_delete);
                            View line = view.findViewById(R.id.comment_item_line);

                            // The avatar path is appended to the server base and passed through
                            // MethodUtil.serverUrl before loading.
                            loader.displayImage(MethodUtil.serverUrl("http://203.0.113.10:8088/finance/" + cm.getUser().getHeadUrl()), icon, options);
                            name.setText(cm.getUser().getNickName());
                            content.setText(cm.getDetail());
                            time.setText(MethodUtil.getShowTime3(cm.getCreateDate()));

                            // Non-public comments are hidden from everyone except their author
                            boolean hidden = (cm.getShowStatus() == 0)
                                    & (!String.valueOf(cm.getUser().getUserId()).equals(MethodUtil.getUserId(mContext)));

                            // Hidden rows are still added as GONE views, so a hidden comment can
                            // still be the last row for the divider rule below.
                            if (hidden) {
                                view.setVisibility(View.GONE);
                            }
                            // The last row gets no divider beneath it.
                            if (i == comList.size() - 1) {
                                line.setVisibility(View.GONE);
                            }
                            commentDetail.addView(view);

                            // Delete is offered only on the viewer's own comments, matched by
                            // comparing userId as strings. cm is final, so each listener deletes
                            // the id of its own row.
                            if (String.valueOf(cm.getUser().getUserId()).equals(MethodUtil.getUserId(mContext))) {
                                delete.setVisibility(View.VISIBLE);
                                delete.setOnClickListener(new OnClickListener() {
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
        });
        req.doRequest();
    }

    /**
     * Deletes one comment for this user. On success the server message is shown and the list is
     * rebuilt from scratch.
     */
    private void deleteCom(int id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("evaluationId", id + "");
        map.put("userId", MethodUtil.getUserId(mContext));
        MyRequest req = new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/productEvaluation/del", true, new HttpUtil.CallBack() {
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
        });
        req.doRequest();
    }

    /**
     * Closes the keyboard tied to the window of the msg field.
     */
    private void hide() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msg.getWindowToken(), 0);
    }

    private void showInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling it while the keyboard is shown
        // hides it instead.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void dialog() {
        // Cleared so a choice from an earlier dialog cannot carry over; OK then requires a fresh
        // selection.
        status = null;
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_layout2, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so the OK button is the only way to close it, and it refuses until a
        // visibility is picked.
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is set on the window after show(), replacing the default alert
        // content.
        dialog.getWindow().setContentView(layout);
        RadioGroup group = (RadioGroup) layout.findViewById(R.id.radioGroup);
        RadioButton button = (RadioButton) layout.findViewById(R.id.dialog_radio1);
        RadioButton button1 = (RadioButton) layout.findViewById(R.id.dialog_radio2);
        TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);

        group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Radio 1 maps to "0", which initComents treats as non-public; radio 2 maps to
                // "1".
                switch (arg1) {
                    case R.id.dialog_radio1:
                        status = "0";
                        break;
                    case R.id.dialog_radio2:
                        status = "1";
                        break;
                }
            }
        });

        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == null || status.equals("")) {
                    MethodUtil.toast(mContext, "请选择公开状态");
                } else {
                    dialog.dismiss();
                    toSend();
                }
            }
        });
    }

    /**
     * Posts the saved text and visibility for this product. On success the list is reset and
     * reloaded so the new comment appears.
     */
    private void toSend() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", id);
        map.put("detail", detail);
        map.put("userId", MethodUtil.getUserId(mContext));
        map.put("showStatus", status);
        MyRequest req = new MyRequest(mContext, map, "http://203.0.113.10:8088/finance/app/front/productEvaluation/evaluation", true, new HttpUtil.CallBack() {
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
        });
        req.doRequest();
    }
}
