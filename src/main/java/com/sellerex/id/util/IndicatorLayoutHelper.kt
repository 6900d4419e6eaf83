/*
 * Sizes an indicator at a third of its companion's width divided by 3.3, clamped to 14–24 dp. On a
 * ConstraintLayout it is placed on a circle whose radius is half the companion's width.
 */
package com.sellerex.id.util

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt

internal object IndicatorLayoutHelper
{
    @JvmStatic
    fun sizeIndicator(indicator: View, companion: View)
    {
        // Example: a 198 px companion at density 2 is 99 dp, which gives 30 dp, clipped to 24 dp
        // and 48 px.
        val companionWidthDp = companion.width.toFloat() / Dimens.density
        val indicatorSizeDp = companionWidthDp / 3.3f
        val indicatorSizeDpClipped = when {
            indicatorSizeDp < 14f -> 14f
            indicatorSizeDp > 24f -> 24f
            else -> indicatorSizeDp
        }
        val indicatorSizePx = indicatorSizeDpClipped * Dimens.density

        // Integer division: a 199 px width gives a radius of 99.
        val radius = companion.width / 2

        when (val indicatorLayoutParams = indicator.layoutParams)
        {
            is ConstraintLayout.LayoutParams -> {
                // Already laid out for this companion width
                if (radius == indicatorLayoutParams.circleRadius) return
                indicatorLayoutParams.width = indicatorSizePx.roundToInt()
                indicatorLayoutParams.height = indicatorSizePx.roundToInt()
                indicatorLayoutParams.circleRadius = radius
                indicator.layoutParams = indicatorLayoutParams
            }
            else -> {
                // Off a ConstraintLayout there is no rim to place it on, so the params stay as
                // they are.
                indicator.layoutParams = indicatorLayoutParams
            }
        }

        // Reached for non-ConstraintLayout params and changed params alike; the early return above
        // skips it.
        indicator.parent.requestLayout()
    }
}
