/*
 * Lets the user pick the measurement modality (2WIN, CR or DP) and saves the choice to
 * AdapticaPreferences. When the view is created, the current modality is read from preferences to
 * set which image button is fully opaque. Taps then update the two flags, and the save button
 * writes them back. Whoever creates the dialog must assign homeViewModel and register a callback
 * through onDismiss(...) before showing it; that callback receives the flags on every dismissal,
 * and earlier if an unavailable CR or DP option is tapped.
 */
package it.evviria.adaptica.home.dialogs

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality.MODALITY_2WIN
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality.MODALITY_CR_APP
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality.MODALITY_DP_APP
import it.evviria.adaptica.home.views.HomeViewModel
import it.evviria.adaptica.measurement.R

/**
 * Dialog per cambiare lo strumento di misurazione (2WIN, CR o DP).
 * La disponibilità di CR e DP viene letta da [HomeViewModel].
 */
class ChangeAppMeasurementTypeDialog : DialogFragment() {

    /**
     * Together, is2Win and isCr encode the choice: when both are false, the choice is DP.
     */
    private var is2Win = false
    private var isCr = false
    /**
     * Only the unavailable CR and DP branches set this to true, and nothing sets it back to false.
     */
    private var openPackageNotInstalled = false
    /**
     * This is lateinit, so reading it before onDismiss(...) has registered a callback throws
     * UninitializedPropertyAccessException, both on dismissal and on an unavailable tap.
     */
    private lateinit var dismissCallback: (Boolean, Boolean, Boolean) -> Unit
    /**
     * Only the CR and DP click handlers read this, to check whether their option is available.
     */
    lateinit var homeViewModel: HomeViewModel

    override fun onResume() {
        val window = dialog?.window
        val size = Point()
        val display = window?.windowManager?.defaultDisplay
        display?.getSize(size)
        // The dialog takes 75% of the display width and 85% of its height; for example, a
        // 1920x1080 display gives 1440x918.
        window?.setLayout((size.x * 0.75).toInt(), (size.y * 0.85).toInt())
        window?.setGravity(Gravity.CENTER)
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE,0);
        // Touching outside the dialog or pressing back won't dismiss it, so every exit goes
        // through one of the dialog's own buttons.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.change_app_measurement_type_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the stored modality is neither 2WIN nor CR, both flags stay false and the DP button
        // is highlighted below.
        is2Win = (AdapticaPreferences.readMeasureModality() == MODALITY_2WIN)
        isCr = (AdapticaPreferences.readMeasureModality() == MODALITY_CR_APP)

        //Selection
        when {
            is2Win -> {
                requireView().findViewById<ImageButton>(R.id.ib_2win).alpha = 1F
                requireView().findViewById<ImageButton>(R.id.ib_cr).alpha = 0.1F
                requireView().findViewById<ImageButton>(R.id.ib_dp).alpha = 0.1F
            }
            isCr -> {
                requireView().findViewById<ImageButton>(R.id.ib_cr).alpha = 1F
                requireView().findViewById<ImageButton>(R.id.ib_2win).alpha = 0.1F
                requireView().findViewById<ImageButton>(R.id.ib_dp).alpha = 0.1F
            }
            else -> {
                requireView().findViewById<ImageButton>(R.id.ib_cr).alpha = 0.1F
                requireView().findViewById<ImageButton>(R.id.ib_2win).alpha = 0.1F
                requireView().findViewById<ImageButton>(R.id.ib_dp).alpha = 1F
            }
        }

        requireView().findViewById<ImageButton>(R.id.ib_2win).setOnClickListener {
            it.alpha = 1F
            requireView().findViewById<ImageButton>(R.id.ib_cr).alpha = 0.1F
            requireView().findViewById<ImageButton>(R.id.ib_dp).alpha = 0.1F
            is2Win = true
        }
        requireView().findViewById<ImageButton>(R.id.ib_dp).setOnClickListener {
            // If DP is unavailable, the callback fires right away with openPackageNotInstalled
            // true, while the dialog stays open and the selection is unchanged.
            if (homeViewModel.isDPAvaiable) {
                requireView().findViewById<ImageButton>(R.id.ib_cr).alpha = 0.1F
                requireView().findViewById<ImageButton>(R.id.ib_2win).alpha = 0.1F
                requireView().findViewById<ImageButton>(R.id.ib_dp).alpha = 1F
                is2Win = false
                isCr = false
            }
            else{
                openPackageNotInstalled = true
                dismissCallback.invoke(is2Win, isCr, openPackageNotInstalled)
            }
        }
        requireView().findViewById<ImageButton>(R.id.ib_cr).setOnClickListener {
            // This has the same contract as the DP branch, but the availability check uses
            // isCRAvailable.
            if (homeViewModel.isCRAvailable) {
                it.alpha = 1F
                requireView().findViewById<ImageButton>(R.id.ib_2win).alpha = 0.1F
                requireView().findViewById<ImageButton>(R.id.ib_dp).alpha = 0.1F
                is2Win = false
                isCr = true
            }
            else{
                openPackageNotInstalled = true
                dismissCallback.invoke(is2Win, isCr, openPackageNotInstalled)
            }
        }


        // Close and cancel dismiss without writing preferences, but onDismiss still passes the
        // flags as last toggled.
        requireView().findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.bt_save).setOnClickListener {
            // Tapping 2WIN doesn't clear isCr, so is2Win is checked first and takes priority; DP
            // is written only when both flags are false.
            if (is2Win) {
                AdapticaPreferences.writeMeasureModality(MODALITY_2WIN)
            } else if (isCr) {
                AdapticaPreferences.writeMeasureModality(MODALITY_CR_APP)
            } else {
                AdapticaPreferences.writeMeasureModality(MODALITY_DP_APP)
            }
            dismiss()
        }
        requireView().findViewById<Button>(R.id.bt_cancel2).setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The third argument is always false on dismissal, even if an unavailable tap had earlier
        // reported true.
        dismissCallback.invoke(is2Win, isCr, false)
        super.onDismiss(dialog)

    }
    /**
     * This overload shares its name with the framework callback above, but it only stores the
     * listener that the override and the click handlers invoke.
     */
    fun onDismiss(dismiss :(Boolean, Boolean, Boolean) -> Unit){
        dismissCallback = dismiss
    }

    companion object {
        fun newInstance() = ChangeAppMeasurementTypeDialog()
    }
}
