/*
 * Shows the result of a normal eye measurement. It fills the refraction, pupil and gaze views,
 * builds a screening dialog, renders a PDF report from an SVG template and lets the user save,
 * repeat or leave. Arguments from newInstance are copied into the view model on first creation.
 * onInitObservers then attaches LiveData observers and calls getMeasResult, and the result
 * observer caches gaze points, thresholds and values in fields so a recreated view can repaint
 * without fetching again. Flags record requests made before the data or the PDF exist (save, open
 * PDF, photo library), and each is served once that data or file arrives.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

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

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers

import it.evviria.adaptica.Preference
import it.evviria.adaptica.baseadaptica.SystemStatusActivity
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureResultValueData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.ScreeningTableThreshold
import it.evviria.adaptica.baseadaptica.dialog.PackageNotInstalledDialog
import it.evviria.adaptica.baseadaptica.error_data.ErrorData
import it.evviria.adaptica.baseadaptica.error_data.ErrorDeserialization
import it.evviria.adaptica.baseadaptica.error_data.ErrorEnumData
import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.OnBackInterface
import it.evviria.adaptica.baseapp.alertdialogs.showErrorAlert
import it.evviria.adaptica.baseapp.getBitmapFromView
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.baseapp.safeDismiss
import it.evviria.adaptica.data.dto.NewMeasureEntity
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.MeasurementActivity
import it.evviria.adaptica.presentation.measurement.normal_measurement.NormalMeasurementActivityCallback
import it.evviria.adaptica.utils.executeInMain
import it.evviria.adaptica.utils.extractAll

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.dialog_screening_result.*
import kotlinx.android.synthetic.main.fragment_normal_measurement_result.view.*

import org.greenrobot.eventbus.EventBus

import unnamed.ToastUtils

/**
 * Implements OnBackInterface so the host activity can hand back presses to onBackPressed, which
 * asks for confirmation while nothing has been saved.
 */
class NormalMeasurementMeasureResultFragment : BaseFragment(), OnBackInterface {

    companion object {

        /**
         * Bundle keys shared by newInstance and the reads in onStartView and
         * updateInfoDialogViews; a key changed in one place and not the other makes the later cast
         * or getString fail.
         */
        private const val KEY_AGE_RANGE = "KEY_AGE_RANGE"
        private const val KEY_MEASURE_TYPE = "KEY_MEASURE_TYPE"
        private const val KEY_PATIENT_NAME = "KEY_PATIENT_NAME"
        private const val KEY_PATIENT_DATE_OF_BIRTH = "KEY_PATIENT_DATE_OF_BIRTH"
        /**
         * Placeholder written by makeGZStudentData for every missing string field; dealData uses
         * its own placeholder "N.A." with a trailing dot for missing gaze values.
         */
        private const val NULL_VALUE = "N.A"

        /**
         * Stores all four values in the argument bundle so they survive fragment recreation;
         * bundleOf throws IllegalArgumentException if AgeRange or MeasureType is not a type a
         * Bundle can hold.
         */
        fun newInstance(
            ageRange: AgeRange, measureType: MeasureType,
            patientName: String, patientDateOfBirth: String
        ) = NormalMeasurementMeasureResultFragment().apply {
            arguments = bundleOf(
                KEY_AGE_RANGE to ageRange,
                KEY_MEASURE_TYPE to measureType,
                KEY_PATIENT_NAME to patientName,
                KEY_PATIENT_DATE_OF_BIRTH to patientDateOfBirth,
            )
        }
    }

    /**
     * Both lateinit fields are assigned at the top of onStartView; every other method assumes
     * onStartView has already run.
     */
    internal lateinit var normalMeasurementMeasureResultViewModel: NormalMeasurementMeasureResultViewModel
    internal lateinit var normalMeasurementActivityCallback: NormalMeasurementActivityCallback

    /**
     * Read by the error-alert cancel path and by the save-completed dialog, and cleared there
     * before onExit runs.
     */
    private var isWaitingToExit: Boolean = false
    /**
     * Set to true only in goToPhotoLibrary. After that, onStartView repaints from the cached
     * fields and onInitObservers registers nothing, so observers are attached once per fragment
     * instance.
     */
    private var isViewAlreadyCreated: Boolean = false
    /**
     * Set when Save is tapped before measureResultValueData has arrived; the
     * measurementCompletedLiveData observer clears it and performs the save.
     */
    internal var isWaitingToSave: Boolean = false
    /**
     * Makes onSave run at most once. It also decides whether back and repeat ask for confirmation
     * and whether onExit deletes the stored image and PDF.
     */
    private var hasDataBeenSaved: Boolean = false
    /**
     * Holds the error alert from onFailure, while infoDialog holds the latest screening dialog;
     * onDestroy dismisses both so neither outlives the fragment.
     */
    private var dialog: AlertDialog? = null
    private var infoDialog: Dialog? = null
    private var measureResultValueData: MeasureResultValueData? = null
    /**
     * First list holds the left-eye points and second the right-eye points, matching the gazeL and
     * gazeR parameters of updateGazeViews.
     */
    private var gazePoints: Pair<List<Pair<Float, Float>>, List<Pair<Float, Float>>>? = null
    private var screeningTableThreshold: ScreeningTableThreshold? = null
    /**
     * Set by the Open PDF button or the photo-library menu item while no PDF exists yet; onSavePdf
     * clears them and performs the waiting action once the PDF is written.
     */
    internal var isWaitingToOpenPdf = false
    internal var isWaitingToOpenPhotoLibrary = false
    internal var hasPdfBeenCreated: Boolean = false

    /**
     * Each flag starts true and becomes false only when updateInfoDialogViews sees that
     * condition's pair with second == true. onSavePdf then draws ic_correct for false and ic_wrong
     * for true.
     */
    private var isHyperopia = true
    private var isMyopia = true
    private var isAstigmatism = true
    private var isAnisometropia = true
    private var isAnisocoria = true
    private var isGaze = true
    /**
     * These three properties are read through Preference delegates under the given keys, with the
     * shown defaults when no value is stored.
     */
    var patientId: String by Preference("PATIENT_ID", "")
    var saveLocalData: Boolean by Preference("saveLocalData", true)
    var startNewMeasure: Boolean by Preference("startNewMeasure", false)

