/*
 * Backs the screen for choosing a classic Bluetooth (SPP) device. init registers on EventBus,
 * creates BluetoothChatService and fetches the server's list of permitted device names, and
 * discovery starts only after that list arrives. addDevice is the only way entries enter the list,
 * and it keeps just devices whose name is on the server list and that are not already shown.
 * blueToothConnect connects or disconnects an entry depending on its state, and event 110 updates
 * both the overall state and the matching entry. disposable stops discovery and unregisters.
 */
package com.example.sgvisioncheck.ui.viewmodel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.sgvisioncheck.bean.BlueDeviceInfo;
import com.example.sgvisioncheck.bean.MyBlueDevice;
import com.example.sgvisioncheck.bluetooth.BluetoothChatService;
import com.example.sgvisioncheck.common.AppContext;
import com.example.sgvisioncheck.common.AppSetting;
import com.example.sgvisioncheck.event.MessageEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.fhq.basekits.model.callback.CallBack;
import me.fhq.basekits.model.impl.HttpGetDataImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SppDeviceViewModeld extends ViewModel {
    private Context context;
    private MutableLiveData<Boolean> blueToothEnable = new MutableLiveData<>();
    private MutableLiveData<List<MyBlueDevice>> listMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> blueToothState = new MutableLiveData<>();
    /**
     * Each entry's state is 0 when added, 1 once a connect is requested, and whatever event 110
     * reports afterwards, with 3 meaning connected.
     */
    private List<MyBlueDevice> list = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter mBtAdapter ;
    private boolean mScanning = false;
    private Disposable mDisposable;

    private HttpGetDataImpl model;
    /**
     * Empty until getDeviceList succeeds, so until then deviceIsOwn returns false and addDevice
     * adds nothing.
     */
    private List<BlueDeviceInfo> dlist = new ArrayList<>();

    public void init() {
        model = new HttpGetDataImpl();
        EventBus.getDefault().register(this);
        context = AppContext.getInstance();

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothChatService.getInstance(context);
        getDeviceList();
    }

    /**
     * Asks for page 1 with page size 10000, sorted by id descending, so all records come in one
     * page. Only status 1 replaces dlist and starts discovery, and other statuses, JSON errors and
     * failures leave both untouched.
     */
    public void getDeviceList() {
        Map<String, String> map = new HashMap();
        map.put("jPage.pageNum", "1");
        map.put("jPage.pageSize", "10000");
        map.put("jPage.sort", "id");
        map.put("jPage.order", "desc");
        model.submitPost(context, "http://school-api.example/app/bluetooth/getList", map, new CallBack() {
            @Override
            public <T> void success(T o) {
                Log.i("info", "获取蓝牙设备列表=>" + o);
                JSONObject object = (JSONObject) o;
                try {
                    if (object.getInt("status") == 1) {
                        Type listType = new TypeToken<List<BlueDeviceInfo>>() {
                        }.getType();
                        // Here the records sit under obj.list, not directly in obj as in
                        // MainViewModeld's requests.
                        dlist = new Gson().fromJson(object.getJSONObject("obj").getJSONArray("list").toString(), listType);
                        doDiscovery();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {
            }
        });
    }

     /**
      * Cancelling a running discovery first makes every call start a fresh scan. mBtAdapter must
      * be non-null, which needs init and a device with Bluetooth.
      */
     public void doDiscovery() {
        Log.i("info", "doDiscovery()");

        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
        Log.i("info", "start SPP Discovery");

    }

    /**
     * For code 110, obj must be the BluetoothDevice concerned. State 3 saves its name and address,
     * which MainViewModeld.init later uses to reconnect. The state is then posted, written into
     * the matching entry, and the same list instance is reposted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void MessageEvent(MessageEvent event) {
        final int what = event.getWhat();
        if (what == 110) {
            BluetoothDevice device =(BluetoothDevice) event.getObj();
            Log.i("info","收到蓝牙连接信息=>"+event.getArg1()+",name=>"+device.getName());
            if(event.getArg1()==3){
                AppSetting.getInstance().setSppname(device.getName());
                AppSetting.getInstance().setSppaddress(device.getAddress());
            }
            blueToothState.postValue(event.getArg1());
            flushListState(device.getName(),event.getArg1());
            listMutableLiveData.postValue(list);
        }
    }

    /**
     * Updates only the first entry whose name equals name. Every listed name is non-null, because
     * deviceIsOwn rejects null names before addDevice adds an entry.
     */
    private void  flushListState(String name, int state){
        if(list!=null){
           Iterator<MyBlueDevice> it =  list.iterator();
            while (it.hasNext()){
                MyBlueDevice result = it.next();
                if(result.getDevice().getName().equals(name)){
                   result.setState(state);
                   break;
                }
            }
        }
    }

    public List<MyBlueDevice> getList() {
        return list;
    }

    /**
     * State 0 becomes 1, is posted, and then a connect is sent. State 3 stops the service and
     * returns to 0. Any other state, such as 1 while a connection is pending, makes the tap do
     * nothing.
     */
    public void blueToothConnect(int position) {
        if (list != null && list.size() > position) {
            if (list.get(position).getState() == 0) {
                list.get(position).setState(1);
                listMutableLiveData.postValue(list);
                BluetoothChatService.getInstance(context).connect(list.get(position).getDevice());
            } else if(list.get(position).getState() == 3){
                BluetoothChatService.getInstance(context).stop();
                list.get(position).setState(0);
                listMutableLiveData.postValue(list);
            }
        }
    }

    /**
     * Both checks must pass. A device is added with state 0 and the whole list is reposted.
     */
    public void addDevice(BluetoothDevice device) {
        if (!ifDeviceExit(device)&&deviceIsOwn(device.getName())) {
            MyBlueDevice myBlueDevice = new MyBlueDevice(0, device);
            list.add(myBlueDevice);
            listMutableLiveData.postValue(list);
        }
    }

    /**
     * Exact, case-sensitive match against each record's cname; a null name is never accepted.
     */
    public boolean deviceIsOwn(String name) {
        for (BlueDeviceInfo info:dlist) {
            if(name != null && name.equals(info.getCname()))
                 return true;
        }
        return false;
    }

    /**
     * Counts as a duplicate only when both name and device type match, so the same name seen once
     * as classic and once as dual-mode would be added twice.
     */
    private boolean ifDeviceExit(BluetoothDevice device) {
        if (list != null) {
            Iterator<MyBlueDevice> it = list.iterator();
            while (it.hasNext()) {
                MyBlueDevice d = it.next();
                if (d.getDevice().getName().equals(device.getName())) {
                    if (d.getDevice().getType() == device.getType())
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Same timer as in NewDeviceViewModeld: on expiry it only disposes itself, and a later call
     * replaces mDisposable.
     */
    public void setTimeOut(long timeout_seconds) {
        Observable.timer(timeout_seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        cancle();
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

    private void cancle() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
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
     * Stops any running discovery before unregistering, so scanning does not continue after the
     * screen lets go of this model.
     */
    public void disposable() {
        if(mBtAdapter!=null){
            mBtAdapter.cancelDiscovery();
        }
        EventBus.getDefault().unregister(this);
    }
}
