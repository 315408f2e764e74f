/*
 * Collects patient data (name, date of birth, age range, eye) before a measurement and asks the
 * view model to set the measurement parameters. Date of birth comes from a date picker or from an
 * input configuration, and either way the age spinner is set from it and locked. The view model's
 * live data drives the screen: loading hides the progress bar, a successful parameter set moves
 * the host activity to the measure step, and device status is forwarded to the activity. A cached
 * configuration is applied first, then polling for new ones starts and runs until onDestroy.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_patient_data

import android.app.DatePickerDialog
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProviders

import it.evviria.adaptica.baseadaptica.dateOfBirthCalc
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.MeasurementActivity
import it.evviria.adaptica.presentation.measurement.normal_measurement.NormalMeasurementActivityCallback

import java.util.Calendar

class DPMeasurementPatientDataFragment : BaseFragment() {

    private lateinit var dpMeasurementPatientDataViewModel: DPMeasurementPatientDataViewModel
    private var datePickerDialog: DatePickerDialog? = null
    /**
     * Year, zero-based month and day of today, captured once in onStartView and used both as the
     * picker's initial date and as the reference for age-range calculation.
     */
    private lateinit var currentDate: Triple<Int, Int, Int>
    private lateinit var calendar: Calendar
    private lateinit var normalMeasurementActivityCallback: NormalMeasurementActivityCallback

    override fun getLayout() = R.layout.fragment_normal_measurement_patient_data

    override fun onStartView() {
        dpMeasurementPatientDataViewModel =
            ViewModelProviders.of(this).get(DPMeasurementPatientDataViewModel::class.java)
        // The host activity must implement NormalMeasurementActivityCallback, or this cast throws
        // ClassCastException; onInitObservers also casts it to MeasurementActivity.
        normalMeasurementActivityCallback = activity as NormalMeasurementActivityCallback
        val todayCalendar = Calendar.getInstance()
        currentDate = Triple(
            todayCalendar.get(Calendar.YEAR),
            todayCalendar.get(Calendar.MONTH),
            todayCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // The same instance as todayCalendar, so its time later caps the picker at the moment this
        // fragment started.
        this.calendar = todayCalendar
    }

    override fun onStop() {
        super.onStop()
        // Device status listening stops here, while config polling only ends in onDestroy.
        dpMeasurementPatientDataViewModel.stopListening()
    }

    override fun onInitView() {

        // The form group stays hidden behind the progress bar until loadingLiveData reports false.
        requireView().findViewById<ProgressBar>(R.id.progressBar).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<Group>(R.id.group).apply {
            visibility = View.GONE
        }

        datePickerDialog = DatePickerDialog(
            requireContext(),
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                requireView().findViewById<Spinner>(R.id.spinner_age).apply {
                    // Once a date is picked, the age range is derived from it and the spinner can
                    // no longer be changed by hand.
                    isEnabled = false
                    requireView().findViewById<EditText>(R.id.et_date_of_birth).apply {
                        // The picker's month is zero-based, so picking 5 March 2010 delivers month
                        // 2 and the text gets 3.
                        setText(
                            String.format(
                                getString(R.string.date_format),
                                year, month + 1, dayOfMonth
                            )
                        )
                    }
                    setSelection(
                        dateOfBirthCalc(
                            year,
                            month + 1,
                            currentDate
                        )
                    )
                }
            },
            currentDate.first,
            currentDate.second,
            currentDate.third
        ).apply {
            // Dates after the start of this fragment cannot be selected.
            datePicker.maxDate = calendar.time.time
        }

        requireActivity().apply {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            requireView().findViewById<EditText>(R.id.et_date_of_birth).apply {
                // TYPE_NULL together with the hidden soft input keeps typing out of the field, so
                // the date only arrives through the dialog.
                inputType = InputType.TYPE_NULL

                setOnClickListener {
                    datePickerDialog?.show()
                }
            }
        }

        requireView().findViewById<Button>(R.id.bt_send).apply {
            setOnClickListener {
                // Disabled to block repeated sends; it is re-enabled only by the other callback of
                // the setMeasParLiveData observer.
                isEnabled = false
                dpMeasurementPatientDataViewModel.setMeasPar(
                    "1000",
                    requireView().findViewById<Spinner>(R.id.spinner_age).selectedItemPosition,
                    requireView().findViewById<Spinner>(R.id.spinner_eye).selectedItemPosition
                )
            }
        }

        requireView().findViewById<Button>(R.id.bt_back).apply {
            setOnClickListener {
                normalMeasurementActivityCallback.goBack()
            }
        }
    }

    override fun onInitObservers() {
        observe(dpMeasurementPatientDataViewModel.statusLiveData, this, { deviceStatus ->
            normalMeasurementActivityCallback.onSystemStatusChanged(
                deviceStatus.statusWifi,
                deviceStatus.statusBattery,
                deviceStatus.statusInstalledPackages
            )
        }, {})

        // On success the entered name and date text are read from the fields at this moment and
        // handed to the activity with the returned age range and measure type.
        observe(dpMeasurementPatientDataViewModel.setMeasParLiveData, this, {
            normalMeasurementActivityCallback.goToNormalMeasurementMeasure(
                it.ageRange,
                it.measureType,
                requireView().findViewById<EditText>(R.id.et_patient_name).text.toString(),
                requireView().findViewById<EditText>(R.id.et_date_of_birth).text.toString()
            )
        }, {
            requireView().findViewById<Button>(R.id.bt_send).apply {
                isEnabled = true
            }
        })

        observe(dpMeasurementPatientDataViewModel.loadingLiveData, this, {
            // Only the false value changes the UI; a true value leaves the current visibility as
            // it is.
            if (!it) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<Group>(R.id.group).apply {
                    visibility = View.VISIBLE
                }
            }
        }, {})
        // Each new configuration is passed to the activity and then applied to the form.
        observe(dpMeasurementPatientDataViewModel.inputConfigLiveData, this, {
            (activity as MeasurementActivity).onConfigFileLoad(it)
            onInputConfigLoaded(it)
        }, {})

        dpMeasurementPatientDataViewModel.getStatus()

        (activity as MeasurementActivity).lastReadInputConfig?.let {
            onInputConfigLoaded(it)
        }
        dpMeasurementPatientDataViewModel.startPollingForInputConfig(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        dpMeasurementPatientDataViewModel.endPolling()
    }

    private fun onInputConfigLoaded(inputConfigDTO: InputConfigDTO) {
        // The name is filled and locked when either part is non-empty; with both empty the field
        // stays editable.
        if (inputConfigDTO.firstName.isNotEmpty() || inputConfigDTO.lastName.isNotEmpty()) {

            val name = String.format(
                getString(R.string.patient_full_name),
                inputConfigDTO.firstName,
                inputConfigDTO.lastName
            )

            requireView().findViewById<EditText>(R.id.et_patient_name).setText(name)
            requireView().findViewById<EditText>(R.id.et_patient_name).isEnabled = false
        }
        // With no date of birth in the configuration, the date field and age spinner keep their
        // current state and stay usable.
        inputConfigDTO.dateOfBirth?.let {
            requireView().findViewById<EditText>(R.id.et_date_of_birth).apply {
                isEnabled = false
                // Same format and month shift as the picker path, so both sources produce the same
                // text.
                setText(
                    String.format(
                        getString(R.string.date_format),
                        it[Calendar.YEAR],
                        it[Calendar.MONTH] + 1,
                        it[Calendar.DAY_OF_MONTH]
                    )
                )
            }
            requireView().findViewById<Spinner>(R.id.spinner_age).apply {
                isEnabled = false
                setSelection(
                    dateOfBirthCalc(
                        it[Calendar.YEAR],
                        it[Calendar.MONTH] + 1,
                        currentDate
                    )
                )
            }
        }
        // Autostart sends the same request as the send button, using the spinner positions as they
        // stand after the date handling above.
        if (inputConfigDTO.autostart) {
            requireView().findViewById<Button>(R.id.bt_send).apply {
                isEnabled = false
                dpMeasurementPatientDataViewModel.setMeasPar(
                    "1000",
                    requireView().findViewById<Spinner>(R.id.spinner_age).selectedItemPosition,
                    requireView().findViewById<Spinner>(R.id.spinner_eye).selectedItemPosition
                )
            }
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance() = DPMeasurementPatientDataFragment()
    }
}
