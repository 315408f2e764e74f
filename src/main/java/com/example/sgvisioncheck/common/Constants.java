/*
 * Holds the server endpoint URLs and the speech app id. Each endpoint joins HOST, URL_SPLITTER,
 * MIDDLE, URL_SPLITTER and a path name, so LOGIN is HOST followed by "/android/school/login". Only
 * GETDEVICELIST uses "app/bluetooth" in place of MIDDLE.
 */
package com.example.sgvisioncheck.common;

public class Constants {
    /**
     * Every endpoint string below is a compile-time constant built from this value, so classes
     * that use them hold the joined text inlined and must be recompiled if it changes.
     */
    public static final String HOST = "http://service.example";//域名
    /**
     * This is the path segment shared by every endpoint except GETDEVICELIST.
     */
    public static final String MIDDLE = "android/school";
    public static final String URL_SPLITTER = "/";

    public static final String LOGIN = HOST + URL_SPLITTER + MIDDLE + URL_SPLITTER +
            "login";
    /**
     * 共有的数据接口
     */
    public static final String GETCOMMONDATA = HOST + URL_SPLITTER + MIDDLE + URL_SPLITTER +
            "getInfoSch";
    /**
     * 班级接口
     */
    public static final String GETCLASSDATA = HOST + URL_SPLITTER + MIDDLE + URL_SPLITTER +
            "getInfoClass";
    /**
     * 个人信息接口
     */
    public static final String GETDETAILDATA = HOST + URL_SPLITTER + MIDDLE + URL_SPLITTER +
            "getInfoGrade";
    /**
     * 历史数据
     */
    public static final String GETHISTORY = HOST + URL_SPLITTER + MIDDLE + URL_SPLITTER +
            "getHis";
    /**
     * 学生列表接口
     */
    public static final String GETSTUDENTLIST = HOST + URL_SPLITTER + MIDDLE + URL_SPLITTER +
            "selectClass";
    /**
     * 检测人数 的接口
     */
    public static final String GETCOUNT = HOST + URL_SPLITTER + MIDDLE + URL_SPLITTER +
            "getNum";
    /**
     * 新版本新增----接口
     */
    public static final String SUBMIT = HOST + URL_SPLITTER + MIDDLE + URL_SPLITTER +
            "addReport";
    /**
     * 新版本新增---自动上报---接口
     */
    public static final String NEWSUBMIT = HOST + URL_SPLITTER + MIDDLE + URL_SPLITTER +
            "addReportForAuto";

    /**
     * 蓝牙设备列表接口
     */
    public static final String GETDEVICELIST= HOST + URL_SPLITTER + "app/bluetooth" + URL_SPLITTER +
            "getList";

    /*-------------讯飞语音AppId----------------*/
    public static final String SPEEACHAPPID= "YOUR_IFLYTEK_APP_ID";
}
