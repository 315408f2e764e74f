/*
 * Runs the screening state for one class. It loads the class's students from the server, tags each
 * one with a progress status, filters them for display and tracks which student is being measured.
 * Device readings arrive as EventBus MessageEvents on the main thread and are routed by their what
 * code into two StudentInfo references: studentInfo, which is submitted, and showStudent, which is
 * posted for display. Both references point to the same object once a student is picked with
 * checkStudent. init must run first; submit or submitNew then send the current studentInfo and, on
 * success, refresh the class counts through getCount.
 */
package com.example.sgvisioncheck.ui.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.sgvisioncheck.bean.GradeInfo;
import com.example.sgvisioncheck.bean.ResponseMessage;
import com.example.sgvisioncheck.bean.StudentInfo;
import com.example.sgvisioncheck.common.AppContext;
import com.example.sgvisioncheck.common.LogToFile;
import com.example.sgvisioncheck.common.RespnseListener;
import com.example.sgvisioncheck.common.SPUtil;
import com.example.sgvisioncheck.event.MessageEvent;
import com.example.sgvisioncheck.util.Bytetool;
import com.example.sgvisioncheck.util.SpeechUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport;
import it.evviria.adaptica.home.sdk.MeasureErrorObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.fhq.basekits.common.HttpUtils;
import me.fhq.basekits.model.callback.CallBack;
import me.fhq.basekits.model.impl.HttpGetDataImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailViewModel extends ViewModel {
    /**
     * Holds the filtered list posted by selectListForStatus; the view renders this list, not
     * rlist.
     */
    private MutableLiveData<List<StudentInfo>> listMutableLiveData = new MutableLiveData<>();
    /**
     * Carries showStudent after each reading is parsed or copied in, so the view redraws the
     * current student's values.
     */
    private MutableLiveData<StudentInfo> studentInfoMutableLiveData = new MutableLiveData<>();
    /**
     * Text shown to the user: the server's msg on a non-success status, the failure text of a
     * request, or the submit success message.
     */
    private MutableLiveData<String> msgShow = new MutableLiveData<>();
    /**
     * Set true when submit starts its request and false when that request succeeds or fails;
     * submitNew does not touch it.
     */
    private MutableLiveData<Boolean> booleanMutableLiveData = new MutableLiveData<>();
    /**
     * Holds the byte payloads of what == 102 events, posted at most once per 800 ms through the
     * time field.
     */
    private MutableLiveData<Byte> byteMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> blueToothState = new MutableLiveData<>();
    private MutableLiveData<Integer> sppblueToothState = new MutableLiveData<>();//按键消息
    private MutableLiveData<Integer> newsppblueToothState = new MutableLiveData<>();//按键消息
    /**
     * Posted true after a submit or submitNew request returns status 1.
     */
    private MutableLiveData<Boolean> submitSuccess = new MutableLiveData<>();
    /**
     * Holds the class counts parsed from the getNum response; refreshed after each accepted
     * report.
     */
    private MutableLiveData<GradeInfo> countInfo = new MutableLiveData<>();
    private MutableLiveData<MeasureErrorObject> measureErrorObjectMutableLiveData = new MutableLiveData<>();
    /**
     * Posted true by both device parse paths on a full reading and by setFalseStudent.
     */
    private MutableLiveData<Boolean> ifNewBlueRead = new MutableLiveData<>();//是否是新的蓝牙返啊数据提示框显示
    private MutableLiveData<Boolean> checkCompleted = new MutableLiveData<>();//是否检测完毕

    private Context context;
    /**
     * Class id from the last getStudentList call; getCount, submit and submitNew send it as grid,
     * so getStudentList must run before them to carry a real class.
     */
    private int grid;
    private SpeechUtil speechUtil;
    private List<StudentInfo> rlist;//从请求中获取的原始列表数据
    private List<StudentInfo> slist;//根据条件选择后的数据

    /**
     * After checkStudent, showStudent and studentInfo are the same object, so each pair of setters
     * below writes that object twice. They become two separate objects only when a parse method
     * creates them after disposeStudent.
     */
    private StudentInfo showStudent;//用于显示的学生
    private StudentInfo studentInfo;//用于接收设备寄来的学生数据
    private HttpGetDataImpl model;
    /**
     * Starts at 4, so the first load in checkList shows every student; later reloads keep the last
     * chosen filter.
     */
    private int switchValue = 4;//根据状态来筛选列表数据

    /**
     * Only checkStudent(int) and getNext move it; checkStudent(StudentInfo) leaves it where it
     * was.
     */
    private int curposition = 0;//当前处理的学生在slist（筛选后）的位置
    /**
     * Sent as rid by both submit methods; set only by the checkStudent overloads.
     */
    private int sid;//被测学生的id
    /**
     * Starts at 0, so the first what == 102 event always passes the 800 ms check.
     */
    private long time = 0;//用户标记接收数据的时间戳
    /**
     * Set by setIsok and sent unchanged as isok by both submit methods.
     */
    private int ifok = 0;//提交时的isok参数

    /**
     * Must run before any other method, because every request, speak call and parse depends on the
     * context, model and speechUtil set here. Registering with EventBus is what starts
     * MessageEvent deliveries.
     */
    public void init() {
        context = AppContext.getInstance();
        model = new HttpGetDataImpl();
        EventBus.getDefault().register(this);
        speechUtil = new SpeechUtil(context);
        speak("请点击用户后开始自动筛查");
    }

    /**
     * Drops both student references, so the next device reading builds fresh StudentInfo objects
     * in the parse methods.
     */
    public void disposeStudent() {
        showStudent = null;
        if (studentInfo != null)
            studentInfo = null;
    }

    public void setIsok(int ifok) {
        this.ifok = ifok;
    }

    /**
     * Handles every MessageEvent on the main thread; synchronized holds this view model's lock for
     * the whole dispatch. Codes that neither if-chain matches are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void MessageEvent(MessageEvent event) {
        // The first chain parses readings into the student and the second posts device and key
        // state. what == 100 matches both chains, so it is logged twice and posted only in the
        // second.
        int what = event.getWhat();
        if (what == 100) {
            Log.i("info", "收到蓝牙连接信息=>" + event.getArg1());
        } else if (what == 300) {  //眼睛视力数据
            parseEyeInfo(event);
        } else if (what == 101) {
            // Checked before the packet is parsed, so the completion prompt depends on the vision
            // values already held, not on this packet; rev and lev must both differ from -99.99f.
            if (studentInfo != null && studentInfo.getRev() != -99.99f && studentInfo.getLev() != -99.99f) {
                speak("全部测试完成，请点击提交按钮");
            }
            parseStudentInfo((byte[]) event.getObj());  //学生其他详细参数信息
        } else if (what == 104) {
            MeasureReport report = (MeasureReport) event.getObj();
            // A report with both sphere strings empty is logged and skipped. If only one side is
            // empty the report still goes on, and Float.parseFloat on the empty string throws
            // NumberFormatException, which parseStudentInfoByNew logs.
            if (TextUtils.isEmpty(report.getLeftSph()) && TextUtils.isEmpty(report.getRightSph())) {
                LogToFile.i("info", "验光仪数据异常=>" + event.getObj().toString());
            } else {
                parseStudentInfoByNew((MeasureReport) event.getObj());
            }
        } else if (what == 102) {
            // Drops events closer than 800 ms to the last posted one. With time at 1000, an event
            // at 1500 (500 ms later) is skipped; one at 1900 (900 ms later) is posted and moves
            // time to 1900.
            if (System.currentTimeMillis() - time > 800) {
                byteMutableLiveData.postValue((Byte) event.getObj());
                time = System.currentTimeMillis();
            }
        }
        if (what == 100) {
            Log.i("info", "收到蓝牙连接信息=>" + event.getArg1());
            // arg1 is cast to int and posted as the connection state.
            blueToothState.postValue(((int) event.getArg1()));
        } else if (what == 110) {  // 眼睛按键通知
            Log.i("info", "收到按键消息=>" + event.getObj());
            sppblueToothState.postValue(((int) event.getArg1()));
        } else if (what == 105) {
            measureErrorObjectMutableLiveData.postValue((MeasureErrorObject) event.getObj());
        } else if (what == 106) {
            // Posts true on every 106 event; nothing in this class sets it back to false.
            checkCompleted.postValue(true);
        } else if (what == 120) {
            newsppblueToothState.postValue(((int) event.getArg1()));
        }
    }

    //根据班级id请求接口获取相应的学生列表
    public void getStudentList(int grid) {
        // Remembered for later getCount and submit calls.
        this.grid = grid;
        // scid comes from the stored account id; both values are sent as decimal strings.
        int scid = SPUtil.instance.getAccountId(context);
        Map<String, String> map = new HashMap<>();
        map.put("scid", scid + "");
        map.put("grid", grid + "");
        Log.i("info", "获取学生列表参数=>scid:" + scid + ",grid:" + grid);
        model.submitPost(context, "http://screening-api.example/android/school/selectClass", map, new CallBack() {
            @Override
            public <T> void success(T t) {
                Log.i("info", "获取学生列表成功=>" + t);
                JSONObject jsonObject = (JSONObject) t;
                try {
                    // Only status 1 counts as success; any other status shows the server's msg and
                    // leaves the current lists unchanged.
                    if (jsonObject.getInt("status") == 1) {
                        Type type = new TypeToken<List<StudentInfo>>() {
                        }.getType();
                        // The obj array is reparsed with Gson into StudentInfo objects, then
                        // handed to checkList, which tags statuses off the main thread.
                        List<StudentInfo> list = new Gson().fromJson(jsonObject.getJSONArray("obj").toString(), type);
                        Log.i("info", "获取学生列表成功=>" + list.size());
                        checkList(list);
                    } else {
                        String msg = jsonObject.getString("msg");
                        msgShow.postValue(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                msgShow.postValue(msg);
            }
        });

    }

    /**
     * Uses the grid stored by getStudentList; it is called again after each accepted report so the
     * counts follow new reports.
     */
    public void getCount() {
        int scid = SPUtil.instance.getAccountId(context);
        Map<String, String> map = new HashMap<>();
        map.put("scid", scid + "");
        map.put("grid", grid + "");
        model.submitPost(context, "http://screening-api.example/android/school/getNum", map, new CallBack() {
            @Override
            public <T> void success(T t) {
                JSONObject jsonObject = (JSONObject) t;
                try {
                    if (jsonObject.getInt("status") == 1) {
                        // Here obj is a single JSON object, mapped directly to GradeInfo.
                        GradeInfo gradeInfo = new Gson().fromJson(jsonObject.getJSONObject("obj").toString(), GradeInfo.class);
                        countInfo.postValue(gradeInfo);
                    } else {
                        String msg = jsonObject.getString("msg");
                        msgShow.postValue(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                msgShow.postValue(msg);
            }
        });
    }

    /**
     * Unlike the other requests, this one goes through HttpUtils and receives the raw response
     * String. The listener is called from both callbacks: with the parsed message on success, and
     * with status 0 and the error text on failure.
     */
    public void getHistory(int rid, RespnseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("rid", rid + "");
        Log.i("info", "访问接口http://screening-api.example/android/school/getHis" + map.toString());
        HttpUtils.submitPost("http://screening-api.example/android/school/getHis", map, new CallBack() {
            @Override
            public <T> void success(T t) {
                // An empty-string obj is rewritten to an empty object so Gson can map obj to
                // StudentInfo; for example "obj":"" becomes "obj":{}.
                String json = ((String) t).replace("\"obj\":\"\"", "\"obj\":{}");
                Log.i("info", "getHis返回=>" + json);
                Type type = new TypeToken<ResponseMessage<StudentInfo>>() {
                }.getType();
                ResponseMessage<StudentInfo> list = new Gson().fromJson(json, type);
                listener.finish(list);
            }

            @Override
            public void fail(String msg) {
                ResponseMessage<StudentInfo> list = new ResponseMessage<>();
                list.setStatus(0);
                list.setMsg(msg);
                listener.finish(list);
            }
        });
    }

    //选择筛查的人
    public void checkStudent(StudentInfo info) {
        // Both references point at the passed object, so readings written later land on that list
        // entry itself; curposition is not changed.
        showStudent = info;
        studentInfo = info;
        sid = showStudent.getId();
        speak("请" + showStudent.getCname() + "," + showStudent.getCname() + "，测试裸眼视力,,遮住左眼，测试右眼");
    }

    //根据position选择获取学生信息
    public void checkStudent(int position) {
        // position must be a valid index into slist, the filtered list; it becomes curposition so
        // getNext continues from here.
        curposition = position;
        showStudent = slist.get(position);
        studentInfo = slist.get(position);
        sid = showStudent.getId();
        speak("请" + showStudent.getCname() + "," + showStudent.getCname() + "，测试裸眼视力,,遮住左眼，测试右眼");
    }

    //语音播报
    public void speak(String txt) {
        speechUtil.speak(txt);
    }

    public void stopSpeak() {
        speechUtil.stop();
    }

    //按索引获取学生
    public StudentInfo getStudentForIndex(int value) {
        // Returns null when no list is loaded or when value is at or past the end of the filtered
        // list.
        if (slist != null && value < slist.size())
            return slist.get(value);
        return null;
    }

    //获取下一位待筛查的学生
    public StudentInfo getNext() {
        Log.i("info", "curposition=======>" + curposition);
        LogToFile.i("info", "before_getNext=>" + curposition);
        // Advances only while a later entry exists. With 5 students and curposition 3 it moves to
        // 4 and selects that student; at 4 it returns null and stays put. slist must already be
        // loaded.
        if (curposition < slist.size() - 1) {
            curposition++;
            LogToFile.i("info", "getNext=>" + curposition);
            // checkStudent(StudentInfo) does the selection and speech without touching
            // curposition, which has already been advanced.
            checkStudent(slist.get(curposition));
            return slist.get(curposition);
        } else {
            return null;
        }
    }

    //获取当前待筛查的学生
    public StudentInfo getCurrent() {
        // Returns null instead of throwing when curposition is outside the filtered list, for
        // example after a filter has shrunk it.
        if (curposition >= 0 && curposition < slist.size()) {
            return slist.get(curposition);
        } else {
            return null;
        }

    }

    public List<StudentInfo> getStudentList() {
        // Creates an empty slist when none is loaded, so callers get a non-null list; rlist stays
        // null.
        if (slist == null)
            slist = new ArrayList<>();
        return slist;
    }

    //设置已筛查到的学生信息
    public void setFalseStudent(StudentInfo studentInfo) {
        // With no student selected, the argument itself is adopted, so the copies below write its
        // own values back onto it. showStudent must be set before this call.
        if (this.studentInfo == null) {
            this.studentInfo = studentInfo;
        }
        // Copies rs, ls, rc, lc, rax and lax into both the submitted and the displayed student;
        // all other fields keep their values.
        this.studentInfo.setRs(studentInfo.getRs());
        this.studentInfo.setLs(studentInfo.getLs());
        this.studentInfo.setRc(studentInfo.getRc());
        this.studentInfo.setLc(studentInfo.getLc());
        this.studentInfo.setRax(studentInfo.getRax());
        this.studentInfo.setLax(studentInfo.getLax());
        showStudent.setRs(studentInfo.getRs());
        showStudent.setLs(studentInfo.getLs());
        showStudent.setRc(studentInfo.getRc());
        showStudent.setLc(studentInfo.getLc());
        showStudent.setRax(studentInfo.getRax());
        showStudent.setLax(studentInfo.getLax());
        // Flags the data as a fresh reading, the same way the device parse paths do.
        ifNewBlueRead.postValue(true);
        studentInfoMutableLiveData.postValue(showStudent);
    }

    //数据提交
    public void submit(int when) {
        // Expects studentInfo to be set, since every field below is read from it; grid and sid
        // come from the last class load and the last student choice.
        int scid = SPUtil.instance.getAccountId(context);
        Map<String, String> map = new HashMap<>();
        map.put("scid", scid + "");
        map.put("grid", grid + "");
        map.put("rid", sid + "");
        map.put("devtype", "1");
        LogToFile.i("info", "提交是眼睛数据=>" + studentInfo.toString());
        // Values are sent as their Java string forms, so a field still at -99.99f goes out as
        // -99.99.
        map.put("lev", "" + studentInfo.getLev());
        map.put("rev", "" + studentInfo.getRev());
        map.put("lcv", "" + studentInfo.getLcv());
        map.put("rcv", "" + studentInfo.getRcv());
        map.put("rs", studentInfo.getRs() + "");
        map.put("ls", studentInfo.getLs() + "");
        map.put("rc", studentInfo.getRc() + "");
        map.put("lc", studentInfo.getLc() + "");
        map.put("rk1", studentInfo.getRk1() + "");
        map.put("rk2", studentInfo.getRk2() + "");
        map.put("lk1", "" + studentInfo.getLk1());
        map.put("lk2", "" + studentInfo.getLk2());
        map.put("lpub", "" + studentInfo.getLpub());
        map.put("rpub", "" + studentInfo.getRpub());
        map.put("lax", "" + studentInfo.getLax());
        map.put("rax", "" + studentInfo.getRax());
        map.put("lr1", studentInfo.getLr1() + "");
        map.put("lr2", "" + studentInfo.getLr2());
        map.put("rr1", "" + studentInfo.getRr1());
        map.put("rr2", studentInfo.getRr2() + "");
        map.put("lrax", studentInfo.getLrax() + "");
        map.put("lrbx", "" + studentInfo.getLrbx());
        map.put("rrax", "" + studentInfo.getRrax());
        map.put("rrbx", studentInfo.getRrbx() + "");
        map.put("pd", studentInfo.getPd() + "");
        map.put("lcyl", studentInfo.getLcyl() + "");
        map.put("rcyl", studentInfo.getRcyl() + "");
        map.put("isok", ifok + "");
        // Marks the request busy before it is sent; both callbacks clear the flag.
        booleanMutableLiveData.postValue(true);
        model.submitPost(context, "http://screening-api.example/android/school/addReport", map, new CallBack() {
            @Override
            public <T> void success(T t) {
                booleanMutableLiveData.postValue(false);
                Log.i("info", "提交学生数据成功=>" + t);
                JSONObject jsonObject = (JSONObject) t;
                try {
                    if (jsonObject.getInt("status") == 1) {
                        msgShow.postValue("提交成功");
                        submitSuccess.postValue(true);
                        // Refreshes the class counts after each accepted report.
                        getCount();
                    } else {
                        String msg = jsonObject.getString("msg");
                        msgShow.postValue(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                booleanMutableLiveData.postValue(false);
                msgShow.postValue(msg);
            }
        });
    }

    //新验光仪数据提交
    public void submitNew() {
        // Sends the fields filled by parseStudentInfoByNew to the addReportForAuto endpoint, with
        // gat fixed at 1 and no busy flag.
        int scid = SPUtil.instance.getAccountId(context);
        Map<String, String> map = new HashMap<>();
        map.put("scid", scid + "");
        map.put("grid", grid + "");
        map.put("rid", sid + "");
        map.put("devtype", "1");
        LogToFile.i("info", "提交眼睛数据=>" + studentInfo.toString());
        map.put("lev", "" + studentInfo.getLev());
        map.put("rev", "" + studentInfo.getRev());
        map.put("lcv", "" + studentInfo.getLcv());
        map.put("rcv", "" + studentInfo.getRcv());
        map.put("rs", studentInfo.getRs() + "");
        map.put("ls", studentInfo.getLs() + "");
        map.put("rc", studentInfo.getRc() + "");
        map.put("lc", studentInfo.getLc() + "");
        map.put("rpub", studentInfo.getRpub() + "");
        map.put("lpub", studentInfo.getLpub() + "");
        map.put("rax", "" + studentInfo.getRax());
        map.put("lax", "" + studentInfo.getLax());
        map.put("pd", "" + studentInfo.getPd());
        map.put("rvg", "" + studentInfo.getRvg());
        map.put("lvg", "" + studentInfo.getLvg());
        map.put("rhg", "" + studentInfo.getRhg());
        map.put("lhg", "" + studentInfo.getLhg());
        map.put("rrb", "" + studentInfo.getRrb());
        map.put("lrb", "" + studentInfo.getLrb());
        map.put("rse", "" + studentInfo.getRse());
        map.put("lse", "" + studentInfo.getLse());
        map.put("rihd", "" + studentInfo.getRihd());
        map.put("lihd", "" + studentInfo.getLihd());
        map.put("gat", "1");
        // testTime is the long parsed from the report, sent as its decimal string.
        map.put("testTime", "" + studentInfo.getTestTime());
        map.put("isok", ifok + "");
        Log.i("info", "新验光仪提交数据=>" + map.toString());
        model.submitPost(context, "http://screening-api.example/android/school/addReportForAuto", map, new CallBack() {
            @Override
            public <T> void success(T t) {
                Log.i("info", "提交学生数据成功=>" + t);
                JSONObject jsonObject = (JSONObject) t;
                try {
                    if (jsonObject.getInt("status") == 1) {
                        msgShow.postValue("提交成功");
                        submitSuccess.postValue(true);
                        getCount();
                    } else {
                        String msg = jsonObject.getString("msg");
                        msgShow.postValue(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                msgShow.postValue(msg);
            }
        });
    }

    //判断当前筛查的学生是否可以上传数据
    public int ifCanSubmit(int which) {
        // Returns 1 when either pair is complete, meaning both lev and rev or both ls and rs
        // differ from -99.99f. It returns 0 otherwise or when no student is held. For example, lev
        // 5.0, rev -99.99, ls -1.25 and rs -0.5 passes through the second pair.
        if (studentInfo != null && ((studentInfo.getLev() != -99.99f && studentInfo.getRev() != -99.99f) || (studentInfo.getLs() != -99.99f && studentInfo.getRs() != -99.99f))) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Tags each student with a status on the computation scheduler. Then, on the main thread, it
     * stores the list as both rlist and slist and reapplies the current filter.
     */
    private void checkList(List<StudentInfo> list) {
        Observable.create(new ObservableOnSubscribe<List<StudentInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<StudentInfo>> emitter) throws Exception {
                for (StudentInfo info : list) {
                    // Status 1 means lev and rev are set while ls and rs are at -99.99f; status 2
                    // is the reverse; status 3 means all four are set. Anything else gets 0,
                    // including a pair with only one side filled, such as rev set while lev is
                    // -99.99f.
                    if (info.getRev() != -99.99f && info.getLev() != -99.99f && info.getLs() == -99.99f && info.getRs() == -99.99f) {
                        info.setStatus(1);
                    } else if (info.getRev() == -99.99f && info.getLev() == -99.99f && info.getLs() != -99.99f && info.getRs() != -99.99f) {
                        info.setStatus(2);
                    } else if (info.getRev() != -99.99f && info.getLev() != -99.99f && info.getLs() != -99.99f && info.getRs() != -99.99f) {
                        info.setStatus(3);
                    } else {
                        info.setStatus(0);
                    }
                }
                emitter.onNext(list);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<StudentInfo>>() {
            @Override
            public void accept(List<StudentInfo> list) throws Exception {
                // rlist keeps the whole class; selectListForStatus then replaces slist with the
                // filtered view.
                rlist = list;
                slist = list;
                Log.i("info", "switchValue===>" + switchValue);
                selectListForStatus(switchValue);
            }
        });
    }

    //根据状态来筛选学生，4为全部，其他值保留状态小于该值的学生
    public void selectListForStatus(int value) {
        // Stored so that later reloads in checkList reapply the same filter.
        switchValue = value;
        Log.i("info", "当前switchValue=>" + switchValue);
        if (rlist == null)
            rlist = new ArrayList<>();
        List<StudentInfo> list = new ArrayList<>();
        if (value == 4) {
            // With 4 the filtered list is rlist itself, not a copy, so status changes show in
            // both.
            list = rlist;
        } else {
            for (StudentInfo info : rlist) {
                // Keeps statuses below the value: 3 keeps statuses 0, 1 and 2 and hides students
                // with all four readings, while 1 keeps only status 0.
                if (info.getStatus() < switchValue) {
                    list.add(info);
                }
            }
        }
        // curposition is not reset, so an index chosen before filtering may now point to a
        // different student.
        slist = list;
        listMutableLiveData.postValue(list);
    }

    //解析眼睛参数
    private void parseEyeInfo(MessageEvent event) {
        // Creates holders when no student is selected, so readings taken before a choice are still
        // kept; in that case they are two separate objects.
        if (showStudent == null) {
            showStudent = new StudentInfo();
        }

        if (studentInfo == null) {
            studentInfo = new StudentInfo();
        }

        // arg1 picks the field to set, and obj must be a numeric String. Any other arg1 value
        // changes nothing but still reposts showStudent.
        int arg1 = event.getArg1();//标识
        Log.i("info", "刷新学生视力=>" + arg1 + ",=>" + event.getObj());
        switch (arg1) {
            case 11://左眼视力
                studentInfo.setLev(Float.parseFloat((String) event.getObj()));
                showStudent.setLev(Float.parseFloat((String) event.getObj()));
                break;
            case 10://右眼视力
                studentInfo.setRev(Float.parseFloat((String) event.getObj()));
                showStudent.setRev(Float.parseFloat((String) event.getObj()));
                break;
            case 20://右眼
                studentInfo.setRcv(Float.parseFloat((String) event.getObj()));
                showStudent.setRcv(Float.parseFloat((String) event.getObj()));
                break;
            case 21://左眼
                studentInfo.setLcv(Float.parseFloat((String) event.getObj()));
                showStudent.setLcv(Float.parseFloat((String) event.getObj()));
                break;
        }
        studentInfoMutableLiveData.postValue(showStudent);
    }

    //解析个人其他详细参数
    private void parseStudentInfo(byte[] entity) {
        // Packets shorter than 127 bytes are ignored entirely; every offset used below is under
        // 127.
        if (entity.length < 127) return;
        if (studentInfo == null) {
            studentInfo = new StudentInfo();
        }
        if (showStudent == null) {
            showStudent = new StudentInfo();
        }
        // Each value is read with Bytetool.getFloat at a fixed byte offset in the packet, and
        // right and left readings sit at separate offsets.
        studentInfo.setRs(Bytetool.getFloat(entity, 12));
        studentInfo.setRc(Bytetool.getFloat(entity, 16));

        studentInfo.setLs(Bytetool.getFloat(entity, 24));
        studentInfo.setLc(Bytetool.getFloat(entity, 28));

        studentInfo.setLpub(Bytetool.getFloat(entity, 116));
        studentInfo.setRpub(Bytetool.getFloat(entity, 112));

        studentInfo.setLax(Bytetool.getFloat(entity, 32));
        studentInfo.setRax(Bytetool.getFloat(entity, 20));
        studentInfo.setLr1(Bytetool.getFloat(entity, 52));
        studentInfo.setLr2(Bytetool.getFloat(entity, 56));
        studentInfo.setRr1(Bytetool.getFloat(entity, 36));
        studentInfo.setRr2(Bytetool.getFloat(entity, 40));
        studentInfo.setLrax(Bytetool.getFloat(entity, 60));
        studentInfo.setLrbx(Bytetool.getFloat(entity, 64));
        studentInfo.setRrax(Bytetool.getFloat(entity, 44));
        studentInfo.setRrbx(Bytetool.getFloat(entity, 48));
        studentInfo.setPd(Bytetool.getFloat(entity, 68));

        studentInfo.setLcyl(Bytetool.getFloat(entity, 108));
        studentInfo.setRcyl(Bytetool.getFloat(entity, 104));
        studentInfo.setLk1(Bytetool.getFloat(entity, 92));
        studentInfo.setLk2(Bytetool.getFloat(entity, 96));
        studentInfo.setRk1(Bytetool.getFloat(entity, 80));
        studentInfo.setRk2(Bytetool.getFloat(entity, 84));
        Log.i("info", "解析后的眼睛数据=>" + studentInfo.toString());
        // Only rs, ls, rc and lc are copied to showStudent, rereading the same offsets; when both
        // references are one object, this rewrites identical values.
        showStudent.setRs(Bytetool.getFloat(entity, 12));
        showStudent.setLs(Bytetool.getFloat(entity, 24));
        showStudent.setRc(Bytetool.getFloat(entity, 16));
        showStudent.setLc(Bytetool.getFloat(entity, 28));
        studentInfoMutableLiveData.postValue(showStudent);
        ifNewBlueRead.postValue(true);
    }

    //解析新验光仪的测量报告
    private void parseStudentInfoByNew(MeasureReport report) {
        if (studentInfo == null) {
            studentInfo = new StudentInfo();
        }
        if (showStudent == null) {
            showStudent = new StudentInfo();
        }
        try {
            // showStudent is filled first and studentInfo second. A NumberFormatException part way
            // through therefore leaves the earlier showStudent fields updated and studentInfo
            // unchanged when they are separate objects.
            showStudent.setRs(Float.parseFloat(report.getRightSph()));
            showStudent.setLs(Float.parseFloat(report.getLeftSph()));
            showStudent.setRc(Float.parseFloat(report.getRightCyl()));
            showStudent.setLc(Float.parseFloat(report.getLeftCyl()));
            showStudent.setRpub(Float.parseFloat(report.getRightPupilSize()));
            showStudent.setLpub(Float.parseFloat(report.getLeftPupilSize()));
            // The axis string is cut before the degree sign, so 85° parses to 85.0.
            showStudent.setRax(Float.parseFloat(report.getRightAxis().substring(0, report.getRightAxis().indexOf("°"))));
            showStudent.setLax(Float.parseFloat(report.getLeftAxis().substring(0, report.getLeftAxis().indexOf("°"))));
            showStudent.setPd(Float.parseFloat(report.getPd()));
            showStudent.setRvg(Float.parseFloat(report.getRightVerticalGazeAngle()));
            showStudent.setLvg(Float.parseFloat(report.getLeftVerticalGazeAngle()));
            showStudent.setRhg(Float.parseFloat(report.getRightHorizontalGazeAngle()));
            showStudent.setLhg(Float.parseFloat(report.getLeftHorizontalGazeAngle()));
            // Reliability is parsed as an integer, so a decimal string fails the whole parse.
            showStudent.setRrb(Integer.parseInt(report.getRightReliability()));
            showStudent.setLrb(Integer.parseInt(report.getLeftReliability()));
            showStudent.setRse(Float.parseFloat(report.getRightSphericalEquivalent()));
            showStudent.setLse(Float.parseFloat(report.getLeftSphericalEquivalent()));
            // Booleans are stored as 1 or 0.
            showStudent.setRihd(report.getRightIsHighDiopters() ? 1 : 0);
            showStudent.setLihd(report.getLeftIsHighDiopters() ? 1 : 0);
            showStudent.setTestTime(Long.parseLong(report.getTestTime()));

            studentInfo.setRs(Float.parseFloat(report.getRightSph()));
            studentInfo.setLs(Float.parseFloat(report.getLeftSph()));
            studentInfo.setRc(Float.parseFloat(report.getRightCyl()));
            studentInfo.setLc(Float.parseFloat(report.getLeftCyl()));
            studentInfo.setRpub(Float.parseFloat(report.getRightPupilSize()));
            studentInfo.setLpub(Float.parseFloat(report.getLeftPupilSize()));
            studentInfo.setRax(Float.parseFloat(report.getRightAxis().substring(0, report.getRightAxis().indexOf("°"))));
            studentInfo.setLax(Float.parseFloat(report.getLeftAxis().substring(0, report.getLeftAxis().indexOf("°"))));
            studentInfo.setPd(Float.parseFloat(report.getPd()));
            studentInfo.setRvg(Float.parseFloat(report.getRightVerticalGazeAngle()));
            studentInfo.setLvg(Float.parseFloat(report.getLeftVerticalGazeAngle()));
            studentInfo.setRhg(Float.parseFloat(report.getRightHorizontalGazeAngle()));
            studentInfo.setLhg(Float.parseFloat(report.getLeftHorizontalGazeAngle()));
            studentInfo.setRrb(Integer.parseInt(report.getRightReliability()));
            studentInfo.setLrb(Integer.parseInt(report.getLeftReliability()));
            studentInfo.setRse(Float.parseFloat(report.getRightSphericalEquivalent()));
            studentInfo.setLse(Float.parseFloat(report.getLeftSphericalEquivalent()));
            studentInfo.setRihd(report.getRightIsHighDiopters() ? 1 : 0);
            studentInfo.setLihd(report.getLeftIsHighDiopters() ? 1 : 0);
            studentInfo.setTestTime(Long.parseLong(report.getTestTime()));
            // The speech and the posts happen only after every field has parsed.
            speak("全部测试完成，请点击提交按钮");
            ifNewBlueRead.postValue(true);
            studentInfoMutableLiveData.postValue(showStudent);
            Log.i("info", "新验光仪解析后的眼睛数据=>" + studentInfo.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogToFile.i("info", "验光仪数据解析错误=>" + report.toString());
        }
    }

    /**
     * These getters expose the live data for the view to observe; the view model itself writes to
     * them only through postValue.
     */
    public MutableLiveData<List<StudentInfo>> getListMutableLiveData() {
        return listMutableLiveData;
    }

    public MutableLiveData<StudentInfo> getStudentInfoMutableLiveData() {
        return studentInfoMutableLiveData;
    }

    public MutableLiveData<Boolean> getBooleanMutableLiveData() {
        return booleanMutableLiveData;
    }

    public MutableLiveData<String> getMsgShow() {
        return msgShow;
    }

    public MutableLiveData<Byte> getByteMutableLiveData() {
        return byteMutableLiveData;
    }

    public MutableLiveData<Integer> getBlueToothState() {
        return blueToothState;
    }

    public MutableLiveData<Integer> getSppBlueToothState() {
        return sppblueToothState;
    }

    public MutableLiveData<Integer> getNewSppBlueToothState() {
        return newsppblueToothState;
    }

    public MutableLiveData<Boolean> getSubmitSuccess() {
        return submitSuccess;
    }

    public MutableLiveData<GradeInfo> getCountInfo() {
        return countInfo;
    }

    public MutableLiveData<MeasureErrorObject> getMeasureErrorObjectMutableLiveData() {
        return measureErrorObjectMutableLiveData;
    }

    public MutableLiveData<Boolean> getIfNewBlueRead() {
        return ifNewBlueRead;
    }

    public MutableLiveData<Boolean> getCheckCompleted() {
        return checkCompleted;
    }

    /**
     * Undoes the registration made in init; after this call MessageEvent receives no more events.
     */
    public void disposable() {
        EventBus.getDefault().unregister(this);
    }
}
