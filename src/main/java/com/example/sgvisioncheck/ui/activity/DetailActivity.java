/*
 * Runs a class-by-class vision screening screen. It loads a grade's student list, lets the
 * operator open one student, shows that student's eye measurements and sends them to a server
 * through DetailViewModel. The activity observes the view model's LiveData streams for the list,
 * results, handle bytes, loading flag, Bluetooth states and submit outcomes, and turns each into
 * view changes or calls on the custom view binding.hl. Input comes from layout buttons routed
 * through OnClickEvent, from single Bluetooth handle bytes decoded in parseHand, and from D-pad
 * keys in dispatchKeyEvent. Nothing loads until the listed permissions are granted, and then
 * detailViewModel.init and initData run in that order.
 */
package com.example.sgvisioncheck.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.example.sgvisioncheck.adapter.StudentAdapter;
import com.example.sgvisioncheck.bean.GradeInfo;
import com.example.sgvisioncheck.bean.ResponseMessage;
import com.example.sgvisioncheck.bean.StudentInfo;
import com.example.sgvisioncheck.bluetooth.BluetoothChatService;
import com.example.sgvisioncheck.bluetooth.NewYanService;
import com.example.sgvisioncheck.bluetooth.SpBleService;
import com.example.sgvisioncheck.common.AppSetting;
import com.example.sgvisioncheck.common.RespnseListener;
import com.example.sgvisioncheck.common.SPUtil;
import com.example.sgvisioncheck.dialog.CustomDialog;
import com.example.sgvisioncheck.ui.viewmodel.DetailViewModel;
import com.jmwyw.sgvisioncheckks.R;
import com.jmwyw.sgvisioncheckks.databinding.ActivityDetailBinding;
import com.liys.lswitch.BaseSwitch;

import java.util.List;

import me.fhq.basekits.ui.BaseActivity;

