/*
 * Shows the outcome of a measurement (refraction values, pupil size, gaze deviation and a
 * screening checklist for each eye), builds a PDF report from it, and lets the user save, repeat
 * or leave. On first creation, onStartView copies the launch arguments and the raw SVG template
 * into the view model. onInitObservers then subscribes to the status, result, completion and
 * cloud-error LiveData before asking for the result. A result fills the views and is cached in
 * fields, so a later view re-creation can redraw without fetching again. Completion triggers
 * onSavePdf, which snapshots views into temporary images and substitutes their file paths into the
 * template. Save, open-PDF and photo-library requests made before the PDF exists set an isWaiting
 * flag and show the progress view until the PDF callback runs the pending action.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import io.reactivex.android.schedulers.AndroidSchedulers

import it.evviria.adaptica.baseadaptica.SystemStatusActivity
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureResultValueData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.ScreeningTableThreshold
import it.evviria.adaptica.baseadaptica.dialog.PackageNotInstalledDialog
import it.evviria.adaptica.baseadaptica.error_data.ErrorData
import it.evviria.adaptica.baseadaptica.error_data.ErrorDeserialization
import it.evviria.adaptica.baseadaptica.error_data.ErrorEnumData
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.OnBackInterface
import it.evviria.adaptica.baseapp.getBitmapFromView
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.baseapp.safeDismiss
import it.evviria.adaptica.baseapp.alertdialogs.showPositiveDismissErrorAlert
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.MeasurementActivity
import it.evviria.adaptica.presentation.measurement.normal_measurement.NormalMeasurementActivityCallback
import it.evviria.adaptica.presentation.widget.EyeGattView
import it.evviria.adaptica.presentation.widget.UnitMeasureTextView
import it.evviria.adaptica.utils.executeInMain
import it.evviria.adaptica.utils.extractAll

import java.io.ByteArrayOutputStream

/**
 * Fragment hosted by MeasurementActivity. It implements OnBackInterface so that a back press first
 * asks for confirmation while nothing has been saved.
 */
class DpMeasurementMeasureResultFragment : BaseFragment(), OnBackInterface {

    /**
     * Both fields are reassigned in onStartView each time the view is built. The callback is the
     * hosting activity cast to MeasurementActivity, so any other host makes that cast throw
     * ClassCastException.
     */
    internal lateinit var normalMeasurementMeasureResultViewModel: DpMeasurementMeasureResultViewModel
    internal lateinit var normalMeasurementActivityCallback: NormalMeasurementActivityCallback

    /**
     * The last result parts received from measureResultLiveData. onStartView reuses them to redraw
     * when isViewAlreadyCreated is true, and any one of them being non-null is enough to switch
     * from the progress view to the result panels.
     */
    private var measureResultValueData: MeasureResultValueData? = null
    private var screeningTableThreshold: ScreeningTableThreshold? = null
    /**
     * dialog holds the most recent error alert from onFailure, and infoDialog holds the screening
     * dialog rebuilt by updateInfoDialogViews. onDestroy dismisses both.
     */
    private var dialog: AlertDialog? = null
    private var infoDialog: Dialog? = null
    /**
     * First list holds the left eye's gaze samples and second the right eye's, matching the
     * argument order of updateGazeViews.
     */
    private var gazePoints: Pair<List<Pair<Float, Float>>, List<Pair<Float, Float>>>? = null

    /**
     * Set by onSave after the insert. It skips the exit and repeat confirmations and stops onExit
     * from deleting the stored image and PDF files.
     */
    private var hasDataBeenSaved = false
    /**
     * Set to true only by the completion callback of PdfHelper in onSavePdf. Until then, save,
     * open-PDF and photo-library requests are deferred through the isWaiting flags.
     */
    internal var hasPdfBeenCreated = false
    /**
     * False on first creation, so arguments are read and observers attached a single time.
     * goToPhotoLibrary sets it true; after that, onStartView redraws from the cached fields and
     * onInitObservers registers nothing.
     */
    private var isViewAlreadyCreated = false

    /**
     * Pending actions resolved when the PDF callback fires. They are checked in declaration order
     * (exit, open PDF, photo library, save), and only the first true flag is acted on per
     * callback.
     */
    internal var isWaitingToExit = false
    internal var isWaitingToOpenPdf = false
    internal var isWaitingToOpenPhotoLibrary = false
    internal var isWaitingToSave = false

    /**
     * Screening flags start true. updateInfoDialogViews clears a flag when the matching threshold
     * pair has second == true. onSavePdf then draws ic_correct for a cleared flag and ic_wrong for
     * one still true. Nothing in this class sets them back to true, so a flag cleared once stays
     * cleared for the fragment's life.
     */
    private var isHyperopia = true
    private var isMyopia = true
    private var isAstigmatism = true
    private var isAnisometropia = true
    private var isAnisocoria = true
    private var isGaze = true

    override fun getLayout() = R.layout.fragment_normal_measurement_result

