package com.sellerex.id.ui

import com.sellerex.id.view.RootFrameLayout

/**
 * Lays the head and panel out again when the root layout changes size or insets.
 */
internal class RootLayoutListener(private val activity: MainActivity) : RootFrameLayout.Listener {
    override fun onLayoutChanged(layout: RootFrameLayout) {
        MainActivity.schedulePanelLayout(activity)
    }
}
