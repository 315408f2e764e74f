/*
 * Collects static helpers used across the app: showing a toast, reading device identifiers through
 * TelephonyManager, Settings.Secure or the hidden android.os.SystemProperties class by reflection,
 * choosing a validation pattern from the default locale, and formatting times, durations and
 * numbers. The class has no fields, so each call reads the system or its arguments afresh.
 */
package com.example.sgvisioncheck.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Prints getNum(38), which is "3.8".
     */
    public static void main(String[] args) {
        String a = getNum(38);
        System.out.println(a);

    }

    public static void showMsg(String msg, Context context) {
        // Prefixing with "" turns a null msg into the text "null" instead of failing.
        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public static String getIMET2(Context context) throws NullPointerException, SecurityException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (context != null) {
            return getDeviceSN(context);
        }
        return null;
    }


    /**
     * Reports Japanese as "jp" rather than the locale's "ja", so getRegEx can compare against
     * "jp"; other languages pass through unchanged.
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ja")) {
            return "jp";
        }
        return language;
    }

    /**
     * Under a Japanese locale only 11-digit strings starting with 070, 080 or 090 match; otherwise
     * the pattern also admits 11-digit strings that begin with one of the listed 13x to 18x
     * prefixes.
     */
    public static String getRegEx() {
        String language = getLanguage();
        if (language.equals("jp")) {
            return "^(070|080|090)\\d{4}\\d{4}$";
        } else {
            return "^(((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8})|((070|080|090)\\d{4}\\d{4})$";
        }

    }

    public static String getRegExAll() {

        return "^(((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8})|((070|080|090)\\d{4}\\d{4})$";

    }

    public static String getDate() {
        // Uses the default locale and time zone, so the text depends on device settings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String getDeviceSN(Context context) {
        String serial = null;
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; the
            // static get ignores the invoke target, and any failure leaves serial null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }


    public static String getIMET(Context context) throws NullPointerException, SecurityException {
        String v = "";

        try {
            // Falls back to the ANDROID_ID setting when the device ID is empty; any exception,
            // including a SecurityException when the phone-state permission is missing, makes the
            // result an empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (context != null) {
                v = tm.getDeviceId();
                if (!TextUtils.isEmpty(v)) {
                    return v;
                } else {
                    return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
            return "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSystemModel() {
        String model = Build.MODEL;
        return model;
    }

    public static String getICCID(Context context) throws NullPointerException, SecurityException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }

    /**
     * Same lookup as getDeviceSN, but the result is never null: failures and a null property both
     * give an empty string.
     */
    public static String getDeviceId() {
        String sn = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            if (!get.isAccessible()) {
                get.setAccessible(true);
            }
            sn = (String) get.invoke(null, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sn != null) {
            return sn;
        } else {
            return "";
        }
    }

    /**
     * The property holds one value or a comma-separated list per SIM slot: for "A,B", slot 1 gives
     * "B", while slot 2 is out of range and the whole "A,B" is returned. An empty or unreadable
     * property yields "".
     */
    public static String getIMEI(int slotId) {
        String value = "";
        try {
            Class<?> systemProperties = Class
                    .forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class,
                    String.class);
            value = (String) get.invoke(null,
                    "ril.gsm.imei", "");
            if (!TextUtils.isEmpty(value)) {
                String imeiArray[] = value.split(",");
                if (imeiArray.length > slotId) {
                    return imeiArray[slotId];
                } else {
                    return value;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void recursiveFiles() {
        // Only entries directly under this path are examined: files ending in .tmp are deleted,
        // each file's path is printed, and anything that is not a plain file is reported as an
        // error.
        File file = new File("");
        File[] files = file.listFiles();
        if (files == null) return;// 不是目录或无法读取时直接退出
        if (files.length == 0) {
            System.out.println("" + "该文件夹下没有文件");
        }
        for (File f : files) {
            if (f.isFile()) {
                if (f.getName().endsWith(".tmp")) {
                    f.delete();
                    Log.i("info", f.getName() + "被删除");
                }
                System.out.print("文件: " + f.getAbsolutePath());
            } else {
                System.out.print("未知错误文件");
            }

        }
    }

    public static String getDateFormat(long datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(new Date(datetime));
    }

    public static String getDateFormat1(long datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(datetime));
    }


    public static String getDayFormat(long datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
        return sdf.format(new Date(datetime));
    }

    public static String getIp(String url) {
        if (url.contains("http://")) {
            return url.split("//")[1];
        }
        return url;
    }

    /**
     * Takes the absolute difference, so argument order does not matter, and drops seconds. For
     * 90,061,000 ms: day 1, hour 25 - 24 = 1, minute 1501 - 1440 - 60 = 1, giving 1日1時1分.
     */
    public static String getTimeDiff(long harddisk, long servertime) {

        long diff;
//获得两个时间的毫秒时间差异
        if (harddisk < servertime) {
            diff = servertime - harddisk;

        } else {
            diff = harddisk - servertime;
        }

//计算差多少天
        long day = diff / (24 * 60 * 60 * 1000);
//计算差多少小时
        long hour = (diff / (60 * 60 * 1000) - day * 24);
//计算差多少分钟
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        return day + "日" + hour + "時" + min + "分";
    }

    public static long get10DayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add subtracts ten calendar days in the default time zone, keeping the current
        // time of day.
        calendar.add(Calendar.DATE, -10);
        return calendar.getTimeInMillis();
    }

    public static String getTimp() {
        // SSSS pads milliseconds to four digits, so 5 ms prints as 0005.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSSS");
        return sdf.format(new Date());
    }

    public static String getNum(int type) {
        // Treats the int as tenths: 38 becomes "3.8" and 10 becomes "1.0".
        return String.valueOf(type / 10.0f);
    }


}
