/*
 * Builds the class 101 screening screen with Bluetooth permission granted, the adapter enabled and
 * account 7 stored. It waits until the two-student list has loaded, selects the first student and
 * returns the live controller, so the caller can drive the screen and destroy it later.
 */
package com.example.sgvisioncheck.device;

import static com.example.sgvisioncheck.AppTestSupport.await;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.example.sgvisioncheck.AppTestSupport;
import com.example.sgvisioncheck.bean.GradeInfo;
import com.example.sgvisioncheck.common.SPUtil;
import com.example.sgvisioncheck.ui.activity.DetailActivity;
import com.jmwyw.sgvisioncheckks.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Opens class 101's screening screen (school server stand-in running, Bluetooth on) on its first student. */
final class Screening {
    static ActivityController<DetailActivity> open() {
        AppTestSupport.grantBluetooth();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SPUtil.instance.setAccountId(RuntimeEnvironment.getApplication(), 7);
        GradeInfo grade = new GradeInfo();
        grade.setId(101);
        grade.setGname("一年级");
        grade.setCname("1班");
        grade.setNum2(2);
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("grade", grade)).setup();
        ListView lv = c.get().findViewById(R.id.lv);
        // The list fills after setup returns, so clicking earlier would find no adapter or too few
        // rows.
        await("students", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // The row view comes from the adapter itself because the list is never laid out here;
        // position 0 and id 0 select the first student.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        return c;
    }
}
