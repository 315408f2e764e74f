/*
 * Settings screen for a vision test that loads stored choices from AdapticaPreferences into two
 * check boxes, three radio groups and a start-symbol label, and writes each later change back.
 * onCreate runs makeNavigationBar, then initView, which restores the radio groups before attaching
 * their listeners, then initListener, which attaches the check-box listeners after initView has
 * already set the boxes, so restoring writes nothing. The stored distance decides which of two
 * 14-entry label lists the shared start index points into. The same start index is kept when the
 * distance changes, so the shown label changes with it.
 */
package it.evviria.adaptica.vision

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseapp.BaseActivity
import it.evviria.adaptica.measurement.R

import kotlinx.android.synthetic.main.activity_vision_setting.*

class VisionSettingActivity : BaseActivity()
{

    // Set from intent.extras at the end of onCreate and read only when the adjust button is
    // clicked; the `!!` there requires the activity to have been started with extras.
    private var bundle: Bundle? = null
    private var keyarr3: MutableList<String>? = null
    private var keyarr5: MutableList<String>? = null


    override fun getLayoutRes(): Int {
        return R.layout.activity_vision_setting
    }

    override fun setupViews() {
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        makeNavigationBar()
        initView()
        initListener()
        // This runs after the boxes were restored from the stored mode. The stored check mode is
        // therefore rewritten from what the boxes show on every open.
        AdapticaPreferences.writeCheckVisionMode((if (cb_correct.isChecked) 1 else 0) + (if (cb_naked.isChecked) 2 else 0))
        bundle = intent.extras
    }



    private fun initListener()
    {
        // check vision mode: 0 none, 1 corrected only, 2 naked only, 3 both
        cb_naked.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener
        {
            // Builds the stored mode from this box and the other box's current state: corrected
            // adds 1 and naked adds 2. For example, ticking naked while corrected is already
            // ticked stores 3.
            override fun onCheckedChanged(buttonView : CompoundButton?,  isChecked: Boolean)
            {
                if (isChecked)
                {
                    if (cb_correct.isChecked) AdapticaPreferences.writeCheckVisionMode(3)
                    else AdapticaPreferences.writeCheckVisionMode(2)
                }
                else
                {
                    if (cb_correct.isChecked) AdapticaPreferences.writeCheckVisionMode(1)
                    else AdapticaPreferences.writeCheckVisionMode(0)
                }
            }

        })
        // Mirror of the naked-box listener with the roles swapped. Unticking corrected while naked
        // stays ticked stores 2.
        cb_correct.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener
        {
            override fun onCheckedChanged(buttonView : CompoundButton?,  isChecked: Boolean)
            {
                if (isChecked)
                {
                    if (cb_naked.isChecked) AdapticaPreferences.writeCheckVisionMode(3)
                    else AdapticaPreferences.writeCheckVisionMode(1)
                }
                else
                {
                    if (cb_naked.isChecked) AdapticaPreferences.writeCheckVisionMode(2)
                    else AdapticaPreferences.writeCheckVisionMode(0)
                }
            }
        })
        btn_adjust_vision.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v : View?)
            {
                VisionAdjustActivity.start(this@VisionSettingActivity, bundle!!)
            }
        })
        tv_startE.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v : View?)
            {
                // Stored distance 0 opens the three-metre list and 1 opens the five-metre list.
                // Any other value opens no dialog.
                val distince = AdapticaPreferences.readVisionDistince()
                if (distince == 0) showVisionList(VisionMeasureActivity.DialogType.three, tv_startE)
                if (distince == 1) showVisionList(VisionMeasureActivity.DialogType.five,tv_startE )
            }
        })
    }

    // Both label arrays hold 14 entries, so any stored start index from 0 to 13 is valid for
    // either distance. The same index maps to different labels: index 2 shows "4.0(0.1)" at three
    // metres and "4.2(0.15)" at five.
    fun initView()
    {
        val items3 = arrayOf("3.8(0.06)", "3.9(0.08)", "4.0(0.1)", "4.1(0.12)", "4.2(0.15)", "4.3(0.2)", "4.4(0.25)", "4.5(0.3)", "4.6(0.4)", "4.7(0.5)", "4.8(0.6)", "4.9(0.8)", "5.0(1.0)", "5.1(1.2)")
        val items5 = arrayOf("4.0(0.1)", "4.1(0.12)", "4.2(0.15)", "4.3(0.2)", "4.4(0.25)", "4.5(0.3)", "4.6(0.4)", "4.7(0.5)", "4.8(0.6)", "4.9(0.8)", "5.0(1.0)", "5.1(1.2)", "5.2(1.5)", "5.3(2.0)")
        keyarr3 = ArrayList<String>()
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
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener
        {
            override fun onProgressChanged(seekBar : SeekBar, progress : Int,  fromUser: Boolean)
            {
                // Shows the progress in tenths of a percent, so progress 125 displays "12.5%".
                val data = progress .toDouble()/ 10
                tv_zoom.text = "$data%" // 设置缩放的百分比数值。
            }

            override fun onStartTrackingTouch(seekBar : SeekBar)
            {
            }

            override fun onStopTrackingTouch(seekBar : SeekBar)
            {
            }
        })
        //视力检测方式 裸眼 矫正 裸眼且矫正
        when (AdapticaPreferences.readCheckVisionMode())
        {
            // No check-box listeners exist yet at this point, so setting the boxes here only
            // mirrors the stored mode and triggers no write.
            3->
            {
                cb_naked.isChecked = true
                cb_correct.isChecked = true
            }

            2->
            {
                cb_naked.isChecked = true
                cb_correct.isChecked = false
            }

            1->
            {
                cb_naked.isChecked = false
                cb_correct.isChecked = true
            }

            else-> {
                cb_naked.isChecked = false
                cb_correct.isChecked = false
            }
        }
