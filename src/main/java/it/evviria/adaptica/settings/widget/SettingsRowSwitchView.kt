/*
 * Shows a settings row whose on/off value is a Switch, with a status icon, a refresh button and
 * two spinners. The host drives a loading cycle: onStartedLoading hides the switch, refresh
 * controls and divider behind the loading spinner, and onFinishedLoading brings them back,
 * choosing the icon and whether refresh is offered from the switch's checked state. A separate
 * refresh cycle swaps only the refresh button for its spinner. Because onFinishedLoading reads
 * isChecked, setValue needs to run before it for the icon to match the new value.
 */
package it.evviria.adaptica.settings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import it.evviria.adaptica.measurement.R

class SettingsRowSwitchView : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.settings_row_switch_view, this, true)
        // A tap on the refresh spinner runs onFinishedRefreshing, bringing the refresh button back
        // without a call from the host.
        findViewById<ProgressBar>(R.id.pb_refresh).setOnClickListener {
            onFinishedRefreshing()
        }
        // A tap on the loading spinner runs onFinishedLoading, rebuilding the row from whatever
        // the switch currently shows.
        findViewById<ProgressBar>(R.id.pb_loading).setOnClickListener {
            onFinishedLoading()
        }
    }

    fun onStartedLoading() {
        findViewById<ImageView>(R.id.iv_status).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_status_loading
            )
        )
        findViewById<Switch>(R.id.sv_status).visibility = INVISIBLE
        findViewById<Button>(R.id.bt_refresh).visibility = INVISIBLE
        findViewById<ProgressBar>(R.id.pb_refresh).visibility = INVISIBLE
        findViewById<View>(R.id.divider_view).visibility = INVISIBLE
        findViewById<ProgressBar>(R.id.pb_loading).visibility = VISIBLE
    }

    /**
     * Example: if the switch is checked, the row gets the good icon plus the refresh button and
     * divider; if unchecked, it gets the bad icon and both are hidden.
     */
    fun onFinishedLoading() {
        findViewById<ImageView>(R.id.iv_status).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if (findViewById<Switch>(R.id.sv_status).isChecked) R.drawable.ic_status_good else R.drawable.ic_status_bad
            )
        )
        findViewById<Button>(R.id.bt_refresh).visibility =
            if (findViewById<Switch>(R.id.sv_status).isChecked) VISIBLE else INVISIBLE
        findViewById<View>(R.id.divider_view).visibility =
            if (findViewById<Switch>(R.id.sv_status).isChecked) VISIBLE else INVISIBLE
        findViewById<Switch>(R.id.sv_status).visibility = VISIBLE
        findViewById<ProgressBar>(R.id.pb_refresh).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
    }

    fun onStartedRefreshing() {
        findViewById<Button>(R.id.bt_refresh).visibility = INVISIBLE
        findViewById<ProgressBar>(R.id.pb_refresh).visibility = VISIBLE
    }

    fun onFinishedRefreshing() {
        findViewById<Button>(R.id.bt_refresh).visibility = VISIBLE
        findViewById<ProgressBar>(R.id.pb_refresh).visibility = INVISIBLE
    }

    /**
     * Setting isChecked here does not reach the listener from setOnChangeListener, because that
     * listener reacts to clicks, not to checked changes.
     */
    fun setValue(statusValue: Boolean) {
        when (statusValue) {
            true -> {
                findViewById<Switch>(R.id.sv_status).apply {
                    text = context.getString(R.string.on)
                    isChecked = true
                }
            }
            false -> {
                findViewById<Switch>(R.id.sv_status).apply {
                    text = context.getString(R.string.off)
                    isChecked = false
                }
            }
        }
    }

    fun isChecked() = findViewById<Switch>(R.id.sv_status).isChecked

    fun setOnChangeListener(onChangeListener: (Boolean) -> Unit) {
        // By the time a click listener runs, the Switch has already toggled itself, so isChecked()
        // reports the new state.
        findViewById<Switch>(R.id.sv_status).setOnClickListener {
            onChangeListener(isChecked())
        }
    }

    fun setOnClick(onClick: OnClickListener) {
        findViewById<Button>(R.id.bt_refresh).setOnClickListener(onClick)
    }
}
