/*
 * Shows a settings row with a status icon, a title, a value text and an action button inflated
 * from a layout. The host fills the texts through setupViews or setValue, then wraps background
 * work in onStartedLoading and onFinishedLoading, which swap the value and button for a spinner
 * and back, with the icon picked from a SettingStatus.
 */
package it.evviria.adaptica.settings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import it.evviria.adaptica.baseadaptica.data.enum_data.SettingStatus
import it.evviria.adaptica.measurement.R

class SettingsRowView : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.settings_row_view, this, true)
        // Tapping the loading spinner ends loading as BAD, restoring the value and button with the
        // bad icon.
        findViewById<ProgressBar>(R.id.pb_loading).setOnClickListener {
            onFinishedLoading(SettingStatus.BAD)
        }
    }

    fun setupViews(statusTitle: String, statusValue: String?, btText: String) {
        findViewById<TextView>(R.id.tv_status_title).text = statusTitle
        // A null statusValue leaves the value text empty.
        findViewById<TextView>(R.id.tv_status_value).text = statusValue
        findViewById<Button>(R.id.bt_status).text = btText
    }

    fun onStartedLoading() {
        findViewById<ImageView>(R.id.iv_status).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_status_loading
            )
        )
        // GONE frees the value's space while loading, whereas INVISIBLE keeps the button's slot in
        // the layout.
        findViewById<TextView>(R.id.tv_status_value).visibility = GONE
        findViewById<Button>(R.id.bt_status).visibility = INVISIBLE
        findViewById<ProgressBar>(R.id.pb_loading).visibility = VISIBLE
    }

    fun onFinishedLoading(settingStatus: SettingStatus) {
        findViewById<ImageView>(R.id.iv_status).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                when (settingStatus) {
                    SettingStatus.GOOD -> R.drawable.ic_status_good
                    SettingStatus.BAD -> R.drawable.ic_status_bad
                }
            )
        )
        findViewById<TextView>(R.id.tv_status_value).visibility = VISIBLE
        findViewById<Button>(R.id.bt_status).visibility = VISIBLE
        findViewById<ProgressBar>(R.id.pb_loading).visibility = INVISIBLE
    }

    fun setValue(value: String) {
        findViewById<TextView>(R.id.tv_status_value).text = value
    }

    fun setOnClick(onClick: OnClickListener) {
        findViewById<Button>(R.id.bt_status).setOnClickListener(onClick)
    }
}
