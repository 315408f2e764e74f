/*
 * Shows nearby Bluetooth devices whose names start with "SG_" and lets the user tap one to connect
 * through a view model. onCreate registers a broadcast receiver for discovery results, wires the
 * LiveData observers, then checks runtime permissions. The view model is initialised only once
 * permissions are granted, either at once or later in afterRequestPermission. Found devices go
 * from the receiver into the view model, which posts the device list back to initAdapter and
 * connection states back to the state observer. State 3 ends the activity with result code 1, and
 * onDestroy unregisters the receiver and releases the view model.
 */
package com.example.sgvisioncheck.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.example.sgvisioncheck.adapter.DeviceAdapter;
import com.example.sgvisioncheck.bean.MyBlueDevice;
import com.example.sgvisioncheck.ui.viewmodel.SppDeviceViewModeld;
import com.jmwyw.sgvisioncheckks.R;
import com.jmwyw.sgvisioncheckks.databinding.ActivitySppBluetoothBinding;

import java.util.List;

import me.fhq.basekits.ui.BaseActivity;

public class SppDeviceActivity extends BaseActivity {

    private ActivitySppBluetoothBinding binding;
    private SppDeviceViewModeld deviceViewModeld;
    private DeviceAdapter adapter;
    /**
     * Checked as a group in initCheck; if any one is missing, all of them are requested together
     * under ACTION_REQUEST_PERMISSIONS.
     */
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.INTERNET,Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding= DataBindingUtil.setContentView(this,R.layout.activity_spp_bluetooth);
        // Exposes OnClickEvent to the layout, so its onClickFlush and onClickBack can be bound
        // there as click handlers.
        binding.setHandlers(new OnClickEvent());
        startReceiver();
        // initViewModel must run before initCheck, because initCheck calls deviceViewModeld.init()
        // at once when the permissions are already held.
        initViewModel();
        initCheck();
    }

    private void initViewModel() {
        deviceViewModeld= new ViewModelProvider(getViewModelStore(),new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(SppDeviceViewModeld.class);
        // Any emitted value, true or false, launches the system prompt to turn Bluetooth on, with
        // request code 200.
        deviceViewModeld.getBlueToothEnable().observe(this,b->startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),200));
        deviceViewModeld.getListMutableLiveData().observe(this,list->{
            Log.i("info","设备个数=>"+list.size());
            initAdapter(list);
        });
        // Only states 3 and 0 give feedback and other values are ignored; state 3 also closes the
        // screen through back(1).
        deviceViewModeld.getBlueToothState().observe(this,integer -> {
            switch (integer){
                case 3:
                    showToast("连接成功");
                    back(1);
                    break;
                case 0:
                    showToast("连接失败");
                    break;
            }

        } );
    }

    /**
     * Hands i to the calling activity as the result code, then closes this one.
     */
    private void back(int i) {
        setResult(i);
        finish();
    }

    /**
     * The adapter reports the tapped row's position i, which the view model uses as an index into
     * its device list.
     */
    DeviceAdapter.MyClickListener clickListener=new DeviceAdapter.MyClickListener() {
        @Override
        public void myOnClick(int i, View v) {
            Log.i("info","点击连接");
            deviceViewModeld.blueToothConnect(i);
        }
    };
    private void initAdapter(List<MyBlueDevice> list) {
        // Posted to the UI thread because the list may come from a background post. The first list
        // creates and attaches the adapter, and later lists only refresh it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter==null){
                    adapter=new DeviceAdapter(SppDeviceActivity.this,list,clickListener);
                    binding.lv.setAdapter(adapter);
                }else{
                    adapter.notifyData(list);
                }
            }
        });
    }

    public void initCheck() {
        // When a permission is missing, the outcome arrives in afterRequestPermission, which then
        // does the init.
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS,
                    ACTION_REQUEST_PERMISSIONS);
        } else {
            deviceViewModeld.init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * One receiver is registered twice with separate filters; the single unregisterReceiver in
     * onDestroy removes both registrations.
     */
    private void startReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int type=device.getType();
                Bundle data=intent.getExtras();
                short rssi=data.getShort(BluetoothDevice.EXTRA_RSSI);
                String name=device.getName();
                // Keeps only devices whose names carry the "SG_" prefix, and skips dual-mode
                // devices even when the name matches.
                if (device != null && name!= null
                        && name.length()>0 && device.getName().startsWith("SG_")) {
                    if (device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                        Log.i("info", "发现设备=>"+device.getName()+",,rssi=>"+rssi+",type=>"+type);
                        deviceViewModeld.addDevice(device);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                deviceViewModeld.getList().size();
            }
        }
    };

    @Override
    protected void afterRequestPermission(int requestCode, boolean isAllGranted) {
        super.afterRequestPermission(requestCode, isAllGranted);
        switch (requestCode) {
            case ACTION_REQUEST_PERMISSIONS:
                if (isAllGranted) {
                    deviceViewModeld.init();
                } else {
                    showToast("permission is denied");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        deviceViewModeld.disposable();
    }

    public class OnClickEvent {

        /**
         * Does nothing until the first device list has created the adapter; after that it clears
         * the shown rows and asks the view model to discover again.
         */
        public void onClickFlush(View view) {
            if(adapter!=null){
                adapter.clear();
                deviceViewModeld.doDiscovery();
            }
        }
        public void onClickBack(View view){
                finish();
        }
    }
}
