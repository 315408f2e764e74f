/*
 * Provides a base activity that keeps a static list of live instances and a shared single-thread
 * executor. Both are created lazily in onCreate and torn down in onDestroy once the last tracked
 * instance leaves. Subclasses route background work through runOnSubThread, and permission
 * outcomes through afterRequestPermission. Page changes go through the navigateToNewPage family,
 * which passes a String or SerializableMap under the "PARA" extra. A static key/value map reached
 * through myPara is shared by every instance, and a lazily built ProgressDialog backs showLoading
 * and closeLoad.
 */
package me.fhq.basekits.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.fhq.basekits.bean.SerializableMap;
import me.fhq.basekits.common.SPUtil;
import me.fhq.basekits.dialog.ProgressDialog;
import me.fhq.basekits.tool.CommonUtils;

/**
 * Activity 基础 Activity，封装了很多功能
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Snack bar 对应的最多行数
     */
    private static final int SNACK_BAR_MAX_LINES = 50;
    /**
     * 选择图片
     */
    private static final int ACTION_CHOOSE_IMAGE = 0x0201;
    /**
     * 请求权限
     */
    protected static final int ACTION_REQUEST_PERMISSIONS = 0x0001;
    /**
     * Activity 列表
     */
    private static List<Activity> activityList;
    private String packageName = "";
    private Context context;
    /**
     * 线程池，使用了单例
     */
    private static ExecutorService executor;
    /**
     * 跳转使用的 Json 数据
     */
    private static Map<String, Object> jParas = new HashMap<String, Object>();

    /**
     * Must run before runOnSubThread or onDestroy, since both dereference the static executor and
     * list created here; each instance adds itself, so the list holds every instance between its
     * onCreate and onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = SPUtil.instance.getPackageName(this);
        if (activityList == null) {
            activityList = new ArrayList<Activity>();
        }
        if (executor == null) {
            // Core and maximum size are both 1 with an unbounded queue, so tasks run one at a time
            // in submission order on a single worker; the zero keep-alive has no effect because
            // core threads do not time out by default.
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable runnable) {
                            Thread result = new Thread(runnable);
                            // The thread id is appended so each worker name is distinct, e.g. id
                            // 42 gives activity-sub-thread-42.
                            result.setName("activity-sub-thread-" + result.getId());
                            return result;
                        }
                    });
        }
        activityList.add(this);
    }

    /**
     * 获取自定义的 Json 参数
     *
     * @param key
     * @return
     */
    public Object myPara(String key) {
        // Absent keys and keys mapped to null both yield the empty string, so callers never
        // receive null; the map is static, so a value put from one activity is visible to every
        // other.
        return jParas.get(key) == null ? "" : jParas.get(key);
    }

    /**
     * 添加自定义的 Json 参数
     *
     * @param key
     * @param value
     */
    public void myPara(String key, Object value) {
        // Overwrites any earlier value for the key; the entry stays in the static map after the
        // storing activity is destroyed, until it is replaced.
        jParas.put(key, value);
    }

    private ProgressDialog loadDialog;

    public void showLoading(String msg) {
        // The dialog is created once per activity and reused; while it is already showing, a new
        // call changes nothing, not even the message.
        if (loadDialog == null) {
            loadDialog = ProgressDialog.createDialog(this);
        }
        // Any exception from setMessage or show is swallowed, and the call returns without showing
        // anything.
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

    public String getStringStr(int id) {
        return this.getString(id);
    }

    public void handleNav(int type, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("type", type);
        // Sends a broadcast whose action is the given string, carrying the int under the "type"
        // extra, so only receivers registered for that action see it.
        sendBroadcast(intent);
    }

    /**
     * @param tmp 子线程的工作内容
     */
    public void runOnSubThread(Runnable tmp) {
        // Tasks from every activity queue on the one shared worker, so a long task delays all
        // later ones; the executor exists only between the first onCreate and the last onDestroy.
        executor.execute(tmp);
    }

    /**
     * 当所有 Activity 都已销毁时，{@link #activityList} 和 {@link #executor} 均会被销毁
     */
    protected void onDestroy() {
        // When the last tracked instance is removed, the list is dropped and the executor is shut
        // down. Queued tasks still finish, but new ones are rejected, and the next onCreate builds
        // fresh ones. closeLoad runs before super.onDestroy so the dialog is dismissed while the
        // window still exists.
        activityList.remove(this);
        if (activityList.isEmpty()) {
            activityList = null;
            executor.shutdown();
            executor = null;
        }
        closeLoad();
        super.onDestroy();
    }

    /**
     * 判断权限列表是否已经在 APP 中，
     * 如果有就返回 true
     *
     * @param requestPermissions 需要检查的权限列表
     * @return 是否已经在 APP 中
     */
    protected boolean checkPermissions(String[] requestPermissions) {
        // A null or empty list counts as all granted. Otherwise the loop checks every permission
        // without stopping early, e.g. granted, denied, granted leaves result true, then false,
        // then false.
        if (requestPermissions == null || requestPermissions.length == 0) {
            return true;
        }
        boolean result = true;
        // Check state of each permission
        for (String permission : requestPermissions) {
            result &= (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED);
        }

        return result;
    }

    /**
     * 返回权限申请后的结果
     *
     * @param requestCode  权限申请的请求码
     * @param permissions  列表
     * @param grantResults 权限申请的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean result = grantResults.length > 0;
        // True only if every result is granted; false when grantResults is empty.
        for (int res : grantResults) {
            result &= res == PackageManager.PERMISSION_GRANTED;
        }

        // Subclasses receive only the combined flag and the request code as passed to the request,
        // so which permission was denied is not reported.
        afterRequestPermission(requestCode, result);
    }

    /**
     * Empty hook for subclasses to override; it runs after every permission result, whatever the
     * request code.
     */
    protected void afterRequestPermission(int requestCode, boolean isOk) {
    }

    /**
     * 页面跳转
     *
     * @param page 页面
     */
    public void navigateToNewPage(Class page, String data) {
        Intent intent = new Intent(BaseActivity.this, page);
        // The String goes under "PARA" and is read with getStringExtra; the SerializableMap
        // overloads use the same key, so the target must know which form it was sent.
        intent.putExtra("PARA", data);
        startActivity(intent);
    }

    /**
     * 页面跳转，传递比较复杂的数据，采用了SerializableMap
     *
     * @param page 页面
     * @param map
     */
    public void navigateToNewPage(Class page, SerializableMap map) {
        Intent intent = new Intent(BaseActivity.this, page);
        // A null or empty map adds no extra, so the target then finds no "PARA" entry.
        if (map != null && map.getMap().size() > 0) {
            intent.putExtra("PARA", map);
        }
        startActivity(intent);
    }


    /**
     * 页面跳转
     *
     * @param page 页面
     */
    public void navigateToNewPageWithFinish(Class page, String data) {
        Intent intent = new Intent(BaseActivity.this, page);
        intent.putExtra("PARA", data);
        startActivity(intent);
        // startActivity comes first so the new page is launched before this one finishes and
        // leaves the back stack.
        this.finish();
    }

    /**
     * 页面跳转，传递比较复杂的数据，采用了SerializableMap
     *
     * @param page 页面
     * @param map
     */
    public void navigateToNewPageWithFinish(Class page, SerializableMap map) {
        Intent intent = new Intent(BaseActivity.this, page);
        if (map != null && map.getMap().size() > 0) {
            intent.putExtra("PARA", map);
        }
        startActivity(intent);
        this.finish();
    }

    /**
     * 跳转之后会返回上一页
     *
     * @param page        跳转的页面
     * @param requestCode 传递的值
     */
    public void navigateToNewPageForResult(Class page, int requestCode) {
        Intent intent = new Intent(BaseActivity.this, page);
        // The requestCode comes back in this activity's onActivityResult when the started page
        // finishes.
        startActivityForResult(intent, requestCode);
    }

    public void navigateToNewPage(Intent intent) {
        startActivity(intent);
    }

    public void navigateToNewPageWithFinish(Intent intent) {
        startActivity(intent);
        this.finish();
    }

    /**
     * 结束当前 Activity
     */
    @Override
    public void finish() {
        super.finish();
    }

    protected void showToast(String msg) {
        // The toast is built and shown on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
        }
    }

    protected void showLongToast(String msg) {
        // Uses the same main-thread check as showToast, but with the long duration.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_LONG).show());
        }
    }

    public String getVersionName() {
        return CommonUtils.getVersionName(this);
    }

    public int getVersionCode() {
        return CommonUtils.getVersionCode(this);
    }

    public void keep_screen_on() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sets keep-screen-on, then on KITKAT and later hides the navigation bar in sticky
        // immersive mode. A swipe shows it briefly before it hides again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setAttributes(params);
        }
    }
}
