/*
 * Draws the head's background as a rounded rectangle, with the paint's alpha scaled by a fraction
 * from 0 to 1. setVisible sets that fraction. When restart is set and the presenter is active, the
 * fraction fades over 200 ms from its current value to the target. Otherwise it jumps to the
 * target at once. setActive(false) ends a running fade.
 */
package com.sellerex.id.drawable

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity

/**
 * Background of the head: a rounded rect in the head colour. It fades when its visibility
 * changes, while active.
 */
class HeadPresenter(activity: MainActivity) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(activity, R.color.head_background)
    }
    private val rect = RectF()
    private var cornerRadius = 0f
    private var active = false
    /**
     * Visibility fraction: 1 draws fully and 0 skips drawing. Halfway through a fade to hidden,
     * 0.5 halves the paint's alpha.
     */
    private var fraction = 1f
    private var animator: ValueAnimator? = null

    fun setCornerRadius(radius: Float) {
        // Redraws only when the radius really changes.
        if (cornerRadius != radius) {
            cornerRadius = radius
            invalidateSelf()
        }
    }

    /**
     * An inactive presenter stops its fade and shows its final state.
     */
    fun setActive(active: Boolean) {
        this.active = active
        if (!active) {
            // end() makes the animator jump to its last value, which the update listener writes
            // into fraction.
            animator?.end()
        }
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        val changed = super.setVisible(visible, restart)
        val target = if (visible) 1f else 0f
        // Cancelling leaves fraction where the old fade stopped, so a new fade starts there.
        // Hiding at 0.4 animates 0.4 to 0, not 1 to 0.
        animator?.cancel()
        // No animator is made when the fraction already equals the target; the else branch then
        // only invalidates.
        if (restart && active && fraction != target) {
            animator = ValueAnimator.ofFloat(fraction, target).apply {
                duration = 200
                addUpdateListener {
                    fraction = it.animatedValue as Float
                    invalidateSelf()
                }
                start()
            }
        } else {
            fraction = target
            invalidateSelf()
        }
        return changed
    }

    override fun draw(canvas: Canvas) {
        if (fraction <= 0f) {
            return
        }
        rect.set(bounds)
        // Restoring the base alpha after drawing keeps the value from setAlpha from being scaled
        // again each frame. A base of 200 at fraction 0.5 draws with 100, then goes back to 200.
        val baseAlpha = paint.alpha
        paint.alpha = (baseAlpha * fraction).toInt()
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        paint.alpha = baseAlpha
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
