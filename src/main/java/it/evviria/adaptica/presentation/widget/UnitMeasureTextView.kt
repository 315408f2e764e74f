/*
 * Shows a measure value and its unit as two separate text views, each with its own size in sp,
 * inflated from one layout into this LinearLayout. The property initializers inflate the layout
 * and look up both children before the init block runs, so XML attributes can be applied to them.
 * Callers can replace either text later.
 */
package it.evviria.adaptica.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import it.evviria.adaptica.measurement.R

/**
 * A compound view
 * made up like this: measure text + unit text, each with its own text size
 */
class UnitMeasureTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * With attachToRoot set to true, the layout's views become children of this view, and the
     * returned view is this layout itself.
     */
    private val view: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.unit_measure_text_view, this, true)
    private val measureText: TextView = view.findViewById(R.id.tv_measure)
    private val unitText: TextView = view.findViewById(R.id.tv_unit)


    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        if (attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnitMeasureTextView)
        // When attrs is non-null, both text attributes are required: a missing one makes getString
        // return null, and the !! throws.
        setMeasureText(typedArray.getString(R.styleable.UnitMeasureTextView_measureText)!!)
        // Sizes are read as plain floats and applied as sp, defaulting to 14.
        setMeasureSize(typedArray.getFloat(R.styleable.UnitMeasureTextView_measureSize, 14f))
        setUnitText(typedArray.getString(R.styleable.UnitMeasureTextView_unitText)!!)
        setUnitSize(typedArray.getFloat(R.styleable.UnitMeasureTextView_unitSize, 14f))
        typedArray.recycle()
    }

    fun setMeasureText(text: String) {
        measureText.text = text
    }

    fun setUnitText(text: String) {
        unitText.text = text
    }

    private fun setMeasureSize(dimen: Float) {
        measureText.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimen)
    }

    private fun setUnitSize(dimen: Float) {
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimen)
    }

}
