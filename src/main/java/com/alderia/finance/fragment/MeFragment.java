/*
 * A "me" screen whose rows open profile, subscription and feedback screens, clear the cache, log
 * out, or check for an app update. The update path runs checkAppUpdate, then getInfoFromServer,
 * checkVersion and noticeDownLoad, then downloadApp starts DownloadAppThread. That worker thread
 * reports through handler, which updates the notification, and on success handler calls
 * installApk, which installs only if hasSameSignatureAsApp passes. The fields version,
 * notification, notificationManager, downAPKFile, isDownloading and lastPercent carry state
 * between these steps.
 */
package com.alderia.finance.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alderia.finance.R;
import com.alderia.finance.activity.FeedBackActivity;
import com.alderia.finance.activity.LoginActivity;
import com.alderia.finance.activity.MyInfoActivity;
import com.alderia.finance.activity.MyRenGouActivity;
import com.alderia.finance.bean.DownloadProgress;
import com.alderia.finance.bean.Version;
import com.alderia.finance.utils.AppManager;
import com.alderia.finance.utils.DataCleanManager;
import com.alderia.finance.utils.HttpUtil;
import com.alderia.finance.utils.MethodUtil;
import com.alderia.finance.utils.MyJsonObject;
import com.alderia.finance.utils.MyRequest;
import com.alderia.finance.utils.ResponseModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MeFragment extends BaseFrag {
    private View view;
    private RelativeLayout rLayout1;
    private RelativeLayout rLayout2;
    private RelativeLayout rLayout3;
    private RelativeLayout rLayout4;
    private RelativeLayout rLayout5;
    private RelativeLayout rLayout6;
    private TextView title;
    /**
     * Set from the server reply in getInfoFromServer, then read by checkVersion and by the confirm
     * button of the update dialog.
     */
    Version version;
    private NotificationManager notificationManager;
    private Notification notification;
    public static final int DOWNLOAD_FAIL = 101;
    public static final int DOWNLOAD_FINISH = 102;
    public static final int DOWNLOADING = 103;
    /**
     * Last percentage pushed to the notification; handler compares new progress against it to skip
     * redundant notification updates.
     */
    private int lastPercent = 0;
    /**
     * Written by the download thread before the transfer starts, then read by downloadFinish to
     * post the saved path.
     */
    private File downAPKFile;
    private static final int NOTIFY_ID = 12011;
    /**
     * Set true when a download starts and cleared by handler on success or failure; the update
     * dialog checks it so a second download is not launched while one is running.
     */
    protected boolean isDownloading = false;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
         // Inflated without a parent, so the layout's root layout params are not resolved against
         // a container.
         view = inflater.inflate(R.layout.fragment_me, null);

        // This local shadows the title field; the field is assigned later by dialog() and used by
        // the clear-cache row.
        TextView title = (TextView)view.findViewById(R.id.tx_base_title);
        title.setText("我的");
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.view_base_back);
        layout.setVisibility(View.INVISIBLE);
        initView(view);
        return view;
    }
    /**
     * Looks up the six rows and binds each one to a single action; it must run after the layout is
     * inflated, or the lookups find nothing.
     */
    private void initView(View view){
        rLayout1 = (RelativeLayout)view.findViewById(R.id.fragment_me_re1);
        rLayout2 = (RelativeLayout)view.findViewById(R.id.fragment_me_re2);
        rLayout3 = (RelativeLayout)view.findViewById(R.id.fragment_me_re3);
        rLayout4 = (RelativeLayout)view.findViewById(R.id.fragment_me_re4);
        rLayout5 = (RelativeLayout)view.findViewById(R.id.fragment_me_re5);
        rLayout6 = (RelativeLayout)view.findViewById(R.id.fragment_me_re6);
        rLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(mContext, MyInfoActivity.class);
                startActivity(i);
            }
        });
        rLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(mContext,MyRenGouActivity.class));
            }
        });
        rLayout3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(mContext,FeedBackActivity.class));
            }
        });
        rLayout4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                checkAppUpdate();
            }
        });
        rLayout5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DataCleanManager.cleanInternalCache(mContext);
                // Order matters: dialog() assigns the title field to the dialog's own text view,
                // so the following setText changes the dialog's text, not the page header.
                dialog();
                title.setText("已成功清除缓存");
            }
        });
        rLayout6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                logout();
            }
        });
    }

    /**
     * 从服务器获取版本信息
     */
    private void checkAppUpdate() {
        //获取当前包名
        String packageName = mContext.getPackageName();
        ApplicationInfo appInfo;
        try {
            appInfo = mContext.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The distribution channel is read from the manifest meta-data key and sent to the
            // server as "passageway", so each channel can be told about its own build.
            String channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            getInfoFromServer(channelName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * 根据渠道号到网上获取数据
     * @param appSource 渠道
     */
    private void getInfoFromServer(String appSource) {
        Map<String, String> params = new HashMap<String, String>();
        String url = "http://203.0.113.10:8088/finance/app/front/version/getVersion";
        params.put("typeId", "1");
        params.put("passageway", appSource);
        // typeId is sent as the fixed value "1"; the callback gets the parsed JSON object, or null
        // if there is no body.
        new MyRequest(mContext, params, url, true,
                new HttpUtil.CallBack() {
                    @Override
                    public void returnObj(JSONObject jo) {
                        ResponseModel rm = new ResponseModel(jo);
                        if (jo!=null){
                            Log.e("检查更新",jo.toString());
                            rm = new ResponseModel(jo);
                            // Only a reply that ResponseModel accepts goes on to parse a Version;
                            // a null Version is treated as "already the newest version".
                            if (rm.isOk(mContext)){
                                version = MyJsonObject.toJavaObject(jo,Version.class);
                                if (version!=null){
                                    checkVersion();
                                }else {
                                    MethodUtil.toast(mContext, "已经是最新版本了");
                                }
                            }
                        }
                    }
                }).doRequest();

    }
    /**
     * 检查版本是否更新
     */
    protected void checkVersion(){
        //获取当前版本号
        int vCode = 0;
        String serviceCode = "0";
        try {
            // The installed versionCode; if the package cannot be found, the check stops silently.
            vCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0).versionCode;
            Log.e("vCode", vCode+"");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        //服务器端的最新版本号
        try {
            // Round-tripping through Integer checks that the server code is numeric; if it is not,
            // serviceCode stays "0", so any installed build counts as up to date.
            serviceCode = String.valueOf(Integer.parseInt(version.getVersionCode()));
            Log.e("serviceCode", serviceCode+"");
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        // Example: installed 5 and server "7" gives 5 >= 7, which is false, so the update dialog
        // opens; server "5" or "abc" shows the up-to-date toast.
        if(vCode >= Integer.parseInt(serviceCode)){ //已经是最新版本
            String content = "当前已是最新版本";
            MethodUtil.toast(mContext, content);
        }else{
            String content = version.getVersionIntroduction();
            noticeDownLoad(content);
        }

    }
    /**
     * 有新版本提示更新
     */
    private void noticeDownLoad(String content){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so only the two buttons can close the dialog.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.icon1);
        builder.setTitle("更新提示");
        builder.setMessage(content);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Guards against a second download started from a second dialog while the first is
                // still running.
                if (!isDownloading) {
                    downloadApp(version.getUrl());
                } else {
                    Toast.makeText(mContext, "正在更新中", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();
    }
    /**
     * 从服务器下载apk文件
     */
    protected void downloadApp(String url) {

        // Set before the thread starts so that any dialog confirmed in the meantime sees it.
        isDownloading = true;
        //通知栏显示
        notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        notification = new Notification();
        Intent intent;
        intent = new Intent(mContext, LoginActivity.class);

        // Tapping the notification opens LoginActivity; FLAG_UPDATE_CURRENT replaces the extras of
        // any existing PendingIntent with the same request code.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.icon = R.drawable.icon1; // 通知栏图标
        notification.tickerText = "开始更新"; // 在状态栏显示的提示
        notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notify_version_update); // 用RemoteViews来显示创建好的自定义通知
        notification.contentView.setTextViewText(R.id.downTipTxt, getResources().getString(R.string.app_name));
        // The bar starts at 30 of 100 until the first DOWNLOADING message replaces it with the
        // real percentage.
        notification.contentView.setProgressBar(R.id.downProgress, 100, 30, false);
        notification.contentIntent = contentIntent;
        notificationManager.notify(NOTIFY_ID, notification);
        // The network and file work runs off the UI thread; results come back only as messages to
        // handler.
        new DownloadAppThread(url).start();
        //显示通知栏结束
    }
    /**
     * 下载APK文件的线程
     *
     */
    class DownloadAppThread extends Thread{
        private String url;
        public DownloadAppThread(String url){
            this.url=url;
        }
        /**
         * Saves the APK under a "u1kj" folder in external storage, streams it in 1024-byte chunks,
         * and posts DOWNLOADING after each chunk and then DOWNLOAD_FINISH; any exception, or an
         * unknown or zero length, posts DOWNLOAD_FAIL instead.
         */
        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            File savePath;
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED))
                {

                }

                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                savePath = new File(sdcardPath, "u1kj");
                Log.e("a", savePath.getPath());
                if (!savePath.exists()) {
                    // The folder is created on first use; mkdirs also creates any missing parents.
                    savePath.mkdirs();
                }
                Log.i("updater", "version.getDownloadUrl()=" + url);
                URL downUrl = new URL(url);
                // The file name is the last segment of the URL path, so ".../app-release.apk?x=1"
                // gives "app-release.apk"; a URL path with no name falls back to a random UUID
                // plus ".apk".
                String fileName = new File(downUrl.getFile()).getName();
                if (TextUtils.isEmpty(fileName)) {
                    fileName = UUID.randomUUID().toString() + ".apk";
                }
                downAPKFile = new File(savePath,fileName);
                Log.e("ddfile", downAPKFile.getAbsolutePath());
                // Any file left from an earlier download with the same name is removed before
                // writing.
                if (downAPKFile.exists()) {
                    downAPKFile.delete();
                }
                downAPKFile = new File(savePath, fileName);
                urlConnection = (HttpURLConnection) downUrl.openConnection();
                // getContentLength returns -1 when the server sends no length, which sends the
                // download down the failure branch.
                int fileSize = urlConnection.getContentLength();
                int downSize = 0;
                byte[] buffer = new byte[1024];
                if (fileSize > 0) {
                    fos = new FileOutputStream(downAPKFile);
                    bis = new BufferedInputStream(urlConnection.getInputStream());
                    int downedLen = 0;
                    // read returns -1 at the end of the stream, which ends the loop; each chunk
                    // also posts a progress message, so handler throttles the notification
                    // updates.
                    while ((downedLen = bis.read(buffer)) > 0) {
                        fos.write(buffer, 0, downedLen);
                        downSize += downedLen;
                        DownloadProgress progress = new DownloadProgress(fileSize, downSize);
                        downloading(progress);
                    }
                    downloadFinish();
                } else {
                    handler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            } finally {
                // Cleanup runs on both success and failure; errors while closing are swallowed so
                // they cannot post a second result.
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (Exception e) {

                }
            }
        }

        /**
         * Passes the saved path as a String in msg.obj; handler passes it to installApk.
         */
        public void downloadFinish() {
            Message msg = handler.obtainMessage();
            msg.what = DOWNLOAD_FINISH;
            msg.obj = downAPKFile.getAbsolutePath();
            Log.e("down file", downAPKFile.getAbsolutePath());
            handler.sendMessage(msg);
        }

        /**
         * The DownloadProgress travels in msg.obj to be read on the handler's thread.
         */
        public void downloading(DownloadProgress progress) {
            Message msg = handler.obtainMessage();
            msg.what = DOWNLOADING;
            msg.obj = progress;
            handler.sendMessage(msg);
        }

    }

    /**
     * 安装
     * @param filename 文件地址
     */
    protected void installApk(String filename) {
        File file = new File(filename);
        // A downloaded file that fails the signature check is deleted and never offered for
        // install.
        if (!hasSameSignatureAsApp(filename)) {
            file.delete();
            Toast.makeText(mContext, "更新失败", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK lets the system installer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }

    private boolean hasSameSignatureAsApp(String filename) {
        PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        // Reads the package name and signatures from the archive itself; a file that cannot be
        // parsed, carries no signatures, or names a different package is rejected.
        PackageInfo archive = pm.getPackageArchiveInfo(filename, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so the order of signatures does not matter and duplicates are
            // collapsed; both sides must hold exactly the same certificates.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** app异步数据处理 */
    public Handler handler = new Handler() {
        // A no-argument Handler is tied to the Looper of the thread that creates the fragment, so
        // these branches, with their toasts and notification updates, run there rather than on the
        // download thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FAIL://下载失败
                    // Clearing the flag lets the user try the update again from the dialog.
                    isDownloading = false;
                    if (null != notificationManager) {
                        notificationManager.cancel(NOTIFY_ID);
                    }
                    Toast.makeText(mContext, "更新失败", Toast.LENGTH_LONG).show();
                    break;
                case DOWNLOAD_FINISH://下载完成
                    // The progress notification is removed before the installer is launched.
                    isDownloading = false;
                    if (null != notificationManager) {
                        notificationManager.cancel(NOTIFY_ID);
                    }
                    installApk(msg.obj.toString());
                    break;
                case DOWNLOADING://下载中
                    DownloadProgress progress = (DownloadProgress) msg.obj;
                    int curPercent = progress.getPercent();
                    if (curPercent > 0) {
                        // Updates only when progress has grown by at least one point or reached
                        // 100; for example, with lastPercent at 40, a chunk reporting 40 is
                        // skipped and one reporting 41 refreshes the bar.
                        if (curPercent - lastPercent >= 1 || curPercent == 100) {
                            lastPercent = curPercent;
                            if (notificationManager != null && notification != null) {
                                Log.i("updater", "curPercent=" + curPercent);
                                notification.contentView.setProgressBar(R.id.downProgress, 100,
                                        curPercent, false);
                                notificationManager.notify(NOTIFY_ID, notification);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Nothing to refresh on this screen; the body is empty.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * 退出登录
     */
    private void logout() {
        Map<String, String> params = new HashMap<String, String>();
        String url = "http://203.0.113.10:8088/finance/app/front/user/logout";
        // Sends the stored user id so the server can end that user's session.
        params.put("uid", MethodUtil.getUserId(mContext));
        MyRequest r = new MyRequest(mContext, params, url, false,
                new HttpUtil.CallBack() {

                    @Override
                    public void returnObj(JSONObject jo) {
                        ResponseModel rm = new ResponseModel(jo);
                        // Any code other than 200 only shows the server message, and local login
                        // data is kept.
                        if (rm.getCode() != 200) {
                            MethodUtil.toast(mContext, rm.getMessage());
                        } else {
                            // On success the stored login file and app data are erased, then every
                            // activity is closed through AppManager before the login screen is
                            // opened and the host activity is finished.
                            mContext.deleteFile("logininfo");
                            DataCleanManager.cleanApplicationData(mContext);
                            AppManager.getInstance().exitApp(mContext);
                            Intent intent = new Intent(mContext,
                                    LoginActivity.class);
                            startActivity(intent);
                            mContext.finish();

                        }
                    }
                });
        r.doRequest();
    }

    // 共用版-；清除缓存dialog
    private void dialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.dialog_layout1, null);
        Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(true);
        dialog.show();
        // The content view is set after show(), once the dialog's window exists, replacing the
        // default alert layout.
        dialog.getWindow().setContentView(layout);
        // Saves the dialog's text view in the title field so the clear-cache row can set its
        // message right after this returns.
        title = (TextView) layout.findViewById(R.id.dialog_title);
    }
}
