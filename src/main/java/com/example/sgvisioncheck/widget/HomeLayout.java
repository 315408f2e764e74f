/*
 * Runs a screen-based visual acuity test in a custom linear layout, then hands off to an external
 * screening device over Bluetooth. An integer step decides which of five panels is visible.
 * setStep, the click listener, the one-second countdown and the answer methods all move step, and
 * flushStep holds most forward moves: right eye 10 to left eye 11 to device stage 30, or corrected
 * 20 to 21 to 30. A TestEye instance supplies each symbol's value, size and orientation, and
 * initView draws it at real millimetre size, so initDm must run before the first symbol is shown.
 * Results go into a StudentInfo and onto the EventBus, while device outcomes arrive through
 * readErr, isNewReadSuccess and checkDone.
 */
package com.example.sgvisioncheck.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sgvisioncheck.bean.StudentInfo;
import com.example.sgvisioncheck.bluetooth.NewYanService;
import com.example.sgvisioncheck.bluetooth.SpBleService;
import com.example.sgvisioncheck.common.AppContext;
import com.example.sgvisioncheck.common.AppSetting;
import com.example.sgvisioncheck.common.SPUtil;
import com.example.sgvisioncheck.event.MessageEvent;
import com.example.sgvisioncheck.util.SpeechUtil;
import com.example.sgvisioncheck.util.TestEye;
import com.jmwyw.sgvisioncheckks.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class HomeLayout extends LinearLayout
{
    private Context mContext;
    private TestEye testEye;
    private SpeechUtil speechUtil;
    private int width;
    /**
     * Orientation code of the current symbol, fed back into getRaio on each redraw; 1, 2 and 3
     * rotate the base image by 270, 90 and 180 degrees, and any other value leaves it upright.
     */
    private int type = 1;
    /**
     * Stays -1 until setStep is first called; getResult and fault accept answers only for steps 9
     * to 21, and readErr counts failures only once step has left -1.
     */
    private int step = -1;

    private Display display;
    private DisplayMetrics dm;
    private Disposable mDisposable;
    private StudentInfo studentInfo = new StudentInfo();

    /**
     * Text of the most recent acuity value, shown and spoken by show_result and parsed there with
     * Float.parseFloat, so it must hold numeric text when show_result runs.
     */
    private String last;

    /**
     * Viewing distance passed to TestEye.init; the constructor replaces this default with the
     * stored setting.
     */
    private int distance = 30;
    /**
     * Starting value for the right-eye test, set by initStartNum, so that call must come before
     * step 9 or 10 builds a TestEye.
     */
    private int start_num_r;

    private int start_num_l;

    /**
     * Failed device reads since the last setStep(9); at two or more the device stage stops
     * retrying (see getFalse and checkDone).
     */
    private int falutCount = 0;

    /**
     * True from startCheck until checkDone runs, or until readErr reports code 405.
     */
    private boolean isChecking = false;

    /**
     * Outcome of the latest device read: readErr clears it, isNewReadSuccess sets it, and
     * checkDone branches on it, so a success must be reported before checkDone.
     */
    private boolean resultIsTrue = true;

    private LinearLayout ll_select;
    private LinearLayout ll_check_luo;
    private LinearLayout ll_show_result;
    private LinearLayout ll_save;
    private LinearLayout ll_e;
    private ImageView iv_luo;
    private ImageView iv_eye;
    private TextView tv_eyenum;
    private TextView tv_eye_name;
    private TextView tv_result_info;
    private Button btn_start_test;
    private Button btn_result;
    private Button btn_top;
    private Button btn_bottom;
    private Button btn_end;
    private ImageView iv_left;
    private ImageView iv_top;
    private ImageView iv_right;
    private ImageView iv_bottom;

    public HomeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflating first is required, because every findViewById below looks up views from this
        // layout.
        View.inflate(context, R.layout.widget_homelayout, this);

        mContext = context;
        distance = SPUtil.instance.getDistance(AppContext.getInstance());

        speechUtil = new SpeechUtil(AppContext.getInstance());

        ll_select = findViewById(R.id.ll_select);
        ll_check_luo = findViewById(R.id.ll_check_luo);
        ll_show_result = findViewById(R.id.ll_show_result);
        ll_save = findViewById(R.id.ll_save);
        ll_e = findViewById(R.id.ll_e);

        iv_luo = findViewById(R.id.iv_luo);
        iv_eye = findViewById(R.id.iv_eye);

        tv_eyenum = findViewById(R.id.tv_eyenum);
        tv_eye_name = findViewById(R.id.tv_eye_name);
        tv_result_info = findViewById(R.id.tv_result_info);
        btn_start_test = findViewById(R.id.btn_start_test);

        btn_result = findViewById(R.id.btn_result);
        btn_top = findViewById(R.id.btn_top);
        btn_bottom = findViewById(R.id.btn_bottom);
        btn_end = findViewById(R.id.btn_end);

        iv_left = findViewById(R.id.iv_left);
        iv_top = findViewById(R.id.iv_top);
        iv_right = findViewById(R.id.iv_right);
        iv_bottom = findViewById(R.id.iv_bottom);

        // One shared listener dispatches on view id, so these buttons and the four direction
        // images must keep their ids.
        btn_start_test.setOnClickListener(listener);
        btn_result.setOnClickListener(listener);
        btn_top.setOnClickListener(listener);
        btn_bottom.setOnClickListener(listener);
        btn_end.setOnClickListener(listener);

        iv_top.setOnClickListener(listener);
        iv_left.setOnClickListener(listener);
        iv_right.setOnClickListener(listener);
        iv_bottom.setOnClickListener(listener);

        tv_eye_name.setVisibility(VISIBLE);
        btn_result.setVisibility(VISIBLE);

    }

    /**
     * Stores the first symbol value for each eye; the values are read only when initView builds a
     * fresh TestEye.
     */
    public void initStartNum(int numl, int numr)
    {
        Log.i("info","numl=>"+numl+",numr=>"+numr);
        start_num_l = numl;
        start_num_r = numr;
    }

    /**
     * Captures the default display's metrics; getRealLength needs them to turn millimetres into
     * pixels, so this must run before any symbol is drawn.
     */
    public void initDm(Activity activity)
    {
        display = activity.getWindow().getWindowManager().getDefaultDisplay();
        dm = new DisplayMetrics();
        display.getMetrics(dm);
    }

    /**
     * Begins the right-eye test from any step 1 to 9, cancelling the lead-in countdown first so it
     * cannot also call start when it expires; steps -1, 0 and 10 or above are ignored.
     */
    public void start()
    {
        Log.i("info","step==>"+step);
        if (step > 0 && step < 10)
        {
            cancle();
            step = 10;
            show_eye();
        }
    }

    /**
     * Shows the lead-in panel and starts its countdown without changing step; the countdown calls
     * start only if step is 9 when it runs out.
     */
    public void ready_start()
    {
        show_test_luo();
    }

    /**
     * Cancels any pending countdown before switching, so a stale timer cannot call start or
     * flushStep against the new step. Steps without a case below only update the field.
     */
    public void setStep(int step)
    {
        cancle();
        this.step = step;
        switch (step)
        {
            case 0:
                show_select();
                break;
            case 1:
                show_eye();
                break;
            case 9:
                // Returning to the lead-in begins a new session, so the device failure count goes
                // back to zero.
                falutCount = 0;
                show_test_luo();
                break;
            case 21:
                // Step 21 here only relabels and shows the result button; the panels stay as they
                // were.
                btn_result.setText("\u91cd\u65b0\u6d4b\u8bd5");
                btn_result.setVisibility(VISIBLE);
                break;
            case 30:
                toCheckQg();
                break;
        }
    }

    /**
     * Records a failed device read. Code 405 also ends the checking state; other codes leave
     * isChecking for checkDone to clear. Once a test has started, the result button becomes
     * clickable again and falutCount grows, for example from 0 to 1 on the first error, which lets
     * checkDone retry.
     */
    public void readErr(int type)
    {
        if (type == 405)
        {
            isChecking = false;
        }
        resultIsTrue = false;
        if(step != -1)
        {
            Log.i("info","readErr--falutcount=>"+falutCount);
            btn_result.setClickable(true);
            btn_result.setText("\u6d4b\u8bd5\u4e2d");
            falutCount ++;
        }
    }

    /**
     * True after two or more failed reads since the count was last reset.
     */
    public boolean getFalse()
    {
        return falutCount >= 2 ? true : false;
    }

    /**
     * Runs when the device finishes. After a failed read with falutCount at 1 it starts the device
     * again; at 2 or more it shows the completion view silently; after a successful read it speaks
     * a prompt and shows the same completion view.
     */
    public void checkDone()
    {
        Log.i("info","\u9a8c\u5149\u4eea\u6d4b\u8bd5\u5b8c\u6210--------------");
        isChecking = false;
        if(resultIsTrue == false)
        {
            if(falutCount < 2)
            {
                startCheck();
            }
            else
            {
                tv_result_info.setText("\u6d4b\u8bd5\u5b8c\u6210");
                tv_eye_name.setVisibility(GONE);
                iv_luo.setVisibility(GONE);
                btn_result.setVisibility(GONE);
            }
        }
        else
        {
            speechUtil.speak("\u6d4b\u8bd5\u5b8c\u6210\uff0c\u8bf7\u63d0\u4ea4");
            tv_result_info.setText("\u6d4b\u8bd5\u5b8c\u6210");
            tv_eye_name.setVisibility(GONE);
            iv_luo.setVisibility(GONE);
            btn_result.setVisibility(GONE);
        }

    }

    /**
     * Marks the latest read as good; resultIsTrue stays false after a readErr until this is
     * called.
     */
    public void isNewReadSuccess()
    {
        resultIsTrue = true;
    }

    /*
        30-验光
    */
    private void toCheckQg()
    {
        // Switches to the result panel for the device stage, and does nothing unless step is above
        // 9.
        Log.i("info","toCheckQg--falutcount=>"+falutCount);
        if(step != -1 && step > 9)
        {
            ll_select.setVisibility(GONE);
            ll_save.setVisibility(GONE);
            ll_e.setVisibility(GONE);
            ll_check_luo.setVisibility(GONE);
            ll_show_result.setVisibility(VISIBLE);
            // Device type 1 ends the flow here with a fixed message and no result button.
            if(AppSetting.getInstance().getDeviceType() == 1)
            {
                tv_eye_name.setVisibility(GONE);
                tv_result_info.setTextSize(80);
                tv_result_info.setTextColor(mContext.getResources().getColor(R.color.greenNormal));
                tv_result_info.setText("\u8fdc\u89c6\u529b\u6d4b\u8bd5\u5df2\u5b8c\u6210\n\u8bf7\u53bb\u6d4b\u8bd5\u5c48\u5149\u5ea6");
                btn_result.setVisibility(GONE);
            }
            else
            {
                if(NewYanService.getInstance().getConnectStatus())
                {
                    // With the screener connected: two or more failures show the failed state and
                    // a retry button, one failure also speaks a retry prompt, and any failure
                    // shows the fixation dot again. With no failures the panel keeps whatever
                    // show_result or checkQg left there.
                    if(falutCount > 1)
                    {
                        iv_luo.setVisibility(GONE);
                        tv_eye_name.setText("\u6d4b\u8bd5\u5931\u8d25");
                        tv_result_info.setText("\u8bf7\u624b\u52a8\u6d4b\u8bd5");
                        btn_result.setText("\u91cd\u65b0\u6d4b\u8bd5");
                        btn_result.setVisibility(VISIBLE);
                    }
                    else
                    {
                        if(falutCount == 1)
                        {
                            speechUtil.speak("\u91cd\u65b0\u6d4b\u8bd5\uff0c\u8bf7\u7741\u5927\u53cc\u773c\uff0c\u76ef\u4f4f\u767d\u70b9");
                        }
                        if(falutCount != 0)
                        {
                            tv_eye_name.setVisibility(VISIBLE);
                            tv_eye_name.setText("\u91cd\u65b0\u6d4b\u8bd5");
                            tv_result_info.setText("\u53cc\u773c\u5bf9\u51c6 \u76ef\u4f4f\u767d\u70b9");
                            btn_result.setVisibility(GONE);
                            iv_luo.setVisibility(VISIBLE);
                            iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_white_point));
                        }
                    }
                }
                else
                {
                    // Without a screener connection only the closing message is set.
                    tv_result_info.setText("\u8fdc\u89c6\u529b\u6d4b\u8bd5\u5df2\u5b8c\u6210\n\u8bf7\u53bb\u6d4b\u8bd5\u5c48\u5149\u5ea6");
                }
            }
        }
    }

    /**
     * Starts a device read only when NewYanService reports a connection or SpBleService is in
     * state 3, and otherwise changes nothing. On a retry, when falutCount is above 0, the fixation
     * dot view is shown first.
     */
    public void startCheck()
    {
        if(NewYanService.getInstance().getConnectStatus() || SpBleService.getInstance().getConnectState() == 3)
        {
            if(falutCount > 0)
            {
                tv_eye_name.setVisibility(VISIBLE);
                tv_eye_name.setText("\u91cd\u65b0\u6d4b\u8bd5");
                iv_luo.setVisibility(VISIBLE);
                iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_white_point));
                tv_result_info.setText("\u53cc\u773c\u5bf9\u51c6 \u76ef\u4f4f\u767d\u70b9");
                btn_result.setVisibility(GONE);
            }

            // The result button stays unclickable while the device runs, until readErr re-enables
            // it. isChecking is set before startTest and stays true if startTest throws, since the
            // exception is only printed.
            isChecking = true;
            btn_result.setClickable(false);
            try
            {
                NewYanService.getInstance().startTest();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each show_ method hides the other four panels before showing its own, so after any of them
     * exactly one panel is visible.
     */
    private void show_select()
    {
        ll_show_result.setVisibility(GONE);
        ll_save.setVisibility(GONE);
        ll_check_luo.setVisibility(GONE);
        ll_e.setVisibility(GONE);
        ll_select.setVisibility(VISIBLE);
    }

    /**
     * Builds a new TestEye through initView(1), whose start value depends on step at call time, so
     * callers set step before calling this.
     */
    private void show_eye()
    {
        ll_select.setVisibility(GONE);
        ll_show_result.setVisibility(GONE);
        ll_save.setVisibility(GONE);
        ll_check_luo.setVisibility(GONE);
        ll_e.setVisibility(VISIBLE);
        initView(1);
    }

    /**
     * Worked timing: count starts at 1, the first tick after one second shows it and drops it to
     * 0, and the second tick cancels the timer and calls start while step is 9, so the lead-in
     * lasts about two seconds.
     */
    private void show_test_luo()
    {
        cancle();
        ll_select.setVisibility(GONE);
        ll_show_result.setVisibility(GONE);
        ll_save.setVisibility(GONE);
        ll_e.setVisibility(GONE);
        count = 1;
        btn_start_test.setText("\u5f00\u59cb\u6d4b\u8bd5(" + count + "S)");
        ll_check_luo.setVisibility(VISIBLE);
        setTimeOut(1);
    }

    /**
     * Stores, speaks and posts the value in last for the current step. Each post is a MessageEvent
     * carrying code 300, the step and the value text. Steps other than 10, 11, 20 and 21 only
     * switch panels.
     */
    private void show_result()
    {
        Log.i("info","show_result,step==>"+step);
        ll_select.setVisibility(GONE);
        ll_save.setVisibility(GONE);
        ll_e.setVisibility(GONE);
        ll_check_luo.setVisibility(GONE);
        ll_show_result.setVisibility(VISIBLE);
        tv_eye_name.setVisibility(VISIBLE);
        btn_result.setVisibility(GONE);
        iv_luo.setVisibility(VISIBLE);

        switch (step)
        {
            case 10:
                iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_check_left));
                cancle();
                // When this countdown runs out, flushStep moves step 10 to 11 and shows the
                // left-eye symbol.
                setTimeOut(1);
                speechUtil.speak("\u53f3\u773c\u89c6\u529b" + last + "\uff0c\u8bf7\u6362\u5de6\u773c");
                tv_eye_name.setText("\u53f3\u773c\u89c6\u529b\uff1a" + last);
                // Float.parseFloat throws NumberFormatException on non-numeric text, so last must
                // be a decimal number here.
                studentInfo.setRev(Float.parseFloat(last));
                tv_result_info.setText("\u8bf7\u6362\u5de6\u773c");

                EventBus.getDefault().post(new MessageEvent(300, step, last));
                btn_result.setText("1S");
                break;
            case 11:
                iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_check_right));
                tv_eye_name.setText("\u5de6\u773c\u89c6\u529b\uff1a" + last);
                studentInfo.setLev(Float.parseFloat(last));

                // Device type 1 shows the button with a one-second label, and other devices branch
                // on the screener connection. Every branch restarts the countdown, so about two
                // seconds later flushStep moves 11 to 30, runs toCheckQg and calls startCheck.
                if(AppSetting.getInstance().getDeviceType() == 1)
                {
                    speechUtil.speak("\u5de6\u773c\u89c6\u529b" + last + "\uff0c\u88f8\u773c\u6d4b\u8bd5\u5b8c\u6210\uff0c\u8bf7\u6d4b\u8bd5\u5c48\u5149\u5ea6");
                    tv_result_info.setText("\u8bf7\u5f00\u59cb\u6d4b\u8bd5\u5c48\u5149\u5ea6");
                    btn_result.setVisibility(VISIBLE);
                    btn_result.setText("1S");
                    cancle();
                    setTimeOut(1);
                }
                else
                {
                    if(NewYanService.getInstance().getConnectStatus())
                    {
                        iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_new));
                        speechUtil.speak("\u5de6\u773c\u89c6\u529b" + last + "\uff0c\u53cc\u773c\u5bf9\u51c6\u7b5b\u67e5\u4eea\uff0c\u76ef\u4f4f\u4e2d\u95f4\u767d\u70b9");
                        tv_result_info.setText("\u53cc\u773c\u5bf9\u51c6  \u76ef\u4f4f\u767d\u70b9");
                        btn_result.setVisibility(GONE);
                    }
                    else
                    {
                        speechUtil.speak("\u5de6\u773c\u88f8\u773c\u89c6\u529b" + last + "\uff0c\u88f8\u773c\u6d4b\u8bd5\u5b8c\u6210\uff0c\u8bf7\u6d4b\u8bd5\u5c48\u5149\u5ea6");
                        iv_luo.setVisibility(GONE);
                        tv_result_info.setText("\u88f8\u773c\u6d4b\u8bd5\u5df2\u5b8c\u6210");
                        btn_result.setVisibility(GONE);
                    }
                    cancle();
                    setTimeOut(1);
                }
                Log.i("info","\u53d1\u9001\u5de6\u773c\u6570\u636e------------------step=>"+step+",last=>"+last);
                EventBus.getDefault().post(new MessageEvent(300, step, last));
                break;
            case 20:
                iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_check_left));
                speechUtil.speak("\u53f3\u773c\u77eb\u6b63\u89c6\u529b" + last + "\uff0c\u8bf7\u6362\u5de6\u773c\u6d4b\u8bd5");
                tv_eye_name.setText("\u53f3\u773c\u77eb\u6b63\u89c6\u529b\uff1a" + last);
                studentInfo.setRcv(Float.parseFloat(last));
                tv_result_info.setText("\u3010\u906e\u4f4f\u53f3\u773c\u3011\u7ee7\u7eed\u77eb\u6b63\u6d4b\u8bd5");
                EventBus.getDefault().post(new MessageEvent(300, step, last));
                // Cancelling resets count to 1, so the 2S label becomes 1S on the first tick and
                // flushStep runs on the second, moving step 20 to 21.
                cancle();
                btn_result.setText("2S");
                setTimeOut(2);
                break;
            case 21:
                speechUtil.speak("\u5de6\u773c\u77eb\u6b63\u89c6\u529b" + last + "\uff0c\u6d4b\u8bd5\u7ed3\u675f\uff0c\u8bf7\u53bb\u6d4b\u8bd5\u5c48\u5149\u5ea6");
                tv_eye_name.setText("\u5de6\u773c\u77eb\u6b63\u89c6\u529b\uff1a" + last);
                studentInfo.setLcv(Float.parseFloat(last));
                iv_luo.setVisibility(GONE);
                tv_result_info.setText("\u8fdc\u89c6\u529b\u6d4b\u8bd5\u5df2\u5b8c\u6210");
                EventBus.getDefault().post(new MessageEvent(300, step, last));
                // Here the countdown ends in flushStep moving 21 to 30 and calling toCheckQg,
                // without starting a device read.
                cancle();
                btn_result.setText("2S");
                setTimeOut(2);
                break;
        }
    }

    /**
     * Restarts the device stage from outside the flow: shows the fixation dot, speaks a prompt and
     * starts a read, then enters step 30 if not already there. setStep(30) cancels the countdown
     * and runs toCheckQg, which keeps this view when the screener is connected and falutCount is
     * 0.
     */
    public void checkQg()
    {
        ll_show_result.setVisibility(VISIBLE);
        iv_luo.setVisibility(VISIBLE);
        iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_white_point));
        tv_eye_name.setText("\u91cd\u65b0\u6d4b\u8bd5");
        tv_result_info.setText("\u53cc\u773c\u5bf9\u51c6\uff0c\u76ef\u4f4f\u767d\u70b9");
        btn_result.setVisibility(GONE);
        speechUtil.speak("\u53cc\u773c\u5bf9\u51c6\u7b5b\u67e5\u4eea\uff0c\u76ef\u4f4f\u767d\u70b9");
        startCheck();
        if(step != 30)
        {
            setStep(30);
        }
    }


    /**
     * Routes clicks by view id; the four direction images send answer codes 1 top, 2 bottom, 3
     * left and 4 right to getResult.
     */
    OnClickListener listener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_start_test:
                    start();

                    break;
                case R.id.btn_result:
                    Log.i("info","\u70b9\u51fb\u6309\u94aestep=>"+step);
                    // A manual tap cancels the countdown first, so the step advances once rather
                    // than again when the timer expires.
                    cancle();
                    if(step == 30)
                    {
                        speechUtil.speak("\u53cc\u773c\u5bf9\u51c6\u7b5b\u67e5\u4eea\uff0c\u76ef\u4f4f\u767d\u70b9");
                    }
                    flushStep();
                    break;
                case R.id.btn_end:
                    cancle();
                    // Takes the value of the symbol now on screen as this eye's result without
                    // further answers; it needs a TestEye from an earlier initView(1).
                    last = testEye.getCurrentName();
                    show_result();
                    break;
                case R.id.btn_top:
                    // The current value is saved before moving, so last holds the level that was
                    // on screen before the jump; initView(2) then redraws with the same TestEye.
                    last = testEye.getCurrentName();
                    testEye.top();
                    initView(2);
                    break;
                case R.id.btn_bottom:
                    last = testEye.getCurrentName();
                    testEye.bottom();
                    initView(2);
                    break;
                case R.id.iv_top:
                    getResult(1);
                    break;
                case R.id.iv_bottom:
                    getResult(2);
                    break;
                case R.id.iv_left:
                    getResult(3);
                    break;
                case R.id.iv_right:
                    getResult(4);
                    break;
            }
        }
    };

    /**
     * Applies the forward move for the current step: 9 and 10 both lead to the left eye, 11 and 21
     * lead to the device stage, and 30 only reruns the device read. Other steps do nothing.
     */
    private void flushStep()
    {
        Log.i("info","\u5f53\u524d\u8fdb\u884c\u5230==>"+step);
        switch (step)
        {
            case 9:
                step = 11;
                show_eye();
                break;
            case 10:
                step = 11;
                show_eye();
                break;
            case 11:
                step = 30;
                toCheckQg();
                startCheck();
                break;
            case 20:
                step = 21;
                show_eye();
                break;
            case 21:
                step = 30;
                toCheckQg();
                break;
            case 30:
                startCheck();
                break;
        }
    }

    /**
     * Ticks left before the countdown acts; cancle resets it to 1.
     */
    private int count = 2;
    private long time = 0;

    /**
     * Starts a one-second interval on the main thread. Each tick shows count on the start button
     * during step 9, or on the result button otherwise, then lowers it; the tick that finds count
     * at 0 disposes the interval and moves on. Every caller cancels first, so only the latest
     * interval is live.
     */
    private void setTimeOut(long time)
    {
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>()
        {
            @Override
            public void onSubscribe(Disposable d)
            {
                // Kept so cancle can stop this interval on any later step change.
                mDisposable = d;
            }

            @Override
            public void onNext(Long aLong)
            {
                if (count > 0)
                {
                    if (step == 9)
                    {
                        btn_start_test.setText("\u5f00\u59cb\u6d4b\u8bd5(" + count + "S)");
                    }
                    else
                    {
                        btn_result.setText(count + "S");
                    }
                    count--;
                }
                else
                {
                    Log.i("info","\u65f6\u95f4\u5230--------------------------");
                    // Disposed before acting so the interval triggers start or flushStep only
                    // once.
                    cancle();
                    if (step == 9)
                    {
                        start();
                    }
                    else
                    {
                        flushStep();
                    }
                }
            }

            @Override
            public void onError(Throwable e)
            {
                cancle();
            }

            @Override
            public void onComplete()
            {
            }
        });
    }

    /**
     * Stops the active countdown if there is one and resets count to 1; with no countdown running
     * it only resets count.
     */
    private void cancle()
    {
        count = 1;
        if (mDisposable != null)
        {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Calls only the superclass, so nothing is inflated and the view fields stay null.
     */
    public HomeLayout(Context context)
    {
        super(context);
    }

    /**
     * Returns the same StudentInfo that show_result fills with the values reached at steps 10, 11,
     * 20 and 21.
     */
    public StudentInfo getStudentInfo()
    {
        return studentInfo;
    }

    /**
     * With a equal to 1 a new TestEye replaces the old one; any other value redraws from the
     * current one, which must already exist. The symbol is sized in real millimetres and the base
     * image is rotated for the orientation from getRaio.
     */
    private void initView(int a)
    {
        if (a == 1)
        {
            if (testEye != null)
            {
                testEye = null;
            }
            testEye = new TestEye();
            // Steps 9 and 10 test the right eye and start from start_num_r, step 11 the left eye
            // from start_num_l, and any other step from 50.
            if (step == 9 || step == 10)
            {
                testEye.init(distance, start_num_r);
            }
            else if (step == 11)
            {
                testEye.init(distance, start_num_l);
            }
            else
            {
                testEye.init(distance, 50);
            }
        }
        tv_eyenum.setText(testEye.getCurrentName());
        // getCurrentWidth is in tenths of a millimetre, and the image view is made square at the
        // converted pixel width.
        width = getRealLength(dm, testEye.getCurrentWidth());
        ViewGroup.LayoutParams layoutParams = iv_eye.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        iv_eye.setLayoutParams(layoutParams);

        type = testEye.getRaio(type);

        // Each redraw creates a fresh rotated copy of the base image, with filtering on to smooth
        // the rotation; for example type 2 gives a 90 degree turn.
        Bitmap image = ((BitmapDrawable) getResources().getDrawable(R.mipmap.test)).getBitmap();
        Matrix matrix = new Matrix();
        int rotate = type == 1 ? 270 : type == 2 ? 90 : type == 3 ? 180 : 0;
        matrix.setRotate(rotate);
        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        iv_eye.setImageBitmap(bitmap);
    }

    /**
     * Speaks one of two prompts depending on whether result equals the symbol's type, then hands
     * the answer to TestEye. A null return means testing continues, so the same TestEye redraws
     * its next symbol; a value ends this eye and goes to show_result.
     */
    public void getResult(int result)
    {
        if (testEye == null)
        {
            return;
        }
        // Answers are only taken while step is between 9 and 21.
        if (step > 0 && step >= 9 && step <= 21)
        {
            if (result == testEye.getCurrentType())
            {
                speechUtil.speak("\u6b63\u786e");
            }
            else
            {
                speechUtil.speak("\u9519\u8bef");
            }

            String next = testEye.setResult(result);
            if (next == null)
            {
                initView(2);
            }
            else
            {
                last = next;
                show_result();
            }

        }
    }

    /**
     * Records an answer with no direction by passing code -99 to setResult; as in getResult, a
     * null return redraws and a value goes to show_result.
     */
    public void fault()
    {
        if (testEye == null)
        {
            return;
        }
        if (step > 0 && step >= 9 && step <= 21)
        {
            speechUtil.speak("\u770b\u4e0d\u6e05");
            String next = testEye.setResult(-99);
            if (next == null)
            {
                initView(2);
            }
            else
            {
                last = next;
                show_result();
            }
        }
    }

    /**
     * Worked example: with an xdpi of 160 and length 73, 7.3 mm is 7.3 × 160 / 25.4 ≈ 45.98 px,
     * which the int cast truncates to 45.
     */
    public int getRealLength(DisplayMetrics dm, int length)
    {
        // length is in tenths of a millimetre, so 73 is 7.3 mm. The layout params that take the
        // result are in pixels, so the symbol shows at its real size.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, length / 10f, dm);
        return (int) px;
    }

    /**
     * Reports whether a device read is in progress.
     */
    public boolean getCheckStatus()
    {
        return isChecking;
    }

    /**
     * Stops the countdown; call it when the layout leaves the screen so the interval does not keep
     * ticking.
     */
    public void release()
    {
        cancle();
    }
}
