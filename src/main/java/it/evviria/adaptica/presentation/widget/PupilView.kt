/*
 * Coordinator layout that inflates pupil_view, holding a static pupil image and an InnerPupilView.
 * updateValue takes a size pair in mm and a gaze point. With a size, it shows the ok drawable and
 * resizes the inner pupil to pixels clamped between one third of 55 dp and 55 dp. With a null
 * size, it shows the wrong drawable at full size. The gaze point goes to the inner pupil in both
 * cases, and setupUI sets the static pupil drawable.
 */
package it.evviria.adaptica.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import it.evviria.adaptica.baseapp.dpToPx
import it.evviria.adaptica.measurement.R

class PupilView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * maxDiam is in mm, and maxPupilPx is the reference size that maxDiam maps to in
         * convertDiamToPx.
         */
        private const val maxDiam = 11
        private const val maxPupilPx = 75
    }

    /**
     * The smallest drawn size is a third of the 55 dp maximum.
     */
    private var minPupil = dpToPx(55f, resources) / 3
    private var maxPupil = dpToPx(55f, resources)

    private val view : View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pupil_view, this, true)

    private val pupil: ImageView = view.findViewById(R.id.iv_static_pupil)
    private val innerPupil: InnerPupilView = view.findViewById(R.id.iv_inner_pupil)


    fun updateValue(dimension: Pair<Float, Float>?, gaze: Pair<Float, Float>?) {
        if (dimension != null) {
            innerPupil.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pupil_ok))
            resizePupil(dimension.first, dimension.second)
        } else {
            invalidPupil()
        }
        innerPupil.setPoint(gaze)
    }

    private fun resizePupil(width: Float, height: Float) {
        var widthPx = convertDiamToPx(width)
        // Each axis is clamped on its own, so an oval pupil stays oval within the limits.
        widthPx = when {
            widthPx > maxPupil -> maxPupil
            widthPx < minPupil -> minPupil
            else -> widthPx
        }
        var heightPx = convertDiamToPx(height)
        heightPx = when {
            heightPx > maxPupil -> maxPupil
            heightPx < minPupil -> minPupil
            else -> heightPx
        }
        // Deferred with post so the resize runs once the inner pupil has layoutParams from its
        // parent.
        innerPupil.post { innerPupil.resize(widthPx, heightPx) }
    }

    private fun invalidPupil() {
        innerPupil.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pupil_wrong))
        // An invalid reading is drawn at the maximum size with the wrong drawable.
        resizePupil(maxPupil, maxPupil)
    }

    fun setupUI() {
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_static_pupil)
        pupil.setImageDrawable(drawable)
    }

    private fun convertDiamToPx(x: Float): Float {
        // Float arithmetic reduces this to x * maxPupil / 11, so 11 mm gives maxPupil; with
        // maxPupil 165 px, 5.5 mm gives 82.5 px, and anything under about 3.67 mm is raised to
        // minPupil.
        return x * maxPupilPx / maxDiam * (maxPupil / maxPupilPx)
    }


}
