/*
 * Shows a GDPR notice in a dialog that the user cannot cancel by back press or outside touch, so
 * they must tap one of its controls. In onCreate the host activity is cast to SplashScreenCallback
 * and stored, so the listeners wired in onViewCreated can report the choice. The close icon and
 * the cancel button both dismiss and call onExit; the settings button dismisses and calls
 * onGoToSettings.
 */
package it.evviria.adaptica.home.dialogs

import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import it.evviria.adaptica.home.views.SplashScreenCallback
import it.evviria.adaptica.measurement.R

class GdprDialog : DialogFragment() {

    private lateinit var splashScreenCallback: SplashScreenCallback

    override fun onResume() {
        // Size the dialog relative to the screen and center it
        val window = dialog?.window
        val display = window?.windowManager?.defaultDisplay
        val point = Point()
        display?.getSize(point)
        // For a 1080x1920 display this gives 810x1632 pixels; if no display is found, the point
        // stays 0 by 0.
        window?.setLayout((0.75 * point.x).toInt(), (0.85 * point.y).toInt())
        window?.setGravity(Gravity.CENTER)
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        isCancelable = false
        // Throws ClassCastException if the host activity does not implement SplashScreenCallback.
        splashScreenCallback = requireActivity() as SplashScreenCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gdpr_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener {
            dismiss()
            splashScreenCallback.onExit()
        }
        requireView().findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            dismiss()
            splashScreenCallback.onExit()
        }
        requireView().findViewById<Button>(R.id.bt_settings).setOnClickListener {
            dismiss()
            splashScreenCallback.onGoToSettings()
        }
    }

    companion object {

        /**
         * No arguments are passed, so the dialog is built with no Bundle.
         */
        fun newInstance(): GdprDialog {
            return GdprDialog()
        }
    }
}
