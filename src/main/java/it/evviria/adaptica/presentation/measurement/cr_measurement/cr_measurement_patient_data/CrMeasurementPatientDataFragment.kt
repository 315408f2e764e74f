/*
 * Collects a patient's name and date of birth and hands both to the host activity to start a CR
 * measurement. onStartView sets the lateinit view model, the callback and today's date, so it must
 * run before onInitView or onInitObservers, or those throw UninitializedPropertyAccessException.
 * onInitView wires a date picker capped at that date, plus the send and back buttons.
 * onInitObservers mirrors system status and loading state into the UI. It applies an input config
 * that can prefill and lock the fields and, with autostart, makes the same navigation call as the
 * send button. The host must implement CrMeasurementActivityCallback and be a MeasurementActivity,
 * or the casts throw ClassCastException.
 */
package it.evviria.adaptica.presentation.measurement.cr_measurement.cr_measurement_patient_data

import android.app.DatePickerDialog
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProviders

import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.MeasurementActivity
import it.evviria.adaptica.presentation.measurement.cr_measurement.CrMeasurementActivityCallback

import java.util.Calendar

class CrMeasurementPatientDataFragment : BaseFragment() {
    /**
     * Built once in onInitView and kept so every click on the date field reopens the same dialog.
     */
    private var datePickerDialog: DatePickerDialog? = null

    private lateinit var calendar : Calendar
    /**
     * Holds the year, the zero-based Calendar month (March is 2) and the day, read once in
     * onStartView, and serves only as the picker's initial selection.
     */
    private lateinit var currentDate : Triple<Int, Int, Int>

    private lateinit var crMeasurementPatientDataViewModel: CrMeasurementPatientDataViewModel
    private lateinit var crMeasurementActivityCallback: CrMeasurementActivityCallback

    companion object {
        fun newInstance() = CrMeasurementPatientDataFragment()
    }

    override fun getLayout() = R.layout.fragment_cr_measurement_patient_data

    override fun onStartView() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it is kept across
        // configuration changes instead of being recreated.
        crMeasurementPatientDataViewModel = ViewModelProviders.of(this)[CrMeasurementPatientDataViewModel::class.java]
        crMeasurementActivityCallback = activity as CrMeasurementActivityCallback
        crMeasurementPatientDataViewModel.measurementActivityCallback = crMeasurementActivityCallback

        calendar = Calendar.getInstance()
        currentDate = Triple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        (activity as MeasurementActivity).onConfigFileLoad(null)
    }

    override fun onInitView() {
        val context = context!!

        // The listener adds 1 to the month because DatePicker months start at 0, so a January pick
        // is written as month 1 in the date_format string.
        datePickerDialog = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                view!!.findViewById<EditText>(R.id.et_date_of_birth).setText(
                    String.format(
                        getString(R.string.date_format),
                        year,
                        month + 1,
                        day
                    )
                )
            },
            currentDate.first,
            currentDate.second,
            currentDate.third
        ).also {
            val datePicker = it.datePicker
            // maxDate takes epoch milliseconds from the snapshot taken in onStartView, so future
            // birth dates cannot be picked; the limit is not refreshed while the fragment lives.
            datePicker.maxDate = calendar.time.time
        }

        with(view!!.findViewById<EditText>(R.id.et_date_of_birth)) {
            val act = requireActivity()
            act.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
            // With TYPE_NULL and the soft keyboard hidden, the field can't be typed into and only
            // changes through the dialog or the input config.
            inputType = InputType.TYPE_NULL
            setOnClickListener {
                datePickerDialog?.show()
            }
        }

        view!!.findViewById<Button>(R.id.bt_send).setOnClickListener {
            // Disabling the button stops a second tap from navigating twice; nothing here enables
            // it again.
            it.isEnabled = false
            crMeasurementActivityCallback.goToCrMeasurementMeasure(
                view!!.findViewById<EditText>(R.id.et_patient_name).text.toString(),
                view!!.findViewById<EditText>(R.id.et_date_of_birth).text.toString()
            )
        }
        view!!.findViewById<Button>(R.id.bt_back).setOnClickListener {
            crMeasurementActivityCallback.goBack()
        }
    }

    override fun onStop() {
        super.onStop()
        crMeasurementPatientDataViewModel.stopListening()
    }

    override fun onInitObservers() {
        observe(
            crMeasurementPatientDataViewModel.statusLiveData,
            this,
            { status ->
                crMeasurementActivityCallback.onSystemStatusChanged(status.statusWifi, status.statusBattery, status.statusInstalledPackages)
            },
            { }
        )

        observe(
            crMeasurementPatientDataViewModel.loadingLiveData,
            this,
            { loading ->
                if(!loading) {
                    view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    view!!.findViewById<Group>(R.id.group).visibility = View.VISIBLE
                }
            },
            { }
        )

        observe(
            crMeasurementPatientDataViewModel.inputConfigLiveData,
            this,
            { config ->
                (activity as MeasurementActivity).onConfigFileLoad(config)
                // Either part alone is enough: an empty first name with a non-empty last name
                // still fills the field via patient_full_name and locks it.
                if(config.firstName.isNotEmpty() || config.lastName.isNotEmpty()) {
                    view!!.findViewById<EditText>(R.id.et_patient_name).setText(
                        String.format(
                            getString(R.string.patient_full_name),
                            config.firstName,
                            config.lastName
                        )
                    )
                    view!!.findViewById<EditText>(R.id.et_patient_name).isEnabled = false
                }

                // dateOfBirth is a nullable Calendar; when present, it is converted with the same
                // month + 1 rule as the picker, and the field is locked.
                config.dateOfBirth?.let{
                    view!!.findViewById<EditText>(R.id.et_date_of_birth).isEnabled = false
                    view!!.findViewById<EditText>(R.id.et_date_of_birth).setText(
                        String.format(
                            getString(R.string.date_format),
                            it.get(Calendar.YEAR),
                            it.get(Calendar.MONTH) + 1,
                            it.get(Calendar.DAY_OF_MONTH)
                        )
                    )
                }
                // Autostart sends whatever the two fields hold at this moment, so any field the
                // config did not fill is passed as typed or as empty text.
                if(config.autostart) {
                    view!!.findViewById<Button>(R.id.bt_send).isEnabled = false
                    crMeasurementActivityCallback.goToCrMeasurementMeasure(
                        view!!.findViewById<EditText>(R.id.et_patient_name).text.toString(),
                        view!!.findViewById<EditText>(R.id.et_date_of_birth).text.toString()
                    )
                }
            },
            { }
        )

        // Both requests are made after the observers are registered, so the first values they
        // publish reach the handlers above.
        crMeasurementPatientDataViewModel.getStatus()
        // A new emr_input.csv in the shared folder fills (and may start) this screen.
        crMeasurementPatientDataViewModel.startPollingForInputConfig(requireContext())
    }
}
