/*
 * Static helpers shared across the app: logging and toasts, connectivity and foreground-process
 * checks, MD5 hex digests, relative and absolute time text, soft keyboard control, server URL
 * rewriting, and persisted values. Time helpers compute the gap from System.currentTimeMillis with
 * integer division, so each unit is floored. The last-message time is kept in
 * SharedPreferencesUtil under one key, and the logged-in user is read back from a serialized
 * LoginInfo file in app-private storage. Paths under external storage are built once when the
 * class loads.
 */
package com.alderia.finance.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alderia.finance.bean.LoginInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MethodUtil {
    public static final String LOG_TAG = "u1kj";
    /**
     * Resolved once at class load from external storage; getAppDir creates it on demand.
     */
    private static final String APPDIR = Environment.getExternalStorageDirectory().getPath() + "/" + "u1kj" + "/"
            + "u1app";
    /**
     * Build.VERSION.SDK is a numeric string, parsed here into the API level.
     */
    public static final int SYS_VERSION = Integer.parseInt(Build.VERSION.SDK);
    public static final boolean PRINTLOG = true;
    public static final boolean DEBUG = false;
    /**
     * Non-final, so any caller can repoint the image directory for all later readers.
     */
    public static String IMGDIR = Environment.getExternalStorageDirectory().getPath() + "/" + "u1kj" + "/"
            + "food/img";

    /**
     * 本方法用来检测应用程序进程是否在前台运
     *
     * @param packageName 应用程序包
     * @param context     上下文
     */
    public static boolean isApplicationShowing(String packageName, Context context) {
        // Checks every running process whose name equals packageName exactly; any one with
        // foreground or visible importance makes the result true, and a null process list gives
        // false.
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
            if (runningAppProcessInfo.processName.equals(packageName)) {
                int status = runningAppProcessInfo.importance;
                if (status == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || status == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 打印关键信息
     */
    public static void log(String str, Class<?> cls) {
        // With a class, the simple class name is appended; a null str logs a fixed placeholder so
        // Log.i never receives null.
        if (cls != null && str != null) {
            Log.i(LOG_TAG, str + "-->from: " + cls.getSimpleName());
        } else if (str != null) {
            Log.i(LOG_TAG, str);
        } else {
            Log.i(LOG_TAG, "msg为空");
        }
    }

    /**
     * 显示吐司
     */
    public static void toast(Context context, String str) {
        // Texts longer than 20 characters get the long duration; everything else, including null
        // or empty text, gets the short one.
        if (MethodUtil.isStringNotEmpty(str) && str.length() > 20) {
            Toast.makeText(context, str, Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 非空判断
     */
    public static boolean isStringNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * 非空判断
     */
    public static boolean isListNotEmpty(@SuppressWarnings("rawtypes") List list) {
        return list != null && list.size() > 0;
    }

    /**
     * 非空判断
     */
    public static boolean isListEmpty(@SuppressWarnings("rawtypes") List list) {
        return list == null || list.size() == 0;
    }

    public static void setLastLoginTime() {
    }

    public static boolean hasConnectedNetwork(Context context) {
        // True when the connectivity service exists and reports an active network; the network's
        // connected state is not read here.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity != null && connectivity.getActiveNetworkInfo() != null;
    }

    /**
     * 字符转md5
     */
    public static String getMD5(String str) {
        // Encodes with the platform default charset before hashing.
        return getMD5(str.getBytes());
    }

    /**
     * Returns the 32-character lowercase hex MD5 of source, or null if the MD5 algorithm is
     * unavailable.
     */
    public static String getMD5(byte[] source) {
        String s = null;
        char hexDigits[] = {// 用来将字节转换成 16 进制表示的字符
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
            // 用字节表示就是 16 个字节
            char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
            // 所以表示成 16 进制需要 32 个字符
            int k = 0; // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
                // 转换成 16 进制字符的转换
                byte byte0 = tmp[i]; // 取第 i 个字节
                // The byte is promoted to int with sign extension before shifting, so the mask is
                // what keeps the index in 0-15: byte -93 becomes 0xFFFFFFA3, >>>4 gives
                // 0x0FFFFFFA, &0xf gives 0xA, and with the low nibble 3 the pair is "a3".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
                // >>>为逻辑右移，将符号位一起右移
                str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
            }
            s = new String(str); // 换后的结果转换为字符串

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 简单的时间差算法
     */
    public static String getShowTime0(long createtime) {
        // Days take priority over hours over minutes: a gap of 90 minutes gives m=90, h=1, s=0 and
        // so "1小时前"; a createtime in the future gives a negative gap and "刚刚".
        long ca = System.currentTimeMillis() - createtime;
        long one = 60 * 1000, one2 = one * 60, one3 = one2 * 24;
        int m = (int) (ca / one);
        int h = (int) (ca / one2);
        int s = (int) (ca / one3);
        if (s >= 1) {
            return s + "天前";
        } else if (h >= 1) {
            return h + "小时前";
        } else if (m >= 1) {
            return m + "分钟前";
        } else {
            return "刚刚";
        }
    }

    /**
     * Counts down to endTime: 25 hours ahead gives s=1 and "1天之后"; under one minute left or a past
     * endTime returns null, which callers must handle.
     */
    public static String getShowTim(long endTime) {
        long ca = endTime - System.currentTimeMillis();
        long one = 60 * 1000, one2 = one * 60, one3 = one2 * 24;
        int m = (int) (ca / one);
        int h = (int) (ca / one2);
        int s = (int) (ca / one3);
        if (s >= 1) {
            return s + "天之后";
        } else if (h >= 1) {
            return h + "小时后";
        } else if (m >= 1) {
            return m + "分钟后";
        } else {
            return null;
        }
    }

    /**
     * Under 10 minutes reads "刚刚", 10-59 shows minutes, 60-119 is fixed "1小时前", and from 120
     * minutes on it shows the absolute "MM/dd HH:mm" in the default time zone; for example a gap
     * of 150 minutes prints the date and time.
     */
    public static String getShowTime(long createtime) {
        String str;
        long ca = System.currentTimeMillis() - createtime;
        long one = 60 * 1000;
        int m = (int) (ca / one);
        if (m < 10) {
            str = "刚刚";
        } else if (m < 60) {// 小于一小时
            str = m + "分钟前";
        } else if (m < 120) {// 60-120分钟
            str = "1小时前";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
            try {
                // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the
                // long is boxed and formatted directly.
                str = format.format(createtime);
            } catch (Exception e) {
                e.printStackTrace();
                str = "-";
            }
        }
        return str;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone and returns null if formatting
     * throws; getShowTime3, 4 and 5 do the same with their own patterns.
     */
    public static String getShowTime2(long createtime) {
        String str;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            str = format.format(createtime);
        } catch (Exception e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    public static String getShowTime3(long createtime) {
        String str;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            str = format.format(createtime);
        } catch (Exception e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    public static String getShowTime4(long createtime) {
        String str;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        try {
            str = format.format(createtime);
        } catch (Exception e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    //显示eg：2015年06月16日 10:00
    public static String getShowTime5(long createtime) {
        String str;
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        try {
            str = format.format(createtime);
        } catch (Exception e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    /**
     * 获取时间
     *
     * @return 返回短时间字符串格式yyyy-MM-dd
     */
    public static String getTimeNoHS(String time) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            c.setTime(sdf.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(c.getTime());
    }

    /**
     * 软键盘显示或隐藏状态的判断
     */
    public static boolean getImmStatus(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    /**
     * Toggles the keyboard only when the input method manager reports itself active.
     */
    public static void closeBoard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void openBoard(Context mcontext, EditText et) {
        //mContext:上下文,et：需要获取焦点的输入框
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        et.requestFocus();
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void changeInput(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the keyboard state: shows it when hidden and hides it when shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取转换图片尺寸后的url  (默认100)
     *
     * @param imageurl 图片路径
     */
    public static String getDefaultThumb(String imageurl) {
        if (imageurl != null)
            return imageurl + "?imageView/1/w/100/h/100";//缩略图
        else
            return imageurl;
    }

    /**
     * When the system property finance.server (e.g. http://127.0.0.1:8088) is set, it replaces
     * the scheme, host and port of the fixed address url; otherwise url is returned as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("finance.server");
        if (server == null || server.length() == 0 || url == null || !url.contains("://")) {
            return url;
        }
        // Index of the first '/' after the host, or -1 when the URL has no path.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    public static void saveLastTime(Context mContext, long created) {
        SharedPreferencesUtil sUtil = SharedPreferencesUtil.getInstance(mContext);
        // Both overloads and getLastTime share the "msg_last_time" preference key.
        sUtil.saveLong("msg_last_time", created);
    }

    public static void saveLastTime(Context mContext) {
        SharedPreferencesUtil sUtil = SharedPreferencesUtil.getInstance(mContext);
        sUtil.saveLong("msg_last_time", System.currentTimeMillis());
    }

    public static long getLastTime(Context mContext) {
        SharedPreferencesUtil sUtil = SharedPreferencesUtil.getInstance(mContext);
        // When nothing was saved yet, the current time is returned, so callers see no gap.
        return sUtil.getLong("msg_last_time", System.currentTimeMillis());
    }

    public static Bitmap getBitmapByPath(String path) {
        // BitmapFactory returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static String getAppDir() {
        if (!new File(APPDIR).exists()) {
            new File(APPDIR).mkdirs();
        }
        return APPDIR;
    }

    /**
     * Instance counterpart of HttpUtil.getText for an existing stream: reads it in 1024-byte
     * chunks, decodes with the default charset, and always closes is, so the caller gives up the
     * stream; returns null on a read error.
     */
    public String getText(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            if (is != null) {
                while ((len = is.read(data)) > 0) {
                    baos.write(data, 0, len);
                }
            } else {
                MethodUtil.log("getinputstream为空", getClass());
            }
            return baos.toString();
        } catch (IllegalStateException e) {
            MethodUtil.log("网络异常1", getClass());
        } catch (Exception e) {
            MethodUtil.log("网络异常2", getClass());
        } finally {
            try {
                baos.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Deserializes the LoginInfo stored in the app-private file "logininfo"; a missing file or any
     * read or class mismatch error returns null.
     */
    public static LoginInfo getUserInfo(Context mContext) {
        LoginInfo user = null;
        try {
            FileInputStream fis = mContext.openFileInput("logininfo");
            ObjectInputStream ois = new ObjectInputStream(fis);
            user = (LoginInfo) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    public static String getUserId(Context mContext) {
        // Reads and deserializes the file twice when a user exists; null means no stored login.
        return getUserInfo(mContext) == null ? null : String.valueOf(getUserInfo(mContext).getUserId());
    }

}
