/*
 * Applies a computed row diff to the fragment. It stores the new rows, shows either the list or
 * the progress bar, and dispatches the diff to the profile adapter.
 */
package com.sellerex.id.ui.sharedaccountselector

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.RowDiffUtilResult

internal class ProfileListUpdater(private val fragment: SharedAccountSelectorFragment): (RowDiffUtilResult) -> Unit {
    override fun invoke(result: RowDiffUtilResult) {
        // This is a reference check, so only a result computed from the rows the fragment holds
        // now is applied. If two results were computed from the same old list, the second is
        // dropped once the first has replaced it.
        if (fragment.profiles !== result.oldRows) {
            // outdated result already superseded
            return
        }

        fragment.profiles = result.newRows

        // show the progress bar until rows are available, the list afterwards
        if (fragment.profiles == null) {
            fragment.view?.findViewById<RecyclerView>(R.id.profileList)?.visibility =
                View.INVISIBLE
            fragment.view?.findViewById<View>(R.id.progressBar)?.visibility =
                View.VISIBLE
        } else {
            fragment.view?.findViewById<RecyclerView>(R.id.profileList)?.visibility =
                View.VISIBLE
            fragment.view?.findViewById<View>(R.id.progressBar)?.visibility =
                View.INVISIBLE
        }

        (fragment.view?.findViewById<RecyclerView>(R.id.profileList)?.adapter as? SharedAccountSelectorFragment.ProfileAdapter)
            ?.let {
                // The rows are set before dispatching so that the adapter's notifications match
                // its new contents.
                it.rows = fragment.profiles ?: emptyList()
                result.result.dispatchUpdatesTo(it)
            }
    }

}
