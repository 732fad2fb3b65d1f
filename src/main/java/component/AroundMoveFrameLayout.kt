/*
 * A ValueAnimator runs an angle from 0 to 2π again and again, and each frame moves every child to
 * that point on a circle, so all children circle together. The animation runs only while the frame
 * is attached to a window.
 */
package component

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import kotlin.math.cos
import kotlin.math.sin

/** A frame whose content keeps circling around its place (radius 6dp, one turn in 2 s) while attached. */
class AroundMoveFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val radius = 6 * resources.displayMetrics.density
    private val animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            val a = it.animatedValue as Float
            for (i in 0 until childCount) getChildAt(i).apply {
                // At angle 0 a child is shifted radius px right, at π/2 radius px down, since y
                // grows downward.
                translationX = radius * cos(a)
                translationY = radius * sin(a)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelled before detaching so the endless animator stops moving views that have left the
        // window.
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
