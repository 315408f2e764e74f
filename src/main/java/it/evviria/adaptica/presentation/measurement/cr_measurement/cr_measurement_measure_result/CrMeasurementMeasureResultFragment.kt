/*
 * Shows the result of a corneal reflex measurement, builds a PDF report from an SVG template and
 * saves the measurement. onStartView reads the patient arguments and sets up the view model, and
 * onInitView shows the loading state and loads the raw template. onInitObservers then chains three
 * streams: a status emission requests the result, the result fills texts and images and writes
 * temporary image files, and the completion emission fills the template and writes the PDF on the
 * main thread. The PDF and save menu actions can arrive before the PDF exists, so they set pending
 * flags that the completion handler resolves. hasDataBeenSaved decides whether saving can still
 * run, whether back needs confirmation and whether exit deletes the measurement files.
 */
package it.evviria.adaptica.presentation.measurement.cr_measurement.cr_measurement_measure_result

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders

import com.caverock.androidsvg.SVG

import io.reactivex.android.schedulers.AndroidSchedulers

import it.evviria.adaptica.Preference
import it.evviria.adaptica.baseadaptica.error_data.ErrorData
import it.evviria.adaptica.baseadaptica.error_data.ErrorDeserialization
import it.evviria.adaptica.baseadaptica.error_data.ErrorEnumData
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.getBitmapFromView
import it.evviria.adaptica.baseapp.OnBackInterface
import it.evviria.adaptica.baseapp.alertdialogs.showPositiveDismissErrorAlert
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.baseapp.safeDismiss
import it.evviria.adaptica.data.adt.CrSvgTemplateData
import it.evviria.adaptica.data.adt.ImagePathsPdfTemplate
import it.evviria.adaptica.data.dto.NewMeasureEntity
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.MeasurementActivity
import it.evviria.adaptica.presentation.measurement.cr_measurement.CrMeasurementActivityCallback
import it.evviria.adaptica.utils.extractAll
import it.evviria.adaptica.utils.prepareSvgTemplate
import it.evviria.adaptica.utils.savePdf
import it.evviria.adaptica.utils.extractPdfFromSVG
import it.evviria.adaptica.utils.executeInMain

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.EventBus

/**
 * Also receives back presses through OnBackInterface, so it can confirm the exit or delete unsaved
 * files before the activity finishes.
 */
class CrMeasurementMeasureResultFragment : BaseFragment(), OnBackInterface {

    /**
     * Holds the error alert from onFailure so that onDestroy can dismiss it if it is still
     * showing.
     */
    private var dialog: AlertDialog? = null

    /**
     * Persisted through the Preference delegate under the key "startNewMeasure" with default
     * false; onSave reads it to decide whether to go back to the patient screen after saving.
     */
    var startNewMeasure: Boolean by Preference("startNewMeasure", false)
    /**
     * Becomes true only in onSave after the insert, so repeated saves do nothing, back skips the
     * confirmation and onExit keeps the files.
     */
    private var hasDataBeenSaved = false
    /**
     * Set on the main thread right after the PDF file is written; until then the PDF and save
     * actions are deferred through the waiting flags below.
     */
    private var hasPdfBeenCreated = false
    /**
     * The completion handler checks the pending flags in the order exit, open PDF, save, and runs
     * and clears only the first one that is set.
     */
    private var isWaitingToOpenPdf = false
    private var isWaitingToExit = false
    private var isWaitingToSave = false

    private lateinit var crMeasurementMeasureResultViewModel: CrMeasurementMeasureResultViewModel
    private lateinit var crMeasurementActivityCallback: CrMeasurementActivityCallback

    /**
     * The result values in display order; assigned by the result observer and read by the
     * completion observer, which throws if it runs first.
     */
    private lateinit var cornealReflex: List<String>