    /**
     * Binds the view model and activity callback on every view creation. It then either loads the
     * first-run inputs or redraws previously cached results.
     */
    override fun onStartView() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives view
        // re-creation and keeps the inputs loaded on the first pass.
        normalMeasurementMeasureResultViewModel =
            ViewModelProviders.of(this).get(DpMeasurementMeasureResultViewModel::class.java)
        normalMeasurementActivityCallback = (requireActivity() as MeasurementActivity)
        if (!isViewAlreadyCreated) {
            with(normalMeasurementMeasureResultViewModel) {
                // The whole raw SVG template is read into one string. onSavePdf later replaces its
                // %LinkLogo, %Link and %LinkCheck placeholders with file URLs.
                svgString = requireContext().resources.openRawResource(R.raw.pdf_2win_template).extractAll()
                // These keys are written by newInstance. The casts and the !! on the two strings
                // throw if the fragment was created without those arguments.
                ageRange = requireArguments().get(KEY_AGE_RANGE) as AgeRange
                measureType = requireArguments().get(KEY_MEASURE_TYPE) as MeasureType
                patientName = requireArguments().getString(KEY_PATIENT_NAME)!!
                patientDateOfBirth = requireArguments().getString(KEY_PATIENT_DATE_OF_BIRTH)!!
                lastReadInputConfig = (requireActivity() as MeasurementActivity).lastReadInputConfig
            }
            // Enables onCreateOptionsMenu so the save and repeat items are added. It is only
            // requested on the first pass.
            setHasOptionsMenu(true)
        } else {
            // Restores the already received results; the views are shown if any of them is available
            var checkIfViewsHaveBeenChanged = true
            // Each non-null cache clears the flag and redraws its own part. For example, a cached
            // result whose gazePoints is null still redraws the values and the screening dialog
            // but leaves the gaze charts as onInitView set them. If all three caches are null, the
            // progress view stays up.
            measureResultValueData?.apply {
                checkIfViewsHaveBeenChanged = false
                updateResultViews(this)
            }
            gazePoints?.apply {
                checkIfViewsHaveBeenChanged = false
                updateGazeViews(this.first, this.second)
            }
            screeningTableThreshold?.apply {
                checkIfViewsHaveBeenChanged = false
                updateInfoDialogViews(this)
            }
            if (!checkIfViewsHaveBeenChanged) showViews()
            // Cloud icon rule for a restored view: green when online with AI available, red-tinted
            // off icon when offline. The icon is left unchanged when online without AI.
            if (normalMeasurementActivityCallback.isInternetAvailable()) {
                if (normalMeasurementMeasureResultViewModel.isAIAvailable) {
                    (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                        ContextCompat.getDrawable(requireContext(), R.drawable.ic_cloud_green)
                    )
                }
            } else {
                (requireActivity() as SystemStatusActivity).cloudConnection.apply {
                    // The tint is applied to the drawable before it is installed.
                    // ContextCompat.getDrawable is declared nullable, hence the safe call in also.
                    setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_cloud_off)
                        .also { it?.setTint(this@DpMeasurementMeasureResultFragment.resources.getColor(R.color.red)) })
                }
            }
            isViewAlreadyCreated = true
        }
    }

    /**
     * Dismisses any open alert or screening dialog so it does not outlive the fragment that
     * created it.
     */
    override fun onDestroy() {
        super.onDestroy()
        infoDialog.safeDismiss()
        dialog.safeDismiss()
    }

    /**
     * Stops the view model's listening each time the fragment leaves the started state.
     * getMeasResult, the only request call shown, runs solely on first creation.
     */
    override fun onStop() {
        super.onStop()
        normalMeasurementMeasureResultViewModel.stopListening()
    }

    /**
     * Resets both gaze charts to the base gaze image and sets the progress text before any result
     * arrives.
     */
    override fun onInitView() {
        requireView().findViewById<EyeGattView>(R.id.iv_right_gaze).setImageResource(R.drawable.ic_gaze)
        requireView().findViewById<EyeGattView>(R.id.iv_left_gaze).setImageResource(R.drawable.ic_gaze)
        requireView().findViewById<TextView>(R.id.tv_pb_message).text = getString(R.string.wait_result)
    }

    override fun onInitObservers() {
        // Every observer is registered with the fragment itself as lifecycle owner, and only on
        // first creation, so re-created views do not add duplicate observers.
        if (!isViewAlreadyCreated) {
            // Each status update is forwarded to the activity first. The cloud icon then shows the
            // upload icon when online with AI, or the red-tinted off icon when offline.
            normalMeasurementMeasureResultViewModel.statusLiveData.observe(this, { statusData ->
                normalMeasurementActivityCallback.onSystemStatusChanged(
                    statusData.statusWifi,
                    statusData.statusBattery,
                    statusData.statusInstalledPackages
                )
                if (normalMeasurementActivityCallback.isInternetAvailable()) {
                    if (normalMeasurementMeasureResultViewModel.isAIAvailable) {
                        (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                            ContextCompat.getDrawable(requireContext(), R.drawable.ic_cloud_upload)
                        )
                    }
                } else {
                    (requireActivity() as SystemStatusActivity).cloudConnection.apply {
                        setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_cloud_off)
                            .also { it?.setTint(this@DpMeasurementMeasureResultFragment.resources.getColor(R.color.red)) })
                    }
                }
            }, {
                // The error callback expects its message to be a decimal integer code.
                // ErrorDeserialization maps that code to the title and message shown by onFailure.
                // A null message fails at !!, and non-numeric text fails in toInt.
                onFailure(ErrorDeserialization.errorDeserialization(it.message!!.toInt()))
            })
            // Caches and draws the gaze points, then builds the screening dialog, then fills the
            // value views. The !! assertions require the result object to carry all three parts.
            normalMeasurementMeasureResultViewModel.measureResultLiveData.observe(this, { measureResultObject ->
                gazePoints = measureResultObject.gazePoints
                updateGazeViews(gazePoints!!.first, gazePoints!!.second)
                screeningTableThreshold = measureResultObject.screeningTableThreshold
                updateInfoDialogViews(screeningTableThreshold!!)
                measureResultValueData = measureResultObject.measureResultValueData
                updateResultViews(measureResultValueData!!)
                // Switches from the progress view to the result panels now that the values are
                // drawn.
                showViews()
                // Once results are shown, the icon turns green when online with AI, replacing the
                // upload icon set by the status observer.
                if (normalMeasurementActivityCallback.isInternetAvailable()) {
                    if (normalMeasurementMeasureResultViewModel.isAIAvailable) {
                        (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                            ContextCompat.getDrawable(requireContext(), R.drawable.ic_cloud_green)
                        )
                    }
                } else {
                    (requireActivity() as SystemStatusActivity).cloudConnection.apply {
                        setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_cloud_off)
                            .also { it?.setTint(this@DpMeasurementMeasureResultFragment.resources.getColor(R.color.red)) })
                    }
                }
            }, {
                onFailure(ErrorDeserialization.errorDeserialization(it.message!!.toInt()))
            })
            // A non-null completion value starts PDF building. It passes the view model's
            // measurement number, its measurement date as a decimal string, and the SVG template
            // loaded in onStartView.
            normalMeasurementMeasureResultViewModel.measurementCompletedLiveData.observe(this, Observer {
                // Once the measurement is completed the PDF report is prepared from the template
                if (it != null) {
                    onSavePdf(
                        normalMeasurementMeasureResultViewModel.measurementNumber,
                        normalMeasurementMeasureResultViewModel.measureDateLong.toString(),
                        normalMeasurementMeasureResultViewModel.svgString
                    )
                }
            })
            // Requested after the status, result and completion observers are attached.
            normalMeasurementMeasureResultViewModel.getMeasResult()
            // A true value selects the left-eye anterior segment message, and false selects the
            // right-eye one. Both use the same title and error dialog.
            normalMeasurementMeasureResultViewModel.showCloudResponseErrorLiveData.observe(this, Observer {
                if (it) {
                    showOnErrorDialog(
                        requireContext(), getString(R.string.anterior_segment),
                        getString(R.string.anterior_segment_left)
                    )
                } else {
                    showOnErrorDialog(
                        requireContext(), getString(R.string.anterior_segment),
                        getString(R.string.anterior_segment_right)
                    )
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the result menu, which provides the save and repeat items handled below, after the
        // superclass items.
        inflater.inflate(R.menu.menu_measurement_result, menu)
    }

    /**
     * The superclass result is returned even for the save and repeat items handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                saveMeasure()
            }
            R.id.repeat -> {
                // Repeating without saving first asks for confirmation, because the current result
                // has not been inserted yet.
                if (hasDataBeenSaved) {
                    repeatMeasure()
                } else {
                    showOnExitDialog(
                        requireContext(), getString(R.string.exit_title),
                        getString(R.string.repeat_message)
                    ) {
                        repeatMeasure()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Leaving after a save needs no confirmation. Otherwise OK in the dialog leads to onExit,
        // which deletes the unsaved files.
        if (hasDataBeenSaved) {
            onExit()
        } else {
            showOnExitDialog(
                requireContext(), getString(R.string.exit_title),
                getString(R.string.exit_message)
            ) {
                onExit()
            }
        }
    }

    /**
     * Shows the error alert and keeps it in dialog so onDestroy can dismiss it. The positive
     * button does nothing extra. The trailing callback exits the activity only for the LED
     * covered, LED problems and timeout codes, so any other error leaves the user on this screen.
     */
    private fun onFailure(errorData: ErrorData) {
        dialog = showPositiveDismissErrorAlert(
            requireContext(), getString(errorData.errorTitle),
            getString(errorData.errorMessage), android.R.string.ok,
            onPositiveButtonClick = {}
        ) {
            if (errorData.errorCode == ErrorEnumData.LED_COVERED.errorDataValue
                || errorData.errorCode == ErrorEnumData.LED_PROBLEMS.errorDataValue
                || errorData.errorCode == ErrorEnumData.TIMEOUT.errorDataValue
            ) {
                onExit()
            }
        }
    }

    /**
     * Deletes the image and PDF files stored under this measurement number when nothing was saved,
     * then finishes the activity. A saved measurement keeps its files.
     */
    internal fun onExit() {
        if (!hasDataBeenSaved) {
            StorageUtil.deleteImageAndPdfById(normalMeasurementMeasureResultViewModel.measurementNumber)
        }
        requireActivity().finish()
    }

    /**
     * Passes the patient name and date of birth loaded in onStartView to the activity callback.
     */
    private fun onGoToCrApp() {
        normalMeasurementActivityCallback.goToCrApp(
            normalMeasurementMeasureResultViewModel.patientName,
            normalMeasurementMeasureResultViewModel.patientDateOfBirth
        )
    }

    /**
     * Shows both result panels and hides the progress bar and its message.
     */
    internal fun showViews() {
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout5).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.bottom_layout).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_meas_result).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_pb_message).visibility = View.INVISIBLE
        // Restores the default waiting text so the next hideViews shows it again.
        requireView().findViewById<TextView>(R.id.tv_pb_message).text =
            getString(R.string.wait_result)
    }

    /**
     * Used while an action waits for the PDF: result panels are hidden, and the progress bar and
     * message are shown.
     */
    internal fun hideViews() {
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout5).visibility =
            View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.bottom_layout).visibility =
            View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_meas_result).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_pb_message).visibility = View.VISIBLE
    }

    /**
     * Fills both eye columns, with the localized n/a string wherever a value is null. Example:
     * leftDimension "4.5" with a measure type other than RIGHT_EYE shows "PS   4.5" with the mm
     * unit. RIGHT_EYE instead forces "PS   " plus n/a and an empty unit, whatever the value.
     */
    private fun updateResultViews(measureResultValueData: MeasureResultValueData) {
        measureResultValueData.let {
            // The left dimension is blanked for a right-eye-only measure even when a value is
            // present.
            if (it.leftDimension == null || (normalMeasurementMeasureResultViewModel.measureType == MeasureType.RIGHT_EYE)) {
                requireView().findViewById<UnitMeasureTextView>(R.id.umtv_left_dimension)
                    .setMeasureText("PS   " + getString(R.string.na))
                requireView().findViewById<UnitMeasureTextView>(R.id.umtv_left_dimension)
                    .setUnitText("")
            } else {
                requireView().findViewById<UnitMeasureTextView>(R.id.umtv_left_dimension)
                    .setMeasureText("PS   " + it.leftDimension)
                requireView().findViewById<UnitMeasureTextView>(R.id.umtv_left_dimension)
                    .setUnitText(getString(R.string.mm))
            }
            requireView().findViewById<TextView>(R.id.tv_os_dc_value).text =
                it.leftAstigmatism ?: getString(R.string.na)
            requireView().findViewById<TextView>(R.id.tv_os_ax_value).text =
                it.leftAxis ?: getString(R.string.na)
            requireView().findViewById<TextView>(R.id.tv_os_ds_value).text =
                it.leftSphere ?: getString(R.string.na)
            requireView().findViewById<TextView>(R.id.tv_os_es_value).text =
                it.leftSphericalEquivalent ?: getString(R.string.na)
            requireView().findViewById<TextView>(R.id.tv_os_r_value).text =
                it.leftReliability ?: getString(R.string.na)
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // between results.
            requireView().findViewById<TextView>(R.id.tv_os_high_diopters).visibility =
                if (it.leftIsHighDiopters) View.VISIBLE else View.INVISIBLE
            // Vertical gaze: first is the angle passed to the degree format, and second picks the
            // arrow (true up, false down). Example: (3, true) shows 3 formatted in degrees with an
            // upward arrow. A null pair shows n/a and hides the arrow.
            it.leftGazeY?.run {
                requireView().findViewById<TextView>(R.id.tv_os_1).text =
                    getString(R.string.number_with_degree_string, this.first)
                requireView().findViewById<ImageView>(R.id.iv_os_1).setImageDrawable(ContextCompat.getDrawable(
                    requireContext(), if (this.second) R.drawable.ic_arrow_upward_lightgrey
                    else R.drawable.ic_arrow_downward_lightgrey
                ))
            } ?: run {
                requireView().findViewById<TextView>(R.id.tv_os_1).text =
                    getString(R.string.na)
                requireView().findViewById<ImageView>(R.id.iv_os_1).visibility =
                    View.INVISIBLE
            }
            // Horizontal gaze follows the same pattern: true gives the forward arrow, false the
            // back arrow.
            it.leftGazeX?.run {
                requireView().findViewById<TextView>(R.id.tv_os_2).text =
                    getString(R.string.number_with_degree_string, this.first)
                requireView().findViewById<ImageView>(R.id.iv_os_2).setImageDrawable(ContextCompat.getDrawable(
                    requireContext(), if (this.second) R.drawable.ic_arrow_forward_lightgrey
                    else R.drawable.ic_arrow_back_lightgrey
                ))
            } ?: run {
                requireView().findViewById<TextView>(R.id.tv_os_2).text =
                    getString(R.string.na)
                requireView().findViewById<ImageView>(R.id.iv_os_2).visibility =
                    View.INVISIBLE
            }
            // Mirror of the left column. The right dimension is blanked for a left-eye-only
            // measure.
            if (it.rightDimension == null || (normalMeasurementMeasureResultViewModel.measureType == MeasureType.LEFT_EYE)) {
                requireView().findViewById<UnitMeasureTextView>(R.id.umtv_right_dimension)
                    .setMeasureText("PS   " + getString(R.string.na))
                requireView().findViewById<UnitMeasureTextView>(R.id.umtv_right_dimension)
                    .setUnitText("")
            } else {
                requireView().findViewById<UnitMeasureTextView>(R.id.umtv_right_dimension)
                    .setMeasureText("PS   " + it.rightDimension)
                requireView().findViewById<UnitMeasureTextView>(R.id.umtv_right_dimension)
                    .setUnitText(getString(R.string.mm))
            }
            requireView().findViewById<TextView>(R.id.tv_od_dc_value).text =
                it.rightAstigmatism ?: getString(R.string.na)
            requireView().findViewById<TextView>(R.id.tv_od_ax_value).text =
                it.rightAxis ?: getString(R.string.na)
            requireView().findViewById<TextView>(R.id.tv_od_ds_value).text =
                it.rightSphere ?: getString(R.string.na)
            requireView().findViewById<TextView>(R.id.tv_od_es_value).text =
                it.rightSphericalEquivalent ?: getString(R.string.na)
            requireView().findViewById<TextView>(R.id.tv_od_r_value).text =
                it.rightReliability ?: getString(R.string.na)
            requireView().findViewById<TextView>(R.id.tv_od_high_diopters).visibility =
                if (it.rightIsHighDiopters) View.VISIBLE else View.INVISIBLE
            it.rightGazeY?.run {
                requireView().findViewById<TextView>(R.id.tv_od_1).text =
                    getString(R.string.number_with_degree_string, this.first)
                requireView().findViewById<ImageView>(R.id.iv_od_1).setImageDrawable(ContextCompat.getDrawable(
                    requireContext(), if (this.second) R.drawable.ic_arrow_upward_lightgrey
                    else R.drawable.ic_arrow_downward_lightgrey
                ))
            } ?: run {
                requireView().findViewById<TextView>(R.id.tv_od_1).text =
                    getString(R.string.na)
                requireView().findViewById<ImageView>(R.id.iv_od_1).visibility =
                    View.INVISIBLE
            }
            it.rightGazeX?.run {
                requireView().findViewById<TextView>(R.id.tv_od_2).text =
                    getString(R.string.number_with_degree_string, this.first)
                requireView().findViewById<ImageView>(R.id.iv_od_2).setImageDrawable(ContextCompat.getDrawable(
                    requireContext(), if (this.second) R.drawable.ic_arrow_forward_lightgrey
                    else R.drawable.ic_arrow_back_lightgrey
                ))
            } ?: run {
                requireView().findViewById<TextView>(R.id.tv_od_2).text =
                    getString(R.string.na)
                requireView().findViewById<ImageView>(R.id.iv_od_2).visibility =
                    View.INVISIBLE
            }
            // Pupil distance is formatted with the mm format string. It falls back to n/a when
            // null.
            it.pupilsDistance?.run {
                requireView().findViewById<TextView>(R.id.tv_pupil_value).text =
                    getString(R.string.number_with_mm_string, this)
            } ?: run {
                requireView().findViewById<TextView>(R.id.tv_pupil_value).text =
                    getString(R.string.na)
            }
            // A chart's main point needs both axes. With leftGazeX first 2 and leftGazeY first -1,
            // the point is (2f, -1f). If either axis is null, the chart keeps its previous main
            // point.
            if (it.leftGazeX != null && it.leftGazeY != null) {
                requireView().findViewById<EyeGattView>(R.id.iv_left_gaze).setMainPoint(
                    Pair(
                        it.leftGazeX!!.first.toFloat(),
                        it.leftGazeY!!.first.toFloat()
                    )
                )
            }
            if (it.rightGazeX != null && it.rightGazeY != null) {
                requireView().findViewById<EyeGattView>(R.id.iv_right_gaze).setMainPoint(
                    Pair(
                        it.rightGazeX!!.first.toFloat(),
                        it.rightGazeY!!.first.toFloat()
                    )
                )
            }
        }
    }

    /**
     * Hands the left and right sample lists to their EyeGattView charts. The views store and draw
     * them.
     */
    private fun updateGazeViews(
        gazeL: List<Pair<Float, Float>>,
        gazeR: List<Pair<Float, Float>>
    ) {
        requireView().findViewById<EyeGattView>(R.id.iv_left_gaze).setPoints(gazeL)
        requireView().findViewById<EyeGattView>(R.id.iv_right_gaze).setPoints(gazeR)
    }

    /**
     * Builds a new screening dialog on each call and replaces the reference in infoDialog. This
     * method only builds and fills it.
     */
    private fun updateInfoDialogViews(screeningTableThreshold: ScreeningTableThreshold) {
        infoDialog = Dialog(requireContext()).apply {
            // FEATURE_NO_TITLE has to be requested before setContentView; Android throws if it
            // comes after.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_screening_result)
            findViewById<TextView>(R.id.tv_measurement_age)!!.run {
                // The age text is read back from the fragment arguments rather than from the view
                // model.
                text = (requireArguments().get(KEY_AGE_RANGE) as AgeRange).range
            }
            // Open-PDF button: dismisses the dialog, then opens the PDF at once if it exists.
            // Otherwise it marks the request pending and shows progress until the PDF callback
            // opens it and also saves.
            findViewById<ImageView>(R.id.bt_open_pdf)!!.setOnClickListener {
                dismiss()
                if (hasPdfBeenCreated) {
                    openPdf()
                } else {
                    isWaitingToOpenPdf = true
                    hideViews()
                }
            }
            // Continue button: its listener dismisses this dialog and does nothing else.
            findViewById<Button>(R.id.bt_continue)!!.setOnClickListener(
                ContinueClickListener(this)
            )
            // Each row's pair holds the threshold text in first and the pass result in second. A
            // second of true shows ic_correct and clears isHyperopia; false or null shows
            // ic_wrong. A null pair shows n/a and ic_wrong. Example: (t, true) shows t with
            // ic_correct, and onSavePdf later draws ic_correct for the first check image.
            screeningTableThreshold.hyperopia?.run {
                findViewById<TextView>(R.id.tv_hyperopia_threshold)!!.text = first
                findViewById<ImageView>(R.id.iv_hyperopia_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, if (this.second == true) {
                            // The flag is cleared as a side effect while choosing the drawable, so
                            // the PDF images follow the same pass result.
                            isHyperopia = false
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
            } ?: run {
                findViewById<TextView>(R.id.tv_hyperopia_threshold)!!.run {
                    text = getString(R.string.na)
                }
                findViewById<ImageView>(R.id.iv_hyperopia_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_wrong
                    )
                )
            }
            // Same rule for the myopia row, clearing isMyopia, which drives the second check
            // image.
            screeningTableThreshold.myopia?.run {
                findViewById<TextView>(R.id.tv_myopia_threshold)!!.text = first
                findViewById<ImageView>(R.id.iv_myopia_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, if (this.second == true) {
                            isMyopia = false
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
            } ?: run {
                findViewById<TextView>(R.id.tv_myopia_threshold)!!.run {
                    text = getString(R.string.na)
                }
                findViewById<ImageView>(R.id.iv_myopia_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_wrong
                    )
                )
            }
            // Same rule for astigmatism; isAstigmatism drives the third check image.
            screeningTableThreshold.astigmatism?.run {
                findViewById<TextView>(R.id.tv_astigmatism_threshold)!!.text = first
                findViewById<ImageView>(R.id.iv_astigmatism_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, if (this.second == true) {
                            isAstigmatism = false
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
            } ?: run {
                findViewById<TextView>(R.id.tv_astigmatism_threshold)!!.run {
                    text = getString(R.string.na)
                }
                findViewById<ImageView>(R.id.iv_astigmatism_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_wrong
                    )
                )
            }
            // Same rule for anisometropia; isAnisometropia drives the fourth check image.
            screeningTableThreshold.anisometropia?.run {
                findViewById<TextView>(R.id.tv_anisometropia_threshold)!!.text = first
                findViewById<ImageView>(R.id.iv_anisometropia_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, if (this.second == true) {
                            isAnisometropia = false
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
            } ?: run {
                findViewById<TextView>(R.id.tv_anisometropia_threshold)!!.run {
                    text = getString(R.string.na)
                }
                findViewById<ImageView>(R.id.iv_anisometropia_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_wrong
                    )
                )
            }
            // Same rule for anisocoria; isAnisocoria drives the fifth check image.
            screeningTableThreshold.anisocoria?.run {
                findViewById<TextView>(R.id.tv_anisocoria_threshold)!!.text = first
                findViewById<ImageView>(R.id.iv_anisocoria_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, if (this.second == true) {
                            isAnisocoria = false
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
            } ?: run {
                findViewById<TextView>(R.id.tv_anisocoria_threshold)!!.run {
                    text = getString(R.string.na)
                }
                findViewById<ImageView>(R.id.iv_anisocoria_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_wrong
                    )
                )
            }
            // Same rule for gaze; isGaze drives the sixth check image.
            screeningTableThreshold.gaze?.run {
                findViewById<TextView>(R.id.tv_gaze_threshold)!!.text = first
                findViewById<ImageView>(R.id.iv_gaze_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, if (this.second == true) {
                            isGaze = false
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
            } ?: run {
                findViewById<TextView>(R.id.tv_gaze_threshold)!!.run {
                    text = getString(R.string.na)
                }
                findViewById<ImageView>(R.id.iv_gaze_result)!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_wrong
                    )
                )
            }
        }
    }

    /**
     * Opens the photo library now if the PDF exists. Otherwise it defers the request through
     * isWaitingToOpenPhotoLibrary and shows progress.
     */
    private fun onPhotoLibraryClicked() {
        if (hasPdfBeenCreated) {
            goToPhotoLibrary()
        } else {
            isWaitingToOpenPhotoLibrary = true
            hideViews()
        }
    }

    internal fun goToPhotoLibrary() {
        // Marks the view as created so that when this fragment's view is built again, onStartView
        // redraws from the cached results instead of reloading the inputs.
        isViewAlreadyCreated = true
        // pupilImages must be non-null by this point, or the !! throws.
        normalMeasurementActivityCallback.goToNormalMeasurementPhotoLibrary(
            normalMeasurementMeasureResultViewModel.measurementNumber,
            normalMeasurementMeasureResultViewModel.pupilImages!!
        )
    }

    /**
     * Saving waits for the PDF, so before the callback it only sets isWaitingToSave and shows
     * progress.
     */
    private fun saveMeasure() {
        if (hasPdfBeenCreated) {
            onSave()
        } else {
            isWaitingToSave = true
            hideViews()
        }
    }

    internal fun onSave() {
        // Guarded by hasDataBeenSaved, so the insert and shared-folder output run at most once.
        // Repeat calls, such as the one after opening the PDF, do nothing.
        if (!hasDataBeenSaved) {
            normalMeasurementMeasureResultViewModel.insert()
            // The shared-folder copy is written only when the view model reports it is needed.
            if (normalMeasurementMeasureResultViewModel.shouldWriteOutputInSharedFolder()) {
                normalMeasurementMeasureResultViewModel.writeOutputInSharedFolder()
            }
            hasDataBeenSaved = true
            showOnCompletedDialog(
                requireContext(), getString(R.string.complete),
                getString(R.string.save_completed)
            )
        }
    }

    // Snapshots of the result views are stored as temporary images and linked into the PDF template
    internal fun onSavePdf(measurementNumber: Long, measureDate: String, svg: String) {
        // The body is skipped once the PDF callback has set hasPdfBeenCreated.
        if (!hasPdfBeenCreated) {
            val util = StorageUtil
            // htmlString accumulates every placeholder substitution made in the capture callbacks.
            // The path variables are filled in those callbacks and are also handed to generatePdf
            // along with the finished markup.
            var htmlString = svg
            var hyperopiaPath = ""
            var myopiaPath = ""
            var astigmatismPath = ""
            var anisometropiaPath = ""
            var anisocoriaPath = ""
            var gazePath = ""
            var leftGazePath = ""
            var rightGazePath = ""
            var osImage1Path = ""
            var osImage2Path = ""
            var odImage1Path = ""
            var odImage2Path = ""
            val pdfLogoPath = util.createTempImage(
                requireContext(), "logoPdf",
                requireActivity().assets.open("ic_logo_2win_pdf.jpeg")
            )
            htmlString = htmlString.replace("%LinkLogo", "file://$pdfLogoPath")
            // The gaze chart is switched to a white background for the capture and back to
            // transparent afterwards, so the report image has a solid background while the screen
            // keeps its look. Its path replaces %Link1, and the right chart fills %Link2.
            requireView().findViewById<EyeGattView>(R.id.iv_left_gaze).run {
                changeBackgroundColorToWhite()
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    // Compresses to JPEG at quality 100, the highest setting, into an in-memory
                    // stream whose bytes become the temp file.
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    // Turns the drawing cache off again once the bitmap is taken.
                    isDrawingCacheEnabled = false
                    leftGazePath = util.createTempImage(
                        requireContext(), "leftGaze",
                        stream.toByteArray()
                    )
                    htmlString = htmlString.replace("%Link1", "file://$leftGazePath")
                }
                changeBackgroundColorToTransparent()
            }
            requireView().findViewById<EyeGattView>(R.id.iv_right_gaze).run {
                changeBackgroundColorToWhite()
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    rightGazePath = util.createTempImage(
                        requireContext(), "rightGaze",
                        stream.toByteArray()
                    )
                    htmlString = htmlString.replace("%Link2", "file://$rightGazePath")
                }
                changeBackgroundColorToTransparent()
            }
            // Arrow images are captured in a fixed order, each on a temporary white background:
            // od1 fills %Link3, od2 %Link4, os1 %Link5 and os2 %Link6.
            requireView().findViewById<ImageView>(R.id.iv_od_1).run {
                setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    odImage1Path = util.createTempImage(
                        requireContext(), "odImage1",
                        stream.toByteArray()
                    )
                    htmlString = htmlString.replace("%Link3", "file://$odImage1Path")
                }
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            requireView().findViewById<ImageView>(R.id.iv_od_2).run {
                setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    odImage2Path = util.createTempImage(
                        requireContext(), "odImage2",
                        stream.toByteArray()
                    )
                    htmlString = htmlString.replace("%Link4", "file://$odImage2Path")
                }
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            requireView().findViewById<ImageView>(R.id.iv_os_1).run {
                setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    osImage1Path = util.createTempImage(
                        requireContext(), "osImage1",
                        stream.toByteArray()
                    )
                    htmlString = htmlString.replace("%Link5", "file://$osImage1Path")
                }
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            requireView().findViewById<ImageView>(R.id.iv_os_2).run {
                setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    osImage2Path = util.createTempImage(
                        requireContext(), "osImage2",
                        stream.toByteArray()
                    )
                    htmlString = htmlString.replace("%Link6", "file://$osImage2Path")
                }
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            // A single iv_model inside fl_model is reused for all six checks. Its drawable is set
            // from a flag, the frame is captured, then the next flag overwrites it. Captures fill
            // %LinkCheck1 to %LinkCheck6 in the order hyperopia, myopia, astigmatism,
            // anisometropia, anisocoria, gaze. Example: with only isHyperopia cleared, %LinkCheck1
            // gets ic_correct and the other five get ic_wrong.
            requireView().findViewById<ImageView>(R.id.iv_model).run {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), if (!isHyperopia) {
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
                requireView().findViewById<FrameLayout>(R.id.fl_model).run {
                    getBitmapFromView {
                        val stream = ByteArrayOutputStream()
                        it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        // The cache is disabled on fl_model, the view actually captured, not on
                        // iv_model.
                        requireView().findViewById<FrameLayout>(R.id.fl_model).isDrawingCacheEnabled =
                            false
                        hyperopiaPath =
                            util.createTempImage(
                                requireContext(), "hyperopia",
                                stream.toByteArray()
                            )
                        htmlString = htmlString.replace(
                            "%LinkCheck1",
                            "file://$hyperopiaPath"
                        )
                    }
                }
            }
            // Myopia check image, captured into %LinkCheck2.
            requireView().findViewById<ImageView>(R.id.iv_model).run {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), if (!isMyopia) {
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
                requireView().findViewById<FrameLayout>(R.id.fl_model).run {
                    getBitmapFromView {
                        val stream = ByteArrayOutputStream()
                        it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        requireView().findViewById<FrameLayout>(R.id.fl_model).isDrawingCacheEnabled =
                            false
                        myopiaPath =
                            util.createTempImage(
                                requireContext(), "myopia",
                                stream.toByteArray()
                            )
                        htmlString = htmlString.replace(
                            "%LinkCheck2",
                            "file://$myopiaPath"
                        )
                    }
                }
            }
            // Astigmatism check image, captured into %LinkCheck3.
            requireView().findViewById<ImageView>(R.id.iv_model).run {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), if (!isAstigmatism) {
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
                requireView().findViewById<FrameLayout>(R.id.fl_model).run {
                    getBitmapFromView {
                        val stream = ByteArrayOutputStream()
                        it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        requireView().findViewById<FrameLayout>(R.id.fl_model).isDrawingCacheEnabled =
                            false
                        astigmatismPath =
                            util.createTempImage(
                                requireContext(), "astigmatism",
                                stream.toByteArray()
                            )
                        htmlString = htmlString.replace(
                            "%LinkCheck3",
                            "file://$astigmatismPath"
                        )
                    }
                }
            }
            // Anisometropia check image, captured into %LinkCheck4.
            requireView().findViewById<ImageView>(R.id.iv_model).run {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), if (!isAnisometropia) {
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
                requireView().findViewById<FrameLayout>(R.id.fl_model).run {
                    getBitmapFromView {
                        val stream = ByteArrayOutputStream()
                        it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        requireView().findViewById<FrameLayout>(R.id.fl_model).isDrawingCacheEnabled =
                            false
                        anisometropiaPath = util.createTempImage(
                            requireContext(), "anisometropia",
                            stream.toByteArray()
                        )
                        htmlString = htmlString.replace(
                            "%LinkCheck4",
                            "file://$anisometropiaPath"
                        )
                    }
                }
            }
            // Anisocoria check image, captured into %LinkCheck5.
            requireView().findViewById<ImageView>(R.id.iv_model).run {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), if (!isAnisocoria) {
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
                requireView().findViewById<FrameLayout>(R.id.fl_model).run {
                    getBitmapFromView {
                        val stream = ByteArrayOutputStream()
                        it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        requireView().findViewById<FrameLayout>(R.id.fl_model).isDrawingCacheEnabled =
                            false
                        anisocoriaPath =
                            util.createTempImage(
                                requireContext(), "anisocoria",
                                stream.toByteArray()
                            )
                        htmlString = htmlString.replace(
                            "%LinkCheck5",
                            "file://$anisocoriaPath"
                        )
                    }
                }
            }
            // Gaze check image, captured into %LinkCheck6.
            requireView().findViewById<ImageView>(R.id.iv_model).run {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), if (!isGaze) {
                            R.drawable.ic_correct
                        } else R.drawable.ic_wrong
                    )
                )
                requireView().findViewById<FrameLayout>(R.id.fl_model).run {
                    getBitmapFromView {
                        val stream = ByteArrayOutputStream()
                        it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        requireView().findViewById<FrameLayout>(R.id.fl_model).isDrawingCacheEnabled =
                            false
                        gazePath = util.createTempImage(
                            requireContext(), "gaze",
                            stream.toByteArray()
                        )
                        htmlString = htmlString.replace(
                            "%LinkCheck6",
                            "file://$gazePath"
                        )
                    }
                }
            }
            // PDF generation is started through executeInMain with the main-thread scheduler. It
            // receives the final markup, the measurement number and date, every temp image path,
            // and the context.
            executeInMain(AndroidSchedulers.mainThread()) {
                PdfHelper().generatePdf(
                    htmlString,
                    measurementNumber, measureDate,
                    leftGazePath, rightGazePath, odImage2Path, odImage1Path, osImage2Path,
                    osImage1Path, pdfLogoPath, hyperopiaPath, myopiaPath, astigmatismPath,
                    anisometropiaPath, anisocoriaPath, gazePath, requireContext()
                ) {
                    // Set before the isAdded check, so the PDF counts as built even if the
                    // fragment was detached meanwhile.
                    hasPdfBeenCreated = true
                    // requireView and requireContext throw when the fragment is not attached, so
                    // pending actions run only while it is added.
                    if (isAdded) {
                        // Completes the action that was waiting for the PDF
                        when {
                            isWaitingToExit -> {
                                // Exit finishes the activity, so its flag needs no reset.
                                onExit()
                            }
                            isWaitingToOpenPdf -> {
                                // Opening the PDF also saves the measure. onSave does nothing if
                                // it was already saved.
                                openPdf()
                                isWaitingToOpenPdf = false
                                showViews()
                                onSave()
                            }
                            isWaitingToOpenPhotoLibrary -> {
                                goToPhotoLibrary()
                                isWaitingToOpenPhotoLibrary = false
                                showViews()
                            }
                            isWaitingToSave -> {
                                onSave()
                                isWaitingToSave = false
                                showViews()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the PDF by measurement number and date string; a null uri means nothing happens.
     * Read permission is granted on the uri, and the ACTION_VIEW intent also carries
     * FLAG_GRANT_READ_URI_PERMISSION so the receiving viewer can read the file.
     */
    internal fun openPdf() {
        StorageUtil.run {
            getPdfUriById(
                normalMeasurementMeasureResultViewModel.measurementNumber,
                normalMeasurementMeasureResultViewModel.measureDateLong.toString()
            )?.let {
                requireContext().grantUriPermission(
                    requireContext().packageName,
                    it, Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                requireContext().startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .setDataAndType(it, "application/pdf")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
            }
        }
    }

    /**
     * Confirmation dialog: OK runs the given action and then dismisses, while Cancel only
     * dismisses.
     */
    private fun showOnExitDialog(
        context: Context,
        title: String,
        msg: String,
        onPositiveButtonClickListener: (DialogInterface) -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(
                android.R.string.ok,
                PositiveClickListener(onPositiveButtonClickListener)
            )
            .setNegativeButton(android.R.string.cancel, NegativeClickListener)
            .setIcon(R.drawable.ic_info).show()
    }

    /**
     * Informational dialog whose only button dismisses it.
     */
    private fun showOnCompletedDialog(context: Context, title: String, msg: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setNeutralButton(android.R.string.ok, CompletedDialogListener)
            .setIcon(R.drawable.ic_complete)
            .show()
    }

    /**
     * Sends the activity back to the measure screen with the same age range, measure type and
     * patient. It then resets the cloud icon: plain cloud when AI is available, untinted off icon
     * otherwise.
     */
    private fun repeatMeasure() {
        (activity as MeasurementActivity).goToNormalMeasurementMeasure(
            normalMeasurementMeasureResultViewModel.ageRange,
            normalMeasurementMeasureResultViewModel.measureType,
            normalMeasurementMeasureResultViewModel.patientName,
            normalMeasurementMeasureResultViewModel.patientDateOfBirth
        )
        if (normalMeasurementMeasureResultViewModel.isAIAvailable) {
            (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_cloud)
            )
        } else {
            (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_cloud_off)
            )
        }
    }

    /**
     * Shows the package-not-installed dialog through the activity under a fixed tag.
     */
    private fun openPackageNotInstalledDialog() {
        (requireActivity() as MeasurementActivity).showDialog(
            PackageNotInstalledDialog.newInstance(),
            "package_not_installed_dialog"
        )
    }

    /**
     * Error dialog with a single OK button that only dismisses.
     */
    private fun showOnErrorDialog(context: Context, title: String, msg: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setNeutralButton(android.R.string.ok, ErrorDialogListener)
            .setIcon(R.drawable.ic_error)
            .show()
    }

    /**
     * Listeners that keep no state are objects, so one instance is shared by every dialog that
     * uses them.
     */
    private object ErrorDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private inner class ContinueClickListener(private val dialog: Dialog) : View.OnClickListener {
        /**
         * Dismisses the dialog given at construction only when the clicked view is bt_continue.
         * Clicks reaching it from any other view are ignored.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.bt_continue -> {
                    dialog.dismiss()
                }
            }
        }
    }

    private inner class PositiveClickListener(private val action: (DialogInterface) -> Unit) :
        DialogInterface.OnClickListener {
        /**
         * The action receives the dialog before dismissal. dialog!! assumes the framework passes a
         * non-null dialog.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            action(dialog!!)
            dialog.dismiss()
        }
    }

    private object NegativeClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object CompletedDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, onStartView and updateInfoDialogViews.
         */
        private const val KEY_AGE_RANGE = "KEY_AGE_RANGE"
        private const val KEY_MEASURE_TYPE = "KEY_MEASURE_TYPE"
        private const val KEY_PATIENT_NAME = "KEY_PATIENT_NAME"
        private const val KEY_PATIENT_DATE_OF_BIRTH = "KEY_PATIENT_DATE_OF_BIRTH"

        /**
         * Stores the four values onStartView reads back with the same keys. bundleOf throws for
         * value types it does not support, so AgeRange and MeasureType must be types a Bundle
         * accepts, such as Serializable or Parcelable.
         */
        fun newInstance(
            ageRange: AgeRange,
            measureType: MeasureType,
            patientName: String,
            patientDateOfBirth: String
        ) = DpMeasurementMeasureResultFragment().apply {
            arguments = bundleOf(
                Pair(KEY_AGE_RANGE, ageRange),
                Pair(KEY_MEASURE_TYPE, measureType),
                Pair(KEY_PATIENT_NAME, patientName),
                Pair(KEY_PATIENT_DATE_OF_BIRTH, patientDateOfBirth)
            )
        }
    }
}
