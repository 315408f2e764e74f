/*
 * Application subclass that, when the process starts, stores itself as a static singleton and then
 * initializes speech, settings, file logging, QR scanning, MMKV, BLE and Bluetooth serial
 * libraries before any other component runs. Other classes reach the context through getInstance,
 * and AppSetting.init does so as well.
 */
package com.example.sgvisioncheck.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.clj.fastble.BleManager;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.mmkv.MMKV;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import it.evviria.adaptica.AdapticaApplication;
import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.bluetooth.BluetoothSerialManager;

import me.fhq.basekits.common.BWAppContext;

public class AppContext extends BWAppContext {

    private static AppContext Instance;
    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before AppSetting.init, which reads the context back through getInstance;
        // moved later, init would hit a null context.
        Instance = this;
        SpeechUtility.createUtility(AppContext.this, "appid=" + Constants.SPEEACHAPPID);
        AppSetting.getInstance().init();
        LogToFile.init(this);// 在使用LogToFile之前，必须要先初始化
        AdapticaApplication.Companion.setInstance(this);//此句用于设备
        ZXingLibrary.initDisplayOpinion(this); // 初始化推荐库(用于二维码扫描)
        MMKV.initialize(this);//MMKV 的使用，初始化
        BleManager.getInstance().init(this);//BleManager 的使用，初始化
        AdapticaPreferences.INSTANCE.setSharedPreferences(this);
        BluetoothSerialManager.Companion.getInstance().configureBluetoothSerialManager(this); // 配置蓝牙管理类
        BleManager.getInstance().init(this);//BleManager 的使用，初始化
    }
    /**
     * Returns null until onCreate has run.
     */
    public static AppContext getInstance(){
        return Instance;
    }

    //判断网络是否连接
    public boolean isNetworkConnected(){
        // A network that is still connecting counts as connected, and the result is false when
        // there is no active network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        return networkinfo != null && networkinfo.isConnectedOrConnecting();
    }
}