    /**
     * Paths of the six temporary eye images written by the result observer; the PDF template
     * reuses these files instead of decoding the images again.
     */
    private lateinit var pblPath: String
    private lateinit var pbrPath: String
    private lateinit var pllPath: String
    private lateinit var plrPath: String
    private lateinit var prlPath: String
    private lateinit var prrPath: String
    /**
     * Holds the raw SVG template after onInitView, then the filled template once the completion
     * observer has run.
     */
    private lateinit var svgTemplateString: String


    companion object {
        private const val KEY_PATIENT_NAME = "KEY_PATIENT_NAME"
        private const val KEY_DATE_OF_BIRTH = "KEY_DATE_OF_BIRTH"

        /**
         * The name and date of birth go into the arguments, which onStartView requires to be
         * present.
         */
        fun newInstance(patientName: String, patientDateOfBirth: String) = CrMeasurementMeasureResultFragment().apply {
            arguments = bundleOf(
                KEY_PATIENT_NAME to patientName,
                KEY_DATE_OF_BIRTH to patientDateOfBirth
            )
        }
    }


    override fun getLayout() = R.layout.fragment_cr_measurement_measure_result

    override fun onStartView() {
        // A fragment created without newInstance has no arguments and fails here.
        val args = arguments!!.let { args ->
            Pair(
                //The arguments must not be null
                args.getString(KEY_PATIENT_NAME)!!,
                args.getString(KEY_DATE_OF_BIRTH)!!
            )
        }
        // The view model is scoped to this fragment, and it receives the patient data and the host
        // activity's last read input config; the cast fails if the host is not a
        // MeasurementActivity.
        crMeasurementMeasureResultViewModel =
            ViewModelProviders.of(this).get(CrMeasurementMeasureResultViewModel::class.java).apply {
                patientName = args.first
                patientDateOfBirth = args.second
                setLastReadInputConfig((activity as MeasurementActivity).lastReadInputConfig)
            }
        // The host must also implement CrMeasurementActivityCallback; it receives the status
        // updates and the navigation back to the patient screen.
        crMeasurementActivityCallback = activity as CrMeasurementActivityCallback

        // Without this call onCreateOptionsMenu is not invoked and the PDF and save actions never
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onInitView() {
        // The loading group stays visible until the result observer calls showLoading(false).
        showLoading(true)

        context!!.resources.openRawResource(R.raw.pdf_cr_template).apply {
            svgTemplateString = extractAll()
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        dialog.safeDismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_cr_measurement_result, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The PDF action opens the file at once if it exists; otherwise it records the request and
        // shows the loading state until the completion observer writes the PDF.
        when (item.itemId) {
            R.id.pdf -> {
                if (hasPdfBeenCreated) {
                    openPdf()
                } else {
                    isWaitingToOpenPdf = true
                    hideViews()
                }
            }
            R.id.save -> {
                saveMeasure()
            }
        }

        // The item is not reported as consumed here; the result of the superclass is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onInitObservers() {
        // Every status emission forwards the Wi-Fi, battery and installed package status to the
        // activity and then requests the result again.
        observe(crMeasurementMeasureResultViewModel.statusLiveData, this, { statusData ->
            crMeasurementActivityCallback.onSystemStatusChanged(
                statusData.statusWifi,
                statusData.statusBattery,
                statusData.statusInstalledPackages
            )
            crMeasurementMeasureResultViewModel.getCrMeasResult()
        }, {})
        observe(crMeasurementMeasureResultViewModel.crResultLiveData, this, {
            // The twelve values are mapped by position, so cornealReflexResults needs at least
            // twelve entries; with eleven, index 11 throws.
            requireView().findViewById<TextView>(R.id.tv_strabLx).text = it.cornealReflexResults[0]
            requireView().findViewById<TextView>(R.id.tv_strabLy).text = it.cornealReflexResults[1]
            requireView().findViewById<TextView>(R.id.tv_fixL).text = it.cornealReflexResults[2]
            requireView().findViewById<TextView>(R.id.tv_KLx).text = it.cornealReflexResults[3]
            requireView().findViewById<TextView>(R.id.tv_KLy).text = it.cornealReflexResults[4]
            requireView().findViewById<TextView>(R.id.tv_strabRx).text = it.cornealReflexResults[5]
            requireView().findViewById<TextView>(R.id.tv_strabRy).text = it.cornealReflexResults[6]
            requireView().findViewById<TextView>(R.id.tv_fixR).text = it.cornealReflexResults[7]
            requireView().findViewById<TextView>(R.id.tv_KRx).text = it.cornealReflexResults[8]
            requireView().findViewById<TextView>(R.id.tv_KRy).text = it.cornealReflexResults[9]
            requireView().findViewById<TextView>(R.id.tv_KyB).text = it.cornealReflexResults[10]
            requireView().findViewById<TextView>(R.id.tv_fixB).text = it.cornealReflexResults[11]

            cornealReflex = it.cornealReflexResults

            // Placeholder bytes from the assets, used for any eye image that the result leaves
            // null.
            val defaultImage = activity!!.assets.open("strabismus_nopupilPfd.png").use { input -> input.readBytes() }

            // Each Base64 image is decoded and written under a fixed file name, so a later result
            // overwrites the same six files.
            pblPath = StorageUtil.createTempImage(context!!, "tempImage1.png",
                it.cornealReflexPbL?.let { image -> Base64.decode(image, Base64.DEFAULT) } ?: defaultImage)

            pbrPath = StorageUtil.createTempImage(context!!, "tempImage2.png",
                it.cornealReflexPbR?.let { image -> Base64.decode(image, Base64.DEFAULT) } ?: defaultImage)

            pllPath = StorageUtil.createTempImage(context!!, "tempImage3.png",
                it.cornealReflexPlL?.let { image -> Base64.decode(image, Base64.DEFAULT) } ?: defaultImage)

            plrPath = StorageUtil.createTempImage(context!!, "tempImage4.png",
                it.cornealReflexPlR?.let { image -> Base64.decode(image, Base64.DEFAULT) } ?: defaultImage)

            prlPath = StorageUtil.createTempImage(context!!, "tempImage5.png",
                it.cornealReflexPrL?.let { image -> Base64.decode(image, Base64.DEFAULT) } ?: defaultImage)

            prrPath = StorageUtil.createTempImage(context!!, "tempImage6.png",
                it.cornealReflexPrR?.let { image -> Base64.decode(image, Base64.DEFAULT) } ?: defaultImage)

            // The views show the images decoded back from the temporary files, so they match what
            // goes into the PDF.
            requireView().findViewById<ImageView>(R.id.iv_pbl).setImageBitmap(BitmapFactory.decodeFile(pblPath))
            requireView().findViewById<ImageView>(R.id.iv_pbr).setImageBitmap(BitmapFactory.decodeFile(pbrPath))
            requireView().findViewById<ImageView>(R.id.iv_pll).setImageBitmap(BitmapFactory.decodeFile(pllPath))
            requireView().findViewById<ImageView>(R.id.iv_plr).setImageBitmap(BitmapFactory.decodeFile(plrPath))
            requireView().findViewById<ImageView>(R.id.iv_prl).setImageBitmap(BitmapFactory.decodeFile(prlPath))
            requireView().findViewById<ImageView>(R.id.iv_prr).setImageBitmap(BitmapFactory.decodeFile(prrPath))

            showLoading(false)

            // Posts the result object on the default EventBus for any subscriber outside this
            // fragment.
            EventBus.getDefault()
                .post(it)
        }, {
            // The failure message must hold a numeric error code; a null or non-numeric message
            // throws here instead of showing the alert.
            onFailure(ErrorDeserialization.errorDeserialization(it.message!!.toInt()))
        })
        observe(crMeasurementMeasureResultViewModel.crCompletedLiveData, this, {
            // The logo view is captured as a JPEG at quality 100. Its background is set to white
            // before the capture and back to transparent after it, since JPEG has no alpha
            // channel.
            val stream = ByteArrayOutputStream()
            requireView().findViewById<ImageView>(R.id.iv_cr_logo).apply {
                setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                getBitmapFromView { bitmap ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    isDrawingCacheEnabled = false
                }
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }

            // Four asset images are copied to temporary files; the no-pupils image fills six
            // template slots.
            val noPupilsPath = StorageUtil.createTempImage(context!!, "measureNoPupils",
                activity!!.assets.open("strabismus_nopupilPfd.png"))
            val bothPath = StorageUtil.createTempImage(context!!, "measureBoth",
                activity!!.assets.open("strabismus_both.png"))
            val leftPath = StorageUtil.createTempImage(context!!, "measureLeft",
                activity!!.assets.open("strabismus_left.png"))
            val rightPath = StorageUtil.createTempImage(context!!, "measureRight",
                activity!!.assets.open("strabismus_right.png"))


            // The path arguments are positional, so their order must follow the
            // ImagePathsPdfTemplate constructor.
            val dataForSvgTemplate = CrSvgTemplateData(it.patientName, it.patientDateOfBirth,
                it.measurementNumber, it.measureDate, cornealReflex,
                ImagePathsPdfTemplate(StorageUtil.createTempImage(context!!, "logoCr", stream.toByteArray()),
                    StorageUtil.createTempImage(context!!, "mainImage", Base64.decode(it.mainImage, Base64.DEFAULT)),
                    pblPath, pbrPath, pllPath, plrPath,
                    prlPath, prrPath,
                    noPupilsPath, noPupilsPath,
                    noPupilsPath, noPupilsPath,
                    noPupilsPath, noPupilsPath,
                    bothPath, leftPath,
                    rightPath
                )
            )
            svgTemplateString = svgTemplateString.prepareSvgTemplate(dataForSvgTemplate)

            // The SVG parsing, PDF writing and flag handling run on the Android main thread, the
            // same thread on which the menu handlers set the flags.
            crMeasurementMeasureResultViewModel.executeInMain(AndroidSchedulers.mainThread()) {
                val svg = SVG.getFromString(svgTemplateString)

                // The PDF is keyed by measurement number and measure date in milliseconds; openPdf
                // looks it up by the same pair from the view model.
                svg.extractPdfFromSVG().savePdf(it.measurementNumber, it.measureDateLong.toString())

                // Only one pending action runs per completion. For example, with both save and
                // open PDF pending, the PDF opens and isWaitingToSave stays true.
                hasPdfBeenCreated = true
                if (isWaitingToExit) {
                    isWaitingToExit = false
                    onExit()
                } else if (isWaitingToOpenPdf) {
                    isWaitingToOpenPdf = false
                    openPdf()
                    showViews()
                } else if (isWaitingToSave) {
                    isWaitingToSave = false
                    onSave()
                    showViews()
                }
            }
        }, {})

        // Starts the status, result and completion chain that the observers above handle.
        crMeasurementMeasureResultViewModel.getStatus()
    }

    /**
     * An unsaved measurement needs confirmation, because onExit deletes its files.
     */
    override fun onBackPressed() {
        if (hasDataBeenSaved) {
            onExit()
        } else {
            showOnExitDialog(context!!, getString(R.string.exit_title), getString(R.string.exit_message)) {
                onExit()
            }
        }
    }

    private fun openPdf() {
        // Returns without opening anything if no URI is found for the measurement.
        val uri = StorageUtil.getPdfUriById(
            crMeasurementMeasureResultViewModel.measurementNumber,
            crMeasurementMeasureResultViewModel.measureDateLong.toString()
        ) ?: return
        // Grants read access to this app's own package; the intent below also carries the read
        // flag so that the viewer app can open the URI.
        context!!.grantUriPermission(context!!.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // startActivity throws ActivityNotFoundException if no installed app handles
        // application/pdf.
        Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/pdf")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .also(context!!::startActivity)
    }


    /**
     * Save follows the same deferral as the PDF action: it runs at once only if the PDF already
     * exists.
     */
    private fun saveMeasure() {
        if (hasPdfBeenCreated) {
            onSave()
        } else {
            isWaitingToSave = true
            hideViews()
        }
    }

    /**
     * Runs once per fragment: the insert, the optional copy to the shared folder and the
     * completion dialog all depend on hasDataBeenSaved still being false.
     */
    private fun onSave() {
        if (!hasDataBeenSaved) {
            crMeasurementMeasureResultViewModel.insert()
            if (crMeasurementMeasureResultViewModel.shouldWriteOutputInSharedFolder())
                crMeasurementMeasureResultViewModel.writeOutputInSharedFolder()
            hasDataBeenSaved = true
            showOnCompletedDialog(context!!, getString(R.string.complete),
                getString(R.string.save_completed))
            // When a new measurement should follow, the fragment navigates to the patient screen
            // and posts a NewMeasureEntity whose third argument is true.
            if (startNewMeasure) {
                crMeasurementActivityCallback.goToCrPatintFragment()

                EventBus.getDefault().post(NewMeasureEntity(null, null, true, null))
            }
        }
    }

    /**
     * The image and PDF of an unsaved measurement are deleted by measurement number before the
     * activity finishes; saved ones are kept.
     */
    private fun onExit() {
        if (!hasDataBeenSaved) {
            StorageUtil.deleteImageAndPdfById(
                crMeasurementMeasureResultViewModel.measurementNumber
            )
        }
        requireActivity().finish()
    }

    /**
     * The alert is kept in dialog so that onDestroy can dismiss it.
     */
    private fun onFailure(errorData: ErrorData) {
        val title = getString(errorData.errorTitle)
        val message = getString(errorData.errorMessage)
        dialog =
            showPositiveDismissErrorAlert(
                context!!,
                title,
                message,
                android.R.string.ok,
                onPositiveButtonClick = {
                    it.dismiss()
                }
            ) {

                // For the LED covered, LED problems and timeout codes, the alert's trailing
                // callback also exits, which deletes the files of an unsaved measurement.
                if (errorData.errorCode == ErrorEnumData.LED_COVERED.errorDataValue
                    || errorData.errorCode == ErrorEnumData.LED_PROBLEMS.errorDataValue
                    || errorData.errorCode == ErrorEnumData.TIMEOUT.errorDataValue
                )
                    onExit()
            }
    }

    /**
     * Restores the result layout after a deferred PDF or save action and resets the loading text.
     */
    private fun showViews() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_result).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_loading).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_loading).text = getString(R.string.wait_result)
    }

    /**
     * Shows the loading state with the wait text while a PDF or save action waits for the PDF.
     */
    private fun hideViews() {
        requireView().findViewById<TextView>(R.id.tv_loading).text =
            getString(R.string.wait_result)
        showLoading(true)
    }

    /**
     * The positive button runs the callback before dismissing; cancel only dismisses.
     */
    private fun showOnExitDialog(context: Context, title: String, msg: String, onPositiveButtonClickListener: (DialogInterface) -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { dialogInterface: DialogInterface, _ ->
                onPositiveButtonClickListener(dialogInterface)
                dialogInterface.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialogInterface: DialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .setIcon(R.drawable.ic_info)
            .show()
    }

    /**
     * The loading group and the result layout are always toggled in opposite directions.
     */
    private fun showLoading(isVisible: Boolean) {
        requireView().findViewById<Group>(R.id.group_loading).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_result).visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    /**
     * Has only a neutral OK button, which just dismisses the dialog.
     */
    private fun showOnCompletedDialog(context: Context, title: String, msg: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setNeutralButton(android.R.string.ok) { dialogInterface: DialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .setIcon(R.drawable.ic_complete)
            .show()
    }
}
