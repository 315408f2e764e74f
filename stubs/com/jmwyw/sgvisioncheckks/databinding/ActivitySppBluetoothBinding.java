// Written in place of the data binding generator's output for res/layout/activity_spp_bluetooth.xml
// (the generator isn't run in this build): one final field per view with an id, the "handlers"
// variable (SppDeviceActivity.OnClickEvent) and the click bindings the layout's handlers would get.
package com.jmwyw.sgvisioncheckks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.example.sgvisioncheck.ui.activity.SppDeviceActivity;
import com.jmwyw.sgvisioncheckks.R;

public class ActivitySppBluetoothBinding extends ViewDataBinding {
    @NonNull public final Button btnBack;
    @NonNull public final Button btnFlush;
    @NonNull public final ListView lv;

    @Nullable protected SppDeviceActivity.OnClickEvent mHandlers;

    protected ActivitySppBluetoothBinding(View root) {
        super(root);
        btnBack = root.findViewById(R.id.btn_back);
        btnFlush = root.findViewById(R.id.btn_flush);
        lv = root.findViewById(R.id.lv);
    }

    public void setHandlers(@Nullable SppDeviceActivity.OnClickEvent handlers) {
        mHandlers = handlers;
        // android:onClick="@{handlers::onClick...}" on each of these views.
        btnBack.setOnClickListener(handlers == null ? null : handlers::onClickBack);
        btnFlush.setOnClickListener(handlers == null ? null : handlers::onClickFlush);
    }

    @Nullable
    public SppDeviceActivity.OnClickEvent getHandlers() {
        return mHandlers;
    }

    @NonNull
    public static ActivitySppBluetoothBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.activity_spp_bluetooth, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ActivitySppBluetoothBinding bind(@NonNull View view) {
        return new ActivitySppBluetoothBinding(view);
    }
}
