/*
 * Composite layout that inflates eye_pupil_view into itself: an eye image chosen by the eyeImage
 * attribute, defaulting to ic_left_eye, with a PupilView on top. setPupilsValues forwards pupil
 * size and gaze to that PupilView, which resizes the inner pupil and moves its dot.
 */
package it.evviria.adaptica.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

import it.evviria.adaptica.measurement.R

class EyePupilView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.eye_pupil_view, this, true)
        // Runs after inflation because it looks up the child views that inflation just created.
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Only a view built from XML attributes gets its eye image and setupUI; a view built in
        // code with null attrs skips both.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EyePupilView)
            setImage(typedArray.getResourceId(R.styleable.EyePupilView_eyeImage, R.drawable.ic_left_eye))
            findViewById<PupilView>(R.id.iv_pupil).setupUI()
            // The TypedArray is recycled once its single attribute has been read.
            typedArray.recycle()
        }
    }

    private fun setImage(@DrawableRes res: Int) {
        findViewById<ImageView>(R.id.iv_eye).setImageResource(res)
    }

    fun setPupilsValues(dimension: Pair<Float, Float>?, gaze: Pair<Float, Float>?) {
        findViewById<PupilView>(R.id.iv_pupil).updateValue(dimension, gaze)
    }
}
