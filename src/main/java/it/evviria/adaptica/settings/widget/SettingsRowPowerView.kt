/*
 * Shows a settings row holding a reboot button and a shut-down button inflated from a layout; the
 * host supplies both click handlers in one call, and the nested enum pairs each of the two actions
 * with a fixed string code.
 */
package it.evviria.adaptica.settings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import it.evviria.adaptica.measurement.R

class SettingsRowPowerView : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.settings_row_power_view, this, true)
    }

    enum class SettingsPower(val value: String) {
        SHUT_DOWN("0"),
        REBOOT("1")
    }

    /**
     * Both handlers must be given together, and calling again replaces both, since each button
     * keeps only one click listener.
     */
    fun setOnClick(onRebootClick: OnClickListener, onShutDownClick: OnClickListener) {
        findViewById<Button>(R.id.bt_reboot).setOnClickListener(onRebootClick)
        findViewById<Button>(R.id.bt_shut_down).setOnClickListener(onShutDownClick)
    }
}
