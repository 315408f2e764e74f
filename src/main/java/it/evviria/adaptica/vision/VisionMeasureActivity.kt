/*
 * Runs the manual and automatic eye-chart test screen. It pairs with a Bluetooth LE vision chart:
 * a scanned QR code gives the device name, a scan finds it, and its MAC is stored for reconnecting
 * later. The view model's LiveData sends chart replies back here. They redraw the optotype row
 * (makeBCE) and move the pointer up, down, left or right; each move becomes a
 * "{pointto:row:column}" command from getOrder. Row indexes stay in the view model. The four eye
 * buttons pick which TextView (currentTv) receives results, and the save button checks the filled
 * values before storing and posting a VisionEntity.
 */
package it.evviria.adaptica.vision

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.scan.BleScanRuleConfig
import com.kaopiz.kprogresshud.KProgressHUD
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils

import it.evviria.adaptica.Preference
import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.storage.db.entity.VisionEntity
import it.evviria.adaptica.baseapp.BaseActivity
import it.evviria.adaptica.data.dto.NewMeasureEntity
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.utils.ConvertUtil
import it.evviria.adaptica.utils.executeInBackground

import java.util.Timer

import kotlinx.android.synthetic.main.activity_vision_measure.*

import org.greenrobot.eventbus.EventBus

class VisionMeasureActivity : BaseActivity(), View.OnClickListener {
    override fun getContainerId(): Int {
        return 0
    }

    /**
     * The 14 grid entries for the ruler list, filled from itemsModel3 or itemsModel5 depending on
     * measurementViewModel.visiondist; the grid position is also used as the row index.
     */
    private val mData = ArrayList<Icon>()

    /**
     * Advertised name taken from the scanned chart QR code; startScan compares scan results to it
     * without regard to case.
     */
    private var deviceName: String? = null
    /**
     * Set to true as soon as a matching device is handed to connect, not when the connection
     * succeeds; it stops the repeating scan and is passed to the settings screen.
     */
    private var isConnectToBle: Boolean = false
    private var hasScanned: Boolean = false
    /**
     * Marks that measurementViewModel.patientId came from a patient QR code, so the next save
     * keeps it instead of generating the next automatic id; saveLocalData() clears it after use.
     */
    private var patientIdScanned: Boolean = false

    /**
     * Each array holds 14 labels in ascending order, so a larger row index gives a larger value;
     * visiondist 0 uses itemsModel3 and visiondist 1 uses itemsModel5.
     */
    val itemsModel3 = arrayOf("3.8", "3.9", "4.0", "4.1", "4.2", "4.3", "4.4", "4.5", "4.6", "4.7", "4.8", "4.9", "5.0", "5.1")
    val itemsModel5 = arrayOf("4.0", "4.1", "4.2", "4.3", "4.4", "4.5", "4.6", "4.7", "4.8", "4.9", "5.0", "5.1", "5.2", "5.3")

    /**
     * Stored preference read again in onClick and after the settings screen returns; mode 1 lets
     * the operator point at symbols by hand, while mode 0 makes the eye buttons start the timed
     * automatic test.
     */
    var visionMode: Int by Preference("VISION_MODE", 1)
        private set

    /**
     * Screen size in pixels, read once in initData; makeBCE uses only the width to size the
     * symbols.
     */
    private var screen_width: Int = 0
    private var screen_height: Int = 0

    private lateinit var mAdapter: VisionListAdapter


    /**
     * The single underline currently visible under the symbol row; each pointer move hides it
     * first and then stores the newly shown one.
     */
    private var currentLineView: View? = null
    /**
     * Result TextView of the eye under test; null means no eye is chosen, and every pointer
     * handler returns early in that case.
     */
    internal var currentTv: TextView? = null
    internal var phud: KProgressHUD? = null
    internal var hud: KProgressHUD? = null
    internal lateinit var measurementViewModel: VisionMeasureViewModel
    /**
     * Progress shown on phud; jumptoMeasure resets it to 0 before each automatic run.
     */
    internal var progressvalue: Int = 0
    /**
     * The bare name saveLocalData refers to this Boolean preference, while saveLocalData() with
     * parentheses is the private method that builds and posts the record.
     */
    var saveLocalData by Preference("saveLocalData", true)
    var startNewVision by Preference("startNewVision", true)
    var automaticPatientId by Preference("automatic", true)

