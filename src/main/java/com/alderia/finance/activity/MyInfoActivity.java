/*
 * Shows the user's profile (nickname, contact phone, avatar) and lets the user change it. Nickname
 * and contact edits open UpdateNickName with tag 1 or 2, and onResume rereads nickname and contact
 * from preferences, falling back to the LoginInfo from MethodUtil.getUserInfo. A tap on the avatar
 * opens PopupWindows, whose buttons start the camera or gallery for a result; onActivityResult
 * turns that result into a small Bitmap and upload posts it with the user id on a background task.
 * On a 200 code the returned path becomes the new avatar and is saved as headurl.
 */
package com.alderia.finance.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alderia.finance.R;
import com.alderia.finance.bean.LoginInfo;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.SharedPreferencesUtil;
import com.alderia.finance.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述 ：我的资料Activity
 */

public class MyInfoActivity extends BaseActivity {
    /**
     * Distinct request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    private static final int CAMERA_REQUEST_CODE = 0x0000DE;//相机拍照请求码
    private static final int PICTURE_REQUEST_CODE = 0x0001BC;//从相册选择照片请求码

    private RelativeLayout avatar, updatename, updatetel, resetPass;
    private RoundImageView icon;
    private TextView name, mephone;
    private static final String UPLOAD_URL = "http://203.0.113.1:8088/finance/app/front/user/updateHeadUrl";
    /**
     * Login data read once in initChild; its nickname and contact phone are the defaults when
     * preferences hold no saved edit.
     */
    LoginInfo li;
    DisplayImageOptions options;
    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Set to 1 before opening UpdateNickName for the nickname and to 2 for the contact phone, and
     * sent as the tag extra.
     */
    private String tag = "";
    /**
     * Target edge length in pixels for genBitmap's downsampling.
     */
    private int mWH = 90;

    @Override
    protected String getPageTitle() {
        return "我的资料";
    }