    override fun getLayout() = R.layout.fragment_normal_measurement_result

    /**
     * Runs on every view creation. The first pass seeds the view model from the arguments and the
     * activity; a later pass, after returning from the photo library, only restores cached results
     * and the cloud icon.
     */
    override fun onStartView() {
        normalMeasurementMeasureResultViewModel = ViewModelProviders.of(this)
            .get(NormalMeasurementMeasureResultViewModel::class.java)
        (activity as MeasurementActivity).let {
            normalMeasurementActivityCallback = it
            if (!isViewAlreadyCreated) {
                normalMeasurementMeasureResultViewModel.svgString =
                    context!!.resources.openRawResource(R.raw.pdf_2win_template)
                        .extractAll()

                // arguments!! throws if the fragment was not built through newInstance; the casts
                // rely on the types put into the bundle there.
                normalMeasurementMeasureResultViewModel.ageRange =
                    arguments!![KEY_AGE_RANGE] as AgeRange
                normalMeasurementMeasureResultViewModel.measureType =
                    arguments!![KEY_MEASURE_TYPE] as MeasureType
                normalMeasurementMeasureResultViewModel.patientName =
                    arguments!!.getString(KEY_PATIENT_NAME)!!
                normalMeasurementMeasureResultViewModel.patientDateOfBirth =
                    arguments!!.getString(KEY_PATIENT_DATE_OF_BIRTH)!!
                normalMeasurementMeasureResultViewModel.lastReadInputConfig =
                    it.lastReadInputConfig
                // The patient screen set it from the device's installed package 17.
                normalMeasurementMeasureResultViewModel.isAIAvailable = it.getViewModel().isAIAvailable

                // Fragment keeps this flag across view recreation, so enabling the menu on the
                // first pass is enough.
                setHasOptionsMenu(true)
            } else {
                // Views are shown if at least one cached piece (values, gaze points or thresholds)
                // exists; if none has arrived yet, the progress spinner from the layout stays
                // visible.
                var isWaitToObtainData = true
                measureResultValueData?.let {
                    updateResultViews(it)
                    isWaitToObtainData = false
                }
                gazePoints?.let {
                    updateGazeViews(it.first, it.second)
                    isWaitToObtainData = false
                }
                screeningTableThreshold?.let {
                    updateInfoDialogViews(it)
                    isWaitToObtainData = false
                }
                if (!isWaitToObtainData) {
                    showViews()
                }

                // Restores the cloud icon. Online with AI gives the green icon, offline gives
                // cloud_off tinted red, and online without AI leaves the icon as it is.
                if (normalMeasurementActivityCallback.isInternetAvailable()) {
                    if (normalMeasurementMeasureResultViewModel.isAIAvailable) {
                        (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.drawable.ic_cloud_green
                            )
                        )
                    }
                } else {
                    (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(), R.drawable.ic_cloud_off
                        )?.apply {
                            setTint(resources.getColor(R.color.red))
                        }
                    )
                }
            }
        }
    }

    /**
     * Dialogs are tied to the activity window, so they are dismissed here to avoid leaking them
     * after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        infoDialog.safeDismiss()
        dialog.safeDismiss()
    }

    /**
     * Stops view model listening on each stop; onInitObservers does not register again when the
     * view returns, since isViewAlreadyCreated is then true.
     */
    override fun onStop() {
        super.onStop()
        normalMeasurementMeasureResultViewModel.stopListening()
    }

    /**
     * Starts both gaze views from the ic_gaze drawable and shows the waiting message until
     * showViews resets it.
     */
    override fun onInitView() {
        requireView().iv_right_gaze.setImageResource(R.drawable.ic_gaze)
        requireView().iv_left_gaze.setImageResource(R.drawable.ic_gaze)

        requireView().tv_pb_message.text = getString(R.string.wait_result)
    }

    /**
     * Registered only on first creation, because the observers are bound to the fragment (this)
     * rather than to the view lifecycle.
     */
    override fun onInitObservers() {
        if (!isViewAlreadyCreated) {
            // Forwards Wi-Fi, battery and installed-package status to the activity and updates the
            // cloud icon: upload icon when online with AI, red cloud_off when offline. On failure
            // the throwable message must hold an integer code, which ErrorDeserialization turns
            // into the ErrorData shown by onFailure.
            normalMeasurementMeasureResultViewModel.statusLiveData.observe(
                this,
                onSuccess = { statusData ->
                    normalMeasurementActivityCallback.onSystemStatusChanged(
                        statusData.statusWifi,
                        statusData.statusBattery,
                        statusData.statusInstalledPackages
                    )
                    if (normalMeasurementActivityCallback.isInternetAvailable()) {
                        // Without AI the online branch leaves the icon untouched; only the offline
                        // branch always replaces it.
                        if (normalMeasurementMeasureResultViewModel.isAIAvailable) {
                            (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context!!, R.drawable.ic_cloud_upload
                                )
                            )
                        }
                    } else {
                        (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(), R.drawable.ic_cloud_off
                            )?.apply {
                                setTint(resources.getColor(R.color.red))
                            }
                        )
                    }
                },
                onFailure = {
                    onFailure(
                        ErrorDeserialization.errorDeserialization(
                            it.message!!.toInt()
                        )
                    )
                }
            )
            // Main result observer: caches gaze points and thresholds and draws them, then fills
            // the values, shows the views and pops up the screening dialog built by
            // updateInfoDialogViews. The !! calls require every result to carry gaze points and a
            // threshold table.
            normalMeasurementMeasureResultViewModel.measureResultLiveData.observe(
                this,
                onSuccess = {
                    gazePoints = it.gazePoints
                    updateGazeViews(gazePoints!!.first, gazePoints!!.second)
                    screeningTableThreshold = it.screeningTableThreshold
                    updateInfoDialogViews(screeningTableThreshold!!)
                    measureResultValueData = it.measureResultValueData
                    measureResultValueData?.let {
                        // Fills every value view from the cached data; the call is made twice in a
                        // row with the same data.
                        updateResultViews(measureResultValueData!!)
                        updateResultViews(measureResultValueData!!)
                        // Publishes the values as a MeasureReport on the default EventBus each
                        // time a result arrives, whether or not it is later saved.
                        EventBus.getDefault().post(makeGZStudentData(measureResultValueData!!))
                    }
                    showViews()
                    infoDialog?.show()
                    if (normalMeasurementActivityCallback.isInternetAvailable()) {
                        if (normalMeasurementMeasureResultViewModel.isAIAvailable) {
                            (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context!!, R.drawable.ic_cloud_green
                                )
                            )
                        }
                    } else {
                        (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(), R.drawable.ic_cloud_off
                            )?.apply {
                                setTint(resources.getColor(R.color.red))
                            }
                        )
                    }
                },
                onFailure = {

                    onFailure(
                        ErrorDeserialization.errorDeserialization(
                            it.message!!.toInt()
                        )
                    )
                }
            )
            // Runs after the measurement is marked complete. If Save was tapped early, the save
            // happens here using the now-cached values.
            normalMeasurementMeasureResultViewModel.measurementCompletedLiveData.observe(this) {
                // Builds the PDF; onSavePdf serves a pending open-PDF request once it exists.
                MeasureResultObserver(normalMeasurementMeasureResultViewModel, this).onChanged(it)
                if (isWaitingToSave) {
                    isWaitingToSave = false
                    // measureResultValueData!! assumes the result observer has already filled the
                    // cache by the time completion is reported.
                    onSave(makeGZStudentData(measureResultValueData!!))
                }
            }
            // Each AI upload state change becomes a toast through showAiMessage.
            normalMeasurementMeasureResultViewModel.aiDataStatusLiveData.observe(this) {
                showAiMessage(it)
            }
            // Requests the result only after the status and result observers are attached, so the
            // answer reaches them.
            normalMeasurementMeasureResultViewModel.getMeasResult()

            // The LiveData Boolean picks the eye for the anterior segment message: true gives the
            // left message, false the right.
            normalMeasurementMeasureResultViewModel.showCloudResponseErrorLiveData.observe(this) {
                if (it) {
                    showOnErrorDialog(
                        context!!,
                        getString(R.string.anterior_segment),
                        getString(R.string.anterior_segment_left)
                    )
                } else {
                    showOnErrorDialog(
                        context!!,
                        getString(R.string.anterior_segment),
                        getString(R.string.anterior_segment_right),
                    )
                }
            }
        }
    }

    /**
     * The when covers all three AIDataStatus values, so any new value added to that enum must also
     * be handled here.
     */
    private fun showAiMessage(aiDataStatus: NormalMeasurementMeasureResultViewModel.AIDataStatus) {
        val text = when (aiDataStatus) {
            NormalMeasurementMeasureResultViewModel.AIDataStatus.SENDING -> {
                getString(R.string.sending_ai_data_message)
            }
            NormalMeasurementMeasureResultViewModel.AIDataStatus.SUCCESS -> {
                getString(R.string.success_ai_data_message)
            }
            NormalMeasurementMeasureResultViewModel.AIDataStatus.FAILURE -> {
                getString(R.string.failure_ai_data_message)
            }
        }
        ToastUtils.show(activity, text)
    }

    /**
     * Adds the result menu (repeat, screening, photo library, save) on top of any items added by
     * the parent class.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_measurement_result, menu)
    }

    /**
     * Returns the parent result whatever item was handled, so the click is not reported as
     * consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Repeating without saving first asks for confirmation, because the unsaved result is
            // left behind.
            R.id.repeat -> {
                if (hasDataBeenSaved) {
                    repeatMeasure()
                } else {
                    showOnExitDialog(
                        context!!,
                        getString(R.string.exit_title),
                        getString(R.string.repeat_message)
                    ) {
                        repeatMeasure()
                    }
                }
            }
            // Shows the most recent screening dialog; nothing happens before the first result has
            // created it.
            R.id.screening -> infoDialog?.show()
            R.id.photo_library -> onPhotoLibraryClicked()
            // Saves only when the saveLocalData preference is on. If the values have not arrived
            // yet, the save is deferred by setting isWaitingToSave.
            R.id.save -> {
                if (saveLocalData)
                    measureResultValueData?.let { onSave(makeGZStudentData(it)) } ?: run { isWaitingToSave = true }
                // Navigation to the patient screen and the NewMeasureEntity event happen right
                // away, even when the save above was deferred.
                if (startNewMeasure) {
                    normalMeasurementActivityCallback.goToNormalPatientFragment()
                    EventBus.getDefault().post(NewMeasureEntity(null, true, null, null))
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * With nothing saved, the user must confirm, since onExit then deletes the measurement's
     * files.
     */
    override fun onBackPressed() {
        if (hasDataBeenSaved) {
            onExit()
        } else {
            showOnExitDialog(
                context!!,
                getString(R.string.exit_title),
                getString(R.string.exit_message),
            ) {
                onExit()
            }
        }
    }

    /**
     * Yes and No do nothing. Only cancelling the alert (back key or outside tap) can close the
     * screen, and only for LED_COVERED, LED_PROBLEMS and TIMEOUT codes while no exit is already
     * pending.
     */
    private fun onFailure(errorData: ErrorData) {
        dialog = showErrorAlert(
            context!!,
            getString(errorData.errorTitle),
            getString(errorData.errorMessage) + "\n" + getString(R.string.error_data_save_addition),
            R.string.yes, R.string.no,
            onNegativeButtonClick = {},
            onPositiveButtonClick = {}
        ).setOnCancelListener {
                if ((errorData.errorCode == ErrorEnumData.LED_COVERED.errorDataValue ||
                            errorData.errorCode == ErrorEnumData.LED_PROBLEMS.errorDataValue ||
                            errorData.errorCode == ErrorEnumData.TIMEOUT.errorDataValue)
                ) {
                    if (!isWaitingToExit) {
                        onExit()
                    }
                }
            }.show()
    }

    /**
     * Deletes the stored image and PDF for this measurement number unless the data was saved, then
     * finishes the whole activity.
     */
    private fun onExit() {
        if (!hasDataBeenSaved)
            StorageUtil.deleteImageAndPdfById(normalMeasurementMeasureResultViewModel.measurementNumber)
        requireActivity().finish()
    }

    /**
     * Hands the patient's name and date of birth from the view model to the activity callback.
     */
    private fun onGoToCrApp() {
        val name = normalMeasurementMeasureResultViewModel.patientName
        normalMeasurementActivityCallback.goToCrApp(
            name,
            normalMeasurementMeasureResultViewModel.patientDateOfBirth
        )
    }

    /**
     * Shows the result content and hides the spinner; the message text is reset so a later
     * hideViews shows the default wait text.
     */
    internal fun showViews() {
        requireView().apply {
            constraintLayout5.visibility = View.VISIBLE
            bottom_layout.visibility = View.VISIBLE
            pb_meas_result.visibility = View.INVISIBLE
            tv_pb_message.visibility = View.INVISIBLE
            tv_pb_message.text = getString(R.string.wait_result)
        }
    }

    /**
     * Hides the result content behind the spinner while an open-PDF or photo-library request waits
     * for onSavePdf.
     */
    internal fun hideViews() {
        requireView().apply {
            constraintLayout5.visibility = View.INVISIBLE
            bottom_layout.visibility = View.INVISIBLE
            pb_meas_result.visibility = View.VISIBLE
            tv_pb_message.visibility = View.VISIBLE
        }
    }

    /**
     * Writes every left (OS) and right (OD) value into its view, using R.string.na for missing
     * values. Each eye's pupil dimension is shown only when present and when the measure type does
     * not exclude that eye.
     */
    private fun updateResultViews(measureResultValueData: MeasureResultValueData) {
        // For example, leftDimension "4.2" with measureType LEFT_EYE gives "PS   4.2" plus the mm
        // unit; the same value with RIGHT_EYE gives "PS   " followed by R.string.na and an empty
        // unit.
        if (measureResultValueData.leftDimension != null &&
            normalMeasurementMeasureResultViewModel.measureType != MeasureType.RIGHT_EYE
        ) {
            requireView().umtv_left_dimension.setMeasureText("PS   ${measureResultValueData.leftDimension}")
            requireView().umtv_left_dimension.setUnitText(getString(R.string.mm))
        } else {
            requireView().umtv_left_dimension.setMeasureText("PS   ${getString(R.string.na)}")
            requireView().umtv_left_dimension.setUnitText("")
        }
        // Each nullable string falls back to the localized R.string.na here, whereas
        // makeGZStudentData uses NULL_VALUE for the same fields.
        requireView().tv_os_dc_value.text =
            measureResultValueData.leftAstigmatism ?: getString(R.string.na)
        requireView().tv_os_ax_value.text =
            measureResultValueData.leftAxis ?: getString(R.string.na)
        requireView().tv_os_ds_value.text =
            measureResultValueData.leftSphere ?: getString(R.string.na)
        requireView().tv_os_es_value.text =
            measureResultValueData.leftSphericalEquivalent ?: getString(R.string.na)
        requireView().tv_os_r_value.text =
            measureResultValueData.leftReliability ?: getString(R.string.na)
        // leftIsHighDiopters is matched against true, so both false and null hide the label.
        requireView().tv_os_high_diopters.visibility =
            when (measureResultValueData.leftIsHighDiopters) {
                true -> View.VISIBLE
                else -> View.INVISIBLE
            }
        // Vertical gaze pair: first is shown as degrees and second picks the arrow, true for up
        // and false for down. When the pair is missing, the text shows R.string.na and the arrow
        // is hidden.
        measureResultValueData.leftGazeY?.let {
            requireView().tv_os_1.text =
                getString(R.string.number_with_degree_string, it.first)
            requireView().iv_os_1.setImageDrawable(
                when (it.second) {
                    true -> ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_upward_lightgrey)
                    else -> ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_downward_lightgrey)
                }
            )
        } ?: run {
            requireView().tv_os_1.text = getString(R.string.na)
            requireView().iv_os_1.visibility = View.INVISIBLE
        }
        // Horizontal gaze pair: second == true draws the forward arrow and false draws the back
        // arrow.
        measureResultValueData.leftGazeX?.let {
            requireView().tv_os_2.text =
                getString(R.string.number_with_degree_string, it.first)
            requireView().iv_os_2.setImageDrawable(
                when (it.second) {
                    true -> ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_forward_lightgrey)
                    else -> ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_back_lightgrey)
                }
            )
        } ?: run {
            requireView().tv_os_2.text = getString(R.string.na)
            requireView().iv_os_2.visibility = View.INVISIBLE
        }
        // Right eye mirrors the left, with LEFT_EYE being the measure type that hides the right
        // dimension.
        if (measureResultValueData.rightDimension != null &&
            normalMeasurementMeasureResultViewModel.measureType != MeasureType.LEFT_EYE
        ) {
            requireView().umtv_right_dimension.setMeasureText("PS   ${measureResultValueData.rightDimension}")
            requireView().umtv_right_dimension.setUnitText(getString(R.string.mm))
        } else {
            requireView().umtv_right_dimension.setMeasureText("PS   ${getString(R.string.na)}")
            requireView().umtv_right_dimension.setUnitText("")
        }
        requireView().tv_od_dc_value.text =
            measureResultValueData.rightAstigmatism ?: getString(R.string.na)
        requireView().tv_od_ax_value.text =
            measureResultValueData.rightAxis ?: getString(R.string.na)
        requireView().tv_od_ds_value.text =
            measureResultValueData.rightSphere ?: getString(R.string.na)
        requireView().tv_od_es_value.text =
            measureResultValueData.rightSphericalEquivalent ?: getString(R.string.na)
        requireView().tv_od_r_value.text =
            measureResultValueData.rightReliability ?: getString(R.string.na)
        requireView().tv_od_high_diopters.visibility =
            when (measureResultValueData.rightIsHighDiopters) {
                true -> View.VISIBLE
                else -> View.INVISIBLE
            }
        // Same up/down rule as the left eye, applied to the OD views.
        measureResultValueData.rightGazeY?.let {
            requireView().tv_od_1.text =
                getString(R.string.number_with_degree_string, it.first)
            requireView().iv_od_1.setImageDrawable(
                when (it.second) {
                    true -> ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_upward_lightgrey)
                    else -> ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_downward_lightgrey)
                }
            )
        } ?: run {
            requireView().tv_od_1.text = getString(R.string.na)
            requireView().iv_od_1.visibility = View.INVISIBLE
        }
        // Same forward/back rule as the left eye, applied to the OD views.
        measureResultValueData.rightGazeX?.let {
            requireView().tv_od_2.text =
                getString(R.string.number_with_degree_string, it.first)
            requireView().iv_od_2.setImageDrawable(
                when (it.second) {
                    true -> ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_forward_lightgrey)
                    else -> ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_back_lightgrey)
                }
            )
        } ?: run {
            requireView().tv_od_2.text = getString(R.string.na)
            requireView().iv_od_2.visibility = View.INVISIBLE
        }
        // Pupil distance is formatted with the mm string resource, or shown as R.string.na when
        // absent.
        measureResultValueData.pupilsDistance?.let {
            requireView().tv_pupil_value.text =
                getString(R.string.number_with_mm_string, it)
        } ?: run {
            requireView().tv_pupil_value.text =
                getString(R.string.na)
        }

        // A main point is drawn only when both gaze axes exist. Each pair's first value goes
        // through toFloat, so it must be a plain numeric string; for example X "3" and Y "-2" give
        // the point (3.0, -2.0).
        if (measureResultValueData.leftGazeX != null && measureResultValueData.leftGazeY != null) {
            requireView().iv_left_gaze.setMainPoint(
                Pair(
                    measureResultValueData.leftGazeX!!.first.toFloat(),
                    measureResultValueData.leftGazeY!!.first.toFloat()
                )
            )
        }

        if (measureResultValueData.rightGazeX != null && measureResultValueData.rightGazeY != null) {
            requireView().iv_right_gaze.setMainPoint(
                Pair(
                    measureResultValueData.rightGazeX!!.first.toFloat(),
                    measureResultValueData.rightGazeY!!.first.toFloat()
                )
            )
        }
    }

    /**
     * Replaces the plotted gaze samples of each eye view with the given lists.
     */
    private fun updateGazeViews(
        gazeL: List<Pair<Float, Float>>,
        gazeR: List<Pair<Float, Float>>
    ) {
        requireView().iv_left_gaze.setPoints(gazeL)
        requireView().iv_right_gaze.setPoints(gazeR)
    }

    /**
     * Builds a new title-less screening dialog for the given thresholds and replaces the previous
     * one. Each condition shows its threshold text and a correct or wrong icon, and the passed
     * conditions clear their matching flags used by onSavePdf.
     */
    private fun updateInfoDialogViews(screeningTableThreshold: ScreeningTableThreshold) {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_screening_result)

        // Age range comes from the fragment arguments, not from the view model copy made in
        // onStartView.
        dialog.tv_measurement_age.text =
            (arguments!![KEY_AGE_RANGE] as AgeRange).range
        // Open PDF opens the file at once if it exists. Otherwise it hides the content behind the
        // spinner and leaves isWaitingToOpenPdf set, so onSavePdf opens it later.
        dialog.bt_open_pdf.setOnClickListener {
            dialog.hide()
            isWaitingToOpenPdf = true
            showLongToast(getString(R.string.wait_toast_open_pdf))
            if (hasPdfBeenCreated)
                openPdf()
            else
                hideViews()
        }
        // Continue uses hide rather than dismiss, so the same dialog can be shown again from the
        // screening menu item.
        dialog.bt_continue.setOnClickListener {
            dialog.hide()
        }

        // Pair first is the threshold text and second the pass flag. true gives ic_correct and
        // clears isHyperopia; false or null gives ic_wrong; a missing pair shows R.string.na with
        // ic_wrong.
        screeningTableThreshold.hyperopia?.also { pair ->
            dialog.tv_hyperopia_threshold.text = pair.first
            dialog.iv_hyperopia_result.setImageDrawable(
                ContextCompat.getDrawable(
                    dialog.context,
                    when (pair.second) {
                        true -> {
                            isHyperopia = false
                            R.drawable.ic_correct
                        }
                        false, null -> R.drawable.ic_wrong
                    }
                )
            )
        } ?: run {
            dialog.tv_hyperopia_threshold.text = getString(R.string.na)
            dialog.iv_hyperopia_result.setImageDrawable(
                ContextCompat.getDrawable(dialog.context, R.drawable.ic_wrong)
            )
        }
        // Same pattern as hyperopia, driving isMyopia.
        screeningTableThreshold.myopia?.also { pair ->
            dialog.tv_myopia_threshold.text = pair.first
            dialog.iv_myopia_result.setImageDrawable(
                ContextCompat.getDrawable(
                    dialog.context,
                    when (pair.second) {
                        true -> {
                            isMyopia = false
                            R.drawable.ic_correct
                        }
                        false, null -> R.drawable.ic_wrong
                    }
                )
            )
        } ?: run {
            dialog.tv_myopia_threshold.text = getString(R.string.na)
            dialog.iv_myopia_result.setImageDrawable(
                ContextCompat.getDrawable(dialog.context, R.drawable.ic_wrong)
            )
        }
        // Same pattern as hyperopia, driving isAstigmatism.
        screeningTableThreshold.astigmatism?.also { pair ->
            dialog.tv_astigmatism_threshold.text = pair.first
            dialog.iv_astigmatism_result.setImageDrawable(
                ContextCompat.getDrawable(
                    dialog.context,
                    when (pair.second) {
                        true -> {
                            isAstigmatism = false
                            R.drawable.ic_correct
                        }
                        false, null -> R.drawable.ic_wrong
                    }
                )
            )
        } ?: run {
            dialog.tv_astigmatism_threshold.text = getString(R.string.na)
            dialog.iv_astigmatism_result.setImageDrawable(
                ContextCompat.getDrawable(dialog.context, R.drawable.ic_wrong)
            )
        }
        // Same pattern as hyperopia, driving isAnisometropia.
        screeningTableThreshold.anisometropia?.also { pair ->
            dialog.tv_anisometropia_threshold.text = pair.first
            dialog.iv_anisometropia_result.setImageDrawable(
                ContextCompat.getDrawable(
                    dialog.context,
                    when (pair.second) {
                        true -> {
                            isAnisometropia = false
                            R.drawable.ic_correct
                        }
                        false, null -> R.drawable.ic_wrong
                    }
                )
            )
        } ?: run {
            dialog.tv_anisometropia_threshold.text = getString(R.string.na)
            dialog.iv_anisometropia_result.setImageDrawable(
                ContextCompat.getDrawable(dialog.context, R.drawable.ic_wrong)
            )
        }
        // Same pattern as hyperopia, driving isAnisocoria.
        screeningTableThreshold.anisocoria?.also { pair ->
            dialog.tv_anisocoria_threshold.text = pair.first
            dialog.iv_anisocoria_result.setImageDrawable(
                ContextCompat.getDrawable(
                    dialog.context,
                    when (pair.second) {
                        true -> {
                            isAnisocoria = false
                            R.drawable.ic_correct
                        }
                        false, null -> R.drawable.ic_wrong
                    }
                )
            )
        } ?: run {
            dialog.tv_anisocoria_threshold.text = getString(R.string.na)
            dialog.iv_anisocoria_result.setImageDrawable(
                ContextCompat.getDrawable(dialog.context, R.drawable.ic_wrong)
            )
        }
        // Same pattern as hyperopia, driving isGaze.
        screeningTableThreshold.gaze?.also { pair ->
            dialog.tv_gaze_threshold.text = pair.first
            dialog.iv_gaze_result.setImageDrawable(
                ContextCompat.getDrawable(
                    dialog.context,
                    when (pair.second) {
                        true -> {
                            isGaze = false
                            R.drawable.ic_correct
                        }
                        false, null -> R.drawable.ic_wrong
                    }
                )
            )
        } ?: run {
            dialog.tv_gaze_threshold.text = getString(R.string.na)
            dialog.iv_gaze_result.setImageDrawable(
                ContextCompat.getDrawable(dialog.context, R.drawable.ic_wrong)
            )
        }
        // Dismisses the previous dialog before replacing the reference, so only the newest one
        // stays attached to the window.
        infoDialog.safeDismiss()
        infoDialog = dialog
    }

    /**
     * Without a PDF, the request waits behind the spinner until onSavePdf finishes and calls
     * goToPhotoLibrary.
     */
    private fun onPhotoLibraryClicked() {
        if (hasPdfBeenCreated)
            goToPhotoLibrary()
        else {
            isWaitingToOpenPhotoLibrary = true
            hideViews()
        }
    }

    /**
     * The flag is set before navigating, so that on return onStartView takes the restore path and
     * onInitObservers adds no duplicate observers. pupilImages!! requires the view model to
     * already hold the images.
     */
    internal fun goToPhotoLibrary() {
        isViewAlreadyCreated = true
        normalMeasurementActivityCallback.goToNormalMeasurementPhotoLibrary(
            normalMeasurementMeasureResultViewModel.measurementNumber,
            normalMeasurementMeasureResultViewModel.pupilImages!!
        )
    }

    /**
     * Inserts the report through the view model at most once, guarded by hasDataBeenSaved, and
     * confirms with a dialog whose OK runs an exit if one is pending.
     */
    private fun onSave(measure: MeasureReport) {
        if (!hasDataBeenSaved) {
            // at least 1 GB of free external storage is required
            if (StorageUtil.getAvailableExternalMemorySize() > 1073741824L) {
                normalMeasurementMeasureResultViewModel.insert(measure)
                hasDataBeenSaved = true
                // The OK handler closes the screen only when isWaitingToExit is set; otherwise the
                // user stays on the results.
                showOnCompletedDialog(
                    context!!,
                    getString(R.string.complete),
                    getString(R.string.save_completed)
                ) {
                    if (isWaitingToExit) {
                        isWaitingToExit = false
                        onExit()
                    }
                }
            } else {
                // With too little space nothing is inserted and hasDataBeenSaved stays false, so a
                // later Save can try again.
                Snackbar.make(
                    requireView().constraintLayout5,
                    "平板内存空间不足，请清理1GB以上的控件再继续测试",
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    internal fun onSavePdf(measurementNumber: Long, measureDate: String, svg: String) {
        if (!hasPdfBeenCreated) {
            var newSvg = svg
            // Each link is passed to saveMeasurePdfResult below; it stays an empty string unless
            // its capture callback has assigned it.
            var link2 = ""
            var link3 = ""
            var link4 = ""
            var link5 = ""
            var link6 = ""
            var link7 = ""
            var link8 = ""
            var link9 = ""
            var link10 = ""
            var link11 = ""
            var link12 = ""
            var link13 = ""
            //image1
            val link1 = StorageUtil.createTempImage(
                context!!,
                "logoPdf",
                (activity!!.assets.open("ic_logo_2win_pdf.jpeg"))
            )
            newSvg = newSvg.replace(
                "%LinkLogo",
                "file://${link1}"
            )
            //image2
            requireView().iv_left_gaze.apply {
                // A JPEG holds no alpha channel, so the background is made white for the capture
                // and set back to transparent afterwards.
                changeBackgroundColorToWhite()
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    link2 = StorageUtil.createTempImage(
                        context,
                        "leftGaze",
                        (stream.toByteArray())
                    )
                    newSvg = newSvg.replace(
                        "%LinkGaze1",
                        "file://${link2}"
                    )
                }
                changeBackgroundColorToTransparent()
            }
            //image3
            requireView().iv_right_gaze.apply {
                // Right gaze view is captured the same way and fills %LinkGaze2.
                changeBackgroundColorToWhite()
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    link3 = StorageUtil.createTempImage(
                        context,
                        "rightGaze",
                        (stream.toByteArray())
                    )
                    newSvg = newSvg.replace(
                        "%LinkGaze2",
                        "file://${link3}"
                    )
                }
                changeBackgroundColorToTransparent()
            }
            //image4
            requireView().iv_od_1.apply {
                // Arrow icons get a white background for the capture and a transparent one
                // afterwards; the captures fill %LinkDirection1 to %LinkDirection4.
                setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    link4 = StorageUtil.createTempImage(
                        context,
                        "odPath1",
                        (stream.toByteArray())
                    )
                    newSvg = newSvg.replace(
                        "%LinkDirection1",
                        "file://${link4}"
                    )
                }
                setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))
            }
            //image5
            requireView().iv_od_2.apply {
                // Second OD arrow, written to %LinkDirection2.
                setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    link5 = StorageUtil.createTempImage(
                        context,
                        "odPath2",
                        (stream.toByteArray())
                    )
                    newSvg = newSvg.replace(
                        "%LinkDirection2",
                        "file://${link5}"
                    )
                }
                setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))
            }
            //image6
            requireView().iv_os_1.apply {
                // First OS arrow, written to %LinkDirection3.
                setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    link6 = StorageUtil.createTempImage(
                        context,
                        "osPath1",
                        (stream.toByteArray())
                    )
                    newSvg = newSvg.replace(
                        "%LinkDirection3",
                        "file://${link6}"
                    )
                }
                setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))
            }
            //image7
            requireView().iv_os_2.apply {
                // Second OS arrow, written to %LinkDirection4.
                setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
                getBitmapFromView {
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                    link7 = StorageUtil.createTempImage(
                        context,
                        "osPath2",
                        (stream.toByteArray())
                    )
                    newSvg = newSvg.replace(
                        "%LinkDirection4",
                        "file://${link7}"
                    )
                }
                setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))
            }
            //check1
            requireView().iv_model.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!, when (isHyperopia) {
                        // false means updateInfoDialogViews saw this condition pass (pair second
                        // == true), so the correct icon is drawn; true, the starting value, draws
                        // the wrong icon.
                        false -> R.drawable.ic_correct
                        true -> R.drawable.ic_wrong
                    }
                )
            )
            // fl_model is one shared layout: each check sets its icon and then captures it, so the
            // six checks must run in this order, each set followed by its capture.
            requireView().fl_model.getBitmapFromView {
                val stream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                requireView().fl_model.apply {
                    isDrawingCacheEnabled = false
                }
                link8 = StorageUtil.createTempImage(
                    context!!,
                    "hyperopia",
                    (stream.toByteArray())
                )
                newSvg = newSvg.replace(
                    "%LinkCheck1",
                    "file://${link8}"
                )
            }
            //check2
            requireView().iv_model.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!, when (isMyopia) {
                        false -> R.drawable.ic_correct
                        true -> R.drawable.ic_wrong
                    }
                )
            )
            // Myopia capture, written to %LinkCheck2.
            requireView().fl_model.getBitmapFromView {
                val stream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                requireView().fl_model.apply {
                    isDrawingCacheEnabled = false
                }
                link9 = StorageUtil.createTempImage(
                    context!!,
                    "myopia",
                    (stream.toByteArray())
                )
                newSvg = newSvg.replace(
                    "%LinkCheck2",
                    "file://${link9}"
                )
            }
            //check3
            requireView().iv_model.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!, when (isAstigmatism) {
                        false -> R.drawable.ic_correct
                        true -> R.drawable.ic_wrong
                    }
                )
            )
            // Astigmatism capture, written to %LinkCheck3.
            requireView().fl_model.getBitmapFromView {
                val stream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                requireView().fl_model.apply {
                    isDrawingCacheEnabled = false
                }
                link10 = StorageUtil.createTempImage(
                    context!!,
                    "astigmatism",
                    (stream.toByteArray())
                )
                newSvg = newSvg.replace(
                    "%LinkCheck3",
                    "file://${link10}"
                )
            }
            //check4
            requireView().iv_model.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!, when (isAnisometropia) {
                        false -> R.drawable.ic_correct
                        true -> R.drawable.ic_wrong
                    }
                )
            )
            // Anisometropia capture, written to %LinkCheck4.
            requireView().fl_model.getBitmapFromView {
                val stream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                requireView().fl_model.apply {
                    isDrawingCacheEnabled = false
                }
                link11 = StorageUtil.createTempImage(
                    context!!,
                    "anisometropia",
                    (stream.toByteArray())
                )
                newSvg = newSvg.replace(
                    "%LinkCheck4",
                    "file://${link11}"
                )
            }
            //check5
            requireView().iv_model.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!, when (isAnisocoria) {
                        false -> R.drawable.ic_correct
                        true -> R.drawable.ic_wrong
                    }
                )
            )
            // Anisocoria capture, written to %LinkCheck5.
            requireView().fl_model.getBitmapFromView {
                val stream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                requireView().fl_model.apply {
                    isDrawingCacheEnabled = false
                }
                link12 = StorageUtil.createTempImage(
                    context!!,
                    "anisocoria",
                    (stream.toByteArray())
                )
                newSvg = newSvg.replace(
                    "%LinkCheck5",
                    "file://${link12}"
                )
            }
            //check6
            requireView().iv_model.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!, when (isGaze) {
                        false -> R.drawable.ic_correct
                        true -> R.drawable.ic_wrong
                    }
                )
            )
            // Gaze capture, written to %LinkCheck6.
            requireView().fl_model.getBitmapFromView {
                val stream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                requireView().fl_model.apply {
                    isDrawingCacheEnabled = false
                }
                link13 = StorageUtil.createTempImage(
                    context!!,
                    "gaze",
                    (stream.toByteArray())
                )
                newSvg = newSvg.replace(
                    "%LinkCheck6",
                    "file://${link13}"
                )
            }
            // Writes the PDF on the main scheduler, then serves a pending open-PDF or photo-library
            // request.
            executeInMain(AndroidSchedulers.mainThread()) {
                // Receives the completed SVG, the measurement number as text, the date and every
                // temp image path, in the parameter order expected by saveMeasurePdfResult.
                StorageUtil.saveMeasurePdfResult(
                    context!!,
                    newSvg,
                    measurementNumber.toString(),
                    measureDate,
                    link2,
                    link3,
                    link5,
                    link4,
                    link7,
                    link6,
                    link1,
                    link8,
                    link9,
                    link10,
                    link11,
                    link12,
                    link13
                )
                // Set before the waiting requests are served, so later Open PDF or photo-library
                // clicks act at once instead of hiding the views.
                hasPdfBeenCreated = true
                if (isWaitingToOpenPdf) {
                    isWaitingToOpenPdf = false
                    openPdf()
                    showViews()
                }
                if (isWaitingToOpenPhotoLibrary) {
                    isWaitingToOpenPhotoLibrary = false
                    goToPhotoLibrary()
                }
            }
        }
    }

    /**
     * Looks up the PDF by measurement number and date. A null URI does nothing; otherwise read
     * access is granted and the URI is sent to any app that handles ACTION_VIEW for
     * application/pdf.
     */
    internal fun openPdf() {
        StorageUtil.getPdfUriById(
            normalMeasurementMeasureResultViewModel.measurementNumber,
            normalMeasurementMeasureResultViewModel.measureDateLong.toString()
        )?.let { uri ->
            context!!.grantUriPermission(
                context!!.packageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read the URI.
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            context!!.startActivity(intent)
        }
    }

    /**
     * Runs the callback only on OK; Cancel just dismisses, leaving the screen and its data
     * untouched.
     */
    private fun showOnExitDialog(
        context: Context,
        title: String,
        msg: String,
        onPositiveButtonClickListener: ((DialogInterface) -> Unit)
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                onPositiveButtonClickListener.invoke(dialog)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setIcon(R.drawable.ic_info)
            .show()
    }

    /**
     * Uses a single neutral OK button. With a callback, the callback runs; without one, OK only
     * dismisses the dialog.
     */
    private fun showOnCompletedDialog(
        context: Context, title: String, msg: String,
        onNeutralButtonClickListener: ((DialogInterface) -> Unit)? = null
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .apply {
                if (onNeutralButtonClickListener != null) {
                    setNeutralButton(android.R.string.ok) { dialog, _ ->
                        onNeutralButtonClickListener.invoke(dialog)
                    }
                } else {
                    setNeutralButton(android.R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            }
            .setIcon(R.drawable.ic_complete)
            .show()
    }

    /**
     * Information-only alert whose OK button just dismisses it.
     */
    private fun showOnErrorDialog(context: Context, title: String, msg: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setNeutralButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            .setIcon(R.drawable.ic_error)
            .show()
    }

    /**
     * Starts a new measurement with the same age range, measure type and patient. The cloud icon
     * is reset to the plain cloud when AI is available, or to an untinted cloud_off when it is
     * not.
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
                ContextCompat.getDrawable(context!!, R.drawable.ic_cloud)
            )
        } else {
            (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_cloud_off)
            )
        }
    }

    /**
     * Asks the activity to show PackageNotInstalledDialog under the tag
     * "package_not_installed_dialog".
     */
    private fun openPackageNotInstalledDialog() {
        (this.requireActivity() as MeasurementActivity)
            .showDialog(
                PackageNotInstalledDialog.newInstance(),
                "package_not_installed_dialog"
            )
    }


    //将结果变成用来发布Event的GZStudentData
    private fun makeGZStudentData(data: MeasureResultValueData): MeasureReport {
        // Maps the values to a MeasureReport for this measurement number, using NULL_VALUE for
        // missing strings and dealData for gaze values. The timestamp is in whole seconds; for
        // example 12345678 ms gives "12345". The patient name and birth date come from the view
        // model, and the patient id from the preference.
        return MeasureReport(
            normalMeasurementMeasureResultViewModel.measurementNumber,
            data.leftSphere ?: NULL_VALUE,
            data.leftAstigmatism ?: NULL_VALUE,
            data.leftAxis ?: NULL_VALUE,
            dealData(data.leftGazeY?.first),
            dealData(data.leftGazeX?.first),
            data.leftDimension ?: NULL_VALUE,
            data.leftReliability ?: NULL_VALUE,
            data.leftSphericalEquivalent ?: NULL_VALUE,
            data.leftIsHighDiopters,
            data.rightSphere ?: NULL_VALUE,
            data.rightAstigmatism ?: NULL_VALUE,
            data.rightAxis ?: NULL_VALUE,
            data.rightDimension ?: NULL_VALUE,
            dealData(data.rightGazeY?.first),
            dealData(data.rightGazeX?.first),
            data.rightReliability ?: NULL_VALUE,
            data.rightSphericalEquivalent ?: NULL_VALUE,
            data.rightIsHighDiopters,
            data.pupilsDistance ?: NULL_VALUE,
            (System.currentTimeMillis() / 1000).toString(),
            normalMeasurementMeasureResultViewModel.patientName,
            normalMeasurementMeasureResultViewModel.patientDateOfBirth,
            patientId
        )
    }

    /**
     * Removes every "+" and then "°" from a gaze value, so "+12°" becomes "12" and "-3°" becomes
     * "-3". A null value returns "N.A.".
     */
    private fun dealData(value: String?): String {
        var valueNew = ""
        value?.let {
            valueNew = value
            // ignoreCase has no effect on "+" or "°"; the replacement is plain text, not a
            // pattern.
            if (valueNew.contains("+", ignoreCase = true))
                valueNew = valueNew.replace("+", "", ignoreCase = true)
            return if (valueNew.contains("°"))
                valueNew.replace("°", "", ignoreCase = true)
            else
                valueNew
        } ?: let {
            valueNew = "N.A."
            return valueNew
        }
    }
}
