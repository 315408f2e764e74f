/*
 * Runs a measurement screen with three tap targets (both, left, right), each of which starts one
 * measurement through CrMeasurementMeasureViewModel and swaps its icon for a progress bar until a
 * result arrives. onStartView must run first, since it sets the lateinit view model and the
 * activity callback that the other methods use. onInitObservers keeps a loading state up until the
 * system status arrives, then passes the wifi, battery and package status to the activity.
 * onInitView links each side's start tap to a status stream and a result stream, and these
 * re-enable the other targets when they report. The shared isMeasureOnGoing flag gates back
 * presses, and a final result stream reveals the finish button, which passes the patient arguments
 * to the activity.
 */
package it.evviria.adaptica.presentation.measurement.cr_measurement.cr_measurement_measure

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.OnBackInterface
import it.evviria.adaptica.baseapp.alertdialogs.showDismissErrorAlert
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.baseapp.safeDismiss
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.cr_measurement.CrMeasurementActivityCallback
import kotlinx.android.synthetic.main.fragment_cr_measurement_measure.*

class CrMeasurementMeasureFragment : BaseFragment(), OnBackInterface {

    // Set in onStartView; any use before that throws because the property is lateinit.
    private lateinit var crMeasurementMeasureViewModel: CrMeasurementMeasureViewModel
    // Holds only the most recent measurement error dialog, so onDestroy can dismiss it; each call
    // to showMeasurementErrorDialog overwrites it, and the exit dialog is never stored here.
    private var dialog: AlertDialog? = null
    // Set by casting the host activity, so the fragment can only live in an activity that
    // implements CrMeasurementActivityCallback.
    private lateinit var crMeasurementActivityCallback: CrMeasurementActivityCallback
    // True from the tap that starts a measurement until a result arrives on one of the
    // *ResultLiveData streams or the both-measurement status stream fails; while true, back
    // presses are ignored.
    private var isMeasureOnGoing: Boolean = false

    override fun getLayout(): Int {
        return R.layout.fragment_cr_measurement_measure
    }

    override fun onStartView() {
        crMeasurementMeasureViewModel =
            ViewModelProviders.of(this).get(CrMeasurementMeasureViewModel::class.java)
        // Throws ClassCastException if the host activity does not implement the callback
        // interface.
        crMeasurementActivityCallback = activity as CrMeasurementActivityCallback
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog may never have been created, so the nullable-safe dismiss helper is used.
        dialog.safeDismiss()
    }

    // While a measurement runs, back does nothing; otherwise a confirmation dialog appears and OK
    // closes the whole activity, not just this fragment.
    override fun onBackPressed() {
        if (!isMeasureOnGoing) {
            showOnExitDialog(
                context!!,
                getString(R.string.exit_title),
                getString(R.string.exit_message)
            ) {
                requireActivity().finish()
            }
        }
    }

