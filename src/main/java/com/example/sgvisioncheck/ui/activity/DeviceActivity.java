/*
 * A device picker over DeviceViewModeld. onCreate wires the buttons, subscribes to the view
 * model's live data, then checks permissions. Only after they are granted does init start the view
 * model and set inited. A new scan comes from the refresh button or from agreeing to the
 * Bluetooth-enable prompt, and both paths are gated on inited. The device list feeds a single
 * DeviceAdapter, whose row clicks pass the index to blueToothConnect.
 */
package com.example.sgvisioncheck.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.example.sgvisioncheck.adapter.DeviceAdapter;
import com.example.sgvisioncheck.bean.MyBlueDevice;
import com.example.sgvisioncheck.ui.viewmodel.DeviceViewModeld;
import com.jmwyw.sgvisioncheckks.R;

import java.util.List;

import me.fhq.basekits.ui.BaseActivity;

/**
 * Lists named BLE devices found by a 40 s LE scan and connects or disconnects the old refractometer
 * through SpBleService; closes with result code 1 once a connection reports state 3.
 */
public class DeviceActivity extends BaseActivity {

    private DeviceViewModeld deviceViewModeld;
    private DeviceAdapter adapter;
    private ListView lv;
    /**
     * Set only in init, once permissions are held. It keeps scanning and cleanup from running on a
     * view model that was never started.
     */
    private boolean inited = false;
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        lv = findViewById(R.id.lv);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_flush).setOnClickListener(v -> {
            if (adapter != null) {
                adapter.clear();
            }
            if (inited) {
                deviceViewModeld.blueToothScan();
            }
        });
        initViewModel();
        initCheck();
    }

    private void initViewModel() {
        // The view model comes from this activity's store through the application factory, so it
        // lives as long as this screen and receives the Application.
        deviceViewModeld = new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(DeviceViewModeld.class);
        deviceViewModeld.getBlueToothEnable().observe(this, b -> {
            if (!b) {
                // Request code 200 matches the check in onActivityResult, which starts a scan when
                // the user agrees.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 200);
            }
        });
        deviceViewModeld.getListMutableLiveData().observe(this, this::initAdapter);
        deviceViewModeld.getBlueToothState().observe(this, integer -> {
            switch (integer) {
                case 3:
                    showToast("连接成功");
                    setResult(1);
                    finish();
                    break;
                // On 0 the screen stays open so another device can be tapped.
                case 0:
                    showToast("连接断开");
                    break;
            }
        });
    }

    DeviceAdapter.MyClickListener clickListener = new DeviceAdapter.MyClickListener() {
        @Override
        public void myOnClick(int i, View v) {
            Log.i("info", "点击连接");
            deviceViewModeld.blueToothConnect(i);
        }
    };

    private void initAdapter(List<MyBlueDevice> list) {
        // The first list creates the adapter and attaches it to the ListView. Later lists go
        // through notifyData on the same adapter.
        if (adapter == null) {
            adapter = new DeviceAdapter(this, list, clickListener);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyData(list);
        }
    }

    private void initCheck() {
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            init();
        }
    }

    private void init() {
        inited = true;
        deviceViewModeld.init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth was switched on from the prompt: scan now.
        if (requestCode == 200 && resultCode == RESULT_OK && inited) {
            deviceViewModeld.blueToothScan();
        }
    }

    @Override
    protected void afterRequestPermission(int requestCode, boolean isAllGranted) {
        super.afterRequestPermission(requestCode, isAllGranted);
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            if (isAllGranted) {
                init();
            } else {
                showToast("permission is denied");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disposable runs only if init ran, that is, only if permissions were granted.
        if (inited) {
            deviceViewModeld.disposable();
        }
    }
}
