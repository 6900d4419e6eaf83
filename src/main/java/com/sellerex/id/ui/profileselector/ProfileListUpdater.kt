/*
 * Applies a computed row diff to the fragment, but only when the fragment's rows are still the
 * ones the diff started from, so a stale result is dropped. It stores the new rows, switches
 * between list and progress bar, and passes the diff to the list's adapter.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.ProfileAdapter
import com.sellerex.id.util.RowDiffUtilResult

internal class ProfileListUpdater(private val fragment: ProfileSelectorFragment) :
    (RowDiffUtilResult) -> Unit {
    override fun invoke(rowDiff: RowDiffUtilResult) {
        if (fragment.profiles == rowDiff.oldRows) {
            fragment.profiles = rowDiff.newRows
            // Null rows mean the list is still loading, so the list is hidden and the spinner
            // shown.
            if (fragment.profiles == null) {
                fragment.view?.findViewById<RecyclerView?>(R.id.profileList)?.visibility =
                    View.INVISIBLE
                fragment.view?.findViewById<View?>(R.id.progressBar)?.visibility =
                    View.VISIBLE
            } else {
                fragment.view?.findViewById<RecyclerView?>(R.id.profileList)?.visibility =
                    View.VISIBLE
                fragment.view?.findViewById<View?>(R.id.progressBar)?.visibility =
                    View.INVISIBLE
            }
            // If the view is gone or the adapter has another type, the rows are still stored but
            // no update is dispatched.
            val adapter = fragment.view?.findViewById<RecyclerView>(R.id.profileList)
                ?.adapter as? ProfileAdapter
            adapter?.run {
                // Rows are set before dispatching so the adapter already reports the new contents
                // when it gets the change events.
                rows = fragment.profiles ?: emptyList()
                rowDiff.result.dispatchUpdatesTo(this)
            }
        }
    }
}
