/*
 * Lets the user choose the test distance, symbol kind, mode and starting line, and saves each
 * choice to AdapticaPreferences as soon as it changes. setupViews loads the saved indices through
 * initData, checks the matching radio buttons and renders the start-line label. initListener wires
 * the three radio groups, the start-line dialog and the adjust button. The index fields mirror the
 * stored values. The label shown is found by reading startIndex in items3 or items5, depending on
 * distanceIndex.
 */
package it.evviria.adaptica.vision

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseapp.BaseActivity
import it.evviria.adaptica.measurement.R
import kotlinx.android.synthetic.main.activity_hsvision_table_setting.*

class VisionMeasureSettingActivity : BaseActivity() {
    private var bundle: Bundle? = null
    private lateinit var  measurementSettingModel: VisionMeasureSettingModel

    // Each index is the position of the checked child in its radio group, so a stored value must
    // stay below that group's child count.
    private var distanceIndex: Int = 0
    // startIndex points into items3 or items5. Both hold 14 labels, so it runs from 0 to 13, and
    // the same number names a different line depending on distance.
    private var startIndex: Int = 0
    private var kindIndex: Int = 0
    private var modeIndex: Int = 0
    private var keyarr3: MutableList<String>? = null
    private var keyarr5: MutableList<String>? = null
    // items3 serves distance 0 and items5 serves any other distance. items5 starts two entries
    // later, so index 2 reads "4.0(0.1)" here and "4.2(0.15)" there.
    private var items3 = arrayOf("3.8(0.06)", "3.9(0.08)", "4.0(0.1)", "4.1(0.12)", "4.2(0.15)", "4.3(0.2)", "4.4(0.25)", "4.5(0.3)", "4.6(0.4)", "4.7(0.5)", "4.8(0.6)", "4.9(0.8)", "5.0(1.0)", "5.1(1.2)")
    private var items5 = arrayOf("4.0(0.1)", "4.1(0.12)", "4.2(0.15)", "4.3(0.2)", "4.4(0.25)", "4.5(0.3)", "4.6(0.4)", "4.7(0.5)", "4.8(0.6)", "4.9(0.8)", "5.0(1.0)", "5.1(1.2)", "5.2(1.5)", "5.3(2.0)")

    override fun getContainerId(): Int {
        return 0
    }

    override fun getLayoutRes(): Int {
       return R.layout.activity_hsvision_table_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initObsever reads the lateinit measurementSettingModel, which is only assigned in
        // initData through setupViews, so that call must already have run.
        initObsever()
        initListener()
    }