//视力检测距离 3米 5米
        val distince = AdapticaPreferences.readVisionDistince()
        // The stored distance is used directly as a child position in the group, with 0 meaning
        // the first button and 1 the second. It must name an existing RadioButton child, or the
        // cast fails.
        val distinceChoice: RadioButton = radiogroupdistince.getChildAt(distince) as RadioButton
        distinceChoice.isChecked = true
        // Attached after restoring the selection, so that restoring stores nothing. It inspects
        // child 0 instead of checkedId, so any other checked child counts as five metres. The
        // label is refreshed from the other list using the unchanged start index.
        radiogroupdistince.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener
        {
            override fun onCheckedChanged(group : RadioGroup?,  checkedId: Int)
            {
                val index = AdapticaPreferences.readStartVisionIndex()
                val threeMeter: RadioButton = radiogroupdistince.getChildAt(0) as RadioButton
                if (threeMeter.isChecked)
                {
                    AdapticaPreferences.writeVisionDistince(0)
                    tv_startE.text = items3[index]
                }
                else
                {
                    AdapticaPreferences.writeVisionDistince(1)
                    tv_startE.text = items5[index]
                }
            }
        })//视力记录模式 单眼 双眼
        val mode = AdapticaPreferences.readVisionMode()
        // Same pattern for the recording mode: stored value 0 selects child 0 (single) and 1
        // selects child 1. The listener writes 0 only when child 0 is checked and 1 otherwise.
        val modeChoice: RadioButton = radiogroupmode.getChildAt(mode) as RadioButton
        modeChoice.isChecked = true
        radiogroupmode.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener
        {
            override fun onCheckedChanged(group : RadioGroup?,  checkedId: Int)
            {
                val single: RadioButton = radiogroupmode.getChildAt(0) as RadioButton
                if (single.isChecked) AdapticaPreferences.writeVisionMode(0)
                else AdapticaPreferences.writeVisionMode(1)
            }
        })
//视力记录方式 左右上下
        val kind = AdapticaPreferences.readVisionKIND()
        // The stored kind selects child 0 (left-right), 1 (up-down) or a third child. The listener
        // writes 2 whenever neither of the first two children is checked.
        val kindChoice=radiogroupkind.getChildAt(kind) as RadioButton
        kindChoice.isChecked = true
        radiogroupkind.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener
        {
            override fun onCheckedChanged(group : RadioGroup?,  checkedId: Int)
            {
                val cb_leftright: RadioButton = radiogroupkind.getChildAt(0) as RadioButton
                val cb_updown: RadioButton = radiogroupkind.getChildAt(1) as RadioButton
                if (cb_leftright.isChecked) AdapticaPreferences.writeVisionKIND(0)
                else if (cb_updown.isChecked) AdapticaPreferences.writeVisionKIND(1)
                else AdapticaPreferences.writeVisionKIND(2)
            }
        })
        //起始视标
        val startVisionIndex = AdapticaPreferences.readStartVisionIndex()
        // Uses the distance read before any listener ran, so the label matches the restored radio
        // selection.
        if (distince == 0) tv_startE.setText(items3[startVisionIndex])
        else tv_startE.setText(items5[startVisionIndex])
    }

    // Puts a white toolbar with an empty title and an arrow icon in the action-bar slot. Tapping
    // the arrow finishes the activity.
    private fun makeNavigationBar()
    {
        tl_head.setNavigationIcon(R.mipmap.arrow)
        tl_head.title = ""
        tl_head.setBackgroundColor(Color.WHITE)
        setSupportActionBar(tl_head)
        tl_head.setNavigationOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v : View?)
            {
                finish()
            }
        })
    }


    // The stored start index preselects the dialog row. Picking a row shows its label in tv,
    // stores its position as the new start index for whichever distance is active, and closes the
    // dialog. With a null type, the dialog shows only its title.
    fun showVisionList(type : VisionMeasureActivity.DialogType?,  tv : TextView)
    {
        val index = AdapticaPreferences.readStartVisionIndex()
        val items3 = arrayOf("3.8(0.06)", "3.9(0.08)", "4.0(0.1)", "4.1(0.12)", "4.2(0.15)", "4.3(0.2)", "4.4(0.25)", "4.5(0.3)", "4.6(0.4)", "4.7(0.5)", "4.8(0.6)", "4.9(0.8)", "5.0(1.0)", "5.1(1.2)")
        val items5 = arrayOf("4.0(0.1)", "4.1(0.12)", "4.2(0.15)", "4.3(0.2)", "4.4(0.25)", "4.5(0.3)", "4.6(0.4)", "4.7(0.5)", "4.8(0.6)", "4.9(0.8)", "5.0(1.0)", "5.1(1.2)", "5.2(1.5)", "5.3(2.0)")

        // Built from this activity, so the dialog belongs to this screen's window.
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("请选择")
        if (type != null)
        {
            when (type)
            {
                VisionMeasureActivity.DialogType.three -> builder.setSingleChoiceItems(items3,
                    index)
                { dialog, which ->
                    val data: String = items3[which]
                    tv.setText(data)
                    AdapticaPreferences.writeStartVisionIndex(which)
                    dialog.dismiss()
                }
                VisionMeasureActivity.DialogType.five -> builder.setSingleChoiceItems(items5,
                    index)
                {
                        dialog, which ->
                    val data: String = items5[which]
                    tv.setText(data)
                      AdapticaPreferences.writeStartVisionIndex(which)
                    dialog.dismiss()
                }
            }
        }
        // 创建一个单选列表对话框
        builder.show()
    }

    override fun getContainerId(): Int = 0

}
