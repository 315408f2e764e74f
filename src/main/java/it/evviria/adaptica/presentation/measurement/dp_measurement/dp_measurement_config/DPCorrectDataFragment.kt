/*
 * Plots two pupil curves and a light-source trace on one line chart, and lets the user pick start
 * and end points of the shrink and spread phases on either curve. A radio group chooses which of
 * four points is being set by raising one config flag. A tap on the chart goes through
 * onValueSelected to updateLeftData or updateRightData, which write the tapped point into the view
 * model's LiveData and call generateData. The measurerStatusLiveData observer then rebuilds the
 * readouts and slopes, and setHighLighter moves the chart highlight to the chosen point. Every
 * callback reads the view model, so onStartView must assign it before the others run.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import android.graphics.Color
import android.view.View
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.data.dto.CorrectDataDTO
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.dp_measurement.DpMeasurementActivityCallback
import it.evviria.adaptica.utils.LineChartMarkView

import kotlinx.android.synthetic.main.fragment_dp_correct_data.*

class DPCorrectDataFragment : BaseFragment()  {

    // Which point a chart tap sets: the radio listener raises exactly one of the four pupil flags
    // and lowers the other three, and onNothingSelected lowers them all.
    private var configPupilShrinkSt = false
    private var configPupilShrinkEnd = false
    internal var configPupilSpreadSt = false
    internal var configPupilSpreadEnd = false
    private var configSt = false
    private var configSlope = false
    // The three data sets sit in data1 in this order, so dataSet1 is data set index 0 and dataSet2
    // is index 1, which are the indices the Highlight fields use.
    internal lateinit var dataSet1: LineDataSet
    internal lateinit var dataSet2: LineDataSet
    private lateinit var dataSet3: LineDataSet
    private lateinit var dpMeasurementActivityCallback: DpMeasurementActivityCallback
    private lateinit var data1: LineData
    // One marker view, created in onInitView, is attached to the chart whichever side is being
    // edited.
    internal lateinit var markViewLeft: LineChartMarkView
    private lateinit var dpMeasurementPatientDataViewModel: DPCorrectDataViewModel
    // Highlight(x, y, dataSetIndex): A always targets data set 0 (dataSet1) and B targets data set
    // 1 (dataSet2), both starting at the origin.
    private var highLighterA = Highlight(0F, 0F, 0)
    private var highLighterB = Highlight(0F, 0F, 1)

    override fun getLayout(): Int = R.layout.fragment_dp_correct_data

    override fun onInitView() {
        btn_add_data.text = "add fake data"


        // The buttons start with the "show" label, which matches the label the show observers set
        // when their value is true.
        val leftLabel = getString(R.string.left_chart) + " " + getString(R.string.show)
        btn_show_left.text = leftLabel

        val rightLabel = getString(R.string.right_chart) + " " + getString(R.string.show)
        btn_show_right.text = rightLabel

        // Child order matters: children 0 to 3 map to shrink start, shrink end, spread start and
        // spread end. Every value!! throws if the LiveData holds no value yet.
        rg_config_point.setOnCheckedChangeListener { radioGroup, _ ->
            when {
                (radioGroup.getChildAt(0) as RadioButton).isChecked -> {
                    configPupilShrinkSt = true
                    configPupilShrinkEnd = false
                    configPupilSpreadSt = false
                    configPupilSpreadEnd = false

                    // Left editing wins: when both edit flags are true, the first matching branch
                    // runs and the right point is not shown.
                    when {
                        dpMeasurementPatientDataViewModel.editLeftChart.value!! -> {
                            // The point's second member is its height; for example, a stored (2,
                            // 15) shows as the label, "：15.0" and the mm unit.
                            val leftST = getString(R.string.pupil_shrink_st) + "：" + (dpMeasurementPatientDataViewModel.measurerStatusLiveData.value!!.leftShrinkChartSt.second).toFloat()  + " " + getString(R.string.mm)
                            tv_pupil_shrink_st.text = leftST
                        }
                        dpMeasurementPatientDataViewModel.editRightChart.value!! -> {
                            (getString(R.string.pupil_shrink_st) + "：" + (dpMeasurementPatientDataViewModel.measurerStatusLiveData.value!!.rightShrinkChartSt.second).toFloat()  + " " + getString(R.string.mm)).also {
                                tv_pupil_shrink_st.text = it
                            }
                        }
                    }
                }
                (radioGroup.getChildAt(1) as RadioButton).isChecked -> {
                    configPupilShrinkSt = false
                    configPupilShrinkEnd = true
                    configPupilSpreadSt = false
                    configPupilSpreadEnd = false

                    when {
                        dpMeasurementPatientDataViewModel.editLeftChart.value!! -> {
                            val leftEnd = getString(R.string.pupil_shrink_end) + "：" + (dpMeasurementPatientDataViewModel.measurerStatusLiveData.value!!.leftShrinkChartEnd.second).toFloat()  + " " + getString(R.string.mm)
                            tv_pupil_shrink_end.text = leftEnd
                        }
                        dpMeasurementPatientDataViewModel.editRightChart.value!! -> {
                            (getString(R.string.pupil_shrink_end) + "：" + (dpMeasurementPatientDataViewModel.measurerStatusLiveData.value!!.rightShrinkChartEnd.second).toFloat()  + " " + getString(R.string.mm)).also {
                                tv_pupil_shrink_end.text = it
                            }
                        }
                    }
                }
                (radioGroup.getChildAt(2) as RadioButton).isChecked -> {
                    configPupilShrinkSt = false
                    configPupilShrinkEnd = false
                    configPupilSpreadSt = true
                    configPupilSpreadEnd = false

                    when {
                        dpMeasurementPatientDataViewModel.editLeftChart.value!! -> {
                            val leftST = getString(R.string.pupil_spread_st) + "：" + (dpMeasurementPatientDataViewModel.measurerStatusLiveData.value!!.leftSpreadChartSt.second).toFloat()  + " " + getString(R.string.mm)
                            tv_pupil_spread_st.text = leftST
                        }
                        dpMeasurementPatientDataViewModel.editRightChart.value!! -> {
                            (getString(R.string.pupil_spread_st) + "：" + (dpMeasurementPatientDataViewModel.measurerStatusLiveData.value!!.rightSpreadChartSt.second).toFloat()  + " " + getString(R.string.mm)).also {
                                tv_pupil_spread_st.text = it
                            }
                        }
                    }
                }
                (radioGroup.getChildAt(3) as RadioButton).isChecked -> {
                    configPupilShrinkSt = false
                    configPupilShrinkEnd = false
                    configPupilSpreadSt = false
                    configPupilSpreadEnd = true

                    when {
                        dpMeasurementPatientDataViewModel.editLeftChart.value!! -> {
                            val leftEnd = getString(R.string.pupil_spread_end) + "：" + (dpMeasurementPatientDataViewModel.measurerStatusLiveData.value!!.leftSpreadChartEnd.second).toFloat()  + " " + getString(R.string.mm)
                            tv_pupil_spread_end.text = leftEnd
                        }
                        dpMeasurementPatientDataViewModel.editRightChart.value!! -> {
                            (getString(R.string.pupil_spread_end) + "：" + (dpMeasurementPatientDataViewModel.measurerStatusLiveData.value!!.rightSpreadChartEnd.second).toFloat()  + " " + getString(R.string.mm)).also {
                                tv_pupil_spread_end.text = it
                            }
                        }
                    }
                }
            }

            // Runs after the flags change so that the highlight jumps to the newly chosen point on
            // the side being edited.
            setHighLighter( dpMeasurementPatientDataViewModel.measurerStatusLiveData.value!!)
        }

        // setChart must come before markViewLeft below, because it installs the x-axis formatter
        // that the marker view receives.
        setChart()

        // Fills the chart with generated sample curves and a stepped light source
        btn_add_data.setOnClickListener {
            // The loop adds 1401 points with x from 0.00 to 14.00 in steps of 0.01, which fills
            // the 0 to 14 x-axis range. Each point causes a full chart redraw in onUpdateChar.
            dpMeasurementPatientDataViewModel.generateData()
            for (i in 0..1400) {
                val x = i.toFloat() / 100
                // The slope factor is redrawn for every point: at i = 500 with a factor of 2, the
                // left height is 2 * 500 / 100 + 15 = 25.
                val leftPoint = Pair(x, (1..3).random() * i.toFloat() / 100 + 15)
                // The right curve uses a factor from 4 to 6 and starts at 12: i = 500 with 5 gives
                // 500 * 5 / 100 + 12 = 37.
                val rightPoint = Pair(x, i.toFloat() * (4..6).random() / 100 + 12)
                // Light steps by x: 0 below 5, 12 from 5 to 6.99, 6 from 7 to 8.99, 2 from 9 to
                // 12.99, then 0. Because i stops at 1400, the last range covers every remaining
                // value, so the else branch is never taken and the !! below holds.
                val lightPoint: Pair<Float, Float>? = when (i) {
                    in 0..499 -> Pair(x, 0f)
                    in 500..699 -> Pair(x, 12f)
                    in 700..899 -> Pair(x, 6f)
                    in 900..1299 -> Pair(x, 2f)
                    in 1300..1599 -> Pair(x, 0f)
                    else -> null
                }
                onUpdateChar(leftPoint, rightPoint, lightPoint!!)
            }
        }

        // Each of the four buttons flips a Boolean LiveData; the observers registered in
        // onInitObservers react to the new value, and !! throws if that LiveData was never set.
        btn_edit_left.setOnClickListener {
            dpMeasurementPatientDataViewModel.editLeftChart.value = !dpMeasurementPatientDataViewModel.editLeftChart.value!!
        }

        btn_edit_right.setOnClickListener {
            dpMeasurementPatientDataViewModel.editRightChart.value = !dpMeasurementPatientDataViewModel.editRightChart.value!!
        }

        btn_show_left.setOnClickListener {
            dpMeasurementPatientDataViewModel.showLeftChart.value = !dpMeasurementPatientDataViewModel.showLeftChart.value!!
        }

        btn_show_right.setOnClickListener {
            dpMeasurementPatientDataViewModel.showRightChart.value = !dpMeasurementPatientDataViewModel.showRightChart.value!!
        }

        // Uses the x-axis formatter set in setChart, so the marker shows x the same way the axis
        // labels do.
        markViewLeft = LineChartMarkView(context!!, output_data_line.xAxis.valueFormatter, R.layout.layout_mark_view)
    }

    override fun onInitObservers() {
        // Left and right blocks write the same TextViews, so when both sides are shown and being
        // edited, the right values overwrite the left ones.
        dpMeasurementPatientDataViewModel.measurerStatusLiveData.observe(
            this,
            Observer { t ->
                if (dpMeasurementPatientDataViewModel.showLeftChart.value!! && dpMeasurementPatientDataViewModel.editLeftChart.value!!) {


                    (getString(R.string.pupil_shrink_st) + "： " + (t.leftShrinkChartSt.second).toFloat()  + " " + getString(R.string.mm)).also {
                        tv_pupil_shrink_st.text = it
                    }

                    (getString(R.string.pupil_shrink_end) + "："+ (t.leftShrinkChartEnd.second).toFloat() + " " + getString(R.string.mm)).also {
                        tv_pupil_shrink_end.text = it
                    }

                    (getString(R.string.pupil_spread_st) + ": " + (t.leftSpreadChartSt.second).toFloat() + " " + getString(R.string.mm)).also {
                        tv_pupil_spread_st.text = it
                    }


                    (getString(R.string.pupil_spread_end) + ": " + (t.leftSpreadChartEnd.second).toFloat() + " " + getString(R.string.mm)).also {
                        tv_pupil_spread_end.text = it
                    }


                    // Slope is rise over run between the chosen end and start: start (2, 20) and
                    // end (4, 14) give (14 - 20) / (4 - 2) = -3. Both parts are converted to Float
                    // before dividing, so equal x values give Infinity, or NaN when the heights
                    // also match, instead of throwing.
                    val leftShrinkSlope = (t.leftShrinkChartEnd.second - t.leftShrinkChartSt.second).toFloat() /
                            (t.leftShrinkChartEnd.first - t.leftShrinkChartSt.first).toFloat()


                    (getString(R.string.pupil_shrink_slope) + ":" +
                            leftShrinkSlope).also {
                        tv_slope_shrink.text = it
                    }


                    val leftSpreadSlope = (t.leftSpreadChartEnd.second - t.leftSpreadChartSt.second).toFloat() /
                            (t.leftSpreadChartEnd.first - t.leftSpreadChartSt.first).toFloat()
                    (getString(R.string.pupil_spread_slope) + ":" + leftSpreadSlope).also {
                        tv_slope_spread.text = it
                    }

                    // The text group is shown only after at least one side has filled the
                    // readouts.
                    li_text_group.visibility = View.VISIBLE
                }

                if (dpMeasurementPatientDataViewModel.showRightChart.value!! && dpMeasurementPatientDataViewModel.editRightChart.value!!) {


                    (getString(R.string.pupil_shrink_st) + "： " + (t.rightShrinkChartSt.second).toFloat()  + " " + getString(R.string.mm)).also {
                        tv_pupil_shrink_st.text = it
                    }

                    (getString(R.string.pupil_shrink_end) + "："+ (t.rightShrinkChartEnd.second).toFloat() + " " + getString(R.string.mm)).also {
                        tv_pupil_shrink_end.text = it
                    }

                    (getString(R.string.pupil_spread_st) + ": " + (t.rightSpreadChartSt.second).toFloat() + " " + getString(R.string.mm)).also {
                        tv_pupil_spread_st.text = it
                    }


                    (getString(R.string.pupil_spread_end) + ": " + (t.rightSpreadChartEnd.second).toFloat() + " " + getString(R.string.mm)).also {
                        tv_pupil_spread_end.text = it
                    }

                    // Same rise over run as on the left, taken from the right-side points of the
                    // same status object.
                    val rightShrinkSlope = (t.rightShrinkChartEnd.second - t.rightShrinkChartSt.second).toFloat() /
                            (t.rightShrinkChartEnd.first - t.rightShrinkChartSt.first).toFloat()


                    (getString(R.string.pupil_shrink_slope) + ":" +
                            rightShrinkSlope).also {
                        tv_slope_shrink.text = it
                    }


                    val rightSpreadSlope = (t.rightSpreadChartEnd.second - t.rightSpreadChartSt.second).toFloat() /
                            (t.rightSpreadChartEnd.first - t.rightSpreadChartSt.first).toFloat()
                    (getString(R.string.pupil_spread_slope) + ":" + rightSpreadSlope).also {
                        tv_slope_spread.text = it
                    }

                    li_text_group.visibility = View.VISIBLE
                }
            }
        )

        // Changes to the edit flags are handled by separate observer classes that get the view
        // model and this fragment.
        dpMeasurementPatientDataViewModel.editLeftChart.observe(this, LeftEditObserver(dpMeasurementPatientDataViewModel, this))

        dpMeasurementPatientDataViewModel.editRightChart.observe(this, RightEditObserver(dpMeasurementPatientDataViewModel, this))

        // Toggles the left curve's visibility and relabels its button to match; invalidate forces
        // a redraw so the change appears at once.
        dpMeasurementPatientDataViewModel.showLeftChart.observe(this, Observer { t ->
            if (dataSet1 == null) return@Observer
            dataSet1.isVisible = t

            if (t) {
                val label = getString(R.string.left_chart) + " " + getString(R.string.show)
                btn_show_left.text = label
            } else {
                val label = getString(R.string.left_chart) + " " + getString(R.string.hide)
                btn_show_left.text = label
            }
            output_data_line.invalidate()
        })

        // Mirror of the left handler for dataSet2 and the right button.
        dpMeasurementPatientDataViewModel.showRightChart.observe(this, Observer { t ->
            if (dataSet2 == null) return@Observer
            dataSet2.isVisible = t
            if (t) {
                val label = getString(R.string.right_chart) + " " + getString(R.string.show)
                btn_show_right.text = label
            } else {
                val label = getString(R.string.right_chart) + " " + getString(R.string.hide)
                btn_show_right.text = label
            }
            output_data_line.invalidate()
        })

        // The four left point LiveData each get their own observer class, built with the view
        // model and this fragment.
        dpMeasurementPatientDataViewModel.leftShrinkSt.observe(this, LeftShrinkSlopeObserver(dpMeasurementPatientDataViewModel, this))

        // Each point below has its own observer, and it runs on every change of that point.
        dpMeasurementPatientDataViewModel.leftShrinkEnd.observe(this, LeftShrinkSlopeUpdateObserver(dpMeasurementPatientDataViewModel, this))

        dpMeasurementPatientDataViewModel.leftSpreadSt.observe(this, SpreadSlopeObserver8<Unit>(dpMeasurementPatientDataViewModel, this))

        dpMeasurementPatientDataViewModel.leftSpreadEnd.observe(this, SpreadSlopeObserver9<Unit>(dpMeasurementPatientDataViewModel, this))
    }

    // For each side being edited, picks the stored point that matches the raised flag and builds a
    // Highlight on that side's data set index. If no flag is raised, the previous highlight is
    // kept. When both sides are edited, the second highlightValue call replaces the first, so only
    // the right point stays highlighted.
    private fun setHighLighter(t: CorrectDataDTO) {
        if (dpMeasurementPatientDataViewModel.editLeftChart.value!!) {
            if (configPupilShrinkSt) {
                highLighterA = Highlight(t.leftShrinkChartSt.first.toFloat(), t.leftShrinkChartSt.second.toFloat(), 0)
            } else if (configPupilShrinkEnd) {
                highLighterA = Highlight(t.leftShrinkChartEnd.first.toFloat(), t.leftShrinkChartEnd.second.toFloat(), 0)
            } else if (configPupilSpreadSt) {
                highLighterA = Highlight(t.leftSpreadChartSt.first.toFloat(), t.leftSpreadChartSt.second.toFloat(), 0)
            } else if (configPupilSpreadEnd) {
                highLighterA = Highlight(t.leftSpreadChartEnd.first.toFloat(), t.leftSpreadChartEnd.second.toFloat(), 0)
            }

            output_data_line.highlightValue(highLighterA)
            output_data_line.invalidate()
        }

        if (dpMeasurementPatientDataViewModel.editRightChart.value!!) {
            if (configPupilShrinkSt) {
                highLighterB = Highlight(t.rightShrinkChartSt.first.toFloat(), t.rightShrinkChartSt.second.toFloat(), 1)
            } else if (configPupilShrinkEnd) {
                highLighterB = Highlight(t.rightShrinkChartEnd.first.toFloat(), t.rightShrinkChartEnd.second.toFloat(), 1)
            } else if (configPupilSpreadSt) {
                highLighterB = Highlight(t.rightSpreadChartSt.first.toFloat(), t.rightSpreadChartSt.second.toFloat(), 1)
            } else if (configPupilSpreadEnd) {
                highLighterB = Highlight(t.rightSpreadChartEnd.first.toFloat(), t.rightSpreadChartEnd.second.toFloat(), 1)
            }

            output_data_line.highlightValue(highLighterB)
            output_data_line.invalidate()
        }
    }


    // The view model is scoped to this fragment. The cast throws ClassCastException if the host
    // activity does not implement DpMeasurementActivityCallback.
    override fun onStartView() {
        dpMeasurementPatientDataViewModel =
            ViewModelProviders.of(this).get(DPCorrectDataViewModel::class.java)
        dpMeasurementActivityCallback = activity as DpMeasurementActivityCallback
    }

    // Tells the view model to stop listening whenever the fragment leaves the foreground.
    override fun onStop() {
        super.onStop()
        dpMeasurementPatientDataViewModel.stopListening()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Builds the three data sets, the axes and the legend, and wires the tap listener.
    // Highlighting is on only for the two pupil curves, so taps select points on those curves and
    // not on the light trace.
    private fun setChart() {
        dataSet1 = LineDataSet(ArrayList(), getString(R.string.os))
        dataSet1.valueTextColor = ContextCompat.getColor(context!!, R.color.white)

        dataSet1.color = ContextCompat.getColor(context!!, R.color.colorPrimary)
        dataSet1.mode = LineDataSet.Mode.CUBIC_BEZIER
        dataSet1.setDrawCircles(false)
        dataSet1.setDrawValues(true)
        dataSet1.setDrawFilled(false)

        dataSet1.highlightLineWidth = 1f
        dataSet1.highLightColor = Color.CYAN
        dataSet1.isHighlightEnabled = true
        dataSet1.setDrawHorizontalHighlightIndicator(false)

        dataSet2 = LineDataSet(ArrayList(), getString(R.string.od))
        dataSet2.valueTextColor = ContextCompat.getColor(context!!, R.color.white)
        dataSet2.color = ContextCompat.getColor(context!!, R.color.colorPrimaryDark)
        dataSet2.mode = LineDataSet.Mode.CUBIC_BEZIER
        dataSet2.setDrawCircles(false)
        dataSet2.setDrawValues(true)
        dataSet2.setDrawFilled(false)

        dataSet2.highlightLineWidth = 1f
        dataSet2.highLightColor = Color.DKGRAY
        dataSet2.isHighlightEnabled = true
        dataSet2.setDrawHorizontalHighlightIndicator(false)

        dataSet3 = LineDataSet(ArrayList(), getString(R.string.light_source))
        dataSet3.valueTextColor = ContextCompat.getColor(context!!, R.color.white)
        dataSet3.color = ContextCompat.getColor(context!!, R.color.colorAccentDisable)
        // The light source is drawn with straight segments, which keep its steps sharp; the pupil
        // curves above use cubic smoothing.
        dataSet3.mode = LineDataSet.Mode.LINEAR
        dataSet3.setDrawCircles(false)
        dataSet3.setDrawValues(false)
        dataSet3.setDrawFilled(false)
        dataSet3.isHighlightEnabled = false

        data1 = LineData(dataSet1, dataSet2, dataSet3)

        output_data_line.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // A tap on empty chart space unchecks the radio group and lowers every config flag, so
            // later taps set no point until a new radio choice is made.
            override fun onNothingSelected() {
                rg_config_point.clearCheck()

                configSt = false
                configPupilShrinkSt = false
                configPupilShrinkEnd = false
                configPupilSpreadSt = false
                configPupilSpreadEnd = false
                configSlope = false
            }

            // Left handling takes priority: if the left curve is shown and being edited, it takes
            // the tap and returns, and the right side is not considered. Otherwise the marker is
            // removed before the right side is checked.
            override fun onValueSelected(e: Entry?, h: Highlight?) {

                if (dpMeasurementPatientDataViewModel.showLeftChart.value!! && dpMeasurementPatientDataViewModel.editLeftChart.value!!) {
                    markViewLeft.setChartView(output_data_line)
                    output_data_line.marker = markViewLeft
                    output_data_line.invalidate()

                    updateLeftData(e, h)
                    return

                } else {
                    output_data_line.marker = null
                    output_data_line.invalidate()
                }

                if (dpMeasurementPatientDataViewModel.showRightChart.value!! && dpMeasurementPatientDataViewModel.editRightChart.value!!) {
                    markViewLeft.setChartView(output_data_line)
                    output_data_line.marker = markViewLeft
                    output_data_line.invalidate()

                    updateRightData(e, h)

                } else {
                    output_data_line.marker = null
                    output_data_line.invalidate()
                }
            }
        })

        // The x range is fixed to 0 to 14 to match the x values the sample generator produces.
        val x: XAxis = output_data_line.xAxis
        x.position = XAxis.XAxisPosition.BOTTOM
        x.enableAxisLineDashedLine(10f, 10f, 0f)
        x.setDrawGridLines(true)
        x.setDrawAxisLine(true)
        x.axisMinimum = 0f
        x.axisMaximum = 14f

        x.valueFormatter = FloatAxisLabelFormatter()

        val y: YAxis = output_data_line.axisLeft
        y.enableAxisLineDashedLine(10f, 10f, 0f)
        y.setDrawGridLines(true)
        y.setDrawAxisLine(true)
        y.valueFormatter = IntAxisLabelFormatter()

        // Only the left y-axis is used; the right one is hidden.
        val y1: YAxis = output_data_line.axisRight
        y1.isEnabled = false
        y1.setDrawAxisLine(false)

        // set data
        output_data_line.data = data1

        // get the legend (only possible after setting data)
        val l: Legend = output_data_line.legend

        output_data_line.description.text = getString(R.string.binocular_results_curve)

        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.setDrawInside(true)
        l.form = Legend.LegendForm.CIRCLE
        l.orientation = Legend.LegendOrientation.VERTICAL

        output_data_line.isHighlightPerDragEnabled

        // Applies the initial highlight, the origin on data set 0, as soon as the data is
        // attached.
        output_data_line.highlightValue(highLighterA)
    }

    // Does nothing unless left editing is on. It keeps the tapped highlight so later redraws can
    // reuse it, writes the tapped (x, y) into the LiveData that matches the raised flag, and then
    // calls generateData. Writing the LiveData triggers that point's observer, and both e and h
    // must be non-null or !! throws.
    private fun updateLeftData(e: Entry?, h: Highlight?) {
        if (dpMeasurementPatientDataViewModel.editLeftChart.value!!) {
            highLighterA = h!!

            if (configSt) {
                val starString = getString(R.string.start_of_light_stimulation) + "："+e!!.x + " " + getString(R.string.ms)
                tv_st_time.text = starString

            } else if (configPupilShrinkSt) {
                dpMeasurementPatientDataViewModel.leftShrinkSt.value = Pair(e!!.x, e.y)

            } else if (configPupilShrinkEnd) {
                dpMeasurementPatientDataViewModel.leftShrinkEnd.value = Pair(e!!.x, e.y)

            } else if (configPupilSpreadSt) {
                dpMeasurementPatientDataViewModel.leftSpreadSt.value = Pair(e!!.x, e.y)

            } else if (configPupilSpreadEnd) {
                dpMeasurementPatientDataViewModel.leftSpreadEnd.value = Pair(e!!.x, e.y)

            }

            dpMeasurementPatientDataViewModel.generateData()
        }
    }

    private fun updateRightData(e: Entry?, h: Highlight?) {
        if (dpMeasurementPatientDataViewModel.editRightChart.value!!) {
            // The null assertion here lets the Kotlin compiler treat e as non-null in the rest of
            // the block, which is why the later lines use e without !!.
            e!!.y
            // Stored so that setHighLighter and later redraws start from the last tapped
            // right-side point.
            highLighterB = h!!

            if (configSt) {
                val starString =
                    getString(R.string.start_of_light_stimulation) + "："+e.x + " " + getString(R.string.ms)
                tv_st_time.text = starString

            } else if (configPupilShrinkSt) {
                dpMeasurementPatientDataViewModel.rightShrinkSt.value = Pair(e.x, e.y)

            } else if (configPupilShrinkEnd) {
                dpMeasurementPatientDataViewModel.rightShrinkEnd.value = Pair(e.x, e.y)

            } else if (configPupilSpreadSt) {
                dpMeasurementPatientDataViewModel.rightSpreadSt.value = Pair(e.x, e.y)

            } else if (configPupilSpreadEnd) {
                dpMeasurementPatientDataViewModel.rightSpreadEnd.value = Pair(e.x, e.y)
            }

            // As on the left, this runs after the chosen point is written, even when no flag is
            // raised.
            dpMeasurementPatientDataViewModel.generateData()
        }
    }

    // Appends one entry to each data set, then recalculates the data bounds, rebuilds the chart
    // from them and redraws. The right entry takes its x from coordinate1 and only its y from
    // coordinate2; the sample generator gives both the same x.
    private fun onUpdateChar(coordinate1: Pair<Float, Float>, coordinate2: Pair<Float, Float>, coordinate3: Pair<Float, Float>) {
        dataSet1.addEntry(Entry(coordinate1.first, coordinate1.second))

        dataSet2.addEntry(Entry(coordinate1.first, coordinate2.second))

        dataSet3.addEntry(Entry(coordinate3.first, coordinate3.second))

        data1.notifyDataChanged()
        output_data_line.notifyDataSetChanged()
        output_data_line.invalidate()
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all of its state is set up later by the
         * lifecycle callbacks.
         */
        fun newInstance() = DPCorrectDataFragment()
    }
}
