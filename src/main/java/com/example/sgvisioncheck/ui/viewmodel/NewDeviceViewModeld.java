/*
 * Backs the screen for picking a device handled by NewYanService. init registers on EventBus and
 * initialises the service. After that, event 103 delivers each scan result list, event 120 reports
 * connection states and saves the device once it is connected, and event 105 resets the state to
 * 0. blueToothConnect connects to an entry chosen by its position in the last list the UI
 * received, and disposable unregisters.
 */
package com.example.sgvisioncheck.ui.viewmodel;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.sgvisioncheck.bluetooth.NewYanService;
import com.example.sgvisioncheck.common.AppContext;
import com.example.sgvisioncheck.common.AppSetting;
import com.example.sgvisioncheck.event.MessageEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewDeviceViewModeld extends ViewModel {
    private Context context;
    private MutableLiveData<Boolean> blueToothEnable = new MutableLiveData<>();
    private MutableLiveData<List<BluetoothDeviceDTO>> listMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> blueToothState = new MutableLiveData<>();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Replaced on every 103 event, so positions given to blueToothConnect refer to the latest scan
     * that was posted.
     */
    private List<BluetoothDeviceDTO> list = new ArrayList<>();
    private boolean mScanning = false;
    private Disposable mDisposable;
    public void init(){
        EventBus.getDefault().register(this);
        context = AppContext.getInstance();
        NewYanService.getInstance().init();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void MessageEvent(MessageEvent event) {
        final int what = event.getWhat();
        if (what == 103) {
            // A copy: the event carries the SDK's own scan list, which the next scan clears and
            // refills on another thread while the adapter shows this one.
            list = new ArrayList<>((List<BluetoothDeviceDTO>)event.getObj());
            listMutableLiveData.postValue(list);
        }
        else if (what==120) {
            // State 3 is treated as connected; obj must then be a BluetoothDeviceDTO. Its MAC and
            // name are saved to AppSetting before the state is posted.
            if(event.getArg1()==3){
                BluetoothDeviceDTO deviceDTO = (BluetoothDeviceDTO)event.getObj();
                AppSetting.getInstance().setNewBleaddress(deviceDTO.getMacAddress());
                AppSetting.getInstance().setNewBlename(deviceDTO.getName());
            }
            blueToothState.postValue(event.getArg1());
        }
        else if (what==105) {
            // Event 105 is turned into state 0 for observers.
            blueToothState.postValue(0);
        }
    }

    public List<BluetoothDeviceDTO> getList() {
        return list;
    }

    /**
     * An out-of-range position is ignored, and position must be non-negative. The list is reposted
     * before connecting, so observers redraw from the same instance.
     */
    public void blueToothConnect(int position){
        if(list!=null&&list.size()>position){
            listMutableLiveData.postValue(list);
            NewYanService.getInstance().connect(list.get(position));
        }
    }
    /**
     * When the timer fires on the main thread, cancle disposes this same subscription. Each call
     * overwrites mDisposable, so only the latest timer is reachable through it.
     */
    public void setTimeOut(long timeout_seconds){
        Observable.timer(timeout_seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable =d;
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
    /**
     * Does nothing when no timer was started or it is already disposed.
     */
    private void cancle(){
        if(mDisposable!=null&&!mDisposable.isDisposed()){
            mDisposable.dispose();
        }
    }
    public MutableLiveData<Boolean> getBlueToothEnable() {
        return blueToothEnable;
    }

    public MutableLiveData<List<BluetoothDeviceDTO>> getListMutableLiveData() {
        return listMutableLiveData;
    }

    public MutableLiveData<Integer> getBlueToothState() {
        return blueToothState;
    }
    /**
     * The timer subscription is not disposed here, only the EventBus registration.
     */
    public void disposable() {
        EventBus.getDefault().unregister(this);
    }
}
