package com.sellerex.id.ui.sharedaccountselector

import android.view.View

/**
 * Tells the footer rows that the list was laid out again, so they recompute their top padding
 * against the list's new height.
 */
internal class ProfileLayoutChangeListener(
    private val fragment: SharedAccountSelectorFragment,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        fragment.accountsObservable.notifyObservers()
    }
}