    //radiobtn 是否选中
    private var checkLeft = false     //左眼 是否选中
    private var checkRight = false    //右眼 是否选中
    private var checkCorrectLeft = false  //左眼矫正
    private var checkCorrectRight = false //右眼矫正
    /**
     * When true, the next checkHud call for a pointto command dismisses hud and clears the flag;
     * left and right moves set it, and up and down moves clear it.
     */
    internal var hidehud = false
    internal var upflag = false
    /**
     * Mutable copies of the label arrays; getOrder writes keyarr3[row] or keyarr5[row] into
     * currentTv when the row changes.
     */
    private val keyarr3: MutableList<String>? = itemsModel3.toMutableList()
    private val keyarr5: MutableList<String>? = itemsModel5.toMutableList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initData reads measurementViewModel, so setupViews must already have assigned it before
        // this point; the observers are attached last, after the grid and toolbar exist.
        initData()
        makeNavigationBar()
        initObsever()
    }


    private fun makeNavigationBar() {
        tl_head.setNavigationIcon(R.mipmap.arrow)
        tl_head.setBackgroundColor(Color.WHITE)
        tl_head.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

    }

    /**
     * Connects view-model events to UI actions: a symbol string redraws the row, the four
     * perform-click events move the pointer, and the hud events show or close the spinner.
     */
    private fun initObsever() {
        measurementViewModel.makeBceLiveData.observe(this, Observer {
            makeBCE(it)
        })

        measurementViewModel.bottomPerformClickLiveData.observe(this, Observer {
            pointDownPerformClick()
        })

        measurementViewModel.topPerformClickLiveData.observe(this, Observer {
            pointUpPerformClick()
        })

        measurementViewModel.lefterformClickLiveData.observe(this, Observer {
            pointLeftPerformClick()
        })

        measurementViewModel.rightPerformClickLiveData.observe(this, Observer {
            pointRightPerformClick()
        })

        // Only a true value shows the spinner; false values are ignored here, because checkHud
        // does the dismissing.
        measurementViewModel.hubLiveData.observe(this, Observer {
            if (it) {
                hud!!.show()
            }
        })
        measurementViewModel.tvTipShowLiveData.observe(this, Observer {
            if (it) {
                tv_tip.visibility = View.INVISIBLE
            }
        })

        measurementViewModel.checkHudLiveData.observe(this, Observer {
            checkHud(it)
        })
    }

    /**
     * Only in mode 1 does this move the pointer one symbol right. getOrder raises pointToNumber
     * unless the row's ecounts limit is reached, and the command is written with false. The old
     * underline is then hidden and updateBottomView shows the new one.
     */
    private fun pointRightPerformClick() {
        if (currentTv == null) {
            return
        }
        //右打一格，发送指令
        if (visionMode == 1) {
            var order = getOrder(TypeInspect.right)
            measurementViewModel.bleWriteThread(order!!, false)
            //改变边框变化：先隐藏上一次显示的view再把当前的view显示出来
            if (currentLineView != null) {
                currentLineView!!.visibility = View.INVISIBLE
            }
            updateBottomView()
        }
    }

    /**
     * Mirror of pointRightPerformClick; getOrder stops at column 1, in which case the command
     * string is empty.
     */
    private fun pointLeftPerformClick() {
        if (currentTv == null) {
            return
        }
        //左打一格，发送指令
        if (visionMode == 1) {
            var order = getOrder(TypeInspect.left)
            measurementViewModel.bleWriteThread(order!!, false)
            if (currentLineView != null) {
                currentLineView!!.visibility = View.INVISIBLE
            }
            updateBottomView()
        }
    }

    //MARK:蓝牙的点击事件
    //MARK:上一行的方法(点上一排)
    internal fun pointUpPerformClick() {

        if (currentTv == null) {
            return
        }

        //重置计数
        measurementViewModel.rightNum = 0
        measurementViewModel.wrongNum = 0

        // Example: with currentRowNum 5, row 4 is stored for the selected eye; at row 0 nothing is
        // saved, and getOrder also leaves the row unchanged.
        if (measurementViewModel.currentRowNum - 1 >= 0) {
            //保存上一行的值
            saveCurrentNum(currentTv!!, measurementViewModel.currentRowNum - 1, true)
        }

        //don't hide hub
        hidehud = false

        val order = getOrder(TypeInspect.up)
        measurementViewModel.bleWriteThread(order!!, true)
        measurementViewModel.bleReadThread()
    }


    //MARK:下一行的方法（点下一排）
    internal fun pointDownPerformClick() {//点下一排
        if (currentTv == null) {
            return
        }

        //重置计数
        measurementViewModel.rightNum = 0
        measurementViewModel.wrongNum = 0
        if (measurementViewModel.currentRowNum + 1 < measurementViewModel.valuearr5.size) {
            //保存下一行的值
            saveCurrentNum(currentTv!!, measurementViewModel.currentRowNum + 1, true)
        }

        //don't hide hub
        hidehud = false

        val order = getOrder(TypeInspect.down)
        measurementViewModel.bleWriteThread(order!!, true)
        measurementViewModel.bleReadThread()
    }


    //显示当前指向位置下方的view
    private fun updateBottomView() {

        val viewShowBottom = findViewById<LinearLayout>(R.id.viewShowBottom)
        // Example: pointToNumber 3 looks up tag 202, the underline under the third symbol from the
        // left as makeBCE lays them out.
        val shouldShowLineView = viewShowBottom.findViewWithTag<View>(200 + measurementViewModel.pointToNumber - 1)

        if (shouldShowLineView != null) {
            shouldShowLineView.visibility = View.VISIBLE
            currentLineView = shouldShowLineView
        } else {
            Toast.makeText(this, "请重试", Toast.LENGTH_SHORT).show()
        }
    }

    //MARK:界面初始化，标尺列表
    private fun initData() {
        val dm = DisplayMetrics()
        val windowManager = windowManager
        windowManager.defaultDisplay.getMetrics(dm)
        screen_width = dm.widthPixels
        screen_height = dm.heightPixels


        //展示点的数据源
        if (measurementViewModel.visiondist == 0) {
            mData.clear()
            for (i in 0..13) {
                mData.add(Icon(i, itemsModel3[i], "0"))
            }
        } else if (measurementViewModel.visiondist == 1) {
            mData.clear()
            for (i in 0..13) {
                mData.add(Icon(i, itemsModel5[i], "0"))
            }
        }
        mAdapter = VisionListAdapter(mData, R.layout.item_grid_icon, this)
        grid_view.adapter = mAdapter

        showBottomListView()

        //已保存视力表MAC地址时在后台处理
        val savedBleAddress = AdapticaPreferences.readBleVisionTableMac()
        if (savedBleAddress.isNotEmpty()) {
            this@VisionMeasureActivity.executeInBackground(InitDataAction(savedBleAddress))
        }
    }


    //MARK:四个矫正和测量的点击事件
    override fun setupViews() {
        // Must come first, since the observers, initData and every click handler below use
        // measurementViewModel.
        measurementViewModel = ViewModelProviders.of(this).get(VisionMeasureViewModel::class.java)

        //MARK：做一个等待界面
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
        // Second HUD with a progress ring whose maximum is 50, shown by jumptoMeasure during the
        // timed automatic test; hud is the spinner shown while waiting for the chart.
        phud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setMaxProgress(50)

        val scanButton = findViewById<Button>(R.id.btn_scan)
        // The scan button is handled by SetupClickListener; scan results come back through
        // onActivityResult with CaptureRequestCode.
        scanButton.setOnClickListener(SetupClickListener(this))

        findViewById<LinearLayout>(R.id.btnright).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // In mode 0 (AI) the chart's answers run the test of this eye from the start row.
                if (visionMode == 0) {
                    jumptoMeasure(tv_lyr)
                    return
                }
                // In mode 1 the right naked-eye result view becomes the target and the title shows
                // the eye; the other three buttons follow the same steps for their own view and
                // flag.
                currentTv = findViewById<View>(R.id.tv_lyr) as TextView
                val titleTv = findViewById<View>(R.id.tv_title_eye) as TextView
                titleTv.text = "右眼"
                // initButton clears all four flags and borders, so after this click only this
                // button is selected, with an orange border.
                initButton()

                if (checkRight) {//选中
                    val br = findViewById<View>(R.id.btnright) as LinearLayout
                    br.background = getResources().getDrawable(R.drawable.blueborder)
                    checkRight = false
                } else {
                    val br = findViewById<View>(R.id.btnright) as LinearLayout
                    br.background = getResources().getDrawable(R.drawable.orange_border)
                    checkRight = true
                }

                // The old symbol row is removed, the grid highlights this eye's earlier choice,
                // and when a choice exists (position 0 or more) the view model is asked for its
                // stored image info.
                clearImageInfo()
                mAdapter.changeState(measurementViewModel.rightSelectPos)
                if (measurementViewModel.rightSelectPos >= 0) {
                    measurementViewModel.showLocalImageInfo(measurementViewModel.rightSelectPos)
                }
            }
        })

        findViewById<LinearLayout>(R.id.btnleft).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // In mode 0 (AI) the chart's answers run the test of this eye from the start row.
                if (visionMode == 0) {
                    jumptoMeasure(tv_lyl)
                    return
                }
                currentTv = findViewById<View>(R.id.tv_lyl) as TextView
                val titleTv = findViewById<View>(R.id.tv_title_eye) as TextView
                titleTv.text = "左眼"
                initButton()

                if (checkLeft) {//选中
                    val bl = findViewById<View>(R.id.btnleft) as LinearLayout
                    bl.background = getResources().getDrawable(R.drawable.blueborder)
                    checkLeft = false
                } else {
                    val bl = findViewById<View>(R.id.btnleft) as LinearLayout
                    bl.background = getResources().getDrawable(R.drawable.orange_border)
                    checkLeft = true
                }

                clearImageInfo()
                mAdapter.changeState(measurementViewModel.leftSelectPos)
                if (measurementViewModel.leftSelectPos >= 0) {
                    measurementViewModel.showLocalImageInfo(measurementViewModel.leftSelectPos)
                }
            }
        })

        findViewById<LinearLayout>(R.id.btnjzleft).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // In mode 0 (AI) the chart's answers run the test of this eye from the start row.
                if (visionMode == 0) {
                    jumptoMeasure(tv_jzl)
                    return
                }
                currentTv = findViewById<View>(R.id.tv_jzl) as TextView
                val titleTv = findViewById<View>(R.id.tv_title_eye) as TextView
                titleTv.text = "矫正：左眼"
                initButton()

                if (checkCorrectLeft) {//选中
                    val bt = findViewById<View>(R.id.btnjzleft) as LinearLayout
                    bt.background = getResources().getDrawable(R.drawable.blueborder)
                    checkCorrectLeft = false
                } else {
                    val bt = findViewById<View>(R.id.btnjzleft) as LinearLayout
                    bt.background = getResources().getDrawable(R.drawable.orange_border)
                    checkCorrectLeft = true
                }
                clearImageInfo()
                mAdapter.changeState(measurementViewModel.leftCorrectSelectPos)
                if (measurementViewModel.leftCorrectSelectPos >= 0) {
                    measurementViewModel.showLocalImageInfo(measurementViewModel.leftCorrectSelectPos)
                }
            }
        })

        findViewById<LinearLayout>(R.id.btnjzright).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // In mode 0 (AI) the chart's answers run the test of this eye from the start row.
                if (visionMode == 0) {
                    jumptoMeasure(tv_jzr)
                    return
                }
                currentTv = findViewById<View>(R.id.tv_jzr) as TextView
                val titleTv = findViewById<View>(R.id.tv_title_eye) as TextView
                titleTv.text = "矫正：右眼"
                initButton()

                if (checkCorrectRight) {//选中
                    val bt = findViewById<View>(R.id.btnjzright) as LinearLayout
                    bt.background = getResources().getDrawable(R.drawable.blueborder)
                    checkCorrectRight = false
                } else {
                    val bt = findViewById<View>(R.id.btnjzright) as LinearLayout
                    bt.background = getResources().getDrawable(R.drawable.orange_border)
                    checkCorrectRight = true
                }
                clearImageInfo()
                mAdapter.changeState(measurementViewModel.rightCorrectSelectPos)
                if (measurementViewModel.rightCorrectSelectPos >= 0) {
                    measurementViewModel.showLocalImageInfo(measurementViewModel.rightCorrectSelectPos)
                }
            }
        })


        // Validates and saves the measured values; in mode 0 the button does nothing.
        findViewById<Button>(R.id.btn_savedata).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (visionMode == 0) {
                    return
                }
                // Rejects the save when all six result views still show the not_example
                // placeholder.
                if (tv_lyl.text == getString(R.string.not_example)
                        && tv_lyr.text == getString(R.string.not_example)
                        && tv_jzr.text == getString(R.string.not_example)
                        && tv_jzl.text == getString(R.string.not_example)
                        && tv_zpjr.text == getString(R.string.not_example)
                        && tv_zpjl.text == getString(R.string.not_example)) {
                    Toast.makeText(this@VisionMeasureActivity, R.string.please_input_data, Toast.LENGTH_LONG).show()
                    return
                }

                //判断眼镜的选择
                if (measurementViewModel.wearClassIndex == -1 || measurementViewModel.wearClassIndex == 4) {
                } else {
                    // With any wear class other than naked eye selected, at least one corrected or
                    // own-glasses value is also required.
                    if (tv_jzr.text == getString(R.string.not_example)
                            && tv_jzl.text == getString(R.string.not_example)
                            && tv_zpjr.text == getString(R.string.not_example)
                            && tv_zpjl.text == getString(R.string.not_example)) {
                        Toast.makeText(this@VisionMeasureActivity, "请测量矫正或自镜视力！", Toast.LENGTH_LONG).show()
                        return
                    }
                }

                //vision mode
                val checkVisionMode = AdapticaPreferences.readCheckVisionMode()
                // The per-value checks run only for wear classes 1 and 3; class 2 passes with
                // whatever the earlier check allowed.
                if (measurementViewModel.wearClassIndex == 1 || measurementViewModel.wearClassIndex == 3) {
                    // Check mode 3 needs all four values, 2 only the naked pair, 1 only the
                    // corrected pair.
                    if (checkVisionMode == 3) {
                        if (tv_lyr.text == getString(R.string.not_example)) {
                            Toast.makeText(this@VisionMeasureActivity, "请测量裸眼视力！", Toast.LENGTH_LONG).show()
                            return
                        }
                        if (tv_lyl.text == getString(R.string.not_example)) {
                            Toast.makeText(this@VisionMeasureActivity, "请测量裸眼视力！", Toast.LENGTH_LONG).show()
                            return
                        }
                        if (tv_jzr.text == getString(R.string.not_example)) {
                            Toast.makeText(this@VisionMeasureActivity, "请测量矫正视力！", Toast.LENGTH_LONG).show()
                            return
                        }
                        if (tv_jzl.text == getString(R.string.not_example)) {
                            Toast.makeText(this@VisionMeasureActivity, "请测量矫正视力！", Toast.LENGTH_LONG).show()
                            return
                        }
                    } else if (checkVisionMode == 2) {
                        if (tv_lyr.text == getString(R.string.not_example)) {
                            Toast.makeText(this@VisionMeasureActivity, "请测量裸眼视力！", Toast.LENGTH_LONG).show()
                            return
                        }
                        if (tv_lyl.text == getString(R.string.not_example)) {
                            Toast.makeText(this@VisionMeasureActivity, "请测量裸眼视力！", Toast.LENGTH_LONG).show()
                            return
                        }
                    } else if (checkVisionMode == 1) {
                        if (tv_jzr.text == getString(R.string.not_example)) {
                            Toast.makeText(this@VisionMeasureActivity, "请测量矫正视力！", Toast.LENGTH_LONG).show()
                            return
                        }
                        if (tv_jzl.text == getString(R.string.not_example)) {
                            Toast.makeText(this@VisionMeasureActivity, "请测量矫正视力！", Toast.LENGTH_LONG).show()
                            return
                        }
                    }
                }

                // A false result means the left corrected eye is being measured again, so nothing
                // is cleared.
                if (!saveLocalData()) {
                    return
                }

                // With startNewVision on, a NewMeasureEntity event is posted and the screen is
                // reset for the next person.
                if (startNewVision) {
                    EventBus.getDefault().post(NewMeasureEntity(startNewVision, null, null, null))
                    clearUI()
                }
            }
        })

        // Restores the stored wear class; indexes 1 to 4 map to radio children 0 to 3, so index 4
        // checks child 3 (naked eye).
        if (measurementViewModel.wearClassIndex != -1) {
            val radioGroup = findViewById<View>(R.id.rg_wear_class) as RadioGroup
            val radioButton = radioGroup.getChildAt(measurementViewModel.wearClassIndex - 1) as RadioButton
            radioButton.isChecked = true
        }

        // Maps the checked child to wearClassIndex 1 to 4 and shows only the result groups that
        // class needs: class 2 hides the naked group, class 4 hides the corrected group, and
        // classes 1 and 3 show both.
        findViewById<RadioGroup>(R.id.rg_wear_class).setOnCheckedChangeListener { radioGroup, i ->
            val rbAll = radioGroup.getChildAt(0) as RadioButton
            val rbWear = radioGroup.getChildAt(1) as RadioButton
            val rbCorrect = radioGroup.getChildAt(2) as RadioButton
            val rbNakedEye = radioGroup.getChildAt(3) as RadioButton

            if (rbAll.isChecked) {
                measurementViewModel.wearClassIndex = 1
                li_group_correct.visibility = View.VISIBLE
                li_group_naked.visibility = View.VISIBLE
            }
            if (rbWear.isChecked) {
                measurementViewModel.wearClassIndex = 2
                li_group_correct.visibility = View.VISIBLE
                li_group_naked.visibility = View.GONE
            }
            if (rbCorrect.isChecked) {
                measurementViewModel.wearClassIndex = 3
                li_group_correct.visibility = View.VISIBLE
                li_group_naked.visibility = View.VISIBLE
            }
            if (rbNakedEye.isChecked) {
                measurementViewModel.wearClassIndex = 4
                li_group_naked.visibility = View.VISIBLE
                li_group_correct.visibility = View.GONE
            }
        }

        // Opens the settings screen with the current BLE service, device, characteristic and
        // connection flag as Parcelable extras.
        findViewById<TextView>(R.id.et_setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //开启设置页面
                val intent = Intent(this@VisionMeasureActivity, VisionMeasureSettingActivity::class.java)

                val bundle = Bundle()
                bundle.putParcelable("bleService", measurementViewModel.bleService)
                bundle.putParcelable("bleVisionDevice", measurementViewModel.bleVisionDevice)
                bundle.putParcelable("bleCharacteristic", measurementViewModel.bleCharacteristic)
                bundle.putBoolean("isConnectToBle", isConnectToBle)
                intent.putExtras(bundle)
                // CapturePatientInfoCode has the same value as REQUEST_CODE_SETTING, so in
                // onActivityResult this return runs both the patient-QR branch and the settings
                // reload.
                startActivityForResult(intent, CapturePatientInfoCode)
            }
        })
    }

    //如果需要保存本地就保存本地，如果需要自动生成patientId就生成
    // Returns false when nothing is saved because the left corrected eye is measured again.
    private fun saveLocalData(): Boolean {
        // In the glasses case, a left corrected row lower than the left naked row means the
        // corrected value came out below the naked value. Example: naked row 10 and corrected row
        // 8 send "{SPK:6}" to the chart and start the left corrected test again.
        if (measurementViewModel.IsDaijing()) {
            if (measurementViewModel.currentRowNumL2 < measurementViewModel.currentRowNumL1) {
                val str = String.format("{SPK:6}")
                this.measurementViewModel.bleWriteThread(str, true)
                jumptoMeasure(tv_jzl)
                return false
            }
        }

        // The id is incremented before the entity is built, so every saved record gets its own id
        // when auto ids are on; a freshly scanned patient id is kept as it is.
        if (automaticPatientId && !patientIdScanned)
            generateDefaultPatineInfo()
        patientIdScanned = false

        val leftVisionValue = tv_lyl.text.toString()
        val leftVisionCorrectValue = tv_jzl.text.toString()
        val rightVisionValue = tv_lyr.text.toString()
        val rightVisionCorrectValue = tv_jzr.text.toString()

        val visionEntity = VisionEntity(
                measurementViewModel.patientId,
                leftVisionValue,
                rightVisionValue,
                measurementViewModel.wearClassIndex,
                leftVisionCorrectValue,
                rightVisionCorrectValue,
                System.currentTimeMillis().toString()
        )

        // Writes to the local database only when the saveLocalData preference is on; the EventBus
        // post below happens either way.
        if (saveLocalData)
            measurementViewModel.insertVisionData(visionEntity)

        EventBus.getDefault().post(visionEntity)
        return true
    }

    /**
     * Automatic patient id: an empty id becomes "1", otherwise the id is read as a Long and
     * increased by one, so "41" becomes "42"; toLong needs an all-digit id.
     */
    private fun generateDefaultPatineInfo() {
        if (TextUtils.isEmpty(measurementViewModel.patientId)) {
            measurementViewModel.patientId = "1"
        } else {
            measurementViewModel.patientId = (measurementViewModel.patientId.toLong() + 1).toString()
        }
    }

    /**
     * Removes the drawn symbols and their underlines; the null checks let it run even when the
     * layout lacks either container.
     */
    private fun clearImageInfo() {//清除上一次的图片
        if (findViewById<View>(R.id.viewShow) != null) {
            val viewShow = findViewById<LinearLayout>(R.id.viewShow)
            if (viewShow.childCount > 0) {
                findViewById<LinearLayout>(R.id.viewShow).removeAllViews()
            }
        }
        if (findViewById<View>(R.id.viewShowBottom) != null) {
            val viewShowBottom = findViewById<LinearLayout>(R.id.viewShowBottom)
            if (viewShowBottom.childCount > 0) {
                findViewById<LinearLayout>(R.id.viewShowBottom).removeAllViews()
            }
        }
    }


    //MARK:初始化按钮，改为没有选中状态
    private fun initButton() {
        // Sets all four eye buttons back to the blue border and clears every selection flag; the
        // eye click handlers and clearUI call it before making their own changes.
        val br = findViewById<View>(R.id.btnright) as LinearLayout
        br.background = getResources().getDrawable(R.drawable.blueborder)
        val bl = findViewById<View>(R.id.btnleft) as LinearLayout
        bl.background = getResources().getDrawable(R.drawable.blueborder)
        val bt = findViewById<View>(R.id.btnjzright) as LinearLayout
        bt.background = getResources().getDrawable(R.drawable.blueborder)
        val btl = findViewById<View>(R.id.btnjzleft) as LinearLayout
        btl.background = getResources().getDrawable(R.drawable.blueborder)

        checkLeft = false
        checkRight = false
        checkCorrectLeft = false
        checkCorrectRight = false
    }


    //MARK:标尺列表的点击事件
    private fun showBottomListView() {
        // 监听选中位置改变
        grid_view.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (measurementViewModel.bleVisionDevice == null) {
                Toast.makeText(this@VisionMeasureActivity, "当前尚未连接电子视力表请点击上方按钮扫码连接", Toast.LENGTH_SHORT).show()
                return@OnItemClickListener
            }

            if (currentTv == null) {
                Toast.makeText(this@VisionMeasureActivity, "请设置所要检查视力的眼睛", Toast.LENGTH_SHORT).show()
                return@OnItemClickListener
            }

            if (!checkCorrectLeft && !checkCorrectRight && !checkLeft && !checkRight) {
                Toast.makeText(this@VisionMeasureActivity, "请设置所要检查视力的眼睛", Toast.LENGTH_SHORT).show()
                return@OnItemClickListener
            }

            when {
                checkRight -> {
                    tv_lyr.text = mData[position].iName
                    measurementViewModel.rightSelectPos = position
                    setVirBtn(position, measurementViewModel.currentRowNumR1)
                }
                checkLeft -> {
                    tv_lyl.text = mData[position].iName
                    measurementViewModel.leftSelectPos = position
                    setVirBtn(position, measurementViewModel.currentRowNumL1)
                }
                checkCorrectRight -> {
                    // A corrected value may not be below the naked value of the same eye; for
                    // example, naked "4.8" rejects a corrected tap on "4.6".
                    if (ConvertUtil.convertToFloat(mData[position].iName, 0f) < ConvertUtil.convertToFloat(tv_lyr.text.toString().trim { it <= ' ' }, 0f)) {
                        Toast.makeText(this@VisionMeasureActivity, "矫正视力应大于等于裸眼视力", Toast.LENGTH_SHORT).show()
                        return@OnItemClickListener
                    }

                    tv_jzr.text = mData[position].iName
                    measurementViewModel.rightCorrectSelectPos = position
                    setVirBtn(position, measurementViewModel.currentRowNumR2)
                }
                checkCorrectLeft -> {
                    if (ConvertUtil.convertToFloat(mData[position].iName, 0f) < ConvertUtil.convertToFloat(tv_lyl.text.toString().trim { it <= ' ' }, 0f)) {
                        Toast.makeText(this@VisionMeasureActivity, "矫正视力应大于等于裸眼视力", Toast.LENGTH_SHORT).show()
                        return@OnItemClickListener
                    }

                    tv_jzl.text = mData[position].iName
                    measurementViewModel.leftCorrectSelectPos = position
                    setVirBtn(position, measurementViewModel.currentRowNumL2)
                }
            }
            // The tapped position becomes the current row for later up and down moves; it is also
            // the highlighted grid cell and the value kept as lastTestResult.
            measurementViewModel.currentRowNum = position
            mAdapter.changeState(position)
            measurementViewModel.lastTestResult = mData[position].iName
        }
    }

    /**
     * Sends the chart to the tapped row. If this eye has no saved row yet (-1), a pointto command
     * with the row value and currentColumnNum is written, followed by a read. Otherwise the
     * pointer moves one step left or right at random, each with about even odds.
     */
    private fun setVirBtn(position: Int, currentRowNum: Int) {

        if (currentRowNum < 0) {
            measurementViewModel.currentRowNum = position
            hidehud = false
            measurementViewModel.cmd = java.lang.String.format("{pointto:%s:%d}", measurementViewModel.valuearr5[position], measurementViewModel.currentColumnNum)
            measurementViewModel.bleWriteThread(measurementViewModel.cmd!!, true)
            measurementViewModel.bleReadThread()
        } else {
            val random = (Math.random() > 0.5)
            val isLeft = random
            if (isLeft) {
                this.pointLeftPerformClick()
            } else {
                this.pointRightPerformClick()
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_vision_measure
    }

    //MARK:当前符号显示的上下左右的实现方法
    fun getOrder(t: TypeInspect): String {
        var cmdStr = ""
        when (t) {
            //上一行的方法
            TypeInspect.up -> {
                hidehud = false
                // Example: currentRowNum 5 becomes 4, the command holds valuearr5[4] and
                // currentColumnNum, and with visiondist 0 the current view shows keyarr3[4],
                // "4.2".
                if (measurementViewModel.currentRowNum - 1 >= 0) {
                    measurementViewModel.currentRowNum--
                    cmdStr = String.format("{pointto:%s:%d}", measurementViewModel.valuearr5[measurementViewModel.currentRowNum], measurementViewModel.currentColumnNum)
                }
                if (measurementViewModel.visiondist == 0 && measurementViewModel.currentRowNum >= 0) {
                    currentTv!!.text = keyarr3!![measurementViewModel.currentRowNum]
                }
                if (measurementViewModel.visiondist == 1 && measurementViewModel.currentRowNum >= 0) {
                    currentTv!!.text = keyarr5!![measurementViewModel.currentRowNum]
                }
            }
            //下一行的方法
            TypeInspect.down -> {
                hidehud = false
                // At the last row the index is left as it is and no command is built, but the
                // label is still rewritten from the unchanged row.
                if (measurementViewModel.currentRowNum + 1 < measurementViewModel.valuearr5.size) {
                    measurementViewModel.currentRowNum++
                    cmdStr = String.format("{pointto:%s:%d}", measurementViewModel.valuearr5[measurementViewModel.currentRowNum], measurementViewModel.currentColumnNum)
                }
                // Unlike the up case this has no check for row 0 or above; coming from row -1, the
                // increment above has already made it 0.
                if (measurementViewModel.visiondist == 0) {
                    currentTv!!.text = keyarr3!![measurementViewModel.currentRowNum]
                }
                if (measurementViewModel.visiondist == 1) {
                    currentTv!!.text = keyarr5!![measurementViewModel.currentRowNum]
                }
            }

            //点击左移动
            TypeInspect.left -> {
                hidehud = true
                // Columns count from 1: at column 1 nothing is sent, otherwise the pointer moves
                // to pointToNumber - 1 in the same row.
                if (measurementViewModel.pointToNumber != 1) {
                    measurementViewModel.pointToNumber--
                    cmdStr = String.format("{pointto:%s:%d}", measurementViewModel.valuearr5[measurementViewModel.currentRowNum], measurementViewModel.pointToNumber)
                }
            }

            //点击右移动
            TypeInspect.right -> {
                hidehud = true
                // ecounts gives the number of symbols in each row; with 5 in the current row and
                // the pointer at 5, the move is refused.
                if (measurementViewModel.ecounts[measurementViewModel.currentRowNum] > measurementViewModel.pointToNumber) {
                    measurementViewModel.pointToNumber++
                    cmdStr = String.format("{pointto:%s:%d}", measurementViewModel.valuearr5[measurementViewModel.currentRowNum], measurementViewModel.pointToNumber)
                }
            }

            TypeInspect.rowStatus -> {

            }
            else -> {
            }
        }
        return cmdStr
    }


    /**
     * Handles four returns: location settings, the chart-QR scanner, the patient QR scan and the
     * settings screen. The last two share one request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the user comes back from location settings, scanning starts only if the GPS
        // provider is now on.
        if (requestCode == REQUEST_CODE_OPEN_GPS && checkGPSIsOpen()) {
            setScanRule()
            startScan()
        }
        //扫描二维码 获取设备名称

        if (requestCode == CaptureRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // Chart QR result: a non-empty string becomes deviceName, the old symbol row is
            // removed, and checkPermissions leads on to the BLE scan.
            val bundle = data!!.extras
            if (bundle == null) {
                return
            }
            if (bundle!!.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                val result = bundle!!.getString(CodeUtils.RESULT_STRING)
                if (result.equals("", ignoreCase = true)) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_SHORT).show()
                } else {
                    deviceName = result

                    //清除道具
                    findViewById<LinearLayout>(R.id.viewShow).removeAllViews()
                    findViewById<LinearLayout>(R.id.viewShowBottom).removeAllViews()

                    checkPermissions()
                }
            } else if (bundle!!.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show()
            }
        }

        if (requestCode == CapturePatientInfoCode && resultCode == Activity.RESULT_OK && data != null) {
            val bundle = data!!.extras
            if (bundle == null) {
                return
            }
            if (bundle!!.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                val result = bundle!!.getString(CodeUtils.RESULT_STRING)!!
                // The patient QR is split on commas and needs at least four fields; only the first
                // is used, and it must be exactly 18 characters long.
                val results = result.split(",")
                if (result.isEmpty() || results.size < 4) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_SHORT).show()
                    return
                }
                val patientId = results[0]
                if (patientId.length != 18) {
                    Toast.makeText(this, "请扫描用户二维码信息", Toast.LENGTH_SHORT).show()
                    return
                }
                val patientName = results[1]
                val patientAge = results[2]
                val patientGender = results[3]

                measurementViewModel.patientId = patientId
                patientIdScanned = true
            } else if (bundle!!.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show()
            }
        }

        //返回设置返回vision mode,距离...
        if (requestCode == CapturePatientInfoCode) {
            // Runs on every return from the settings screen: the mode is reloaded, and the
            // distance and symbol kind are compared with the view model's copies.
            visionMode = AdapticaPreferences.readVisionMode()
            val visiondist = AdapticaPreferences.readVisionDistince()
            val visionkind = AdapticaPreferences.readVisionKIND()
            // 标尺距离
            if (visiondist != measurementViewModel.visiondist) {
                // A distance change rebuilds the 14 grid labels from the matching array; the new
                // distance is sent to the chart only when a device is connected.
                measurementViewModel.visiondist = visiondist
                if (visiondist == 0) {//距离改变

                    mData.clear()
                    for (i in 0..13) {
                        mData.add(Icon(i, itemsModel3[i], "0"))
                    }

                } else if (visiondist == 1) {
                    mData.clear()
                    for (i in 0..13) {
                        mData.add(Icon(i, itemsModel5[i], "0"))
                    }
                }

                mAdapter.notifyDataSetChanged()
                if (measurementViewModel.bleVisionDevice != null) {
                    measurementViewModel.setVisionDistanceOrder()
                }
            }

            // A symbol-kind change is stored, and sent to the chart only when connected; makeBCE
            // reads visionkind to choose the images.
            if (visionkind != measurementViewModel.visionkind) {
                measurementViewModel.visionkind = visionkind
                if (measurementViewModel.bleVisionDevice != null) {
                    measurementViewModel.setVisionKindOrder()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Each granted location permission continues to onPermissionGranted; denied ones are dropped
     * without a message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i])
                }
            }
            return
        }
        // Any result for request 101, granted or not, opens the QR scanner, whose result comes
        // back under CaptureRequestCode.
        if (requestCode != 101) {
            return
        }

        val intent = Intent(this, CaptureActivity::class.java)
        startActivityForResult(intent, CaptureRequestCode)
    }

    //检查蓝牙是否打开，请求定位权限
    private fun checkPermissions() {
        // Stops with a message when Bluetooth is off; otherwise fine location is checked, because
        // BLE scanning needs it.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!bluetoothAdapter.isEnabled) {
            Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_LONG).show()
            return
        }

        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

        val deniedPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission)
            } else {
                deniedPermissions.add(permission)
            }
        }

        if (deniedPermissions.isNotEmpty()) {
            requestPermissions(deniedPermissions.toTypedArray(), REQUEST_CODE_PERMISSION_LOCATION)
        }
    }

    //被授权 权限可以用了
    private fun onPermissionGranted(permission: String) {
        // On Android M and above, scanning also needs the GPS provider on. Without it a dialog
        // that can't be dismissed either closes this screen or opens location settings, coming
        // back with REQUEST_CODE_OPEN_GPS.
        when (permission) {
            Manifest.permission.ACCESS_FINE_LOCATION -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当前手机扫描蓝牙需要打开定位功能。")
                        .setNegativeButton("取消",
                                DialogInterface.OnClickListener { dialog, which -> finish() })
                        .setPositiveButton("前往设置",
                                DialogInterface.OnClickListener { dialog, which ->
                                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                    startActivityForResult(intent, REQUEST_CODE_OPEN_GPS)
                                })

                        .setCancelable(false)
                        .show()
            } else {
                setScanRule()
                startScan()
            }
        }
    }

    //设置扫描规则
    private fun setScanRule() {
        // No service or name filter is given, so every advertiser is reported and the name match
        // happens in onScanning; each scan ends after 10 seconds.
        val names = arrayOf<String>()
        val scanRuleConfig = BleScanRuleConfig.Builder()
                .setServiceUuids(null)      // 只扫描指定的服务的设备，可选
                .setDeviceName(true, *names)   // 只扫描指定广播名的设备，可选
                .setAutoConnect(false)      // 连接时的autoConnect参数
                .setScanTimeOut(10000L)              // 扫描超时时间
                .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    //开始搜索蓝牙设备

    private fun startScan() {

        // The spinner stays up through the scan and connect; closing it is left to checkHud.
        hud!!.show()
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                tv_tip.text = "开始扫描视力表" + deviceName + "..."
            }

            override fun onLeScan(bleDevice: BleDevice) {
                super.onLeScan(bleDevice)
            }

            override fun onScanning(result: BleDevice) {
                val name = result.name
                val address = result.mac
                // The first advertiser whose name matches the QR name has its MAC saved for the
                // next launch; the scan is cancelled, and the device is connected.
                if (name != null && name.equals(deviceName, ignoreCase = true)) {//找到扫码得到的设备
                    AdapticaPreferences.writeBleVisionTableMac(address)
                    BleManager.getInstance().cancelScan()
                    connect(result)
                    isConnectToBle = true
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>) {
                // With no match, a new 10-second scan starts, so scanning repeats until the device
                // is found or the screen is finishing.
                if (!isConnectToBle && lifeCycle) {
                    startScan()
                }
            }
        })
    }

    //连接蓝牙设备
    private fun connect(bleDevice: BleDevice) {

        // The connection result goes to VisionMeasureConnectCallback, which receives this
        // activity.
        BleManager.getInstance().connect(bleDevice, VisionMeasureConnectCallback(this))
    }

    /**
     * True until the activity starts finishing; startScan uses it to stop rescanning.
     */
    internal val lifeCycle: Boolean
        get() = !isFinishing


    //在当前行指向当前列
    internal fun randomInLine() {
        // Moves the pointer to currentColumnNum in the current row and shows its underline.
        // Example: column 3 sends "{pointto:row value:3}" and shows tag 202.
        measurementViewModel.pointToNumber = measurementViewModel.currentColumnNum
        measurementViewModel.cmd = java.lang.String.format("{pointto:%s:%d}", measurementViewModel.valuearr5[measurementViewModel.currentRowNum], measurementViewModel.pointToNumber)
        measurementViewModel.bleWriteThread(measurementViewModel.cmd!!, false)

        //隐藏上一次显示的view
        if (currentLineView != null) {
            currentLineView!!.visibility = View.INVISIBLE
        }
        val viewShowBottom = findViewById<LinearLayout>(R.id.viewShowBottom)
        val shouldShowLineView = viewShowBottom.findViewWithTag<View>(200 + measurementViewModel.pointToNumber - 1)
        shouldShowLineView.visibility = View.VISIBLE
        currentLineView = shouldShowLineView
    }

    /**
     * Called with each checkHud event while hud is showing. A command without "pointto" closes it
     * at once. A pointto command closes it when hidehud is set (the flag is then cleared) or when
     * the event value is true.
     */
    private fun checkHud(close: Boolean) {

        if (hud != null) {
            if (hud!!.isShowing) {
                //非pointto指令直接隐藏
                if (!measurementViewModel.cmd!!.contains("pointto")) {
                    hud!!.dismiss()
                }
                else {

                    if (hidehud) {
                        hidehud = false
                        hud!!.dismiss()
                    }

                    if (close) {

                        hud!!.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Starts the automatic test for the given eye: progress is reset, the label names the eye, and
     * JumpToMeasureTask is scheduled on a new Timer.
     */
    internal fun jumptoMeasure(tv: TextView) {

        //还原进度条
        progressvalue = 0
        phud!!.setProgress(progressvalue)

        //做一个定时器
        val dotimer: Timer

        //创建定时器
        dotimer = Timer()
        // The first run comes after 1000 ms and then every 1000 ms on the Timer's own thread; the
        // task receives the timer and the target view.
        val delay = 1000
        val period = 1000

        //定义等待界面
        if (tv == tv_lyr) {
            phud!!.setLabel("准备测试右裸眼")
        }
        if (tv == tv_lyl) {
            phud!!.setLabel("准备测试左裸眼")
        }
        if (tv == tv_jzr) {
            phud!!.setLabel("准备测试右眼矫正")
        }
        if (tv == tv_jzl) {
            phud!!.setLabel("准备测试左眼矫正")
        }
        phud!!.show()

        //1.启动定时器

        dotimer.schedule(JumpToMeasureTask(this, dotimer, tv), delay.toLong(), period.toLong())
    }

    /**
     * Stores a row index as the saved row of the eye behind the given view; with type false it
     * also becomes currentRowNum. A view that matches none of the six changes only currentRowNum.
     */
    internal fun saveCurrentNum(tv: TextView, num: Int, type: Boolean) {
        if (!type) {
            measurementViewModel.currentRowNum = num
        }
        if (tv == tv_lyl) {
            measurementViewModel.currentRowNumL1 = num
        }
        if (tv == tv_lyr) {
            measurementViewModel.currentRowNumR1 = num
        }
        if (tv == tv_jzl) {
            measurementViewModel.currentRowNumL2 = num
        }
        if (tv == tv_jzr) {
            measurementViewModel.currentRowNumR2 = num
        }
        if (tv == tv_zpjl) {
            measurementViewModel.currentRowNumL3 = num
        }
        if (tv == tv_zpjr) {
            measurementViewModel.currentRowNumR3 = num
        }
    }

    //绘制图像
    private fun makeBCE(valueStr: String) {//valueStr 12,322,122,122
        // Redraws the symbol row from comma-separated values. Any exception, such as a non-numeric
        // value, is caught and ignored, leaving the row partly drawn.
        try {
            val bcevalue = valueStr.split(",")
            tv_tip.visibility = View.INVISIBLE
            viewShow.visibility = View.VISIBLE
            viewShowBottom.visibility = View.VISIBLE
            //先展示几个图像
            findViewById<LinearLayout>(R.id.viewShow).removeAllViews()
            findViewById<LinearLayout>(R.id.viewShowBottom).removeAllViews()

            // Symbols are one ninth of the screen width minus a 20 px margin; a 1080 px width
            // gives 100 px squares.
            val width = screen_width / 9
            // The loop runs backward, so the last value is added first and gets tag 0. Example:
            // "1,2,3" puts 3 on the left with tag 0 and underline tag 200, and 1 on the right with
            // tag 2 and underline tag 202.
            for (i in bcevalue.indices.reversed()) {
                val iv = ImageView(this)
                iv.tag = bcevalue.size - 1 - i
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.topMargin = 0
                layoutParams.leftMargin = 20

                layoutParams.height = width - 20
                layoutParams.width = width - 20
                iv.layoutParams = layoutParams
                var resId = R.drawable.umbrella
                if (measurementViewModel.visionkind == 0) {
                    resId = R.drawable.e
                    iv.setImageResource(resId)
                    // Kind 0 turns the E symbol by value times 90 degrees, so 3 gives 270; kind 1
                    // turns the ring by value times 45 degrees.
                    iv.rotation = (bcevalue[i].toInt() * 90).toFloat()
                }
                if (measurementViewModel.visionkind == 1) {

                    resId = R.drawable.circle
                    iv.setImageResource(resId)
                    iv.rotation = (bcevalue[i].toInt() * 45).toFloat()
                }
                if (measurementViewModel.visionkind == 2) {
                    // Kind 2 picks a picture for values 1 to 6; any other value keeps the umbrella
                    // set above.
                    when (bcevalue[i].toInt()) {
                        1 -> resId = R.drawable.apple

                        2 -> resId = R.drawable.duck
                        3 -> resId = R.drawable.fish

                        4 -> resId = R.drawable.scissors

                        5 -> resId = R.drawable.umbrella

                        6 -> resId = R.drawable.cup
                    }
                    iv.setImageResource(resId)
                }

                iv.setOnClickListener(this)
                findViewById<LinearLayout>(R.id.viewShow).addView(iv)

                val lineView = View(this)
                // Underline tags are the image tag plus 200, so both rows line up by position.
                lineView.tag = bcevalue.size + 200 - 1 - i
                lineView.visibility = View.INVISIBLE
                lineView.setBackgroundColor(Color.parseColor("#3C7EE8"))
                val lineViewLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lineViewLayoutParams.topMargin = 0
                lineViewLayoutParams.leftMargin = 20

                lineViewLayoutParams.height = 7
                lineViewLayoutParams.width = width - 20
                lineView.layoutParams = lineViewLayoutParams
                findViewById<LinearLayout>(R.id.viewShowBottom).addView(lineView)
            }

            if (currentLineView != null) {
                currentLineView!!.visibility = View.INVISIBLE
            }

            val viewShowBottom = findViewById<LinearLayout>(R.id.viewShowBottom)
            // The underline under pointToNumber is shown once the row is rebuilt, since the old
            // views were removed above.
            val shouldShowLineView = viewShowBottom.findViewWithTag<View>(200 + measurementViewModel.pointToNumber - 1)
            shouldShowLineView.visibility = View.VISIBLE
            currentLineView = shouldShowLineView
        } catch (e: Exception) {
        }

    }

    //检查地理位置权限是否开启
    private fun checkGPSIsOpen(): Boolean {
        // Only the GPS provider counts; network location being on doesn't satisfy this check.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    //点击正确标志的回馈
    override fun onClick(v: View) {
        // Tapping a drawn symbol points the chart at it, in mode 1 only. The tag counts from 0, so
        // the pointer column is the tag plus 1; that column is sent, underlined and kept as
        // pointToNumber.
        visionMode = AdapticaPreferences.readVisionMode()
        if (v is ImageView) {
            if (visionMode != 1) {
                return
            }
            val i = v.tag as Int + 1
            var label = ""
            label = String.format("{SPEAK:请指出左属第%s个的方向}", "" + i.toString())
            measurementViewModel.cmd = java.lang.String.format("{pointto:%s:%s}", measurementViewModel.valuearr5[measurementViewModel.currentRowNum], "" + i.toString())
            hidehud = true
            measurementViewModel.bleWriteThread(measurementViewModel.cmd!!, false)
            //隐藏上一次显示的view
            if (currentLineView != null) {
                currentLineView!!.visibility = View.INVISIBLE
            }
            val viewShowBottom = findViewById<ViewGroup>(R.id.viewShowBottom)
            val shouldShowLineView = viewShowBottom.findViewWithTag<View>(i + 200 - 1)
            shouldShowLineView.visibility = View.VISIBLE
            currentLineView = shouldShowLineView
            measurementViewModel.pointToNumber = i
        }
    }


    //重置界面和测量状态
    private fun clearUI() {

        // Resets the screen for the next person: images, eye buttons, wear class, selected grid
        // positions, all row indexes and the six result views.
        clearImageInfo()
        initButton()

        // check(no_glasses) can fire the wear-class listener, so wearClassIndex is set to -1
        // further down and overrides whatever that listener stored.
        findViewById<RadioGroup>(R.id.rg_wear_class).clearCheck()
        findViewById<RadioGroup>(R.id.rg_wear_class).check(R.id.no_glasses)
        currentTv = null

        //设置状态
        checkLeft = false
        checkRight = false
        checkCorrectLeft = false
        checkCorrectRight = false
        measurementViewModel.leftSelectPos = -1
        measurementViewModel.leftCorrectSelectPos = -1
        measurementViewModel.rightSelectPos = -1
        measurementViewModel.rightCorrectSelectPos = -1
        mAdapter.changeState(-1)

        measurementViewModel.currentRowNum = -1
        measurementViewModel.currentRowNumL1 = -1
        measurementViewModel.currentRowNumL2 = -1
        measurementViewModel.currentRowNumL3 = -1
        measurementViewModel.currentRowNumR1 = -1
        measurementViewModel.currentRowNumR2 = -1
        measurementViewModel.currentRowNumR3 = -1
        measurementViewModel.wearClassIndex = -1

        tv_lyl.text = getText(R.string.not_example)
        tv_lyr.text = getText(R.string.not_example)
        tv_jzl.text = getText(R.string.not_example)
        tv_jzr.text = getText(R.string.not_example)
        tv_zpjl.text = getText(R.string.not_example)
        tv_zpjr.text = getText(R.string.not_example)

        //清除道具
        findViewById<LinearLayout>(R.id.viewShow).removeAllViews()
        findViewById<LinearLayout>(R.id.viewShowBottom).removeAllViews()
    }


    /**
     * Runs MacConnectAction with the given MAC in the background, the same way initData uses the
     * saved chart address.
     */
    fun connectByMac(mac: String) {
        this@VisionMeasureActivity.executeInBackground(MacConnectAction(mac))
    }

    /**
     * Pointer moves handled by getOrder; rowStatus builds no command.
     */
    enum class TypeInspect {
        up,
        down,
        left,
        right,
        rowStatus
    }

    enum class DialogType {
        three, five
    }


    companion object {

        const val SDK_ERROR = "SDK异常"

        /**
         * Request codes used with startActivityForResult and requestPermissions;
         * CapturePatientInfoCode is the same value as REQUEST_CODE_SETTING.
         */
        const val REQUEST_CODE_PERMISSION_LOCATION = 1006
        const val REQUEST_CODE_OPEN_GPS = 1007
        const val CaptureRequestCode = 1005
        const val REQUEST_CODE_SETTING = 1008
        const val CapturePatientInfoCode: Int = REQUEST_CODE_SETTING


        /**
         * Opens this screen from any Context with no extras.
         */
        fun start(context: Context) {
            val starter = Intent(context, VisionMeasureActivity::class.java)
            context.startActivity(starter)
        }
    }
}