    private fun initListener() {
        tv_startE.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dialog list follows the stored distance, not distanceIndex. A stored value
                // other than 0 or 1 opens no dialog.
                val distince = AdapticaPreferences.readVisionDistince()

                if (distince == 0) {
                    showVisionList(VisionMeasureActivity.DialogType.three, tv_startE)

                }
                if (distince == 1) {
                    showVisionList(VisionMeasureActivity.DialogType.five, tv_startE)
                }
            }
        })


        btn_adjust_vision.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Forwards this activity's extras, or an empty Bundle when it was started without
                // any.
                VisionAdjustActivity.start(this@VisionMeasureSettingActivity, bundle ?: Bundle())

            }
        })



        radiogroupdistince.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // An id that matches neither button leaves distanceIndex unchanged, but the value
                // is still written and the label refreshed.
                if (checkedId == R.id.rb_3m) {
                    distanceIndex = 0
                } else if (checkedId == R.id.rb_5m) {
                    distanceIndex = 1
                }
                AdapticaPreferences.writeVisionDistince(distanceIndex)
                // Re-renders the label using the same startIndex against the other list. For
                // example, index 0 changes from "3.8(0.06)" to "4.0(0.1)" when distance becomes 1.
                setStartEVison()

            }

        })
        radiogroupkind.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Indices 0, 1 and 2 must follow the child order that setKindView relies on.
                if (checkedId == R.id.rb_e) {
                    kindIndex = 0

                } else if (checkedId == R.id.rb_c) {
                    kindIndex = 1
                } else if (checkedId == R.id.rb_image) {
                    kindIndex = 2
                }
                AdapticaPreferences.writeVisionKIND(kindIndex)


            }
        })
        radiogroupmode.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                if (checkedId == R.id.rb_ai) {
                    modeIndex = 0

                } else if (checkedId == R.id.rb_default) {
                    modeIndex = 1
                }
                AdapticaPreferences.writeVisionMode(modeIndex)
            }
        })
    }


    private fun initObsever() {
        measurementSettingModel.apply {

        }
    }
    private fun initData() {

        // Assigns the lateinit view model and reloads all four indices from preferences, so the
        // view setup below sees the stored state.
        measurementSettingModel = ViewModelProviders.of(this).get(VisionMeasureSettingModel::class.java)
        bundle = intent.extras
        distanceIndex =  AdapticaPreferences.readVisionDistince()
        startIndex = AdapticaPreferences.readStartVisionIndex()
        kindIndex = AdapticaPreferences.readVisionKIND()
        modeIndex = AdapticaPreferences.readVisionMode()



    }
    override fun setupViews() {
        initData()
        makeNavigationBar()
        // setStartEVison needs distanceIndex and startIndex from initData, so it must come after
        // that call.
        setStartEVison()
        setKindView()
        setDistanceView()
        setModeView()
        keyarr3 = ArrayList()
        keyarr3!!.add("3.8(0.06)")
        keyarr3!!.add("3.9(0.08)")
        keyarr3!!.add("4.0(0.1)")
        keyarr3!!.add("4.1(0.12)")
        keyarr3!!.add("4.2(0.15)")
        keyarr3!!.add("4.3(0.2)")
        keyarr3!!.add("4.4(0.25)")
        keyarr3!!.add("4.5(0.3)")
        keyarr3!!.add("4.6(0.4)")
        keyarr3!!.add("4.7(0.5)")
        keyarr3!!.add("4.8(0.6)")
        keyarr3!!.add("4.9(0.8)")
        keyarr3!!.add("5.0(1.0)")
        keyarr3!!.add("5.1(1.2)")
        keyarr5 = ArrayList()
        keyarr5!!.add("4.0(0.1)")
        keyarr5!!.add("4.1(0.12)")
        keyarr5!!.add("4.2(0.15)")
        keyarr5!!.add("4.3(0.2)")
        keyarr5!!.add("4.4(0.25)")
        keyarr5!!.add("4.5(0.3)")
        keyarr5!!.add("4.6(0.4)")
        keyarr5!!.add("4.7(0.5)")
        keyarr5!!.add("4.8(0.6)")
        keyarr5!!.add("4.9(0.8)")
        keyarr5!!.add("5.0(1.0)")
        keyarr5!!.add("5.1(1.2)")
        keyarr5!!.add("5.2(1.5)")
        keyarr5!!.add("5.3(2.0)")
    }

    // getChildAt returns null for an out-of-range index, and the non-null cast then throws. The
    // cast also throws if that child is not a RadioButton.
    private fun setModeView() {
        (radiogroupmode.getChildAt(modeIndex) as RadioButton).setChecked(true)

    }

    private fun setKindView() {

        (radiogroupkind.getChildAt(kindIndex) as RadioButton).setChecked(true)
    }

    private fun setDistanceView() {
        (radiogroupdistince.getChildAt(distanceIndex) as RadioButton).setChecked(true)
    }

    private fun setStartEVison() {
        // Any non-zero distance selects items5, so only 0 uses items3.
        if (distanceIndex!=0){
            tv_startE.text = items5[startIndex]
        }else{
            tv_startE.text = items3[startIndex]
        }


    }

    // Installs tl_head as the action bar with an empty title, and its navigation icon closes the
    // screen.
    fun makeNavigationBar() {

        val toolBar = tl_head
        toolBar.setNavigationIcon(R.mipmap.arrow)
        toolBar.setTitle("")
        toolBar.setBackgroundColor(Color.WHITE)

        setSupportActionBar(toolBar)

        toolBar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    fun showVisionList( type: VisionMeasureActivity.DialogType?, tv: TextView) {
        // Preselects the saved index rather than startIndex. The two agree after any pick, because
        // each selection writes both.
        val index = AdapticaPreferences.readStartVisionIndex()
        // These locals shadow the fields of the same names and hold identical contents.
        var items3 = arrayOf("3.8(0.06)", "3.9(0.08)", "4.0(0.1)", "4.1(0.12)", "4.2(0.15)", "4.3(0.2)", "4.4(0.25)", "4.5(0.3)", "4.6(0.4)", "4.7(0.5)", "4.8(0.6)", "4.9(0.8)", "5.0(1.0)", "5.1(1.2)")
        var items5 = arrayOf("4.0(0.1)", "4.1(0.12)", "4.2(0.15)", "4.3(0.2)", "4.4(0.25)", "4.5(0.3)", "4.6(0.4)", "4.7(0.5)", "4.8(0.6)", "4.9(0.8)", "5.0(1.0)", "5.1(1.2)", "5.2(1.5)", "5.3(2.0)")

        val builder = AlertDialog.Builder(this)
        builder.setTitle("请选择")
        // A null type reaches the else branch, which sets no items, so the dialog shows only its
        // title.
        when (type) {
            VisionMeasureActivity.DialogType.three ->
                builder.setSingleChoiceItems(items3, index, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        val s = items3[i]
                        tv.setText(s)
                        // The field and the preference are updated together, so setStartEVison and
                        // the next dialog both see the new choice.
                        startIndex = i
                        AdapticaPreferences.writeStartVisionIndex(i)
                        di.dismiss()
                    }
                })
            VisionMeasureActivity.DialogType.five ->
                builder.setSingleChoiceItems(items5, index, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        val s = items5[i]
                        tv.text = s
                        startIndex = i
                        AdapticaPreferences.writeStartVisionIndex(i)
                        di.dismiss()
                    }
                })
            else -> {
            }
        }
        builder.show()


    }

        companion object {

        /**
         * Launches without extras, so bundle stays null and the adjust button passes an empty
         * Bundle.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, VisionMeasureSettingActivity::class.java))
        }
    }
}
