/*
 * A modal, untitled dialog for editing one text value. newInstance stores a title and a starting
 * value in the fragment arguments, and onViewCreated reads them back into the title view and the
 * edit field. The save button passes the field's current text to onSaveClicked and then dismisses
 * the dialog, while the close icon and cancel only dismiss. onSaveClicked must be assigned before
 * save is pressed, and onResume resizes the window every time the dialog resumes.
 */
package it.evviria.adaptica.settings.dialog

import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import it.evviria.adaptica.measurement.R

class EditTextDialog : DialogFragment() {

    /**
     * Receives the edited text on save; because it is lateinit, calling it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onSaveClicked: (String) -> Unit

    override fun onResume() {

        // Store access variables for window and blank point
        val window = dialog?.window
        val size = Point()
        // Store dimensions of the screen in `size`
        window?.windowManager?.defaultDisplay?.getSize(size)
        // Set the dialog to 75% of the screen width and 85% of the screen height
        window?.setLayout((size.x * 0.75).toInt(), (size.y * .85).toInt())
        window?.setGravity(Gravity.CENTER)

        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // The user cannot dismiss with back or an outside tap, so only the close icon and the two
        // buttons close the dialog.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.edit_text_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stays empty when no arguments were set, and the empty value skips the prefill below.
        var oldValue = ""

        arguments?.let {
            oldValue = it.getString(KEY_VALUE).orEmpty()
            requireView().findViewById<TextView>(R.id.tv_dialog_title).text =
                it.getString(KEY_TITLE).orEmpty()
        }
        // An empty stored value leaves the field as it was inflated.
        if (oldValue.isNotEmpty()) {
            val editText = requireView().findViewById<EditText>(R.id.et_value)
            editText.setText(oldValue)
            // Places the cursor after the prefilled text, so for "abc" the selection lands at
            // index 3.
            requireView().findViewById<EditText>(R.id.et_value).setSelection(editText.text.length)
        }
        requireView().findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.bt_save).setOnClickListener {
            // Reads the text before dismiss so the view is still attached when the callback runs.
            onSaveClicked(requireView().findViewById<EditText>(R.id.et_value).text.toString())
            dismiss()
        }
    }

    companion object {
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_VALUE = "KEY_VALUE"

        fun newInstance(
            title: String,
            value: String,
        ): EditTextDialog {
            return EditTextDialog().apply {
                arguments = bundleOf(
                    KEY_TITLE to title,
                    KEY_VALUE to value,
                )
            }
        }
    }
}
