/*
 * Builds the home screen around MainViewModeld in this order: views, observers, init with a
 * WeakHandler on this activity, an automatic reconnect, then the first data loads. The class list
 * leads. Each new list loads the detail for its first class by gname, and tapping a class marks it
 * in the adapter and loads the detail for that class. A grade tap opens DetailActivity with that
 * grade. Returning from it reloads the detail for the view model's current gname. Three icons
 * follow three device links.
 */
package com.example.sgvisioncheck.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.sgvisioncheck.adapter.GradeAdapter;
import com.example.sgvisioncheck.adapter.ReclyClassAdapter;
import com.example.sgvisioncheck.common.AppSetting;
import com.example.sgvisioncheck.ui.viewmodel.MainViewModeld;
import com.example.sgvisioncheck.util.WeakHandler;
import com.jmwyw.sgvisioncheckks.R;

import me.fhq.basekits.ui.BaseActivity;

/**
 * School and account, the grade chips ("全部" first) and the class grid; a class opens the
 * screening screen, and coming back refreshes the grid.
 */
public class MainActivity extends BaseActivity implements WeakHandler.IWeakHandler {
    private static final int REQUEST_DETAIL = 100;
    private MainViewModeld mainViewModeld;
    private ReclyClassAdapter classAdapter;
    private GradeAdapter gradeAdapter;
    private TextView tvScname;
    private TextView tvAccountName;
    private RecyclerView rvClass;
    private GridView gvGrade;
    private ImageView ivBleShow;
    private ImageView ivSppShow;
    private ImageView ivNewShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvScname = findViewById(R.id.tv_scname);
        tvAccountName = findViewById(R.id.tv_account_name);
        rvClass = findViewById(R.id.rv_class);
        gvGrade = findViewById(R.id.gv_grade);
        ivBleShow = findViewById(R.id.iv_ble_show);
        ivSppShow = findViewById(R.id.iv_spp_show);
        ivNewShow = findViewById(R.id.iv_new_show);
        // Classes scroll sideways in a single row.
        rvClass.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gvGrade.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DetailActivity.class);
            // The extra comes from the view model by grid position, not from the adapter, so both
            // must hold the grades in the same order.
            intent.putExtra("grade", mainViewModeld.getGradeInfoForIndex(position));
            startActivityForResult(intent, REQUEST_DETAIL);
        });

        mainViewModeld = new ViewModelProvider(this).get(MainViewModeld.class);
        mainViewModeld.getMsgShow().observe(this, this::showToast);
        // Any value on this stream opens the Bluetooth-enable prompt, because the payload is not
        // checked. The answer to request 200 is not handled in onActivityResult.
        mainViewModeld.getBlueToothEnable().observe(this, b -> startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 200));
        mainViewModeld.getAccountInfoMutableLiveData().observe(this, info -> {
            tvScname.setText(info.getScname());
            tvAccountName.setText(info.getCname());
        });
        mainViewModeld.getClassListMutableLiveData().observe(this, list -> {
            if (classAdapter == null) {
                classAdapter = new ReclyClassAdapter(this, list, new ReclyClassAdapter.MyClickListener() {
                    @Override
                    public void myOnClick(int position, View v) {
                        // The int overload of notifyData receives the tapped position, separate
                        // from the list overload used below.
                        classAdapter.notifyData(position);
                        mainViewModeld.getDetail(mainViewModeld.getClassForIndex(position).getGname());
                    }
                });
                rvClass.setAdapter(classAdapter);
            } else {
                classAdapter.notifyData(list);
            }
            // Each delivered list loads the detail for its first class, so the first class is
            // loaded again whenever a list arrives. An empty list loads nothing.
            if (!list.isEmpty()) {
                mainViewModeld.getDetail(list.get(0).getGname());
            }
        });
        mainViewModeld.getGradeListMutableLiveData().observe(this, list -> {
            if (gradeAdapter == null) {
                gradeAdapter = new GradeAdapter(this, list);
                gvGrade.setAdapter(gradeAdapter);
            } else {
                gradeAdapter.notifyData(list);
            }
        });
        // Each icon is lit only for state 3. Any other state, such as 0 or 2, shows the normal
        // icon.
        mainViewModeld.getBlueToothState().observe(this, state -> ivBleShow.setBackgroundResource(state == 3 ? R.mipmap.icon_dev_ble_checked : R.mipmap.icon_dev_ble_normal));
        mainViewModeld.getSppBlueToothState().observe(this, state -> ivSppShow.setBackgroundResource(state == 3 ? R.mipmap.icon_hand_checked : R.mipmap.icon_hand_normal));
        mainViewModeld.getNewSppBlueToothState().observe(this, state -> ivNewShow.setBackgroundResource(state == 3 ? R.mipmap.icon_dev_new_checked : R.mipmap.icon_dev_new_normal));

        mainViewModeld.init(new WeakHandler(this));
        // The BLE address wins. The new device is reconnected only when no BLE address is stored,
        // so at most one of the two reconnects here.
        if (!TextUtils.isEmpty(AppSetting.getInstance().getBleaddress())) {
            mainViewModeld.connectBleDevice(AppSetting.getInstance().getBleaddress());
        } else if (!TextUtils.isEmpty(AppSetting.getInstance().getNewBleaddress())) {
            mainViewModeld.connectNewDevice(AppSetting.getInstance().getNewBleaddress());
        }
        mainViewModeld.getCommonData();
        mainViewModeld.getClassData();
    }

    /**
     * Required by WeakHandler.IWeakHandler. Messages sent to the handler passed to init arrive
     * here and are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from DetailActivity, whatever its result code, reloads the detail for the
        // current class.
        if (requestCode == REQUEST_DETAIL) {
            mainViewModeld.getDetail(mainViewModeld.getGname());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainViewModeld.disposable();
    }
}
