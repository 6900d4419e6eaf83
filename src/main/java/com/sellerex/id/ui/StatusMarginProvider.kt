package com.sellerex.id.ui

/**
 * Height of the status bar, which the head reaches past at the end side in landscape.
 */
internal class StatusMarginProvider(private val activity: MainActivity) : () -> Int {
    override fun invoke(): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
