/*
 * Drives a vision-screening screen through a numbered step sequence: a countdown, an E-chart for
 * each eye, a result panel, and then a refractometer check. Taps on the arrow images or calls to
 * getResult feed answers to a TestEye, which redraws the chart until it returns a final value.
 * show_result then speaks the value, stores it in StudentInfo and posts a MessageEvent. An RxJava
 * one-second interval is the single shared timer. When it runs out it calls start or flushStep to
 * move to the next step. Device callbacks (readErr, isNewReadSuccess, checkDone) and falutCount
 * decide whether the refractometer test is retried once or handed over to manual testing.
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

public class HomeLayout1 extends LinearLayout {
    /**
     * Rotation code passed back into testEye.getRaio on every redraw; initView maps 1 to 270°, 2
     * to 90°, 3 to 180° and anything else to 0°.
     */
    private int type = 1;
    /**
     * Screen metrics from initDm. initView needs them to convert chart sizes from millimetres, so
     * initDm must run before any step that shows the chart.
     */
    private DisplayMetrics dm;
    private Display display;
    private StudentInfo studentInfo;
    private TestEye testEye;
    private int width;
    //判断当前进行到哪一步 -1 未开始检测
    private int step = -1;
    /**
     * Passed with distance to TestEye.init each time a new chart is built, so a change only
     * applies from the next initView(1).
     */
    private int start_num;
    private SpeechUtil speechUtil;
    /**
     * Text of the most recent acuity value. show_result parses it with Float.parseFloat, so it
     * must be numeric text or a NumberFormatException is thrown there.
     */
    private String last;
    //遥测距离
    private int distance = 30;

    //瞳孔检测错误次数
    private int falutCount = 0;

    //是否正在测试
    private boolean isChecking = false;

    //标志新视光仪的回调状态
    private boolean resultIsTrue = true;


    /**
     * Handle of the one running countdown. onSubscribe overwrites it, so callers run cancle before
     * setTimeOut or the older timer keeps ticking unreachable.
     */
    private Disposable mDisposable;


    /**
     * Neither inflates the layout nor looks up views, so every view field stays null with this
     * constructor.
     */
    public HomeLayout1(Context context) {
        super(context);
        studentInfo = new StudentInfo();
    }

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

    private Context mContext;


    public HomeLayout1(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        studentInfo = new StudentInfo();
        inflate(mContext, R.layout.widget_homelayout, this);
        this.mContext = mContext;
        // Distance saved in preferences, read once here and used for every chart this view builds.
        distance = SPUtil.instance.getDistance(AppContext.getInstance());
        //语音实例化
        speechUtil = new SpeechUtil(AppContext.getInstance());
        //加载视图
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        ll_check_luo = (LinearLayout) findViewById(R.id.ll_check_luo);
        ll_show_result = (LinearLayout) findViewById(R.id.ll_show_result);
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        ll_e = (LinearLayout) findViewById(R.id.ll_e);
        iv_luo = (ImageView) findViewById(R.id.iv_luo);

        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        tv_eyenum = (TextView) findViewById(R.id.tv_eyenum);
        tv_eye_name = (TextView) findViewById(R.id.tv_eye_name);
        tv_result_info = (TextView) findViewById(R.id.tv_result_info);

        btn_start_test = (Button) findViewById(R.id.btn_start_test);
        btn_result = (Button) findViewById(R.id.btn_result);
        btn_top = (Button) findViewById(R.id.btn_top);
        btn_bottom = (Button) findViewById(R.id.btn_bottom);
        btn_end = (Button) findViewById(R.id.btn_end);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_bottom = (ImageView) findViewById(R.id.iv_bottom);
        // One shared listener serves all nine clickable views and dispatches on the view id.
        btn_start_test.setOnClickListener(listener);
        btn_result.setOnClickListener(listener);
        btn_top.setOnClickListener(listener);
        btn_bottom.setOnClickListener(listener);
        btn_end.setOnClickListener(listener);
        iv_top.setOnClickListener(listener);
        iv_left.setOnClickListener(listener);
        iv_right.setOnClickListener(listener);
        iv_bottom.setOnClickListener(listener);
        //显示的时候需要两个都显示
        tv_eye_name.setVisibility(VISIBLE);
        // Makes the result name and button visible at first inflation; show_result and checkDone
        // toggle them again later.
        btn_result.setVisibility(VISIBLE);

    }

    private ImageView iv_left;
    private ImageView iv_top;
    private ImageView iv_right;
    private ImageView iv_bottom;

    //修正 开始数值
    public void initStartNum(int startNum) {
        start_num = startNum;
    }

    /**
     * Fills dm from the activity's default display; only the activity's display gives the xdpi
     * that getRealLength converts with.
     */
    public void initDm(Activity context) {
        display = context.getWindow().getWindowManager().getDefaultDisplay();
        dm = new DisplayMetrics();
        display.getMetrics(dm);
    }

    //外界点击开始检测
    public void start() {
        Log.i("info", "step==>" + step);
        //只有在step 1-9的时候才允许点击
        if (step > 0 && step < 10) {
            //点击按钮 终止等待开始检测线程
            cancle();
            // Jumps straight to the right-eye step whether the call came from step 1 or from the
            // step-9 countdown, and builds a fresh chart.
            step = 10;
            show_eye();
        }
    }

    //外界告诉我准备开始测试
    public void ready_start() {
        // Restarts the step-9 countdown screen without changing step itself.
        show_test_luo();
    }

    //白点测试中的步骤
    //白点 -》 9
    //右眼 -》 10
    //左眼 -》 11

    //等待开始界面 -》 0
    //点击开始游测 -》 1

    public void setStep(int step) {
        // Stops any pending countdown first, so a timer started for the old step cannot fire
        // flushStep after step has changed.
        cancle();
        this.step = step;
        switch (step) {
            case 0:
                show_select();
                break;
            //远测
            case 1:
                show_eye();
                break;
            case 9:
                falutCount = 0;
                show_test_luo();
                break;
            case 21:
                btn_result.setText("重新测试");
                btn_result.setVisibility(VISIBLE);
                break;
            case 30:
                toCheckQg();
                break;

        }
    }

    /**
     * Code 405 is the only code that also clears isChecking. Every code marks the current
     * refractometer result as failed for checkDone.
     */
    public void readErr(int code) {
        if (code == 405) {
            isChecking = false;
        }

        //收到失败 把这个标志位 置为false
        resultIsTrue = false;

        // Failures before any step has been set do not count toward falutCount.
        if (step != -1) {
            Log.i("info", "readErr--falutcount=>" + falutCount);
            btn_result.setClickable(true);
            btn_result.setText("测试中");
            falutCount++;
        }
    }

    /**
     * Expects readErr or isNewReadSuccess to run first, because it reads only resultIsTrue, which
     * those set.
     */
    public void checkDone() {
        Log.i("info", "验光仪测试完成--------------");
        isChecking = false;
        //本次测试失败
        if (!resultIsTrue) {
            // Trace: falutCount is reset to 0 at setStep(9). The first failure makes it 1, and 1 <
            // 2 starts one retry. A second failure makes it 2, and the user is told to test
            // manually.
            if (falutCount < 2) {
                //再次测试
                startCheck();
            } else {
                speechUtil.speak("请手动测试");
            }
            return;
        } else {
            //测试完成 隐藏
            tv_result_info.setText("测试完成");
            tv_eye_name.setVisibility(GONE);
            iv_luo.setVisibility(GONE);
            btn_result.setVisibility(GONE);
        }
    }

    /**
     * Must be called before checkDone for a successful read, since resultIsTrue stays false after
     * any earlier readErr.
     */
    public void isNewReadSuccess() {
        resultIsTrue = true;
    }

    private void show_select() {
        ll_show_result.setVisibility(GONE);
        ll_save.setVisibility(GONE);
        ll_check_luo.setVisibility(GONE);
        ll_e.setVisibility(GONE);
        ll_select.setVisibility(VISIBLE);
    }

    /**
     * Always builds a new TestEye through initView(1), so each eye starts a fresh chart.
     */
    private void show_eye() {
        ll_select.setVisibility(GONE);
        ll_show_result.setVisibility(GONE);
        ll_save.setVisibility(GONE);
        ll_check_luo.setVisibility(GONE);
        ll_e.setVisibility(VISIBLE);
        initView(1);
    }

    /**
     * Remaining ticks of the current countdown. The timer decrements it, and cancle resets it to
     * 1.
     */
    private int count = 2;
    private long time = 0;

    private void show_test_luo() {
        cancle();
        ll_select.setVisibility(GONE);
        ll_show_result.setVisibility(GONE);
        ll_save.setVisibility(GONE);
        ll_e.setVisibility(GONE);
        // With count 1 the timer first shows "1S" after one second and fires on the next tick,
        // about two seconds after this call.
        count = 1;
        btn_start_test.setText("开始测试(" + count + "S)");

        ll_check_luo.setVisibility(VISIBLE);
        setTimeOut(1);
    }

    /**
     * Dispatches on the step whose chart just ended. last must already hold that eye's value.
     */
    private void show_result() {
        Log.i("info", "show_result,step==>" + step);
        ll_select.setVisibility(GONE);
        ll_save.setVisibility(GONE);
        ll_e.setVisibility(GONE);
        ll_check_luo.setVisibility(GONE);
        ll_show_result.setVisibility(VISIBLE);
        tv_eye_name.setVisibility(VISIBLE);
        btn_result.setVisibility(GONE);
        iv_luo.setVisibility(VISIBLE);
        switch (step) {
            case 10:
                iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_check_left));
                cancle();
                setTimeOut(1);
                speechUtil.speak("右眼视力" + last + "，请换左眼");
                tv_eye_name.setText("右眼视力：" + last);
                // Stores the right naked-eye value before posting, so getStudentInfo already has
                // it when listeners get the event.
                studentInfo.setRev(Float.parseFloat(last));
                tv_result_info.setText("请换左眼");
                //远测数据
                EventBus.getDefault().post(new MessageEvent(300, step, last));
                btn_result.setText("1S");

                break;
            //测试完毕
            case 11:
                iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_check_right));
                tv_eye_name.setText("左眼视力：" + last);
                studentInfo.setLev(Float.parseFloat(last));

                // Device type 1 counts down to flushStep at once. Other types show the white-point
                // prompt only while NewYanService is connected, and both branches count down
                // afterwards.
                if (AppSetting.getInstance().getDeviceType() == 1) {
                    speechUtil.speak("左眼视力" + last + "，裸眼测试完成，请测试屈光度");
                    tv_result_info.setText("请开始测试屈光度");
                    btn_result.setVisibility(VISIBLE);
                    btn_result.setText("1S");
                    cancle();
                    setTimeOut(1);
                } else {
                    //只有在验光仪链接时的时候 才会 去测
                    if (NewYanService.getInstance().getConnectStatus()) {
                        iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_new));
                        speechUtil.speak("左眼视力" + last + "，双眼对准筛查仪，盯住中间白点");
                        tv_result_info.setText("双眼对准  盯住白点");
                        btn_result.setVisibility(GONE);
                    } else {
                        speechUtil.speak("左眼裸眼视力" + last + "，裸眼测试完成，请测试屈光度");
                        iv_luo.setVisibility(GONE);
                        tv_result_info.setText("裸眼测试已完成");
                        btn_result.setVisibility(GONE);
                    }
                    cancle();
                    setTimeOut(1);
                }

                Log.i("info", "发送左眼数据------------------step=>" + step + ",last=>" + last);
                EventBus.getDefault().post(new MessageEvent(300, step, last));
                break;
            //右眼矫正视力
            case 20:
                iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_check_left));
                speechUtil.speak("右眼矫正视力" + last + "，请换左眼测试");
                tv_eye_name.setText("右眼矫正视力：" + last);
                studentInfo.setRcv(Float.parseFloat(last));
                tv_result_info.setText("【遮住右眼】继续矫正测试");
                EventBus.getDefault().post(new MessageEvent(300, step, last));
                // The cancle here sets count to 1, so this countdown fires at the same pace as the
                // others whatever argument follows.
                cancle();
                btn_result.setText("2S");
                setTimeOut(2);
                break;
            //左眼矫正视力
            case 21:
                //测试完毕
                speechUtil.speak("左眼矫正视力" + last + "，测试结束，请去测试屈光度");
                tv_eye_name.setText("左眼矫正视力：" + last);
                studentInfo.setLcv(Float.parseFloat(last));
                iv_luo.setVisibility(GONE);
                tv_result_info.setText("远视力测试已完成");
                //远测数据
                EventBus.getDefault().post(new MessageEvent(300, step, last));
                // When this countdown ends, flushStep moves step 21 to 30 and shows the refraction
                // screen without starting the device test.
                cancle();
                btn_result.setText("2S");
                setTimeOut(2);
                break;
        }
    }

    /**
     * Advances one step when a countdown ends or the result button is pressed. Steps 9 and 10 both
     * go to the left-eye chart.
     */
    private void flushStep() {
        Log.i("info", "当前进行到==>" + step);
        switch (step) {
            case 9:
            case 10:
                step = 11;
                show_eye();
                break;
            // After naked-eye testing, the device test starts right away. After corrected testing
            // (21), it waits for another button press, which reaches the case for 30.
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
     * Does nothing unless NewYanService reports connected or SpBleService reports state 3. On the
     * first attempt (falutCount 0) the prompt already on screen is left as is.
     */
    public void startCheck() {
        if (NewYanService.getInstance().getConnectStatus() || SpBleService.getInstance().getConnectState() == 3) {
            //falutcount 在等于0时不需要动图片 和 按钮
            if (falutCount > 0) {
                tv_eye_name.setVisibility(VISIBLE);
                tv_eye_name.setText("重新测试");
                iv_luo.setVisibility(VISIBLE);
                iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_white_point));
                tv_result_info.setText("双眼对准 盯住白点");
                btn_result.setVisibility(GONE);
            }

            // Set before the device call and made unclickable so the result button cannot start an
            // overlapping test. readErr makes it clickable again.
            isChecking = true;
            btn_result.setClickable(false);

            // An exception from startTest is printed and swallowed, and isChecking stays true.
            try {
                NewYanService.getInstance().startTest();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the device test first, then moves to step 30 only if not already there. setStep(30)
     * cancels any countdown and redraws through toCheckQg.
     */
    public void checkQg() {
        ll_show_result.setVisibility(VISIBLE);

        iv_luo.setVisibility(VISIBLE);
        iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_white_point));
        tv_eye_name.setText("重新测试");
        tv_result_info.setText("双眼对准，盯住白点");
        btn_result.setVisibility(GONE);
        speechUtil.speak("双眼对准筛查仪，盯住白点");
        startCheck();
        if (step != 30) {
            setStep(30);
        }
    }

    private void toCheckQg() {
        Log.i("info", "toCheckQg--falutcount=>" + falutCount);
        // Before the eye charts have run (step 9 or lower) nothing is redrawn.
        if (step == -1 || step <= 9) {
            return;
        }
        ll_select.setVisibility(GONE);
        ll_save.setVisibility(GONE);
        ll_e.setVisibility(GONE);
        ll_check_luo.setVisibility(GONE);

        ll_show_result.setVisibility(VISIBLE);
        if (AppSetting.getInstance().getDeviceType() == 1) {
            tv_eye_name.setVisibility(GONE);
            tv_result_info.setTextSize(80);
            tv_result_info.setTextColor(mContext.getResources().getColor(R.color.greenNormal));
            tv_result_info.setText("远视力测试已完成\n请去测试屈光度");
            btn_result.setVisibility(GONE);
        } else {
            if (NewYanService.getInstance().getConnectStatus()) {
                // Uses the same retry threshold as checkDone: two or more failures show the
                // manual-test state with a retry button. One failure speaks a retry prompt. Zero
                // keeps the current prompt.
                if (falutCount > 1) {
                    iv_luo.setVisibility(GONE);
                    tv_eye_name.setText("测试失败");
                    tv_result_info.setText("请手动测试");
                    btn_result.setText("重新测试");
                    btn_result.setVisibility(VISIBLE);
                } else {
                    if (falutCount == 1) {
                        speechUtil.speak("重新测试，请睁大双眼，盯住白点");
                    }

                    if (falutCount != 0) {
                        tv_eye_name.setVisibility(VISIBLE);
                        tv_eye_name.setText("重新测试");
                        tv_result_info.setText("双眼对准 盯住白点");
                        btn_result.setVisibility(GONE);
                        iv_luo.setVisibility(VISIBLE);
                        iv_luo.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_white_point));
                    }
                }
            } else {
                tv_result_info.setText("远视力测试已完成\n请去测试屈光度");
            }
        }
    }

    /**
     * Ticks every second on the main thread, so the view updates inside onNext run on the UI
     * thread.
     */
    private void setTimeOut(long count2) {
        Observable.interval(1, TimeUnit.SECONDS)
                //回到主线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // While ticks remain, the countdown shows on the start button at step 9
                        // and on the result button otherwise.
                        if (count > 0) {
                            if (step == 9) {
                                btn_start_test.setText("开始测试(" + count + "S)");
                            } else {
                                btn_result.setText(count + "S");
                            }
                            count--;
                        } else {
                            Log.i("info", "时间到--------------------------");
                            // Disposes the timer before moving on, because start and flushStep can
                            // start a new countdown that replaces mDisposable.
                            cancle();
                            if (step == 9) {
                                start();
                            } else {
                                flushStep();
                            }
                        }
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

    private void cancle() {
        // Every countdown therefore starts from one remaining tick unless count is changed after
        // this call.
        count = 1;
        //取消定时器
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    public StudentInfo getStudentInfo() {
        return studentInfo;
    }

    /**
     * 加载视图
     */
    //1 重新生成
    //2 不生成
    private void initView(int mode) {
        // Mode 2 reuses the current chart, so it requires an earlier mode-1 call or testEye is
        // null.
        if (mode == 1) {
            if (testEye != null) {
                testEye = null;
            }
            testEye = new TestEye();
            testEye.init(distance, start_num);
        }
        tv_eyenum.setText(testEye.getCurrentName());
        // Resizes the optotype to a square of the chart's physical size in pixels.
        width = getRealLength(dm, testEye.getCurrentWidth());
        ViewGroup.LayoutParams layoutParams = iv_eye.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        iv_eye.setLayoutParams(layoutParams);
        type = testEye.getRaio(type);
        // Rotates a new copy of the base bitmap each redraw, so rotations never add up from one
        // answer to the next.
        Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.mipmap.test)).getBitmap();
        Matrix matrix = new Matrix();
        matrix.setRotate(type == 1 ? 270 :
                type == 2 ? 90 :
                        type == 3 ? 180 :
                                0);
        Bitmap rotateBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                bm.getHeight(), matrix, true);
        iv_eye.setImageBitmap(rotateBitmap);
    }

    OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_top:
                    // Moving up or down the chart saves the value being left in last, so btn_end
                    // can record the current line.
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

                // Ends the eye without more answers and records the line currently shown as the
                // result.
                case R.id.btn_end:
                    cancle();
                    last = testEye.getCurrentName();
                    show_result();
                    break;


                case R.id.btn_result:
                    Log.i("info", "点击按钮step=>" + step);
                    cancle();
                    // At step 30, flushStep only restarts the device test, so the prompt is spoken
                    // again first.
                    if (step == 30) {
                        speechUtil.speak("双眼对准筛查仪，盯住白点");
                    }
                    flushStep();
                    break;

                case R.id.btn_start_test:
                    start();
                    break;
            }
        }
    };


    //index: 1上 2下 3左 4右
    public void getResult(int index) {
        // Answers count only from step 9 through 21. At step 30 they are ignored.
        // setResult returns null while the chart continues, or the final value once the eye is
        // done.
        if (testEye != null && step > 0 && step >= 9 && step <= 21) {
            // Only the spoken feedback compares the answer with the direction shown; TestEye
            // receives the raw index and decides the outcome.
            if (index == testEye.getCurrentType()) {
                speechUtil.speak("正确");
            } else {
                speechUtil.speak("错误");
            }
            String string = testEye.setResult(index);
            if (string == null) {
                initView(2);
            } else {
                last = string;
                show_result();
            }
        }
    }

    public void fault() {
        if (testEye != null && step > 0 && step >= 9 && step <= 21) {
            speechUtil.speak("看不清");
            // Passes -99 instead of a direction from 1 to 4 and handles the return value the same
            // way getResult does.
            String string = testEye.setResult(-99);
            if (string == null) {
                initView(2);
            } else {
                last = string;
                show_result();
            }
        }
    }

    public int getRealLength(DisplayMetrics dm, int length) {
        // length is in tenths of a millimetre: 73 is 7.3 mm, which is 73 px at an xdpi of 254,
        // the pixels that the layout params take.
        float realSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, length / 10f, dm);
        // The cast truncates, so 73.9 px becomes 73.
        return (int) realSize;
    }


    /**
     * True from startCheck until checkDone or a readErr with code 405.
     */
    public boolean getCheckStatus() {
        return isChecking;
    }


    /**
     * Stops the countdown so no more ticks call back into this view after release.
     */
    public void release() {
        cancle();
    }
}
