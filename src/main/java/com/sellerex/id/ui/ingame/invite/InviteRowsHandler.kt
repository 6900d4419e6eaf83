package com.sellerex.id.ui.ingame.invite

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.util.RowDiffUtilResult

/**
 * Shows the computed rows: the list replaces the spinner and the adapter gets the diff.
 */
internal class InviteRowsHandler(private val fragment: IngameInviteToPlayFragment) : (RowDiffUtilResult) -> Unit {
    override fun invoke(update: RowDiffUtilResult) {
        fragment.inviteItems = update.newRows
        val view = fragment.view ?: return
        val list = view.findViewById<RecyclerView>(R.id.friends_list)
        list.visibility = View.VISIBLE
        view.findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        (list.adapter as? IngameInviteToPlayFragment.FriendsAdapter)?.also { adapter ->
            // A view created after the diff started already holds the new rows.
            if (adapter.rows == update.oldRows.orEmpty()) {
                adapter.rows = update.newRows.orEmpty()
                update.result.dispatchUpdatesTo(adapter)
            } else {
                adapter.rows = update.newRows.orEmpty()
                adapter.notifyDataSetChanged()
            }
        }
    }
}
