/*
 * Runs the live measurement screen. It sets up a line chart, starts measuring through the view
 * model, and redraws the screen on each status update: eye diameters, pupil positions, the chart,
 * a five-step progress image, a border and an activity label. Status objects go from
 * measurerStatusLiveData through onUpdateViews into one small setter per view.
 * measureCompletedLiveData either marks completion and passes the fragment arguments to the
 * activity callback, or shows an error dialog. Listening stops in onStop, and the dialog is
 * dismissed in onDestroy.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurerment_measure

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.baseapp.safeDismiss
import it.evviria.adaptica.baseapp.alertdialogs.showDismissErrorAlert
import it.evviria.adaptica.data.dto.MeasureStatusDTO
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.MeasurementActivity
import it.evviria.adaptica.presentation.measurement.normal_measurement.NormalMeasurementActivityCallback
import android.view.View
import kotlinx.android.synthetic.main.fragment_normal_measurement.*

class NormalMeasurementMeasureFragment : BaseFragment() {

    // Host activity seen through its callback interface; assigned in onStartView and used only
    // when a measurement completes.
    private lateinit var normalMeasurementActivityCallback: NormalMeasurementActivityCallback
    private lateinit var normalMeasurementMeasureViewModel: NormalMeasurementMeasureViewModel
    override fun getLayout(): Int = R.layout.fragment_normal_measurement
    private var dialog: AlertDialog? = null
    // Holds the chart points that onUpdateChar appends; the refresh button empties it. Must be
    // built by setChart before the first status update arrives.
    private lateinit var dataSet: LineDataSet
    // Wraps dataSet and is handed to the chart, so both must be notified when entries change.
    private lateinit var data: LineData

    companion object {
        private const val KEY_AGE_RANGE = "KEY_AGE_RANGE"
        private const val KEY_MEASURE_TYPE = "KEY_MEASURE_TYPE"
        private const val KEY_PATIENT_NAME = "KEY_PATIENT_NAME"
        private const val KEY_PATIENT_DATE_OF_BIRTH = "KEY_PATIENT_DATE_OF_BIRTH"

        /**
         * Packs the four values that onStatusViewVisibility later reads back with casts and
         * non-null assertions, so a fragment made without this factory fails on completion.
         * bundleOf throws for value types it cannot store.
         */
        fun newInstance(ageRange: AgeRange, measureType: MeasureType, patientName: String, patientDateOfBirth: String): NormalMeasurementMeasureFragment {
            return NormalMeasurementMeasureFragment().apply {
                arguments = bundleOf(
                    KEY_AGE_RANGE to ageRange,
                    KEY_MEASURE_TYPE to measureType,
                    KEY_PATIENT_NAME to patientName,
                    KEY_PATIENT_DATE_OF_BIRTH to patientDateOfBirth
                )
            }
        }
    }

    override fun onStartView() {
        normalMeasurementMeasureViewModel = ViewModelProviders.of(this).get(NormalMeasurementMeasureViewModel::class.java)
        // Casts through MeasurementActivity, so a host of any other type, or one not implementing
        // the callback, throws ClassCastException here.
        normalMeasurementActivityCallback = (activity as MeasurementActivity) as NormalMeasurementActivityCallback
    }

    override fun onInitView() {
        setChart()
        // Resets the visuals for a new run: it hides the button and completion mark, sets the
        // progress image back to state 0 and drops all chart points.
        bt_refresh.setOnClickListener {
            it.visibility = View.INVISIBLE
            iv_complete.visibility = View.INVISIBLE
            pb_scan_status.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_progress_bar_state_0))
            dataSet.clear()
        }
    }

    override fun onInitObservers() {
        val owner = this
        normalMeasurementMeasureViewModel.measurerStatusLiveData.observe(owner, Observer {
            onUpdateViews(it)
        })
        // On success, the progress image is forced to step 5 and the label to the result text
        // before navigating to the result screen.
        normalMeasurementMeasureViewModel.measureCompletedLiveData.observe(
            owner,
            onSuccess = {
                onStatusBar(5)
                onStatusActivity(0)
                onStatusViewVisibility()
            },
            onFailure = {
                showMeasurementErrorDialog()
            }
        )

        // Measuring is started only after both observers are attached.
        normalMeasurementMeasureViewModel.startMeas()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog.safeDismiss()
    }

    override fun onStop() {
        super.onStop()
        // Stops the status stream whenever the fragment leaves the foreground.
        normalMeasurementMeasureViewModel.stopListening()
    }

    // Fans one status object out to every view. Each call also appends one chart point, so the
    // chart grows by one entry per update.
    private fun onUpdateViews(measureStatusDTO: MeasureStatusDTO) {
        onTvRightEye(measureStatusDTO.rightEye)
        onTvLeftEye(measureStatusDTO.leftEye)
        onPupilR(measureStatusDTO.rightPupil)
        onPupilL(measureStatusDTO.leftPupil)
        onUpdateChar(measureStatusDTO.chart)
        onStatusBar(measureStatusDTO.statusBar)
        onStatusOk(measureStatusDTO.measureStatus)
        onStatusActivity(measureStatusDTO.activityStatus)
    }

    private fun setChart() {
        val values = ArrayList<Entry>()

        // Starts empty with no label; points arrive only through onUpdateChar.
        dataSet = LineDataSet(values, null)
        dataSet.run {
            valueTextColor = ContextCompat.getColor(context!!, R.color.white)
            color = ContextCompat.getColor(context!!, R.color.colorPrimary)
            mode = LineDataSet.Mode.CUBIC_BEZIER
            setDrawCircles(false)
            setDrawValues(false)
            setDrawFilled(true)
        }

        data = LineData(dataSet)
        output_quality.xAxis.run {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            setDrawAxisLine(false)
            isEnabled = false
        }
        output_quality.axisRight.run {
            setDrawAxisLine(false)
            isEnabled = false
        }
        output_quality.run {
            setData(this@NormalMeasurementMeasureFragment.data)
            description.isEnabled = false
            // Animates the x direction over 2000 milliseconds.
            animateX(2000)
        }
        output_quality.axisLeft.run {
            isEnabled = false
            setDrawAxisLine(false)
        }
    }

    private fun onPupilR(pupilR: Pair<Pair<Float, Float>?, Pair<Float, Float>?>) {
        right_eye.setPupilsValues(pupilR.first, pupilR.second)
    }

    private fun onPupilL(pupilL: Pair<Pair<Float, Float>?, Pair<Float, Float>?>) {
        left_eye.setPupilsValues(pupilL.first, pupilL.second)
    }

    // Example: coordinate (3f, 0.8f) adds Entry(x = 3, y = 0.8). notifyDataChanged recomputes the
    // data bounds, notifyDataSetChanged lets the chart pick them up, and invalidate triggers the
    // redraw.
    private fun onUpdateChar(coordinate: Pair<Float, Float>) {
        dataSet.addEntry(Entry(coordinate.first, coordinate.second))
        data.notifyDataChanged()
        output_quality.notifyDataSetChanged()
        output_quality.invalidate()
    }

    private fun onTvRightEye(diam: String) {
        tv_right_eye.text = diam
    }

    private fun onTvLeftEye(diam: String) {
        tv_left_eye.text = diam
    }

    // Shows the progress bar image for scan steps 1..5; other values leave it unchanged
    private fun onStatusBar(index: Int) {
        when (index) {
            1 -> pb_scan_status.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_progress_bar_state_1))
            2 -> pb_scan_status.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_progress_bar_state_2))
            3 -> pb_scan_status.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_progress_bar_state_3))
            4 -> pb_scan_status.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_progress_bar_state_4))
            5 -> pb_scan_status.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_progress_bar_state_5))
        }
    }


    private fun onStatusViewVisibility() {
        bt_refresh.visibility = View.VISIBLE
        iv_complete.visibility = View.VISIBLE
        iv_complete.setImageDrawable(ContextCompat.getDrawable(iv_complete.context!!, R.drawable.ic_complete))
        // Throws if the fragment has no arguments; the casts assume the types stored by
        // newInstance.
        arguments!!.let { bundle ->
            normalMeasurementActivityCallback.goToNormalMeasurementResult(
                bundle[KEY_AGE_RANGE] as AgeRange,
                bundle[KEY_MEASURE_TYPE] as MeasureType,
                bundle.getString(KEY_PATIENT_NAME)!!,
                bundle.getString(KEY_PATIENT_DATE_OF_BIRTH)!!
            )
        }
    }

    private fun onStatusOk(isOk: Boolean) {
        // true selects the normal border, false the error border, on every update.
        constraintLayout2.background = ContextCompat.getDrawable(context!!, if (isOk) R.drawable.ic_border else R.drawable.ic_border_error)
    }

    private fun onStatusActivity(statusActivity: Int) {

        // Only 0 and 2 change the label; any other value, such as 1, leaves the previous text in
        // place.
        when (statusActivity) {
            0 -> tv_activity_status.text = getString(R.string.show_measure_result)
            2 -> tv_activity_status.text = getString(R.string.post_processing)
        }
    }

    // Marks a failed measurement with the error icon and offers the refresh button again.
    private fun reloadSettings() {
        bt_refresh.visibility = View.VISIBLE
        iv_complete.visibility = View.VISIBLE
        iv_complete.setImageDrawable(ContextCompat.getDrawable(iv_complete.context!!, R.drawable.ic_error))
    }

    private fun showMeasurementErrorDialog() {
        // The dialog is kept in a field so onDestroy can dismiss it. The dismiss callback checks
        // view because the synthetic view references cannot be used once the view is gone.
        dialog = showDismissErrorAlert(context!!,
            getString(R.string.error_in_measuring),
            getString(R.string.error_in_measuring_msg),
            onDismissCallback = {
                if (view != null) reloadSettings()
            }).show()
    }

}