    override fun onInitView() {
        // The loaded content stays hidden until statusBothLive delivers a value in
        // onInitObservers.
        showLoading(true)
        // Finish stays disabled and invisible until crMeasResultLiveData emits.
        bt_finish.isEnabled = false
        bt_finish.visibility = View.INVISIBLE
        tv_status_both.text = getString(R.string.press_to_start)
        tv_status_left.text = getString(R.string.press_to_start)
        tv_status_right.text = getString(R.string.press_to_start)
        // Tapping one target disables the other two, so only one measurement starts at a time; the
        // tapped icon itself turns GONE behind its progress bar, so it cannot be tapped again
        // until a result shows it.
        iv_both_status.setOnClickListener {
            iv_left_status.isEnabled = false
            iv_right_status.isEnabled = false
            bt_finish.visibility = View.INVISIBLE
            isMeasureOnGoing = true
            crMeasurementMeasureViewModel.startBothMeas()
            tv_status_both.text = getString(R.string.in_progress)
            showBothStatus(false)
        }
        iv_left_status.setOnClickListener {
            iv_both_status.isEnabled = false
            iv_right_status.isEnabled = false
            bt_finish.visibility = View.INVISIBLE
            isMeasureOnGoing = true
            crMeasurementMeasureViewModel.startLeftMeas()
            tv_status_left.text = getString(R.string.in_progress)
            showLeftStatus(false)
        }
        iv_right_status.setOnClickListener {
            iv_both_status.isEnabled = false
            iv_left_status.isEnabled = false
            bt_finish.visibility = View.INVISIBLE
            isMeasureOnGoing = true
            crMeasurementMeasureViewModel.startRightMeas()
            tv_status_right.text = getString(R.string.in_progress)
            showRightStatus(false)
        }
        // The first handler is empty; the second treats the stream as failed and puts the
        // both-target back into a retry state, clearing isMeasureOnGoing and unlocking the side
        // targets.
        observe(
            crMeasurementMeasureViewModel.measStatusBothLive,
            this,
            {

            },
            {
                iv_both_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_pause
                    )
                )
                tv_status_both.text = getString(R.string.retry)
                showBothStatus(true)
                isMeasureOnGoing = false
                iv_left_status.isEnabled = true
                iv_right_status.isEnabled = true
                showMeasurementErrorDialog()
            })
        // true shows the check icon and "completed"; false shows the pause icon, "retry" and an
        // error dialog; in both cases the gate is cleared, the other two targets are re-enabled
        // and the icon replaces the progress bar.
        crMeasurementMeasureViewModel.measStatusBothResultLiveData.observe(this, Observer {
            if (it) {
                iv_both_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_correct
                    )
                )
                tv_status_both.text = getString(R.string.completed)
            } else {
                iv_both_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_pause
                    )
                )
                tv_status_both.text = getString(R.string.retry)
                showMeasurementErrorDialog()
            }
            isMeasureOnGoing = false
            iv_left_status.isEnabled = true
            iv_right_status.isEnabled = true
            showBothStatus(true)
        })
        // Second handler marks the left measurement as failed: it shows the retry state,
        // re-enables the both and right targets and shows the error dialog.
        observe(
            crMeasurementMeasureViewModel.measStatusLeftLive,
            this,
            {

            },
            {
                iv_left_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_pause
                    )
                )
                tv_status_left.text = getString(R.string.retry)
                iv_both_status.isEnabled = true
                iv_right_status.isEnabled = true
                showLeftStatus(true)
                showMeasurementErrorDialog()
            })
        // Mirrors the both-result observer for the left side, unlocking the both and right
        // targets.
        crMeasurementMeasureViewModel.measStatusLeftResultLiveData.observe(this, Observer {
            if (it) {
                iv_left_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_correct
                    )
                )
                tv_status_left.text = getString(R.string.completed)
            } else {
                iv_left_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_pause
                    )
                )
                tv_status_left.text = getString(R.string.retry)
                showMeasurementErrorDialog()
            }
            isMeasureOnGoing = false
            iv_both_status.isEnabled = true
            iv_right_status.isEnabled = true
            showLeftStatus(true)
        })
        // Same failure handling as the left stream, for the right side.
        observe(
            crMeasurementMeasureViewModel.measStatusRightLive,
            this,
            {

            },
            {
                iv_right_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_pause
                    )
                )
                tv_status_right.text = getString(R.string.retry)
                iv_both_status.isEnabled = true
                iv_left_status.isEnabled = true
                showRightStatus(true)
                showMeasurementErrorDialog()
            })
        // Mirrors the both-result observer for the right side, unlocking the both and left
        // targets.
        crMeasurementMeasureViewModel.measStatusRightResultLiveData.observe(this, Observer {
            if (it) {
                iv_right_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_correct
                    )
                )
                tv_status_right.text = getString(R.string.completed)
            } else {
                iv_right_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_pause
                    )
                )
                tv_status_right.text = getString(R.string.retry)
                showMeasurementErrorDialog()
            }
            isMeasureOnGoing = false
            iv_both_status.isEnabled = true
            iv_left_status.isEnabled = true
            showRightStatus(true)
        })
        // Reads the patient name and date of birth from the fragment arguments, defaulting to an
        // empty string if a key is absent; arguments!! throws if the fragment was not built with
        // newInstance.
        bt_finish.setOnClickListener {
            this.crMeasurementActivityCallback.goToCrMeasurementResult(
                this.arguments!!.getString(
                    KEY_PATIENT_NAME,
                    ""
                ),
                this.arguments!!.getString(KEY_DATE_OF_BIRTH, "")
            )
        }
        // The emitted value is ignored; any emission makes finish visible and enabled, and nothing
        // in this class hides it again except a new start tap.
        crMeasurementMeasureViewModel.crMeasResultLiveData.observe(this, Observer {
            bt_finish.visibility = View.VISIBLE
            bt_finish.isEnabled = true
        })
    }

    // The status observer is attached before getStatus is called, and its success handler is what
    // removes the loading state shown in onInitView.
    override fun onInitObservers() {
        observe(
            crMeasurementMeasureViewModel.statusBothLive,
            this,
            {
                crMeasurementActivityCallback.onSystemStatusChanged(
                    it.statusWifi,
                    it.statusBattery,
                    it.statusInstalledPackages
                )
                showLoading(false)
            },
            {
                // On failure the loading group is left visible and only the error dialog appears.
                showMeasurementErrorDialog()
            })
        crMeasurementMeasureViewModel.getStatus()
    }

    // Stops the view model's listening every time the fragment stops.
    override fun onStop() {
        super.onStop()
        this.crMeasurementMeasureViewModel.stopListening()
    }

    // The loading and loaded groups are always opposite: one is VISIBLE while the other is GONE.
    private fun showLoading(isVisible: Boolean) {
        group_loading.visibility = if (isVisible) View.VISIBLE else View.GONE
        group_loaded.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    // true shows the tappable icon and hides the progress bar; false does the reverse. The left
    // and right helpers below work the same way.
    private fun showBothStatus(isVisible: Boolean) {
        iv_both_status.visibility = if (isVisible) View.VISIBLE else View.GONE
        pb_both.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    private fun showLeftStatus(isVisible: Boolean) {
        iv_left_status.visibility = if (isVisible) View.VISIBLE else View.GONE
        pb_left.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    private fun showRightStatus(isVisible: Boolean) {
        iv_right_status.visibility = if (isVisible) View.VISIBLE else View.GONE
        pb_right.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    // Uses context!!, so it throws if called while the fragment is detached; the error alert's
    // button callback is empty, so closing it only dismisses it.
    private fun showMeasurementErrorDialog() {
        dialog = showDismissErrorAlert(
            context!!,
            getString(R.string.error_in_measuring),
            getString(R.string.error_in_measuring_msg)
        ) {
        }.show()
    }

    // OK runs the given callback before dismissing; Cancel only dismisses. The result is not kept
    // in dialog, so onDestroy does not dismiss this one.
    private fun showOnExitDialog(
        context: Context,
        title: String,
        msg: String,
        onPositiveButtonClickListener: (dialogInterface: DialogInterface) -> Unit
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                onPositiveButtonClickListener(
                    dialogInterface
                )
                dialogInterface.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .setIcon(R.drawable.ic_info)
            .show()
    }

    // The argument keys are private, so newInstance is the only way shown here to supply the
    // values that the finish button reads.
    companion object {
        private const val KEY_PATIENT_NAME = "KEY_PATIENT_NAME"
        private const val KEY_DATE_OF_BIRTH = "KEY_DATE_OF_BIRTH"
        /**
         * Both values go into the arguments bundle under the private keys, which survives fragment
         * recreation.
         */
        fun newInstance(patientName: String, patientDateOfBirth: String) =
            CrMeasurementMeasureFragment().apply {
                arguments = bundleOf(
                    Pair(KEY_PATIENT_NAME, patientName),
                    Pair(KEY_DATE_OF_BIRTH, patientDateOfBirth)
                )
            }
    }

}
