/*
 * Gives fragments the same helpers as the activity base. myPara reads and writes a static map, and
 * runOnSubThread queues work on a static single-thread executor created lazily in the first
 * onCreate. showLoading and closeLoad manage one ProgressDialog per fragment, which onDestroy
 * dismisses. The map and executor are statics separate from the activity base's, so values and
 * queues are not shared between the two. The version helpers query the PackageManager with the
 * package name read in onCreate, so they depend on onCreate having run.
 */
package me.fhq.basekits.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.fhq.basekits.common.SPUtil;
import me.fhq.basekits.dialog.ProgressDialog;

/**
 * 基础Fragment类，定义了一系列所有Fragment都可以使用的方法
 */
public class BaseFragment extends Fragment {

    private Toast toast;
    private String packageName = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name is read through the host activity and is the package that getVersionName and
        // getVersionCode look up.
        packageName = SPUtil.instance.getPackageName(this.getActivity());
        if (executor == null) {
            // One worker with an unbounded queue, so tasks from all fragments run one at a time in
            // submission order.
            executor = new ThreadPoolExecutor(
                    1,
                    1,
                    0,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread result = new Thread(runnable);
                    result.setName("activity-sub-thread-" + result.getId());
                    return result;
                }
            });
        }
    }

    /**
     * 线程池，使用了单例
     */
    private static ExecutorService executor;

    /**
     * 跳转使用的 Json 数据
     */
    private static Map<String, Object> jParas = new HashMap<String, Object>();

    /**
     * 获取自定义的 Json 参数
     *
     * @param key
     * @return
     */
    public Object myPara(String key) {
        // Null or absent values come back as the empty string; the map is shared by every
        // fragment.
        return jParas.get(key) == null ? "" : jParas.get(key);
    }

    /**
     * 添加自定义的 Json 参数
     *
     * @param key
     * @param value
     */
    public void myPara(String key, Object value) {
        jParas.put(key, value);
    }

    /**
     * @param tmp 子线程的工作内容
     */
    public void runOnSubThread(Runnable tmp) {
        executor.execute(tmp);
    }

    public synchronized String getStringStr(int id) {
        // Returns the empty string while the fragment is not attached, where getString would throw
        // because no context is available.
        if (isAdded()) {
            return this.getString(id);
        }
        return "";
    }

    /**
     * 短 Toast 显示
     *
     * @param msg
     */
    protected void showToast(String msg) {
        // The toast is built on the calling thread; only show is posted to the UI thread when the
        // call comes from another thread.
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.show();
        } else {
            getActivity().runOnUiThread(toast::show);
        }
    }

    /**
     * 长 Toast 显示
     *
     * @param msg
     */
    protected void showLongToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.show();
        } else {
            getActivity().runOnUiThread(toast::show);
        }
    }

    private ProgressDialog loadDialog;

    public void showLoading(String msg) {
        // Created from the host activity on first use and reused; a dialog that is already showing
        // keeps its old message.
        if (loadDialog == null) {
            loadDialog = ProgressDialog.createDialog(getActivity());
        }
        try {
            if (loadDialog != null && !loadDialog.isShowing()) {
                loadDialog.setMessage(msg);
                loadDialog.show();
            }
        } catch (Exception e) {

        }
    }

    public void closeLoad() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    public String getVersionName() {
        String version = "";
        try {
            // ---get the package info---
            PackageManager pm = getActivity().getPackageManager();
            // Looks up packageName rather than the context's own package; if that package is not
            // found, the exception is swallowed and the empty string is returned.
            PackageInfo pi = pm.getPackageInfo(packageName, 1);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public int getVersionCode() {
        int version = 0;
        try {
            // ---get the package info---
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 1);
            // Returns 0 when the package is not found.
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        // Dismisses the dialog before the fragment's own teardown runs.
        closeLoad();
        super.onDestroy();
    }
}
