/*
 * Applies a computed row diff to the fragment: it swaps in the new rows and, while the rows are
 * null, shows the progress bar instead of the list.
 */
package com.sellerex.id.ui.messages

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.RowDiffUtilResult
import android.view.View

internal class FriendRequestsListUpdater(val fragment: IngameFriendRequestsFragment) :
    (RowDiffUtilResult) -> Unit {
    override fun invoke(update: RowDiffUtilResult) {
        // A result diffed from rows other than the current ones is dropped, because its positions
        // would not match the adapter.
        if (fragment.rows === update.oldRows) {
            fragment.rows = update.newRows

            val recyclerView = fragment.findCachedView(R.id.messagesList) as RecyclerView?
            if (fragment.rows == null) {
                recyclerView?.visibility = View.INVISIBLE
                fragment.findCachedView(R.id.progressBar)?.visibility = View.VISIBLE
            } else {
                recyclerView?.visibility = View.VISIBLE
                fragment.findCachedView(R.id.progressBar)?.visibility = View.INVISIBLE
            }
            (recyclerView?.adapter as? FriendRowAdapter)?.apply {
                // Rows are set before dispatching so the adapter's notifications refer to the new
                // list.
                rows = fragment.rows ?: emptyList()
                update.result.dispatchUpdatesTo(this)
            }
        }
    }
}
