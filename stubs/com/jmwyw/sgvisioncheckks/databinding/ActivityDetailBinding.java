// Written in place of the data binding generator's output for res/layout/activity_detail.xml
// (the generator isn't run in this build): one final field per view with an id, the "handlers"
// variable (DetailActivity.OnClickEvent) and the click bindings the layout's handlers would get.
package com.jmwyw.sgvisioncheckks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.example.sgvisioncheck.ui.activity.DetailActivity;
import com.example.sgvisioncheck.widget.HomeLayout;
import com.jmwyw.sgvisioncheckks.R;
import com.liys.lswitch.BaseSwitch;

public class ActivityDetailBinding extends ViewDataBinding {
    @NonNull public final Button btnAgain;
    @NonNull public final Button btnBack;
    @NonNull public final Button btnBackTop;
    @NonNull public final Button btnCheckQg;
    @NonNull public final Button btnKjj;
    @NonNull public final Button btnNext;
    @NonNull public final Button btnOk;
    @NonNull public final Button btnSave;
    @NonNull public final Button btnYxj;
    @NonNull public final HomeLayout hl;
    @NonNull public final ImageView ivBleShow;
    @NonNull public final ImageView ivNewShow;
    @NonNull public final ImageView ivSppShow;
    @NonNull public final LinearLayout llDetail;
    @NonNull public final LinearLayout llList;
    @NonNull public final LinearLayout llOk;
    @NonNull public final BaseSwitch lswitch;
    @NonNull public final ListView lv;
    @NonNull public final TextView tvAccountName;
    @NonNull public final TextView tvClassName;
    @NonNull public final TextView tvCountShow;
    @NonNull public final TextView tvJiaoLeft;
    @NonNull public final TextView tvJiaoRight;
    @NonNull public final TextView tvLuoLeft;
    @NonNull public final TextView tvLuoRight;
    @NonNull public final TextView tvQuLeft;
    @NonNull public final TextView tvQuRight;
    @NonNull public final TextView tvSanLeft;
    @NonNull public final TextView tvSanRight;
    @NonNull public final TextView tvScname;
    @NonNull public final TextView tvStudentName;
    @NonNull public final TextView tvStudentNum;
    @NonNull public final TextView tvSw;
    @NonNull public final TextView tvZwLeft;
    @NonNull public final TextView tvZwRight;

    @Nullable protected DetailActivity.OnClickEvent mHandlers;

    protected ActivityDetailBinding(View root) {
        super(root);
        btnAgain = root.findViewById(R.id.btn_again);
        btnBack = root.findViewById(R.id.btn_back);
        btnBackTop = root.findViewById(R.id.btn_back_top);
        btnCheckQg = root.findViewById(R.id.btn_check_qg);
        btnKjj = root.findViewById(R.id.btn_kjj);
        btnNext = root.findViewById(R.id.btn_next);
        btnOk = root.findViewById(R.id.btn_ok);
        btnSave = root.findViewById(R.id.btn_save);
        btnYxj = root.findViewById(R.id.btn_yxj);
        hl = root.findViewById(R.id.hl);
        ivBleShow = root.findViewById(R.id.iv_ble_show);
        ivNewShow = root.findViewById(R.id.iv_new_show);
        ivSppShow = root.findViewById(R.id.iv_spp_show);
        llDetail = root.findViewById(R.id.ll_detail);
        llList = root.findViewById(R.id.ll_list);
        llOk = root.findViewById(R.id.ll_ok);
        lswitch = root.findViewById(R.id.lswitch);
        lv = root.findViewById(R.id.lv);
        tvAccountName = root.findViewById(R.id.tv_account_name);
        tvClassName = root.findViewById(R.id.tv_class_name);
        tvCountShow = root.findViewById(R.id.tv_count_show);
        tvJiaoLeft = root.findViewById(R.id.tv_jiao_left);
        tvJiaoRight = root.findViewById(R.id.tv_jiao_right);
        tvLuoLeft = root.findViewById(R.id.tv_luo_left);
        tvLuoRight = root.findViewById(R.id.tv_luo_right);
        tvQuLeft = root.findViewById(R.id.tv_qu_left);
        tvQuRight = root.findViewById(R.id.tv_qu_right);
        tvSanLeft = root.findViewById(R.id.tv_san_left);
        tvSanRight = root.findViewById(R.id.tv_san_right);
        tvScname = root.findViewById(R.id.tv_scname);
        tvStudentName = root.findViewById(R.id.tv_student_name);
        tvStudentNum = root.findViewById(R.id.tv_student_num);
        tvSw = root.findViewById(R.id.tv_sw);
        tvZwLeft = root.findViewById(R.id.tv_zw_left);
        tvZwRight = root.findViewById(R.id.tv_zw_right);
    }

    /**
     * Attaches or clears the nine click listeners at once. The generated binding only schedules a
     * rebind here and sets the listeners later, in executeBindings, on the next frame or at
     * executePendingBindings.
     */
    public void setHandlers(@Nullable DetailActivity.OnClickEvent handlers) {
        mHandlers = handlers;
        // android:onClick="@{handlers::onClick...}" on each of these views.
        btnBackTop.setOnClickListener(handlers == null ? null : handlers::onClickBackTop);
        btnSave.setOnClickListener(handlers == null ? null : handlers::onClickSave);
        btnBack.setOnClickListener(handlers == null ? null : handlers::onClickBack);
        btnAgain.setOnClickListener(handlers == null ? null : handlers::onClickAgain);
        btnNext.setOnClickListener(handlers == null ? null : handlers::onClickNext);
        btnCheckQg.setOnClickListener(handlers == null ? null : handlers::onClickCheckQg);
        ivBleShow.setOnClickListener(handlers == null ? null : handlers::onClickBlematch);
        ivSppShow.setOnClickListener(handlers == null ? null : handlers::onClickSppmatch);
        ivNewShow.setOnClickListener(handlers == null ? null : handlers::onClickNewmatch);
    }

    @Nullable
    public DetailActivity.OnClickEvent getHandlers() {
        return mHandlers;
    }

    @NonNull
    public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.activity_detail, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailBinding bind(@NonNull View view) {
        // Builds a new binding on every call and never checks the view. DataBindingUtil returns
        // the binding already attached to the view, and throws IllegalArgumentException when the
        // view's tag is not this layout's. Here a view from another layout is accepted, and each
        // id it lacks leaves its field null.
        return new ActivityDetailBinding(view);
    }
}
