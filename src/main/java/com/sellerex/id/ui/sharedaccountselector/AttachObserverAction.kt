/*
 * Subscribes a footer row's holder to account changes once the row's view has a parent, setting
 * the bottom padding before the first notification.
 */
package com.sellerex.id.ui.sharedaccountselector

import android.view.View
import com.sellerex.id.util.RowAdapter

internal class AttachObserverAction(
        private val adapter: SharedAccountSelectorFragment.ProfileAdapter,
        val view: View,
        private val holder: RowAdapter.RowViewHolder
) : () -> Unit {
    /**
     * Does nothing if the view's parent is not a View.
     */
    override fun invoke() {
        (view.parent as? View)?.let { parent ->
            holder.updateCallback = BottomPaddingUpdater(parent, this)
            // Applied once right away, so the padding is correct before the holder starts
            // observing.
            holder.updateCallback?.invoke(null, null)
            adapter.fragment.accountsObservable.addObserver(holder)
        }
    }
}
