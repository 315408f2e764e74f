/*
 * Stores the account id, distance, class name and school name in the SharedPreferences file named
 * by APP_NAME, which is separate from AppSetting's file. Callers pass a Context on every call, the
 * shared instance keeps no state, and every setter commits synchronously.
 */
package com.example.sgvisioncheck.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    /**
     * This is not final, so reassigning it at runtime would make later calls read and write a
     * different preferences file.
     */
    public static String APP_NAME = "DAJYPROJECT";
    public static final SPUtil instance = new SPUtil();


    public void setAccountId(Context context, int id) {//设置accountid
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_NAME, Context
                .MODE_PRIVATE).edit();
        editor.putInt("ACCOUNTID", id);
        // commit writes the value to disk before it returns.
        editor.commit();
    }

    public int getAccountId(Context context) { //获取accountId
        SharedPreferences sp = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no account id has been saved.
        int accountId = sp.getInt("ACCOUNTID", 0);
        return accountId;
    }

    public void setDistance(Context context, int distance) {//设置设置距离
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_NAME, Context
                .MODE_PRIVATE).edit();
        editor.putInt("DISTANCE", distance);
        editor.commit();
    }

    public int getDistance(Context context) { //获取设置距离
        SharedPreferences sp = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        // Returns 30 when no distance has been stored.
        int DISTANCE = sp.getInt("DISTANCE", 30);
        return DISTANCE;
    }

    public void setCname(Context context, String cname) {//设置当前班级

        SharedPreferences.Editor editor = context.getSharedPreferences(APP_NAME, Context
                .MODE_PRIVATE).edit();
        editor.putString("CNAME", cname);
        editor.commit();
    }

    public String getCname(Context context) { //获取当前班级
        SharedPreferences sp = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        // An unset class name, like an unset school name, reads as the empty string.
        String CNAME = sp.getString("CNAME", "");
        return CNAME;
    }

    public void setScname(Context context, String scname) {//设置当前学校

        SharedPreferences.Editor editor = context.getSharedPreferences(APP_NAME, Context
                .MODE_PRIVATE).edit();
        editor.putString("SCNAME", scname);
        editor.commit();
    }

    public String getScname(Context context) { //获取当前学校
        SharedPreferences sp = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        String SCNAME = sp.getString("SCNAME", "");
        return SCNAME;
    }
}
