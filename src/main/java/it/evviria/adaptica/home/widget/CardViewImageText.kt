/*
 * A compound card that inflates an inner card, an image and a label into itself and fills them
 * from XML attributes or fixed defaults. Callers register a handler with onClick(lambda), which
 * also makes the card clickable. The first tap then turns clicking off and passes the current
 * enabled state to the handler, so onClick must be called again before taps count. setEnabled
 * swaps the background between white and grey.
 */
package it.evviria.adaptica.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.Drawable

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import it.evviria.adaptica.measurement.R

class CardViewImageText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0):
    CardView(context, attrs, defStyleAttr), View.OnClickListener {

    private var clicked: ((Boolean) -> Unit)? = null

    init {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.cardview_image_text, this, true)
        // The listener sits on the inner card from the layout, not on this outer CardView.
        findViewById<CardView>(R.id.cardView).setOnClickListener(this)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        if (attrs == null) {
            setBackGroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setImage(R.drawable.ic_launcher_background)
            setText("TextView")
        } else {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CardViewImageText)
            setBackGroundColor(typedArray.getColor(R.styleable.CardViewImageText_cardViewColor,
                ContextCompat.getColor(context, R.color.colorPrimary)))
            setImage(typedArray.getResourceId(R.styleable.CardViewImageText_imageView, R.mipmap.ic_launcher))
            val text = typedArray.getString(R.styleable.CardViewImageText_text)
            // The text attribute is required: getString returns null when it is absent, and the !!
            // then throws during inflation.
            setText(text!!)
            typedArray.recycle()
        }
    }

    fun setBackGroundColor(res: Int) {
        findViewById<CardView>(R.id.cardView).setBackgroundColor(res)
    }
    fun setImage(res: Int) {
        findViewById<ImageView>(R.id.imageView).setImageResource(res)
    }
    fun setImage(drawable: Drawable) {
        findViewById<ImageView>(R.id.imageView).setImageDrawable(drawable)
    }
    fun setText(text: String) {
        findViewById<TextView>(R.id.textView).text = text
    }
    fun onClick(clicked: ((Boolean) -> Unit)) {
        isClickable = true
        radius = 8f
        this.clicked = clicked
    }

    override fun onClick(v: View?) {
        if (isClickable) {
            // Clearing isClickable before invoking means a second tap is ignored until
            // onClick(lambda) runs again.
            isClickable = false
            clicked?.invoke(isEnabled)
            // lock double clicking
        }
    }

    /**
     * The color set here replaces any cardViewColor from XML once setEnabled is called.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            setBackGroundColor(ContextCompat.getColor(context, R.color.white))
        } else {
            setBackGroundColor(ContextCompat.getColor(context, R.color.grey))
        }
    }
}
