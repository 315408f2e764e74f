/*
 * A non-cancelable dialog edits a shared-folder setting made of four fields: address, root, user
 * and password. The fields travel in and out as one '$'-joined string. The host builds the dialog
 * with newInstance and must assign the three callback properties before the view is created,
 * because onViewCreated calls getValidationLiveData and may call onValidateClicked at once.
 * Validation results come back through that LiveData into onValidationFinished, which enables Save
 * only after a success. Any later keystroke goes through ValuesWatcher to valuesAreUpdated, which
 * disables Save again until a new validation passes.
 */
package it.evviria.adaptica.settings.dialog

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.measurement.R

class EditSharedFolderDialog : DialogFragment() {

    override fun onResume() {
        // getSize fills the Point with the display size in pixels, and the window is set to 75% of
        // its width and 85% of its height, so 1080x1920 gives an 810x1632 dialog.
        val displayMetrics = Point()
        dialog?.window?.windowManager?.defaultDisplay?.getSize(displayMetrics)
        dialog?.window?.setLayout((displayMetrics.x * 0.75).toInt(), (displayMetrics.y * 0.85).toInt())
        dialog?.window?.setGravity(Gravity.CENTER)
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no title bar and isCancelable false, back presses and outside touches do not close
        // the dialog, so only the close icon, Cancel and Save dismiss it.
        setStyle(STYLE_NO_TITLE, 0)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_text_validation_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fields default to empty, so missing arguments or a short packed value leave the
        // matching inputs blank.
        var rooted = ""
        var ip = ""
        var usr = ""
        var pass = ""
        arguments?.let {
            val text = it.getString(KEY_VALUE)
            // The value packs four fields joined by '$' in the stored order: address, root, user,
            // password. "a$b$c$d" gives ip=a, rooted=b, usr=c, pass=d. Missing fields stay empty,
            // and a '$' after the third separator belongs to the password.
            val args = text?.split('$', limit = 4) ?: listOf()
            ip = if (args.size > 0) args[0] else ""
            rooted = if (args.size > 1) args[1] else ""
            usr = if (args.size > 2) args[2] else ""
            pass = if (args.size > 3) args[3] else ""
            requireView().findViewById<TextView>(R.id.tv_dialog_title)
                .text = it.getString(KEY_TITLE) ?: ""
        }

        // Only non-empty values are written into the inputs, and setSelection places the cursor
        // after the prefilled text.
        if (rooted.isNotEmpty()) requireView().findViewById<EditText>(R.id.et_value).apply {
            setText(rooted)
            setSelection(text.length)
        }

        if (ip.isNotEmpty()) requireView().findViewById<EditText>(R.id.et_value2).apply {
            setText(ip)
            setSelection(text.length)
        }


        if (usr.isNotEmpty()) requireView().findViewById<EditText>(R.id.et_username).apply {
            setText(usr)
            setSelection(text.length)
        }
        if (pass.isNotEmpty()) requireView().findViewById<EditText>(R.id.et_password).apply {
            setText(pass)
            setSelection(text.length)
        }

        requireView().findViewById<ImageView>(R.id.iv_status).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_validation).visibility = View.INVISIBLE

        if (ip.isNotEmpty() && rooted.isNotEmpty() && usr.isNotEmpty() && pass.isNotEmpty()) {
            // Received valid values from app
            // We need to perform the validation before the user to do so
            requireView().findViewById<Button>(R.id.bt_validate).visibility = View.INVISIBLE
            // This path calls onValidateClicked while the view is still being built, so the host
            // must have assigned it before the dialog is shown.
            requireView().findViewById<ProgressBar>(R.id.pb_validation).visibility = View.VISIBLE
            onValidateClicked("$ip$$rooted$$usr$$pass")
        }

        // The watchers are attached only after the prefill above, so those setText calls do not
        // trigger valuesAreUpdated and disable Save.
        requireView().findViewById<EditText>(R.id.et_value)
            .addTextChangedListener(ValuesWatcher(this))
        requireView().findViewById<EditText>(R.id.et_value2)
            .addTextChangedListener(ValuesWatcher(this))
        requireView().findViewById<EditText>(R.id.et_username)
            .addTextChangedListener(ValuesWatcher(this))
        requireView().findViewById<EditText>(R.id.et_password)
            .addTextChangedListener(ValuesWatcher(this))

