/*
 * Hosts the measurement flow as one activity that swaps fragments in a single container,
 * implementing the Normal, CR and DP callback interfaces so the fragments ask it to move to the
 * next screen. On first creation the stored measure modality picks the opening patient-data or
 * config fragment, and the goTo callbacks switch to later screens. The MeasurementViewModel,
 * created in setupViews, holds the input config passed in through start plus a connectivity flag
 * that the activity mirrors for its fragments. Bluetooth and system status events are forwarded to
 * base-class handlers, and a device disconnection shows an error alert.
 */
package it.evviria.adaptica.presentation.measurement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.SystemStatusActivity
import it.evviria.adaptica.baseadaptica.SystemStatusViewModel
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.enum_data.BatteryLevel
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.alertdialogs.showPositiveDismissErrorAlert
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.cr_measurement.CrMeasurementActivityCallback
import it.evviria.adaptica.presentation.measurement.cr_measurement.cr_measurement_measure.CrMeasurementMeasureFragment
import it.evviria.adaptica.presentation.measurement.cr_measurement.cr_measurement_measure_result.CrMeasurementMeasureResultFragment
import it.evviria.adaptica.presentation.measurement.cr_measurement.cr_measurement_patient_data.CrMeasurementPatientDataFragment
import it.evviria.adaptica.presentation.measurement.dp_measurement.DpMeasurementActivityCallback
import it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config.DPCorrectDataFragment
import it.evviria.adaptica.presentation.measurement.normal_measurement.NormalMeasurementActivityCallback
import it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result.NormalMeasurementMeasureResultFragment
import it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_patient_data.NormalMeasurementPatientDataFragment
import it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_photo_library.NormalMeasurementPhotoLibraryFragment
import it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurerment_measure.NormalMeasurementMeasureFragment

