/*
 * Logs a user in with phone and password, either from the form or automatically from the phone and
 * password digest kept in shared preferences when a user id is already stored. On a 200 reply the
 * phone, digest and head image URL go to preferences, the parsed LoginInfo is serialized to the
 * private file logininfo, and HomeActivity replaces this screen. Alongside, getAll fetches the
 * about-us links so the contact entry can pass url2 to CallusActivity.
 */
package com.alderia.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderia.finance.R;
import com.alderia.finance.bean.LoginInfo;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;
import com.alderia.finance.utils.SharedPreferencesUtil;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputPhone, inputPass;
    private Button login, register;
    private TextView forget, contact;
    private LinearLayout back;
    /**
     * About-us links set inside getAll's callback; of the three, only url2 is passed on, to the
     * contact page.
     */
    private String url1, url2, url3;

    @Override
    protected String getPageTitle() {
        return "登录";
    }

    @Override
    protected int getContentRes() {
        return R.layout.loginactivity;
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        // Registered with AppManager, whose exitApp is what the back entry calls.
        AppManager.getInstance().addActivity(this);
        init();
        // Requests the about-us links that fill url1 to url3.
        getAll();
        // 一进来如果sherdPref里有登录信息，就自动登录，没有字符串就不执行
        if (MethodUtil.getUserId(mContext) != null) {
            login(SharedPreferencesUtil.getInstance(mContext).getString(
                    "phone", ""), SharedPreferencesUtil.getInstance(mContext)
                    .getString("pwd", ""));
        }
        // 默认显示上次登录的手机号
        if (SharedPreferencesUtil.getInstance(mContext).getString("phone", "") != null) {
            // Prefills the phone field with the phone saved by the last successful login, or the
            // empty default.
            inputPhone
                    .setText(SharedPreferencesUtil
                            .getInstance(mContext).getString(
                                    "phone", ""));
        }
    }

    /**
     * Binds the views and routes clicks on all five of them to onClick.
     */
    private void init() {
        back = (LinearLayout) findViewById(R.id.view_base_back);
        inputPhone = (EditText) findViewById(R.id.login_inputphone);
        inputPass = (EditText) findViewById(R.id.login_inputpass);
        login = (Button) findViewById(R.id.login_btn);
        register = (Button) findViewById(R.id.login_registerbtn);
        forget = (TextView) findViewById(R.id.login_froget);
        contact = (TextView) findViewById(R.id.login_lianxi);
        back.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);
        contact.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_base_back:
                AppManager.getInstance().exitApp(mContext);
                break;
            // 登录
            case R.id.login_btn:
                // The keyboard is hidden before validation, so it closes whether or not the input
                // passes.
                hide();
                String phone = inputPhone.getText().toString();
                String passWord = inputPass.getText().toString();
                // Checks run in order and stop at the first failure: empty phone, then a length
                // other than 11 (a 10-digit entry such as 1380013800 gets the length toast), then
                // an empty password.
                if (phone.equals("")) {
                    MethodUtil.toast(this, "手机号码不能为空");
                } else if (phone.length() != 11) {
                    MethodUtil.toast(this, "请输入长度为11位的号码");
                } else if (passWord.equals("")) {
                    MethodUtil.toast(this, "请输入密码");
                } else {
                    // Only the MD5 digest of the typed password goes to login, and that digest is
                    // what it sends and stores.
                    login(phone, MethodUtil.getMD5(passWord));
                }
                break;
            // 注册
            case R.id.login_registerbtn:
                Intent it = new Intent(this, RegisterOne.class);
                startActivity(it);
                break;
            // 忘记密码
            case R.id.login_froget:
                Intent iForget = new Intent(this, ForgetActivity.class);
                startActivity(iForget);

                break;
            // 联系我们
            case R.id.login_lianxi:
                Intent i = new Intent(this, CallusActivity.class);
                // url2 is set only when the getAll reply arrives, so a tap before that sends a
                // null link.
                i.putExtra("link", url2);
                startActivity(i);
                break;
        }
    }

    /**
     * Posts phone and password as a form map; only a reply code of 200 counts as success, and any
     * other code shows the server's message.
     */
    private void login(final String phone, final String passWord) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("password", passWord);
        String url = "http://203.0.113.1:8088/finance/app/front/user/login";
        new MyRequest(mContext, map, url, true, new HttpUtil.CallBack() {
            @Override
            public void returnObj(JSONObject jo) {
                ResponseModel response = new ResponseModel(jo);
                MethodUtil.log(response.toString(), LoginActivity.class);
                if (response.getCode() == 200) {
                    //获取用户信息保存在偏好设置中
                    SharedPreferencesUtil
                            .getInstance(getApplicationContext()).saveString(
                                    "phone", phone);
                    SharedPreferencesUtil
                            .getInstance(getApplicationContext()).saveString(
                                    "pwd", passWord);
                    // The whole reply is mapped onto LoginInfo; its head URL is also stored as
                    // headurl, which the profile screen reads.
                    LoginInfo li = MyJsonObject.toJavaObject(jo,
                            LoginInfo.class);

                    SharedPreferencesUtil
                            .getInstance(getApplicationContext())
                            .saveString(
                                    "headurl",
                                    li.getHeadUrl());
                    // 以对象的形式序列化并且保存用户信息
                    try {
                        // Written to the app-private file logininfo; a write failure is only
                        // printed, and the switch to HomeActivity below still happens.
                        FileOutputStream fos = openFileOutput("logininfo",
                                MODE_PRIVATE);
                        ObjectOutputStream oos = new ObjectOutputStream(
                                fos);
                        oos.writeObject(li);
                        oos.flush();
                        oos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    // Finishing removes the login screen, so back from HomeActivity does not
                    // return here.
                    finish();
                } else {
                    MethodUtil.toast(LoginActivity.this, response.getMessage());
                }
            }
        }).doRequest();
    }

    /**
     * Fetches the about-us data with no parameters; the response field holds a JSON string that is
     * parsed a second time to read url1 to url3, and a parse failure leaves them unset.
     */
    private void getAll() {
        String url = "http://203.0.113.1:8088/finance/app/front/advice/aboutUs";
        new MyRequest(mContext, null, url, false, new HttpUtil.CallBack() {
            @Override
            public void returnObj(JSONObject jo) {
                ResponseModel rm = new ResponseModel(jo);
                if (rm.getCode() == 200) {
                    try {
                        JSONObject j = new JSONObject(jo.optString("response"));
                        url1 = j.optString("url1");
                        url2 = j.optString("url2");
                        url3 = j.optString("url3");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MethodUtil.toast(mContext, rm.getMessage());
                }
            }
        }).doRequest();
    }

    // 隐藏软键盘
    private void hide() {
        // 通过密码输入框隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The password field's window token identifies this activity's window, which is all
        // hideSoftInputFromWindow needs.
        imm.hideSoftInputFromWindow(inputPass.getWindowToken(), 0);
    }
}
