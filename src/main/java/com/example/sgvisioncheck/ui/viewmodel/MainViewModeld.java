/*
 * Holds the state of the main screen. init sets up the HTTP client and the Bluetooth adapter,
 * registers on EventBus, schedules a spoken prompt and reconnects a saved SPP device. Three server
 * requests fill LiveData with the account, the class list and the grade list, and each list is
 * also kept in a field so index lookups can answer the UI's selections. MessageEvents with codes
 * 100, 110 and 120 are relayed as plain integers to three separate state LiveData. init must run
 * before any request or connect method, because they read context, model and mBluetoothAdapter.
 */
package com.example.sgvisioncheck.ui.viewmodel;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.sgvisioncheck.bean.AccountInfo;
import com.example.sgvisioncheck.bean.ClassInfo;
import com.example.sgvisioncheck.bean.GradeInfo;
import com.example.sgvisioncheck.bluetooth.BluetoothChatService;
import com.example.sgvisioncheck.bluetooth.NewYanService;
import com.example.sgvisioncheck.bluetooth.SpBleService;
import com.example.sgvisioncheck.common.AppContext;
import com.example.sgvisioncheck.common.AppSetting;
import com.example.sgvisioncheck.common.SPUtil;
import com.example.sgvisioncheck.event.MessageEvent;
import com.example.sgvisioncheck.util.SpeechUtil;
import com.google.gson.Gson;

