/*
 * Shows one settings row made of a title, a value text and an edit button, all inflated from a
 * layout. Callers set the title once, update the value as it changes and attach the button's click
 * handler; each setter looks its child up by id on every call.
 */
package it.evviria.adaptica.settings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import it.evviria.adaptica.measurement.R

class SettingsRowCustomizationView : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with attachToRoot true puts the layout's children directly under this
        // ConstraintLayout, which is why the setters below can find them with findViewById.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.settings_row_customization_view, this, true)
    }

    fun setupViews(statusTitle: String) {
        findViewById<TextView>(R.id.tv_status_title).text = statusTitle
    }

    fun setValue(value: String) {
        findViewById<TextView>(R.id.tv_status_value).text = value
    }

    fun setOnClick(onClick: OnClickListener) {
        findViewById<Button>(R.id.bt_edit_value).setOnClickListener(onClick)
    }
}
