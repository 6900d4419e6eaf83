package com.sellerex.id.ui

/**
 * First layout of the window, new or restored: sizes the head and places the panel for the top entry.
 */
internal class InitialLayoutAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        MainActivity.updateHeadSize(activity)
        MainActivity.updatePanelMargins(activity)
    }
}