class MeasurementActivity: SystemStatusActivity(),
    NormalMeasurementActivityCallback, CrMeasurementActivityCallback,
    DpMeasurementActivityCallback {

    companion object {
        /**
         * Intent key shared by start, which writes it, and onCreate, which reads it back.
         */
        const val LAST_FETCHED_INPUT_CONFIG_EXTRA = "LAST_FETCHED_INPUT_CONFIG"

        /**
         * The config extra is added only when non-null, so onCreate reads null both for a missing
         * config and for a null one.
         */
        fun start(context: Context, lastFetchedInputConfig: InputConfigDTO?) {
            val intent = Intent(context, MeasurementActivity::class.java)
            if(lastFetchedInputConfig != null) {
                intent.putExtra(LAST_FETCHED_INPUT_CONFIG_EXTRA, lastFetchedInputConfig)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only in setupViews; any access before that throws
     * UninitializedPropertyAccessException, which includes the reads in onCreate and in the
     * getters below.
     */
    private lateinit var measurementViewModel: MeasurementViewModel
    /**
     * Mirrors the view model's connectivity LiveData and stays false until its first emission;
     * isInternetAvailable() returns it.
     */
    private var isInternetAvailable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the previous fragments, so the starting fragment is chosen only on first
        // creation.
        if(savedInstanceState == null) {
            // The when has no else branch and covers every MeasureModality value, so adding a
            // modality requires a new branch here.
            val fragment: BaseFragment = when (AdapticaPreferences.readMeasureModality()) {
                MeasureModality.MODALITY_2WIN -> NormalMeasurementPatientDataFragment.newInstance()
                MeasureModality.MODALITY_CR_APP -> CrMeasurementPatientDataFragment.newInstance()
                MeasureModality.MODALITY_DP_APP -> DPCorrectDataFragment.newInstance()
            }
            switchFragment(fragment, false)
        }

        // The nullable cast accepts the null returned for an absent extra. This runs on every
        // creation, so after recreation the view model's config is reset to the intent value,
        // replacing any value set later through onConfigFileLoad.
        val lastFetchedInputConfigValue = intent.getSerializableExtra(LAST_FETCHED_INPUT_CONFIG_EXTRA) as InputConfigDTO?
        measurementViewModel.lastFetchedInputConfig = lastFetchedInputConfigValue

        // The observer is bound to this activity's lifecycle, so updates arrive only while the
        // activity is started and stop once it is destroyed. The observer is attached before
        // listenConnectionStatus starts listening.
        measurementViewModel.isInternetAvailableLiveData.observe(this, Observer {
            isInternetAvailableValue -> isInternetAvailable = isInternetAvailableValue
        })
        measurementViewModel.listenConnectionStatus()

    }

    /**
     * Hands the base class the same instance as the lateinit field, so this getter carries the
     * same initialization precondition.
     */
    override val baseViewModel: SystemStatusViewModel get() = measurementViewModel

    override fun getLayoutRes(): Int = R.layout.activity_container

    override fun getContainerId(): Int = R.id.container

    override fun setupViews() {
        // ViewModelProviders scopes the instance to this activity, so recreation after a
        // configuration change gets back the same MeasurementViewModel, together with its config
        // and LiveData.
        measurementViewModel = ViewModelProviders.of(this).get(MeasurementViewModel::class.java)

        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            // typeLogo is compared exactly: "OEM" and "Titmus" each get their own up indicator,
            // and any other value falls back to ic_logo.
            when(typeLogo){
                "OEM" -> it.setHomeAsUpIndicator(R.drawable.ic_logo2)
                "Titmus" -> it.setHomeAsUpIndicator(R.drawable.ic_logo3)
                else-> it.setHomeAsUpIndicator(R.drawable.ic_logo)
            }
        }
    }

    /**
     * super.onBackPressed runs once for each attached fragment that is not a
     * NormalMeasurementMeasureFragment. With only a measure fragment attached, or no fragments at
     * all, back does nothing.
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        for (f in fragments) {
            if (f !is NormalMeasurementMeasureFragment)
                super.onBackPressed()
        }
    }

    /**
     * After the base handling runs, the alert's button and its dismiss callback both only close
     * the dialog. No navigation follows.
     */
    override fun onDisconnected() {
        super.onDisconnected()

        Log.d("TEST","DISCONNECTED")
        showPositiveDismissErrorAlert(
            this,
            getString(R.string.device_disconnected_title),
            getString(R.string.device_disconnected_message),
            onPositiveButtonClick = { it.dismiss() },
            onDismissCallback = { it.dismiss() }
        )
    }

    override fun goToNormalMeasurementMeasure(
        ageRange: AgeRange,
        measureType: MeasureType,
        patientName: String,
        patientDateOfBirth: String
    ) =
        switchFragment(
            NormalMeasurementMeasureFragment.newInstance(
                ageRange,
                measureType,
                patientName,
                patientDateOfBirth
            ),
            false
        )

    override fun goToDPMeasurementMeasure(
        ageRange: AgeRange,
        measureType: MeasureType,
        patientName: String?,
        patientDateOfBirth: String?
    ) {
    }

    override fun goToDpMeasurementMeasure(measureConfig: Int) {
    }

    override fun goToNormalMeasurementResult(
        ageRange: AgeRange,
        measureType: MeasureType,
        patientName: String,
        patientDateOfBirth: String
    ) =
        switchFragment(
            NormalMeasurementMeasureResultFragment.newInstance(
                ageRange,
                measureType,
                patientName,
                patientDateOfBirth
            ),
            false
        )

    override fun goToDPMeasurementResult(
        ageRange: AgeRange,
        measureType: MeasureType,
        patientName: String?,
        patientDateOfBirth: String?
    ) {

    }

    /**
     * Unlike the other transitions, this one passes true to switchFragment.
     */
    override fun goToNormalMeasurementPhotoLibrary(
        measurementNumber: Long,
        measureImages: MeasureImage
    ) =
        switchFragment(
            NormalMeasurementPhotoLibraryFragment.newInstance(
                measurementNumber,
                measureImages
            ), true
        )

    override fun goToDPMeasurementPhotoLibrary(measurementNumber: Long, measureImages: MeasureImage
    ) {

    }

    /**
     * Swaps the iv_path header image to the CR drawable before opening the CR measure screen.
     */
    override fun goToCrApp(patientName: String, patientDateOfBirth: String) {
        findViewById<ImageView>(R.id.iv_path).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_cr))
        goToCrMeasurementMeasure(patientName, patientDateOfBirth)
    }
    override fun goToDPApp(patientName: String, patientDateOfBirth: String) {
    }

    override fun goToCrMeasurementMeasure(patientName: String, patientDateOfBirth: String) =
        switchFragment(
            CrMeasurementMeasureFragment.newInstance(
                patientName,
                patientDateOfBirth
            ),
            false
        )

    override fun goToCrMeasurementResult(patientName: String, patientDateOfBirth: String) =
        switchFragment(
            CrMeasurementMeasureResultFragment.newInstance(
                patientName,
                patientDateOfBirth
            ),
            false
        )

    /**
     * The view model's setter also copies the config to the application's baseBadge, so both hold
     * the newest value.
     */
    fun onConfigFileLoad(config: InputConfigDTO?) {
        measurementViewModel.lastFetchedInputConfig = config
    }

    /**
     * Reflects whichever came last: the intent extra read in onCreate or an onConfigFileLoad call.
     */
    val lastReadInputConfig: InputConfigDTO? get() = measurementViewModel.lastFetchedInputConfig

    /**
     * Delegates to the base-class connection handler.
     */
    override fun onBluetoothConnectionStatusChanged(isChanged: Boolean) {
        onConnectionStatusChanged(isChanged)
    }

    override fun onSystemStatusChanged(
        statusWifi: WiFiStatus,
        statusBattery: BatteryLevel,
        installedPackages: List<Int>
    ) {
        // Passes the Wi-Fi, battery and package status to the base-class handler unchanged.
        onStatusChanged(statusWifi, statusBattery, installedPackages)
    }

    override fun isInternetAvailable(): Boolean = isInternetAvailable

    override fun goToNormalPatientFragment() {
        switchFragment(NormalMeasurementPatientDataFragment.newInstance(), false)
    }

    override fun goToCrPatintFragment() {
        switchFragment(CrMeasurementPatientDataFragment.newInstance(), false)
    }

    /**
     * Goes through the same fragment check as the system back button.
     */
    override fun goBack() {
        onBackPressed()
    }

    override fun getViewModel(): MeasurementViewModel {
        return measurementViewModel
    }
}