public class DetailActivity extends BaseActivity {
    private ActivityDetailBinding binding;
    private StudentAdapter adapter;
    private DetailViewModel detailViewModel;
    /**
     * True while a type-0 info dialog is open. While it is set, the handle's save byte closes that
     * dialog instead of saving again.
     */
    private boolean dialogIsShow = false;
    private GradeInfo info;
    /**
     * Fallback measurements for the open student, built in getHis from history or from fixed
     * defaults. They are handed to the view model when a measurement error leaves hl in its false
     * state.
     */
    private StudentInfo false_student;
    private CustomDialog.Builder dialog;
    /**
     * Lens choice for the open student: 0 none, 1 btnOk, 2 btnKjj, 3 btnYxj. At most one button is
     * drawn selected, each change is mirrored to the view model with setIsok, and
     * renderStudentInfo resets it to 0.
     */
    private int isok = 0;
    /**
     * Last seen state of the older device, only ever 0 or 3. The observer below uses it to toast
     * and redraw only when the state flips between disconnected and connected, not on every
     * repeated value.
     */
    private int connect_state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initViewModel, because the observers and click listeners
        // set up there write to its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_detail);
        binding.setHandlers(new OnClickEvent());
        initViewModel();
        // initCheck comes last because it may call detailViewModel.init at once, which needs the
        // view model created in initViewModel.
        initCheck();

    }

    private void initViewModel() {
        // The factory is given the Application, so DetailViewModel is built as an AndroidViewModel
        // kept in this activity's ViewModelStore.
        detailViewModel = new ViewModelProvider(this.getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(DetailViewModel.class);
        // A new list always puts the screen back into list mode, which initAdapter handles.
        detailViewModel.getListMutableLiveData().observe(this, list -> {
            initAdapter(list);
        });
        detailViewModel.getStudentInfoMutableLiveData().observe(this, this::renderResult);
        detailViewModel.getMsgShow().observe(this, s -> {
            showToast(s);
        });
        // Each byte from the handle arrives on this stream and is decoded by parseHand.
        detailViewModel.getByteMutableLiveData().observe(this, this::parseHand);
        detailViewModel.getBooleanMutableLiveData().observe(this, aBoolean -> {
            if (aBoolean) {
                showLoading("loading...");
            } else {
                closeLoad();
            }
        });

        // State 3 is the only value treated as connected, and any other value raises a disconnect
        // toast. A second observer further down reacts to the same LiveData, so a drop shows both
        // toasts.
        detailViewModel.getBlueToothState().observe(this, integer -> {
            if (integer != 3) {
                showToast("验光仪设备蓝牙连接断开");
            }
        });
        detailViewModel.getSppBlueToothState().observe(this, integer -> {
            if (integer != 3) {
                showToast("手柄设备蓝牙连接断开");
            }
        });

        // Only a true value acts. After the spoken confirmation, a Handler posts toNext with a
        // 2000 ms delay, which then opens the next student.
        detailViewModel.getSubmitSuccess().observe(this, aBoolean -> {
            if (aBoolean) {
                detailViewModel.speak("提交成功");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toNext();
                    }
                }, 2000);
            }
        });
        detailViewModel.getCountInfo().observe(this, info -> {
            // Shows done over total. With num1 = 12 and num2 = 28 the text reads 12/40.
            binding.tvCountShow.setText(info.getNum1() + "/" + (info.getNum2() + info.getNum1()));
        });
        // Error codes 1 to 8 count as a successful read. Any other code, including 0 and
        // negatives, goes to readErr. If hl then reports its false state, the stored fallback is
        // sent to the view model, but only once getHis has set it. Otherwise hl moves to step 30.
        detailViewModel.getMeasureErrorObjectMutableLiveData().observe(DetailActivity.this, errorObject -> {
            if (errorObject.getErrorCode() > 0 && errorObject.getErrorCode() < 9) {
                binding.hl.isNewReadSuccess();
            } else {
                binding.hl.readErr(errorObject.getErrorCode());
                if (binding.hl.getFalse()) {
                    if (false_student != null) {
                        detailViewModel.setFalseStudent(false_student);
                    }
                } else {
                    binding.hl.setStep(30);
                }
            }
        });
        // This stream and the check-completed stream only forward to hl and ignore the values they
        // carry.
        detailViewModel.getIfNewBlueRead().observe(DetailActivity.this, aBoolean -> {
            binding.hl.isNewReadSuccess();
        });
        detailViewModel.getCheckCompleted().observe(DetailActivity.this, aBoolean -> {
            binding.hl.checkDone();
        });
        // Besides the toast, this redraws the older device icon. On connect it records device type
        // 1, which later makes toSave use submit(1) and makes initQg disable btnCheckQg. Example:
        // states 3, 3, 0 give one success toast, then nothing, then one failure toast.
        detailViewModel.getBlueToothState().observe(DetailActivity.this, integer -> {
            if (integer != 3) {
                if (connect_state != 0) {
                    connect_state = 0;
                    showToast("验光仪设备连接失败");
                    binding.ivBleShow.setBackground(getResources().getDrawable(R.mipmap.icon_dev_ble_normal));
                }
            } else {
                if (connect_state == 0) {
                    connect_state = 3;
                    showToast("验光仪设备连接成功");
                    AppSetting.getInstance().setDeviceType(1);
                    binding.ivBleShow.setBackground(getResources().getDrawable(R.mipmap.icon_dev_ble_checked));
                }
            }
        });
        // Unlike the older device, every emitted value toasts, whether connected or not, and a
        // connect records device type 2.
        detailViewModel.getNewSppBlueToothState().observe(DetailActivity.this, integer -> {
            if (integer != 3) {
                showToast("新验光仪设备连接失败");
                binding.ivNewShow.setBackground(getResources().getDrawable(R.mipmap.icon_dev_new_normal));
            } else {
                showToast("新验光仪设备连接成功");
                AppSetting.getInstance().setDeviceType(2);
                binding.ivNewShow.setBackground(getResources().getDrawable(R.mipmap.icon_dev_new_checked));
            }
            // After setDeviceType(2) above, so on a connect event the button state is based on the
            // device that just connected.
            initQg();
        });
        // Handle state. 3 draws the connected icon and any other value draws the normal one.
        detailViewModel.getSppBlueToothState().observe(DetailActivity.this, integer -> {
            if (integer != 3) {
                showToast("手柄设备连接失败");
                binding.ivSppShow.setBackground(getResources().getDrawable(R.mipmap.icon_hand_normal));
            } else {
                showToast("手柄设备连接成功");
                binding.ivSppShow.setBackground(getResources().getDrawable(R.mipmap.icon_hand_checked));
            }
        });
        // The three lens buttons act as a radio group that can also be empty. Clicking the
        // selected button clears it to 0. Clicking while another is selected switches and redraws
        // the other two. Example: isok 2, tap btnOk, isok becomes 1 with btnOk selected and btnKjj
        // and btnYxj normal.
        binding.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isok == 0) {
                    isok = 1;
                    binding.btnOk.setBackground(getResources().getDrawable(R.drawable.shap_btn_selected));
                } else if (isok == 1) {
                    isok = 0;
                    binding.btnOk.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                } else {
                    isok = 1;
                    binding.btnOk.setBackground(getResources().getDrawable(R.drawable.shap_btn_selected));
                    binding.btnKjj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                    binding.btnYxj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                }
                detailViewModel.setIsok(isok);
            }
        });
        // Same toggle rule as btnOk, using value 2.
        binding.btnKjj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isok == 0) {
                    isok = 2;
                    binding.btnKjj.setBackground(getResources().getDrawable(R.drawable.shap_btn_selected));
                } else if (isok == 2) {
                    isok = 0;
                    binding.btnKjj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                } else {
                    isok = 2;
                    binding.btnKjj.setBackground(getResources().getDrawable(R.drawable.shap_btn_selected));
                    binding.btnOk.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                    binding.btnYxj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                }
                detailViewModel.setIsok(isok);
            }
        });
        // Same toggle rule as btnOk, using value 3.
        binding.btnYxj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isok == 0) {
                    isok = 3;
                    binding.btnYxj.setBackground(getResources().getDrawable(R.drawable.shap_btn_selected));
                } else if (isok == 3) {
                    isok = 0;
                    binding.btnYxj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                } else {
                    isok = 3;
                    binding.btnYxj.setBackground(getResources().getDrawable(R.drawable.shap_btn_selected));
                    binding.btnOk.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                    binding.btnKjj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                }
                detailViewModel.setIsok(isok);
            }
        });

    }

    /**
     * The constants are cast to byte because Java bytes are signed. A received 0xBF arrives as -65
     * while the int literal 0xBF is 191, so an uncast comparison would never match. Bytes not
     * listed here fall through and do nothing.
     */
    private void parseHand(byte aByte) {
        if (aByte == (byte) 0x7F) {
            // Bytes 0x7F, 0xBF, 0xDF and 0xEF give answers 1 to 4, the same answers the D-pad keys
            // give in dispatchKeyEvent.
            binding.hl.getResult(1);
        } else if (aByte == (byte) 0xBF) {
            binding.hl.getResult(2);
        } else if (aByte == (byte) 0xDF) {
            binding.hl.getResult(3);
        } else if (aByte == (byte) 0xEF) {
            binding.hl.getResult(4);
        } else if (aByte == (byte) 0xFB) {
            // The save byte is refused only while device type 2 is connected and hl is still
            // checking. Otherwise it first closes an open info dialog, and a later press saves.
            if (AppSetting.getInstance().getDeviceType() == 2) {
                if (binding.hl.getCheckStatus() && NewYanService.getInstance().getConnectStatus()) {
                    showToast("验光仪正在测试中");
                } else {
                    if (dialogIsShow) {
                        dialog.dismiss();
                        dialogIsShow = false;
                    } else {
                        save();
                    }
                }
            } else {
                if (dialogIsShow) {
                    dialog.dismiss();
                    dialogIsShow = false;
                } else {
                    save();
                }
            }
        } else if (aByte == (byte) 0xF7) {
            // Byte 0xF7 starts hl and byte 0xFE calls its fault handler.
            binding.hl.start();
        } else if (aByte == (byte) 0xFD) {
            // The handle toggles between isok 1 and 0. From 2 or 3 it moves to 1 and clears the
            // other two buttons. Like the on-screen buttons, this path pushes the new value to
            // the view model.
            if (isok == 1) {
                isok = 0;
                detailViewModel.speak("未佩戴OK镜");
                binding.btnOk.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
            } else {
                isok = 1;
                detailViewModel.speak("确认佩戴OK镜");
                binding.btnOk.setBackground(getResources().getDrawable(R.drawable.shap_btn_selected));
                binding.btnKjj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
                binding.btnYxj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
            }
            detailViewModel.setIsok(isok);
        } else if (aByte == (byte) 0xFE) {
            binding.hl.fault();
        }
    }

    /**
     * Uses the same rendering as renderStudentEye, but for live results, and does not reload
     * history. runOnUiThread runs the block at once when already on the main thread and posts it
     * from any other thread.
     */
    private void renderResult(StudentInfo studentInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -99.99 marks a missing value and is shown as "/". Other values print as Java
                // float text, so -0.25 shows "-0.25".
                binding.tvLuoRight.setText(studentInfo.getRev() == -99.99f ? "/" : "" + studentInfo.getRev());
                binding.tvLuoLeft.setText(studentInfo.getLev() == -99.99f ? "/" : "" + studentInfo.getLev());
                binding.tvJiaoRight.setText(studentInfo.getRcv() == -99.99f ? "/" : "" + studentInfo.getRcv());
                binding.tvJiaoLeft.setText(studentInfo.getLcv() == -99.99f ? "/" : "" + studentInfo.getLcv());
                binding.tvQuRight.setText(studentInfo.getRs() == -99.99f ? "/" : "" + studentInfo.getRs());
                binding.tvQuLeft.setText(studentInfo.getLs() == -99.99f ? "/" : "" + studentInfo.getLs());
                binding.tvSanRight.setText(studentInfo.getRc() == -99.99f ? "/" : "" + studentInfo.getRc());
                binding.tvSanLeft.setText(studentInfo.getLc() == -99.99f ? "/" : "" + studentInfo.getLc());
                // Axis values are truncated to int before display, so 6.0 shows as 6 and 10.7 as
                // 10.
                binding.tvZwRight.setText(studentInfo.getRax() == -99.99f ? "/" : "" + (int) studentInfo.getRax());
                binding.tvZwLeft.setText(studentInfo.getLax() == -99.99f ? "/" : "" + (int) studentInfo.getLax());
            }
        });

    }

    /**
     * Switches to list mode: the detail panel and lens buttons are hidden, the list, filter switch
     * and school name are shown, and hl is reset to step 0. The adapter is built once and
     * afterwards refreshed through notifyData on the same ListView.
     */
    private void initAdapter(List<StudentInfo> studentInfos) {
        binding.llDetail.setVisibility(View.GONE);
        binding.llList.setVisibility(View.VISIBLE);
        binding.lswitch.setVisibility(View.VISIBLE);
        binding.tvSw.setVisibility(View.VISIBLE);
        binding.llOk.setVisibility(View.GONE);
        binding.tvScname.setVisibility(View.VISIBLE);
        binding.hl.setStep(0);
        if (adapter == null) {//第一次执行
            adapter = new StudentAdapter(this, studentInfos);
            binding.lv.setAdapter(adapter);
        } else {
            adapter.notifyData(studentInfos);
        }
        // The item listener is set again on every list refresh, replacing the previous one.
        binding.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // checkStudent runs first, so the view model's current student is set before the
                // detail view and history lookup start.
                detailViewModel.checkStudent(position);
                renderStudentInfo(detailViewModel.getStudentForIndex(position));
            }
        });
    }

    /**
     * Switches to detail mode for one student. It resets the lens choice to 0 in both the buttons
     * and the view model, so a choice never carries over from the previous student.
     */
    private void renderStudentInfo(StudentInfo value) {
        binding.llDetail.setVisibility(View.VISIBLE);
        binding.llList.setVisibility(View.GONE);
        binding.lswitch.setVisibility(View.GONE);
        binding.tvSw.setVisibility(View.GONE);
        binding.llOk.setVisibility(View.VISIBLE);
        binding.tvScname.setVisibility(View.GONE);
        binding.tvStudentName.setText(value.getCname());
        binding.tvStudentNum.setText("学号:" + value.getNum1());
        isok = 0;
        binding.btnOk.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
        binding.btnKjj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
        binding.btnYxj.setBackground(getResources().getDrawable(R.drawable.shap_btn_normal));
        detailViewModel.setIsok(isok);
        // renderStudentEye ends by fetching history, which sets hl's start values and moves it to
        // step 9.
        renderStudentEye(value);
    }

    private void renderStudentEye(StudentInfo value) {
        // Fills the ten measurement fields using the same "/" rule as renderResult.
        binding.tvLuoRight.setText(value.getRev() == -99.99f ? "/" : "" + value.getRev());
        binding.tvLuoLeft.setText(value.getLev() == -99.99f ? "/" : "" + value.getLev());
        binding.tvJiaoRight.setText(value.getRcv() == -99.99f ? "/" : "" + value.getRcv());
        binding.tvJiaoLeft.setText(value.getLcv() == -99.99f ? "/" : "" + value.getLcv());
        binding.tvQuRight.setText(value.getRs() == -99.99f ? "/" : "" + value.getRs());
        binding.tvQuLeft.setText(value.getLs() == -99.99f ? "/" : "" + value.getLs());
        binding.tvSanRight.setText(value.getRc() == -99.99f ? "/" : "" + value.getRc());
        binding.tvSanLeft.setText(value.getLc() == -99.99f ? "/" : "" + value.getLc());
        binding.tvZwRight.setText(value.getRax() == -99.99f ? "/" : "" + (int) value.getRax());
        binding.tvZwLeft.setText(value.getLax() == -99.99f ? "/" : "" + (int) value.getLax());

        getHis(value);
    }

    /**
     * Asks the view model for this student's history by id. The callback sets false_student and
     * hl's start values, then moves hl to step 9 whatever the status.
     */
    private void getHis(StudentInfo value) {
        detailViewModel.getHistory(value.getId(), new RespnseListener() {
            @Override
            public void finish(ResponseMessage result) {
                if (result.getStatus() == 1) {
                    // false_student is the same object as student, so the defaults below also
                    // change the history record itself.
                    StudentInfo student = (StudentInfo) result.getObj();
                    if (student == null) {
                        student = new StudentInfo();
                    }
                    false_student = student;
                    // The defaults apply only when both getRs and getLs hold -99.99. A history
                    // with just one of them missing keeps its stored values.
                    if (student.getRs() == -99.99f && student.getLs() == -99.99f) {
                        false_student.setRs(-0.25f);
                        false_student.setLs(-0.25f);
                        false_student.setRc(-0.25f);
                        false_student.setLc(-0.5f);
                        false_student.setRax(6f);
                        false_student.setLax(10f);
                    }
                    // Start values come from history as tenths truncated to int, left eye first.
                    // For example, lev 4.8 and rev 5.0 give initStartNum(48, 50). If either eye is
                    // missing, both sides use the student's own startNum.
                    if (student.getLev() == -99.99f || student.getRev() == -99.99f) {
                        binding.hl.initStartNum(value.getStartNum(), value.getStartNum());
                    } else {
                        binding.hl.initStartNum((int) (student.getLev() * 10), (int) (student.getRev() * 10));
                    }
                } else {
                    // Any status other than 1 uses the same fixed defaults as an empty history,
                    // with startNum for both eyes.
                    false_student = new StudentInfo();
                    false_student.setRs(-0.25f);
                    false_student.setLs(-0.25f);
                    false_student.setRc(-0.25f);
                    false_student.setLc(-0.5f);
                    false_student.setRax(6f);
                    false_student.setLax(10f);
                    binding.hl.initStartNum(value.getStartNum(), value.getStartNum());
                }
                binding.hl.setStep(9);
            }
        });
    }


    /**
     * btnCheckQg is usable only when the device type is not 1 and the new device reports
     * connected. In every other case it is disabled and grey.
     */
    private void initQg() {
        if (AppSetting.getInstance().getDeviceType() == 1) {
            binding.btnCheckQg.setClickable(false);
            binding.btnCheckQg.setEnabled(false);
            binding.btnCheckQg.setBackground(getResources().getDrawable(R.drawable.shap_btn_grey));
        } else {
            if (NewYanService.getInstance().getConnectStatus()) {
                binding.btnCheckQg.setClickable(true);
                binding.btnCheckQg.setEnabled(true);
                binding.btnCheckQg.setBackground(getResources().getDrawable(R.drawable.shap_btn_green));
            } else {
                binding.btnCheckQg.setClickable(false);
                binding.btnCheckQg.setEnabled(false);
                binding.btnCheckQg.setBackground(getResources().getDrawable(R.drawable.shap_btn_grey));
            }
        }
    }

    private void initData() {
        if (SpBleService.getInstance().getConnectState() != 3) {
            binding.ivBleShow.setBackground(getResources().getDrawable(R.mipmap.icon_dev_ble_normal));
        } else {
            binding.ivBleShow.setBackground(getResources().getDrawable(R.mipmap.icon_dev_ble_checked));
        }
        if (BluetoothChatService.getInstance(DetailActivity.this).getState() != 3) {
            binding.ivSppShow.setBackground(getResources().getDrawable(R.mipmap.icon_hand_normal));
        } else {
            binding.ivSppShow.setBackground(getResources().getDrawable(R.mipmap.icon_hand_checked));
        }
        if (NewYanService.getInstance().getConnectStatus()) {
            binding.ivNewShow.setBackground(getResources().getDrawable(R.mipmap.icon_dev_new_checked));
        } else {
            binding.ivNewShow.setBackground(getResources().getDrawable(R.mipmap.icon_dev_new_normal));
        }
        initQg();
        // The grade must arrive in the "grade" extra, because getGname and getId are called on it
        // directly here and in later list reloads.
        info = (GradeInfo) getIntent().getSerializableExtra("grade");
        binding.tvClassName.setText(info.getGname() + info.getCname());
        // Uses the same done/total text as the count observer.
        binding.tvCountShow.setText(info.getNum1() + "/" + (info.getNum2() + info.getNum1()));
        binding.tvAccountName.setText(SPUtil.instance.getCname(DetailActivity.this));
        binding.tvScname.setText(SPUtil.instance.getScname(DetailActivity.this));

        binding.llDetail.setVisibility(View.GONE);
        binding.llOk.setVisibility(View.GONE);
        binding.tvScname.setVisibility(View.VISIBLE);
        binding.llList.setVisibility(View.VISIBLE);
        binding.lswitch.setVisibility(View.VISIBLE);
        binding.tvSw.setVisibility(View.VISIBLE);
        // Checked filters the list with status 3 and unchecked with status 4. The view model
        // applies the filter.
        binding.lswitch.setOnCheckedListener(new BaseSwitch.OnCheckedListener() {
            @Override
            public void onChecked(boolean isChecked) {
                Log.i("info", "是否选中=>" + isChecked);
                if (isChecked) {
                    //选中
                    detailViewModel.selectListForStatus(3);
                } else {
                    detailViewModel.selectListForStatus(4);

                }
            }
        });
        // hl receives the activity before the student list request goes out.
        binding.hl.initDm(DetailActivity.this);
        detailViewModel.getStudentList(info.getId());
    }

    /**
     * Requested together in initCheck, and all of them must be granted before anything loads.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;

    /**
     * If any permission is missing, the work moves to afterRequestPermission under
     * ACTION_REQUEST_PERMISSIONS. Otherwise init and initData run now. In both paths init comes
     * before initData, which requests the student list.
     */
    public void initCheck() {
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            detailViewModel.init();
            initData();
        }
    }

    @Override
    protected void afterRequestPermission(int requestCode, boolean isAllGranted) {
        super.afterRequestPermission(requestCode, isAllGranted);
        switch (requestCode) {
            case ACTION_REQUEST_PERMISSIONS:
                // On denial only the toast appears. The view model is not initialised and no list
                // is requested.
                if (isAllGranted) {
                    detailViewModel.init();
                    initData();
                } else {
                    showToast("permission is denied");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detailViewModel.disposable();
    }

    /**
     * These click handlers are bound to the layout through setHandlers in onCreate. The actions
     * that would interrupt a test are refused while device type 2 is connected and hl reports a
     * check in progress.
     */
    public class OnClickEvent {
        public void onClickBackTop(View view) {
            // Returns result code 201 to the activity that started this one.
            setResult(201);
            finish();
        }

        public void onClickSave(View view) {
            if (AppSetting.getInstance().getDeviceType() == 2) {
                if (NewYanService.getInstance().getConnectStatus()) {
                    if (binding.hl.getCheckStatus()) {
                        showToast("验光仪正在测试中");
                    } else {
                        save();
                    }
                } else {
                    save();
                }
            } else {
                save();
            }
        }

        /**
         * Leaves detail mode: hl goes to step -1, speech stops, the current student is dropped and
         * the list is reloaded. Its LiveData update runs initAdapter to show the list again.
         */
        public void onClickBack(View view) {
            if (AppSetting.getInstance().getDeviceType() == 2) {
                if (NewYanService.getInstance().getConnectStatus()) {
                    if (binding.hl.getCheckStatus()) {
                        showToast("验光仪正在测试中");
                    } else {
                        binding.hl.setStep(-1);
                        detailViewModel.stopSpeak();
                        detailViewModel.disposeStudent();
                        detailViewModel.getStudentList(info.getId());
                    }
                } else {
                    binding.hl.setStep(-1);
                    detailViewModel.stopSpeak();
                    detailViewModel.disposeStudent();
                    detailViewModel.getStudentList(info.getId());
                }
            } else {
                binding.hl.setStep(-1);
                detailViewModel.stopSpeak();
                detailViewModel.disposeStudent();
                detailViewModel.getStudentList(info.getId());
            }
        }

        /**
         * Clears the shown measurements for a retest. The blank StudentInfo keeps only the current
         * student's startNum. Rendering it reruns the history lookup for that blank object, which
         * again sets hl's start values and step.
         */
        public void onClickAgain(View view) {
            if (AppSetting.getInstance().getDeviceType() == 2) {
                if (NewYanService.getInstance().getConnectStatus()) {
                    if (binding.hl.getCheckStatus()) {
                        showToast("验光仪正在测试中");
                    } else {
                        StudentInfo studentInfo = new StudentInfo();
                        if (detailViewModel.getCurrent() != null) {
                            studentInfo.setStartNum(detailViewModel.getCurrent().getStartNum());
                        }
                        detailViewModel.disposeStudent();
                        renderStudentEye(studentInfo);
                    }
                } else {
                    StudentInfo studentInfo = new StudentInfo();
                    if (detailViewModel.getCurrent() != null) {
                        studentInfo.setStartNum(detailViewModel.getCurrent().getStartNum());
                    }
                    detailViewModel.disposeStudent();
                    renderStudentEye(studentInfo);
                }
            } else {
                StudentInfo studentInfo = new StudentInfo();
                if (detailViewModel.getCurrent() != null) {
                    studentInfo.setStartNum(detailViewModel.getCurrent().getStartNum());
                }
                detailViewModel.disposeStudent();
                renderStudentEye(studentInfo);
            }
        }

        /**
         * Moves to the next student without saving, under the same guard as onClickSave.
         */
        public void onClickNext(View view) {
            if (AppSetting.getInstance().getDeviceType() == 2) {
                if (NewYanService.getInstance().getConnectStatus()) {
                    if (binding.hl.getCheckStatus()) {
                        showToast("验光仪正在测试中");
                    } else {
                        toNext();
                    }
                } else {
                    toNext();
                }
            } else {
                toNext();
            }
        }

        /**
         * Starts hl's checkQg only when no check is running and ifCanSubmit(0) returns neither 0
         * nor -1. Those are the two values that save() treats as no test and no bare-eye test.
         */
        public void onClickCheckQg(View view) {
            if (binding.hl.getCheckStatus()) {
                showToast("验光仪正在测试中");
            } else {
                if (detailViewModel.ifCanSubmit(0) == 0 || detailViewModel.ifCanSubmit(0) == -1) {
                    showToast("请先测试裸眼");
                } else {
                    binding.hl.checkQg();
                }
            }
        }

        /**
         * The older and newer devices pair one at a time. Each pairing button is refused while the
         * other device is connected.
         */
        public void onClickBlematch(View view) {
            if (NewYanService.getInstance().getConnectStatus()) {
                showToast("请先断开新验光仪设备");
            } else {
                toBle();
            }

        }

        public void onClickSppmatch(View view) {
            toSpp();
        }

        public void onClickNewmatch(View view) {
            if (SpBleService.getInstance().getConnectState() == 3) {
                showToast("请先断开老验光仪设备");
            } else {
                toNew();
            }
        }
    }

    /**
     * Request codes 200, 210 and 220 open the three pairing screens.
     */
    private void toBle() {
        startActivityForResult(new Intent(this, DeviceActivity.class), 200);
    }

    private void toSpp() {
        startActivityForResult(new Intent(this, SppDeviceActivity.class), 210);
    }

    private void toNew() {
        startActivityForResult(new Intent(this, NewDeviceActivity.class), 220);
    }

    /**
     * With isok 1 the test checks are skipped and data is submitted at once. Otherwise
     * ifCanSubmit(0) decides. 0 speaks a prompt and shows an info-only dialog. -1 and -2 ask for
     * confirmation before submitting. Any other value submits directly.
     */
    private void save() {
        if (isok == 1) {
            toSave();
        } else {
            if (detailViewModel.ifCanSubmit(0) == 0) {
                detailViewModel.speak("请先测试再提交数据");
                dialogIsShow = true;
                showDialogs("请先进行测试后再次提交", 0);
            } else if (detailViewModel.ifCanSubmit(0) == -1) {
                showDialogs("该用户裸眼未测试，是否提交？", 1);
            } else if (detailViewModel.ifCanSubmit(0) == -2) {
                showDialogs("用户屈光度未测试，是否提交?", 1);
            } else {
                toSave();
            }
        }
    }

    /**
     * hl is released before the upload. Device type 1 submits through submit(1), and any other
     * type, including 2, uses submitNew. A successful submit comes back through getSubmitSuccess.
     */
    private void toSave() {
        binding.hl.release();
        if (AppSetting.getInstance().getDeviceType() == 1) {
            detailViewModel.submit(1);
        } else {
            detailViewModel.submitNew();
        }
    }

    /**
     * Opens the next student from the view model. When none is left, it announces completion and
     * reloads the list, which returns the screen to list mode.
     */
    final void toNext() {
        StudentInfo studentInfo = detailViewModel.getNext();
        if (studentInfo != null) {
            renderStudentInfo(studentInfo);
        } else {
            showToast("已全部测完");
            detailViewModel.getStudentList(info.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only one dialog exists at a time, so any previous builder is dismissed first. Type 0 is
     * informational, with one button that clears dialogIsShow. Any other type gets a cancel
     * button, and its confirm button calls toSave.
     */
    private void showDialogs(String msg, int type) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new CustomDialog.Builder(DetailActivity.this);
        dialog.setMessage(msg);
        // Inside these listeners the parameter named dialog shadows the field, so dismiss acts on
        // the DialogInterface being shown.
        dialog.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type != 0) {
                    toSave();
                } else {
                    dialogIsShow = false;
                }
                dialog.dismiss();
            }
        });
        if (type != 0) {
            dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        if (type == 0) {
            dialogIsShow = true;
        }
        dialog.create().show();
    }

    /**
     * On key down, the D-pad keys give hl the same four answers as the handle bytes. Left-shift
     * presses are neither logged nor mapped. Every event still goes to super, so default key
     * handling continues.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT) {
                Log.i("info", "dispatchKeyEvent: " + event.toString());
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    binding.hl.getResult(1);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    binding.hl.getResult(2);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    binding.hl.getResult(3);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    binding.hl.getResult(4);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
