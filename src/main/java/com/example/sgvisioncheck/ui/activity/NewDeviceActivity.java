/*
 * A picker for the device reached through the NewYanService singleton. onCreate wires back,
 * refresh and disconnect, subscribes to NewDeviceViewModeld, then checks permissions. Once they
 * are granted, init starts the view model and runs the first scan. NewYanService is also asked
 * directly whether a link is up, both before scanning and before disconnecting. A tapped row is
 * marked in the adapter before blueToothConnect is called.
 */
package com.example.sgvisioncheck.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.example.sgvisioncheck.adapter.NewDeviceAdapter;
import com.example.sgvisioncheck.bluetooth.NewYanService;
import com.example.sgvisioncheck.ui.viewmodel.NewDeviceViewModeld;
import com.jmwyw.sgvisioncheckks.R;

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO;

import java.util.List;

import me.fhq.basekits.ui.BaseActivity;

/**
 * Scans for the new refractometer through the measurement SDK (NewYanService), connects the tapped
 * device or disconnects the connected one; closes with result code 1 once the SDK reports state 3.
 */
public class NewDeviceActivity extends BaseActivity {

    private NewDeviceViewModeld deviceViewModeld;
    private NewDeviceAdapter adapter;
    private ListView lv;
    private boolean inited = false;
    /**
     * All four must be granted before init runs. Until then refresh does nothing.
     */
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device);
        lv = findViewById(R.id.lv);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_flush).setOnClickListener(v -> scan());
        findViewById(R.id.btn_disconnect).setOnClickListener(v -> {
            // Disconnect is sent only when the service reports a live link, so a tap while idle
            // does nothing.
            if (NewYanService.getInstance().getConnectStatus()) {
                NewYanService.getInstance().disconnect();
            }
        });
        initViewModel();
        initCheck();
    }

    private void initViewModel() {
        deviceViewModeld = new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(NewDeviceViewModeld.class);
        deviceViewModeld.getListMutableLiveData().observe(this, this::initAdapter);
        deviceViewModeld.getBlueToothState().observe(this, integer -> {
            // Any value other than 3 counts as a failure here.
            if (integer == 3) {
                showToast("连接成功");
                setResult(1);
                finish();
            } else {
                showToast("连接失败");
                if (adapter != null) {
                    // The index given in myOnClick is replaced with -1, which matches no row, so
                    // no row stays marked after a failure.
                    adapter.notifyData(-1);
                }
            }
        });
    }

    NewDeviceAdapter.MyClickListener clickListener = new NewDeviceAdapter.MyClickListener() {
        @Override
        public void myOnClick(int i, View v) {
            Log.i("info", "点击连接");
            adapter.notifyData(i);
            deviceViewModeld.blueToothConnect(i);
        }
    };

    private void initAdapter(List<BluetoothDeviceDTO> list) {
        if (adapter == null) {
            adapter = new NewDeviceAdapter(this, list, clickListener);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyData(list);
        }
    }

    private void scan() {
        // Refresh before permissions are granted is ignored. init sets inited and then calls scan
        // itself.
        if (!inited) {
            return;
        }
        // Scanning while linked is refused, with a toast asking the user to disconnect the device
        // first.
        if (NewYanService.getInstance().getConnectStatus()) {
            showToast("请先断开新验光仪设备");
            return;
        }
        // A disconnect unregisters from the SDK: register again before scanning.
        NewYanService.getInstance().init();
        NewYanService.getInstance().scan();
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
        scan();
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
        // Cleanup runs only if init ran.
        if (inited) {
            deviceViewModeld.disposable();
        }
    }
}