    @Override
    protected int getContentRes() {
        return R.layout.myinfoactivity;
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        AppManager.getInstance().addActivity(this);
        // RGB_565 stores two bytes per pixel instead of four, halving the memory of decoded
        // avatars.
        options = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageForEmptyUri(R.drawable.bg_head)// 地址为空时显示默认图片
                .showImageOnFail(R.drawable.bg_head)// 加载失败时显示默认图片
                .cacheInMemory()// 在内存中进行缓存
                .cacheOnDisc()// 磁盘中进行缓存
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片为拉伸
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        loader.init(ImageLoaderConfiguration.createDefault(this));
        li = MethodUtil.getUserInfo(mContext);
        avatar = (RelativeLayout) findViewById(R.id.myinfoactivity_avater);
        updatename = (RelativeLayout) findViewById(R.id.myinfoactivity_name);
        updatetel = (RelativeLayout) findViewById(R.id.myinfoactivity_tel);
        resetPass = (RelativeLayout) findViewById(R.id.myinfoactivity_updatepass);
        icon = (RoundImageView) findViewById(R.id.myinfoactivity_icon);
        name = (TextView) findViewById(R.id.myinfoactivity_mename);
        mephone = (TextView) findViewById(R.id.myinfoactivity_metel);
        name.setText(li.getNickName());
        mephone.setText(li.getPhone());
        String headurl = SharedPreferencesUtil.getInstance(mContext).getString(
                "headurl", "");
        if (headurl != null) {
            loader.displayImage(headurl, icon, options);
        }
        avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The popup shows itself from its constructor, so creating it is enough.
                new PopupWindows(mContext, icon);
            }
        });
        updatename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tag = "1";
                Intent intent = new Intent(mContext, UpdateNickName.class);
                intent.putExtra("tag", tag);
                intent.putExtra("name", name.getText().toString());
                startActivity(intent);
            }
        });
        updatetel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tag = "2";
                Intent intent = new Intent(mContext, UpdateNickName.class);
                intent.putExtra("contact", mephone.getText().toString());
                intent.putExtra("tag", tag);
                startActivity(intent);
            }
        });
        resetPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UpdatePassWord.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data are ignored. A content Uri is resolved to a
        // file path and decoded; without a Uri, only a camera result is used, taking the Bitmap
        // from the data extra.
        if (resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            Bitmap bitmap = null;
            if (null != uri) {
                String path = null;
                ContentResolver resolver = getContentResolver();
                String[] proj = {MediaStore.Images.ImageColumns.DATA};
                Cursor cursor = resolver.query(uri, proj, null, null, null);
                // On SDK levels above 18 a gallery Uri can be a document Uri whose path ends in
                // type:id; the text after the first colon is taken as the image id and looked up
                // in the external images table, so a path of /document/image:42 gives id 42.
                if (android.os.Build.VERSION.SDK_INT > 18 && requestCode == PICTURE_REQUEST_CODE) {
                    path = uri.getPath();
                    if (!TextUtils.isEmpty(path) && path.contains(":")) {
                        String id = path.split(":")[1];
                        if (null != cursor) {
                            cursor.close();
                        }
                        cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                                MediaStore.Images.ImageColumns._ID + "=?", new String[]{id}, null);
                    }
                }
                // The first row's DATA column gives the file path; with no row the path stays as
                // set above, which in the document case is the raw Uri path handed to genBitmap.
                if (null != cursor && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(proj[0]);
                    path = cursor.getString(index);
                }
                if (null != cursor) {
                    cursor.close();
                }

                // An empty path leaves bitmap null, so nothing is uploaded.
                if (!TextUtils.isEmpty(path)) {
                    bitmap = genBitmap(path);
                }

            } else if (requestCode == CAMERA_REQUEST_CODE) {
                Object object = data.getExtras().get("data");
                if (null != object && object instanceof Bitmap) {
                    bitmap = (Bitmap) object;
                }
            }
            if (null != bitmap) {
                upload(bitmap);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so values saved under nickname and contact by the
        // edit screens appear without reloading LoginInfo.
        name.setText(SharedPreferencesUtil.getInstance(mContext).getString("nickname", li.getNickName()));
        mephone.setText(SharedPreferencesUtil.getInstance(mContext).getString("contact", li.getContactPhone()));
    }


    private void onCameraClick() {
        // No output Uri is supplied, so the camera returns only a small thumbnail Bitmap in the
        // data extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void onPictureClick() {
        // Any image type may be picked; the returned Uri is resolved in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICTURE_REQUEST_CODE);
    }

    @SuppressWarnings("deprecation")
    private Bitmap genBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int x = options.outWidth, y = options.outHeight;

        x /= mWH;
        y /= mWH;

        // The sample size is the larger of width/90 and height/90, so the longer side ends near 90
        // pixels: a 3000x2000 photo gives 33 and 22, so 33; the decoder applies powers of two, so
        // 32 is used and the result is about 93x62. An image under 90 pixels on both sides gives 0
        // and decodes at full size.
        options.inSampleSize = x < y ? y : x;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    private void upload(final Bitmap bitmap) {
        // The progress dialog is shown and dismissed on the main thread around doInBackground,
        // which does the file and network work off it.
        new AsyncTask<Bitmap, Void, String>() {

            ProgressDialog progressDialog;

            protected void onPreExecute() {
                progressDialog = new ProgressDialog(MyInfoActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("正在上传……");
                progressDialog.show();
            }

            protected String doInBackground(Bitmap... params) {
                try {
                    // 将Bitmap转换成文件
                    File f = new File("/mnt/sdcard/android/cache");
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    // The Bitmap is written as PNG to a fixed file, photo.png, so each upload
                    // overwrites the last one; PNG is lossless, so the quality value 50 has no
                    // effect.
                    File file = new File(f, "photo.png");
                    FileOutputStream fos = new FileOutputStream(file);
                    boolean saved = params[0].compress(Bitmap.CompressFormat.PNG, 50, fos);
                    fos.close();
                    if (saved) {
                        System.out.println("保存图片成功");
                        // 上传照片
                        HttpClient client = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(MethodUtil.serverUrl(UPLOAD_URL));
                        // Multipart form with the user id as a UTF-8 text part named uid and the
                        // image as the part named file.
                        MultipartEntity entity = new MultipartEntity();
                        entity.addPart("uid", new StringBody(MethodUtil.getUserId(mContext), Charset.forName("UTF-8")));
                        FileBody fileBody = new FileBody(file);
                        entity.addPart("file", fileBody);
                        httpPost.setEntity(entity);
                        HttpResponse response = client.execute(httpPost);
                        // Only an HTTP 200 reads the body, in 1024-byte chunks until read returns
                        // -1, and deletes the temporary file; any other status or an exception
                        // returns null, which onPostExecute reports as a failure.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            InputStream in = response.getEntity().getContent();
                            byte[] temp = new byte[1024];
                            StringBuffer stringBuffer = new StringBuffer();
                            while (true) {
                                int len = in.read(temp);
                                if (len == -1) {
                                    break;
                                }
                                stringBuffer.append(new String(temp, 0, len,
                                        "utf-8"));
                            }
                            in.close();
                            client.getConnectionManager().shutdown();
                            System.out.println("stringBuffer = "
                                    + stringBuffer.toString().trim());
                            file.delete();
                            return stringBuffer.toString().trim();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // A non-empty result is parsed as JSON; its code field must be the string 200, and its
            // response field is a path appended to the server base and passed through
            // MethodUtil.serverUrl before it is shown and saved as headurl.
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null && "200".equals(jsonObject.optString("code"))) {
                            loader.displayImage(MethodUtil.serverUrl("http://203.0.113.1:8088/finance/" + jsonObject.optString("response")), icon, options);
                            SharedPreferencesUtil.getInstance(getApplicationContext()).saveString("headurl", MethodUtil.serverUrl("http://203.0.113.1:8088/finance/" + jsonObject.optString("response")));
                            MethodUtil.toast(mContext, "修改头像成功");
                        } else {
                            MethodUtil.toast(mContext, "修改头像失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MethodUtil.toast(mContext, "修改头像失败");
                    }
                } else {
                    MethodUtil.toast(mContext, "修改头像失败");
                }
            }
        }.execute(bitmap);
    }

    /**
     * Bottom popup with camera, gallery and cancel buttons; it is built, animated and shown
     * entirely in the constructor.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            super(mContext);

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            // Fills the whole screen; the empty BitmapDrawable background together with the
            // focusable and outside-touchable flags lets a touch outside the content, or back,
            // dismiss it.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            // Each choice starts its picker and then dismisses the popup; cancel only dismisses.
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCameraClick();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPictureClick();
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
