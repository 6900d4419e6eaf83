package com.sellerex.id.ui

/**
 * Runs after the panel's layout: head size and panel margins follow the new top entry.
 */
internal class PanelLayoutAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing) {
            return
        }
        MainActivity.updateHeadSize(activity)
        MainActivity.updatePanelMargins(activity)
    }
}
