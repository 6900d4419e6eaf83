/*
 * Draws a white shape over a gray one, so only the uncovered gray edge shows. With a positive
 * radius that edge is a rounded border one density unit wide; with zero radius it is a strip about
 * two density units tall along the bottom. Both paths are cached and rebuilt from the current
 * bounds whenever the bounds or the radius change, so draw only fills them.
 */
package com.sellerex.id.ui.onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.sellerex.id.R
import com.sellerex.id.util.Dimens
import kotlin.math.roundToInt

internal class RoundedRectDrawable(context: Context) : Drawable() {

    private val whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.white) }
    private val grayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.gray91) }
    private val innerPath = Path()
    private val outerPath = Path()

    private var radius = 0f

    /**
     * Equal values are ignored; otherwise the paths are rebuilt against the existing bounds and a
     * redraw is requested.
     */
    fun setRadius(radius: Float) {
        if (this.radius != radius) {
            this.radius = radius

            updatePath(bounds)

            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        // Gray must be drawn first so the white fill covers everything but the edge.
        canvas.drawPath(outerPath, grayPaint)
        canvas.drawPath(innerPath, whitePaint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        // Rounded corners leave the drawable's corners unpainted.
        return if (radius > 0f) PixelFormat.TRANSLUCENT else PixelFormat.OPAQUE
    }

    override fun onBoundsChange(bounds: Rect?) {
        bounds ?: return

        updatePath(bounds)
    }

    private fun updatePath(bounds: Rect) {
        innerPath.reset()
        outerPath.reset()

        val innerRect = RectF(bounds)
        if (radius > 0f) {
            innerRect.inset(1f * Dimens.density, 1f * Dimens.density)
            // Shrinking the radius by the inset keeps the border even along the curves, e.g.
            // radius 8 at density 2 gives inset 2 and inner radius 6.
            val innerRadius = radius - 1f * Dimens.density
            if (innerRadius > 0f) {
                innerPath.addRoundRect(innerRect, innerRadius, innerRadius, Path.Direction.CW)
            } else {
                innerPath.addRect(innerRect, Path.Direction.CW)
            }
            outerPath.addRoundRect(RectF(bounds), radius, radius, Path.Direction.CW)
        } else {
            // Rounded to whole pixels, e.g. density 1.5 leaves a 3-pixel strip.
            innerRect.bottom -= (2 * Dimens.density).roundToInt()
            innerPath.addRect(innerRect, Path.Direction.CW)
            outerPath.addRect(RectF(bounds), Path.Direction.CW)
        }
    }
}
