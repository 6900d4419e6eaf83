package com.sellerex.id.util

import android.content.res.Resources

/**
 * Pixels per dp of the screen.
 */
object Dimens {
    val density: Float
        get() = Resources.getSystem().displayMetrics.density
}
