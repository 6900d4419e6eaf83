package com.sellerex.id.util

import android.view.View
import kotlin.math.roundToInt

/**
 * Padding of grid cells: the outer side of a column gets the wide margin, the inner side half
 * the gap between the columns.
 */
object ViewPaddingHelper {

    fun setPadding(view: View, left: Boolean, right: Boolean, top: Int, bottom: Int) {
        val outer = (16 * Dimens.density).roundToInt()
        val inner = (4 * Dimens.density).roundToInt()
        view.setPadding(if (left) outer else inner, top, if (right) outer else inner, bottom)
    }
}
