package com.sellerex.id.ui

/**
 * First layout of a restored window.
 */
internal class RestoredLayoutAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        MainActivity.updateHeadSize(activity)
        MainActivity.updatePanelMargins(activity)
    }
}