        requireView().findViewById<ImageView>(R.id.iv_dialog_close)
            .setOnClickListener { dismiss() }
        requireView().findViewById<Button>(R.id.bt_cancel)
            .setOnClickListener { dismiss() }
        // Both buttons are disabled while validation runs. The packed string puts et_value2 first
        // because that input holds the address, which keeps the order the parser in onViewCreated
        // expects.
        requireView().findViewById<Button>(R.id.bt_validate)
            .setOnClickListener {
                requireView().findViewById<ProgressBar>(R.id.pb_validation)
                    .visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.bt_validate)
                    .visibility = View.INVISIBLE
                requireView().findViewById<Button>(R.id.bt_validate).isEnabled = false
                requireView().findViewById<Button>(R.id.bt_save).isEnabled = false
                val val1 = requireView().findViewById<EditText>(R.id.et_value).text.toString()
                val val2 = requireView().findViewById<EditText>(R.id.et_value2).text.toString()
                val val3 = requireView().findViewById<EditText>(R.id.et_username).text.toString()
                val val4 = requireView().findViewById<EditText>(R.id.et_password).text.toString()
                onValidateClicked("$val2$$val1$$val3$$val4")
            }
        // Save packs the current inputs in the same address, root, user, password order, hands
        // them to the host and closes the dialog straight away.
        requireView().findViewById<Button>(R.id.bt_save)
            .setOnClickListener {
                val val1 = requireView().findViewById<EditText>(R.id.et_value).text.toString()
                val val2 = requireView().findViewById<EditText>(R.id.et_value2).text.toString()
                val val3 = requireView().findViewById<EditText>(R.id.et_username).text.toString()
                val val4 = requireView().findViewById<EditText>(R.id.et_password).text.toString()
                onSaveClicked("$val2$$val1$$val3$$val4")
                dismiss()
            }


        // The fragment is passed as the observer's owner. A successful Result delivers its
        // Boolean, and any error is reported as a failed validation.
        observe(
            getValidationLiveData(),
            this,
            onSuccess = {
                onValidationFinished(it)
            }, onError = {
                onValidationFinished(false)
            }
        )
    }

    /**
     * On success, Validate is disabled and Save is enabled. On failure the reverse applies, and an
     * alert is shown as well. In both cases the spinner is hidden and the status icon shows the
     * outcome.
     */
    fun onValidationFinished(result: Boolean) {
        requireView().findViewById<Button>(R.id.bt_validate).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.bt_validate).isEnabled = !result
        requireView().findViewById<ProgressBar>(R.id.pb_validation).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bt_save).isEnabled = result
        requireView().findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_status)
            .setImageDrawable(
                resources.getDrawable(
                    if (result) R.drawable.ic_correct else R.drawable.ic_wrong
                )
            )
        if (!result)
            showOnErrorDialog(
                requireContext(),
                resources.getString(R.string.connection_failed),
                resources.getString(R.string.check_inserted_data)
            )
    }

    /**
     * The alert has a single neutral OK button that only dismisses it, and the dialog underneath
     * stays open for corrections.
     */
    private fun showOnErrorDialog(context: Context, title: String, msg: String) {
        val dlg = AlertDialog.Builder(context)
        dlg.setTitle(title)
        dlg.setMessage(msg)
        dlg.setNeutralButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .setIcon(R.drawable.ic_wrong)
        dlg.show()
    }

    /**
     * Any edit invalidates the last result: the status icon is hidden, Save is disabled and
     * Validate is enabled again.
     */
    fun valuesAreUpdated() {
        requireView().findViewById<ImageView>(R.id.iv_status).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.bt_save).isEnabled = false
        requireView().findViewById<Button>(R.id.bt_validate).isEnabled = true
    }

    /**
     * Each input gets its own instance, and only onTextChanged acts, so every change to any field
     * resets the validation state.
     */
    class ValuesWatcher(val dialog: EditSharedFolderDialog) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            dialog.valuesAreUpdated()
        }
    }

    /**
     * These lambdas are not stored in the arguments bundle, so each new instance needs them
     * assigned, and reading one before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var onSaveClicked: ((String) -> Unit)
    lateinit var onValidateClicked: ((String) -> Unit)
    lateinit var getValidationLiveData: (() -> LiveData<Result<Boolean>>)

    companion object {
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_VALUE = "KEY_VALUE"
        // The value must already be packed as address$root$user$password to be split back into the
        // four inputs.
        fun newInstance(title: String, value: String): EditSharedFolderDialog {
            return EditSharedFolderDialog().apply {
                arguments = bundleOf(
                    KEY_TITLE to title,
                    KEY_VALUE to value
                )
            }
        }
    }
}
