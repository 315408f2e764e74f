/*
 * Appends timestamped log lines to a per-day text file in a Logs folder on external storage. init
 * sets the folder path and must run first; until then, each v/d/i/w/e call only reports an error
 * through android.util.Log and drops the message. Each call opens the file in append mode, writes
 * one entry and closes it again.
 */
package com.example.sgvisioncheck.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 将日志信息输出到手机设备上.
 * Log列表分为以下多个级别
 * V   verbose　　　显示全部日志信息
 * D   debug 　　　 显示调试信息
 * I   info  　　　　消息
 * W   warning  　　警告信息
 * E   error  　　　错误消息
 *
 * 日志文件名为log_yyyy-MM-dd.txt
 */
public class LogToFile {
    private static String TAG = "LogToFile";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static Date date = new Date(System.currentTimeMillis());

    private static final char VERBOSE = 'v';

    private static final char DEBUG = 'd';

    private static final char INFO = 'i';

    private static final char WARN = 'w';

    private static final char ERROR = 'e';


    private static String logPath;

    /**
     * 初始化.
     */
    public static void init(Context context) {
        logPath = getFilePath(context) + "/Logs";
    }

    private static String getFilePath(Context context) {
        return Environment.getExternalStorageDirectory() + "/SGVISION";
    }


    public static void v(String tag, String msg) {
        writeToFile(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        writeToFile(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        writeToFile(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeToFile(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeToFile(ERROR, tag, msg);
    }

    /**
     * 将信息写入存储
     *
     * @param type
     * @param tag
     * @param msg 信息
     */
    private static void writeToFile(char type, String tag, String msg) {
        if (logPath == null) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }

        // The date is read on every call, so entries written after midnight go into the next day's
        // log_yyyy-MM-dd.txt file.
        String fileName = logPath + "/log_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".txt";

        // Each entry is wrapped in newlines, so entries are separated by a blank line; type is a
        // single letter, such as 'e' for error.
        String log = "\n" + dateFormat1.format(new Date(System.currentTimeMillis())) + " " + type + " " + tag + " " + msg + "\n";

        File rFile = new File(logPath);
        // mkdirs also creates the SGVISION parent folder. Its result is only logged, and a failure
        // shows up later as FileNotFoundException.
        if (!rFile.exists()) {
            boolean mkdirs = rFile.mkdirs();
            Log.i("info","创建日志路径结果："+mkdirs);
        }

        FileOutputStream fos;
        BufferedWriter bw = null;
        try {
            // Passing true opens the file in append mode, which keeps earlier entries from the
            // same day.
            fos = new FileOutputStream(fileName, true);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            bw = new BufferedWriter(writer);
            bw.write(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedWriter flushes the buffered entry and closes the wrapped
                // streams.
                if (bw != null)
                    bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
