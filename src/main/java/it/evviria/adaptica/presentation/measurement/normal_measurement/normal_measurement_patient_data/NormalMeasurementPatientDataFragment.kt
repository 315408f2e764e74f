/*
 * Collects the patient's name, date of birth, age range and eye before a normal measurement, then
 * hands them to the host activity. onStartView fetches the view model, casts the activity to the
 * callback and records today's date. onInitView and onInitObservers rely on those lateinit fields,
 * so onStartView must run first. Observers turn view model results into activity callbacks, and
 * each input config (the one the activity last read, then polled ones) prefills and locks fields,
 * and can trigger submission itself. Listening stops in onStop, while polling ends only in
 * onDestroy.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_patient_data

import android.app.DatePickerDialog
import android.text.InputType
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.ViewModelProviders

import it.evviria.adaptica.baseadaptica.dateOfBirthCalc
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.MeasurementActivity
import it.evviria.adaptica.presentation.measurement.normal_measurement.NormalMeasurementActivityCallback

import kotlinx.android.synthetic.main.fragment_normal_measurement_patient_data.*

import java.util.Calendar

class NormalMeasurementPatientDataFragment : BaseFragment() {

    private lateinit var normalMeasurementPatientDataViewModel: NormalMeasurementPatientDataViewModel

    private lateinit var normalMeasurementActivityCallback: NormalMeasurementActivityCallback

    override fun getLayout(): Int {
        return R.layout.fragment_normal_measurement_patient_data
    }

    override fun onStartView() {
        normalMeasurementPatientDataViewModel = ViewModelProviders.of(this).get(NormalMeasurementPatientDataViewModel::class.java)
        normalMeasurementActivityCallback = activity as NormalMeasurementActivityCallback
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so currentDate holds the month as the DatePickerDialog
        // expects it: March 5 becomes Triple(year, 2, 5).
        currentDate = Triple(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
        this.calendar = calendar
    }

    private lateinit var calendar: Calendar

    override fun onStop() {
        super.onStop()
        normalMeasurementPatientDataViewModel.stopListening()
    }

    private var datePickerDialog: DatePickerDialog? = null

    private lateinit var currentDate: Triple<Int, Int, Int>

    override fun onInitView() {
        progressBar.visibility = View.VISIBLE
        group.visibility = View.GONE
        val context = context!!

        val onDataSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            spinner_age.isEnabled = false
            et_date_of_birth.setText(String.format(getString(R.string.date_format), year, month + 1, dayOfMonth))
            // The picker's zero-based month is shifted to one-based here, while currentDate stays
            // zero-based. The result of dateOfBirthCalc is used directly as the spinner position.
            spinner_age.setSelection(dateOfBirthCalc(year,month+1,currentDate))
        }
        val datePickerDialog = DatePickerDialog(context, onDataSetListener, currentDate.first, currentDate.second, currentDate.third)
        // The limit is the moment captured in onStartView, so no later date can be chosen.
        datePickerDialog.datePicker.maxDate = calendar.time.time
        this@NormalMeasurementPatientDataFragment.datePickerDialog = datePickerDialog

        et_date_of_birth.run {
            // The date is picked from the dialog, so the soft keyboard stays hidden
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            // With TYPE_NULL the field takes no typed text, which leaves the dialog as the only
            // way to set the date.
            inputType = InputType.TYPE_NULL
            setOnClickListener { datePickerDialog.show() }
        }
        bt_send.setOnClickListener {
            // The button is disabled so a pending request is not sent twice. The onError branch of
            // setMeasParLiveData enables it again.
            it.isEnabled = false
            // Age and eye are sent as spinner positions, not as labels.
            normalMeasurementPatientDataViewModel.setMeasPar("1000", spinner_age.selectedItemPosition,spinner_eye.selectedItemPosition)
        }

        bt_back.setOnClickListener { normalMeasurementActivityCallback.goBack() }
    }

    override fun onInitObservers() {
        normalMeasurementPatientDataViewModel.measurementActivityCallback = normalMeasurementActivityCallback
        observe(normalMeasurementPatientDataViewModel.statusLiveData, this, onSuccess = {
            normalMeasurementActivityCallback.onSystemStatusChanged(it.statusWifi, it.statusBattery, it.statusInstalledPackages)
        }, onError = {})
        // On success, the returned age range and measure type are forwarded together with whatever
        // text the name and date fields hold at that moment.
        observe(normalMeasurementPatientDataViewModel.setMeasParLiveData, this, onSuccess = {
            normalMeasurementActivityCallback.goToNormalMeasurementMeasure(
                    it.ageRange,
                    it.measureType,
                    et_patient_name.text.toString(),
                    et_date_of_birth.text.toString()
            )
        }, onError = {
            bt_send.isEnabled = true
        })
        observe(normalMeasurementPatientDataViewModel.loadingLiveData, this, onSuccess = { isLoading->
            if(!isLoading){
                progressBar.visibility = View.GONE
                group.visibility = View.VISIBLE
            }
        }, onError = {})
        // Each polled config goes to the activity's onConfigFileLoad before it prefills this form.
        observe(normalMeasurementPatientDataViewModel.inputConfigLiveData, this, onSuccess = { inputConfig->
            val sharedViewModel = activity as MeasurementActivity
            sharedViewModel.onConfigFileLoad(inputConfig)
            onInputConfigLoaded(inputConfig)
        }, onError = {})


        normalMeasurementPatientDataViewModel.getStatus()
        // Initial update from the config last read by the activity
        val sharedViewModel  = activity as MeasurementActivity
        // Fills the form at once from the config the activity already holds, before any poll
        // result arrives; if that config is null, this step is skipped.
        sharedViewModel.lastReadInputConfig?.let { onInputConfigLoaded(it) }
        val context = requireContext()
        normalMeasurementPatientDataViewModel.startPollingForInputConfig(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        normalMeasurementPatientDataViewModel.endPolling()
    }


    private fun onInputConfigLoaded(inputConfig: InputConfigDTO){
        // Either part is enough to fill and lock the name field, and an empty part is simply
        // formatted as empty.
        if(inputConfig.firstName.isNotEmpty() || inputConfig.lastName.isNotEmpty()){
            et_patient_name.setText(String.format(getString(R.string.patient_full_name), inputConfig.firstName, inputConfig.lastName))
            et_patient_name.isEnabled = false
        }
        // A null dateOfBirth leaves both the date field and the age spinner editable.
        inputConfig.dateOfBirth?.run {
            et_date_of_birth.isEnabled = false
            et_date_of_birth.setText(String.format(getString(R.string.date_format),get(Calendar.YEAR),get(Calendar.MONTH) + 1,get(Calendar.DAY_OF_MONTH)))
            spinner_age.isEnabled = false
            // The age is derived the same way as in the picker listener, with the zero-based
            // Calendar month shifted by one.
            spinner_age.setSelection(dateOfBirthCalc(get(Calendar.YEAR),get(Calendar.MONTH) + 1,currentDate))
        }
        // Autostart submits exactly as bt_send does. It reads the spinner positions after the
        // prefill above, so an age derived from a config date of birth is already selected.
        if(inputConfig.autostart){
            bt_send.isEnabled = false
            normalMeasurementPatientDataViewModel.setMeasPar("1000", spinner_age.selectedItemPosition,spinner_eye.selectedItemPosition)
        }
    }


    companion object {

        fun newInstance(): NormalMeasurementPatientDataFragment {
            return NormalMeasurementPatientDataFragment()
        }
    }
}