import it.evviria.adaptica.baseadaptica.data.MeasureResultObject;
import it.evviria.adaptica.baseadaptica.storage.db.entity.VisionEntity;
import it.evviria.adaptica.data.dto.NewMeasureEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.example.sgvisioncheck.util.WeakHandler;
import me.fhq.basekits.model.callback.CallBack;
import me.fhq.basekits.model.impl.HttpGetDataImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainViewModeld extends ViewModel {
    private Context context;
    private HttpGetDataImpl model;
    /**
     * Receives the server's "msg" text whenever a response has a status other than 1.
     */
    private MutableLiveData<String> msgShow = new MutableLiveData<>();
    /**
     * Only ever posted false, when the adapter is missing or switched off, so observers get no
     * value when Bluetooth is usable.
     */
    private MutableLiveData<Boolean> blueToothEnable = new MutableLiveData<>();
    private MutableLiveData<AccountInfo> accountInfoMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<List<ClassInfo>> classListMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<List<GradeInfo>> gradeListMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> blueToothState = new MutableLiveData<>();
    private MutableLiveData<Integer> sppblueToothState = new MutableLiveData<>();
    private MutableLiveData<Integer> newsppblueToothState = new MutableLiveData<>();
    private BluetoothAdapter mBluetoothAdapter;
    private WeakHandler handler;
    private SpeechUtil speechUtil;
    /**
     * Last list from getClassData, with the extra "全部" entry at index 0, so positions match what
     * classListMutableLiveData delivered.
     */
    private List<ClassInfo> list;
    private List<GradeInfo> glist;
    /**
     * Last argument passed to getDetail; it is stored before the request is sent, so it changes
     * even if that request never succeeds.
     */
    private String gname;

    /**
     * Registers this object on EventBus. A second call without disposable() in between would make
     * EventBus throw, because the subscriber is already registered.
     */
    public void init(WeakHandler handler) {
        context = AppContext.getInstance();
        model = new HttpGetDataImpl();
        this.handler = handler;
        initBlueTooth();
        EventBus.getDefault().register(this);
        speechUtil = new SpeechUtil(context);
        // The prompt runs on the caller's handler 3000 ms after init.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speechUtil.speak("请选择班级后开始筛查");
            }
        }, 3000);

        // Reconnects only when an SPP address was saved earlier, which SppDeviceViewModeld does
        // when a device reports state 3.
        if (!TextUtils.isEmpty(AppSetting.getInstance().getSppaddress())) {
            connectSppDevice(AppSetting.getInstance().getSppaddress());
        }
    }

    /**
     * A null adapter here means getRemoteDevice in the connect methods below cannot be called, so
     * those methods need a device with Bluetooth.
     */
    private void initBlueTooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(null!=mBluetoothAdapter&&mBluetoothAdapter.isEnabled()){
        }else{
            blueToothEnable.postValue(false);
        }
    }

    /**
     * Runs on the main thread and passes arg1 through unchanged. 100 goes to blueToothState, 110
     * to sppblueToothState and 120 to newsppblueToothState, and other codes are ignored.
     * SppDeviceViewModeld reads 110 as the SPP connection state and NewDeviceViewModeld reads 120
     * as the new-device state, where 3 means connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void MessageEvent(MessageEvent event) {
        final int what = event.getWhat();
        if (what == 100) {
            Log.i("info", "收到蓝牙连接信息=>" + event.getArg1());
            blueToothState.postValue(event.getArg1());
        }
        else if(what==110){
            Log.i("info", "收到按键消息=>" + event.getArg1());
            sppblueToothState.postValue(event.getArg1());
        }
        else if(what==120){
            newsppblueToothState.postValue(event.getArg1());
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getVisionEntity(VisionEntity entity) {
        Log.i("info", "VisionEntity==>" + entity.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMeasureEntity(MeasureResultObject object) {
        Log.i("info", "MeasureResultObject==>" + object.toString());
    }

    /**
     * Only the startNewVision branch produces output, a log line, and nothing from this event
     * reaches LiveData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMeasureStartNew(NewMeasureEntity entity) {

        if(entity.getStartNewVision()!=null){
            Log.i("info", "NewMeasureEntity===>" + entity.getStartNewVision().toString());
        }
        else if(entity.getStartNewNormal()==null){
            entity.getStartNewCR();
        }
    }

    /**
     * SpBleService is initialised on every call before connecting. getRemoteDevice throws
     * IllegalArgumentException for a malformed MAC address.
     */
    public void connectBleDevice(String address) {
        SpBleService.getInstance().init(context);
        SpBleService.getInstance().connect(mBluetoothAdapter.getRemoteDevice(address));
    }
    /**
     * NewYanService takes the address string directly, so this path does not touch
     * mBluetoothAdapter.
     */
    public void connectNewDevice(String address) {
        NewYanService.getInstance().init();
        NewYanService.getInstance().connect(address);
    }

    /**
     * Builds the device from the saved MAC through the adapter. A malformed address throws before
     * the service is asked to connect.
     */
    public void connectSppDevice(String address) {
        BluetoothChatService.getInstance(context);
        BluetoothChatService.getInstance(context).connect(mBluetoothAdapter.getRemoteDevice(address));
    }

    /**
     * On status 1 the "obj" object is parsed into AccountInfo, its cname and scname are saved
     * through SPUtil, and then it is posted. fail is empty, so a network failure updates no
     * LiveData, and JSON errors are only printed.
     */
    public void getCommonData() {
        final Map map = new HashMap();
        // Appending "" turns the account id into a String, so an id of 42 is sent as "42".
        map.put("scid", SPUtil.instance.getAccountId(context) + "");
        model.submitPost(context, "http://school-api.example/android/school/getInfoSch", map, new CallBack() {
            @Override
            public <T> void success(T o) {
                Log.i("info", "获取学校详情成功=>" + o);
                JSONObject object = (JSONObject) o;
                try {
                    if (object.getInt("status") == 1) {
                        AccountInfo info = new Gson().fromJson(object.getJSONObject("obj").toString(), new com.google.gson.reflect.TypeToken<AccountInfo>() {
                        }.getType());
                        Log.i("info", "获取学校详情成功=>" + info.toString());
                        SPUtil.instance.setCname(context, info.getCname());
                        SPUtil.instance.setScname(context, info.getScname());
                        accountInfoMutableLiveData.postValue(info);
                    } else {
                        String string = object.getString("msg");
                        msgShow.postValue(string);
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
     * Expects "obj" to be a JSON array of ClassInfo. Any status other than 1 posts the server
     * message instead, and a failure posts nothing.
     */
    public void getClassData() {
        final Map map = new HashMap();
        map.put("scid", SPUtil.instance.getAccountId(context) + "");
        model.submitPost(context, "http://school-api.example/android/school/getInfoClass", map, new CallBack() {
            @Override
            public <T> void success(T o) {
                Log.i("info", "获取年级列表成功=>" + o);
                JSONObject object = (JSONObject) o;
                try {
                    if (object.getInt("status") == 1) {
                        Type listType = new com.google.gson.reflect.TypeToken<List<ClassInfo>>() {
                        }.getType();
                        list = new Gson().fromJson(object.getJSONArray("obj").toString(), listType);
                        // Adding to the list works because Gson builds an ArrayList for a List
                        // type. With three classes from the server the posted list has four
                        // entries, and index 1 is the first server class.
                        list.add(0, new ClassInfo("全部"));
                        Log.i("info", "获取年级列表成功=>" + list.size());
                        classListMutableLiveData.postValue(list);
                    } else {
                        String string = object.getString("msg");
                        msgShow.postValue(string);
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
     * Sends scid together with the chosen gname. The parsed array replaces glist whole, and it is
     * posted only on status 1.
     */
    public void getDetail(String gname) {
        this.gname = gname;
        final Map map = new HashMap();
        map.put("scid", SPUtil.instance.getAccountId(context) + "");
        map.put("gname", gname);
        Log.i("info", "获取班级列表->" + gname);
        model.submitPost(context, "http://school-api.example/android/school/getInfoGrade", map, new CallBack() {
            @Override
            public <T> void success(T o) {
                Log.i("info", "获取班级列表成功=>" + o);
                JSONObject object = (JSONObject) o;
                try {
                    if (object.getInt("status") == 1) {
                        Type listType = new com.google.gson.reflect.TypeToken<List<GradeInfo>>() {
                        }.getType();
                        glist = new Gson().fromJson(object.getJSONArray("obj").toString(), listType);
                        Log.i("info", "获取班级列表成功=>" + glist.size());
                        gradeListMutableLiveData.postValue(glist);
                    } else {
                        String string = object.getString("msg");
                        msgShow.postValue(string);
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
     * Returns null while no grade list has arrived or when index ≥ size. A negative index is not
     * checked, so index must be non-negative.
     */
    public GradeInfo getGradeInfoForIndex(int index) {
        if (glist != null && index < glist.size()) {
            return glist.get(index);
        }
        return null;
    }

    /**
     * Index 0 is the "全部" entry added in getClassData. The same null and bounds rules as
     * getGradeInfoForIndex apply.
     */
    public ClassInfo getClassForIndex(int index) {
        if (list != null && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    /**
     * Never returns null: "" before the first getDetail call.
     */
    public String getGname() {
        if (gname != null)
            return gname;
        else
            return "";
    }

    public MutableLiveData<String> getMsgShow() {
        return msgShow;
    }

    public MutableLiveData<AccountInfo> getAccountInfoMutableLiveData() {
        return accountInfoMutableLiveData;
    }

    public MutableLiveData<List<ClassInfo>> getClassListMutableLiveData() {
        return classListMutableLiveData;
    }

    public MutableLiveData<List<GradeInfo>> getGradeListMutableLiveData() {
        return gradeListMutableLiveData;
    }

    public MutableLiveData<Integer> getBlueToothState() {
        return blueToothState;
    }

    public MutableLiveData<Integer> getSppBlueToothState() {
        return sppblueToothState;
    }

    public MutableLiveData<Integer> getNewSppBlueToothState() {
        return newsppblueToothState;
    }

    public MutableLiveData<Boolean> getBlueToothEnable() {
        return blueToothEnable;
    }

    /**
     * Only unregisters from EventBus; Bluetooth services that were started stay as they are.
     */
    public void disposable() {
        EventBus.getDefault().unregister(this);
    }
}
