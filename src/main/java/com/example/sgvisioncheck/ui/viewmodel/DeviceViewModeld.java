/*
 * Runs a Bluetooth Low Energy scan, collects named devices into one list and tracks a connection
 * state for each device. It exposes the list, the connection state and a Bluetooth-disabled signal
 * as LiveData. init registers on EventBus and starts a scan that an RxJava timer stops after 40
 * seconds; disposable() stops it and unregisters, so the two calls must be paired. Scan results
 * arrive in mLeScanCallback, connection updates arrive as EventBus events with what 100, and
 * blueToothConnect calls connect or disconnect on SpBleService. Per-device state 0 allows a
 * connect, 1 is set when a connect is issued, and 3 counts as connected.
 */
package com.example.sgvisioncheck.ui.viewmodel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.sgvisioncheck.bean.MyBlueDevice;
import com.example.sgvisioncheck.bluetooth.SpBleService;
import com.example.sgvisioncheck.common.AppContext;
import com.example.sgvisioncheck.common.AppSetting;
import com.example.sgvisioncheck.event.MessageEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceViewModeld extends ViewModel {

    private Context context;
    private MutableLiveData<Boolean> blueToothEnable =new MutableLiveData<>();
    private MutableLiveData<List<MyBlueDevice>> listMutableLiveData=new MutableLiveData<>();
    private MutableLiveData<Integer> blueToothState=new MutableLiveData<>();
    /**
     * Shared by the scan callback, the EventBus handler and blueToothConnect. Entries are unique
     * by device name, not by address, and this same instance is posted on every change.
     */
    private List<MyBlueDevice> list=new ArrayList<>();
    private Disposable mDisposable;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Stops a second LE scan from starting while one runs; only stopScan resets it.
     */
    private boolean mScanning=false;
    /**
     * EventBus throws when the same subscriber registers twice, so init must not be called again
     * unless disposable() ran in between.
     */
    public void init(){
            EventBus.getDefault().register(this);
            context=AppContext.getInstance();
            initBlueTooth();
            SpBleService.getInstance().init(context);
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Locks the view model itself, the same monitor the synchronized MessageEvent holds,
            // so list edits from scan callbacks and connection events don't interleave.
            synchronized (DeviceViewModeld.this) {
                if(device.getName()!=null && !ifDeviceExit(device)){
                    Log.i("info","蓝牙设备:"+device.getName()+",rssi=>"+rssi);
                    MyBlueDevice myBlueDevice=new MyBlueDevice(0,device);
                    // When SpBleService reports state 3 and the address matches the one saved on
                    // the last successful connection, the new row is shown as connected.
                    if(SpBleService.getInstance().getConnectState()==3){
                        if(myBlueDevice.getDevice().getAddress().equals(AppSetting.getInstance().getBleaddress())){
                            myBlueDevice.setState(3);
                        }
                    }
                    list.add(myBlueDevice);
                    listMutableLiveData.postValue(list);
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void MessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getWhat() == 100) {
            Log.i("info","收到蓝牙连接信息=>"+messageEvent.getArg1());
            BluetoothDevice device=(BluetoothDevice)messageEvent.getObj();
            if(messageEvent.getArg1()==3){
                AppSetting.getInstance().setBlename(device.getName());
                AppSetting.getInstance().setBleaddress(device.getAddress());
            }
            blueToothState.postValue(messageEvent.getArg1());
            //更新列表状态
            flushListState(device.getName(),messageEvent.getArg1());
            listMutableLiveData.postValue(list);
        }
    }
    //更新列表状态
    private void flushListState(String name,int state){
        if(list!=null){
            for(MyBlueDevice myBlueDevice:list){
                if(myBlueDevice.getDevice().getName().equals(name)){
                    myBlueDevice.setState(state);
                    break;
                }
            }
        }
    }
    /**
     * Works as a toggle: state 0 marks the row 1 and connects, and state 3 marks it 0 and
     * disconnects. Any other state, such as 1 while a connect is pending, is ignored, so repeated
     * taps don't start a second connect.
     */
    public void blueToothConnect(int position){
        if(list!=null && list.size()>position){
            if(list.get(position).getState()==0){
                list.get(position).setState(1);
                listMutableLiveData.postValue(list);
                SpBleService.getInstance().connect(list.get(position).getDevice());
            }else  if(list.get(position).getState()==3){
                list.get(position).setState(0);
                SpBleService.getInstance().disconnect();
                listMutableLiveData.postValue(list);
            }
        }
    }
    /**
     * Stops any scan on the previous adapter before fetching the default one. A missing or
     * disabled adapter posts false to blueToothEnable instead of scanning.
     */
    private void initBlueTooth(){
        if (mBluetoothAdapter!=null){
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBluetoothAdapter=null;
        }
        mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter==null || !mBluetoothAdapter.isEnabled()){
            blueToothEnable.postValue(false);
        }else{
            blueToothScan();
        }
    }

    /**
     * Example: a call at t=0 starts the scan and a 40-second timer. A second call at t=10 only
     * logs, because mScanning is still true, and the scan stops at t=40.
     */
    public void blueToothScan(){
        if(!mBluetoothAdapter.isEnabled()){
            Log.i("info","蓝牙不可用");
            return;
        }
        if(!mScanning){
            Log.i("info","开始扫描");
            mScanning=true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            setTimeOut(40);
        }else{
            Log.i("info","正在扫描中...");
        }
    }
    private void stopScan(){
        Log.i("info","停止扫描");
        // Disposing the timer first means a manual stop also keeps the pending timeout from firing
        // later.
        cancle();
        mScanning=false;
        if(mBluetoothAdapter!=null){
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Compares by name only, so two devices that share a name appear once.
     */
    private boolean ifDeviceExit(BluetoothDevice device) {
        if(list!=null){
            for(MyBlueDevice d:list){
                if(d.getDevice().getName().equals(device.getName())){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Emits once after delay seconds on the main thread, then stops the scan. The handle is kept
     * in mDisposable so cancle can drop a pending timeout, and each call replaces the previous
     * handle.
     */
    public void setTimeOut(long delay){
        Observable.timer(delay, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable=d;
            }

            @Override
            public void onNext(Long aLong) {
                cancle();
                stopScan();
            }

            @Override
            public void onError(Throwable e) {
                cancle();
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Disposes only a timer that is still active; calling it again after disposal does nothing.
     */
    private void cancle(){
        if(mDisposable!=null && !mDisposable.isDisposed()){
            mDisposable.dispose();
        }
    }

    public MutableLiveData<Boolean> getBlueToothEnable() {
        return blueToothEnable;
    }

    public MutableLiveData<List<MyBlueDevice>> getListMutableLiveData() {
        return listMutableLiveData;
    }

    public MutableLiveData<Integer> getBlueToothState() {
        return blueToothState;
    }
    /**
     * Counterpart of init: stops the scan and the timer and unregisters from EventBus.
     */
    public void disposable(){
        stopScan();
        EventBus.getDefault().unregister(this);
    }


}
