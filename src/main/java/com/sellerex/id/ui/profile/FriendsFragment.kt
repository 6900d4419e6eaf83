/*
 * Shows the profile's friends tab from a result passed to showResult: rows and their diff against
 * the shown rows are computed off the UI thread through runAsync, and the AsyncLoader hands them
 * to applyRows, which stores the rows, switches list and spinner and dispatches the changes. rows
 * belongs to the fragment, not the view, so a recreated view's adapter starts from the last rows
 * before onViewCreated shows the store's current value.
 */
package com.sellerex.id.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.FriendsAndRequests
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.util.AsyncLoader
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RequestResult
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.runAsync

/**
 * Friends tab of the profile: an add-friend row followed by the account's friends, an error row
 * with retry when the friends could not be loaded, a spinner while nothing is known. The data is
 * the friends store's result, handed in by the profile (FriendsResultObserver).
 */
class FriendsFragment : BaseFragment() {

    /**
     * Null while loading. Only the latest diff is applied, so rows always match the adapter.
     */
    private var rows: List<DiffItem>? = null

    private val rowsLoader = AsyncLoader<RowDiffUtilResult>({ applyRows(it) }, { })

    override val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.friendsList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.friendsList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = FriendsAdapter(this@FriendsFragment, rows ?: emptyList())
        }
        updateVisibility()
        showResult(SupercellId.sharedServices.friends.value)
    }

    fun showResult(result: RequestResult<FriendsAndRequests, NormalizedError>?) {
        // Read before the task starts, so the background block never touches the field and diffs
        // from what the adapter holds at this call.
        val oldRows = rows
        val error = result?.error
        val friends = result?.value?.friends
        rowsLoader.load(runAsync {
            when {
                error != null -> ErrorRowsDiffCalculator(error, oldRows ?: emptyList()).invoke()
                // Covers both a null result, as sent by retry, and a result carrying neither error
                // nor value.
                friends == null -> RowsDiffCalculator(oldRows ?: emptyList()).invoke()
                else -> {
                    // The add row always comes first and friends follow sorted by lowercased name,
                    // e.g. bob, Alice, carol becomes add, Alice, bob, carol.
                    val newRows = listOf<DiffItem>(FriendAddItem) + friends.sortedBy { it.name.lowercase() }.map { FriendItem(it) }
                    RowDiffUtilResult(oldRows, newRows, DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows)))
                }
            }
        })
    }

    private fun applyRows(result: RowDiffUtilResult) {
        rows = result.newRows
        updateVisibility()
        (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)?.let {
            // The adapter gets the new list before the changes are dispatched, so rows bound
            // during dispatch come from newRows.
            it.rows = rows ?: emptyList()
            result.result.dispatchUpdatesTo(it)
        }
    }

    private fun updateVisibility() {
        // Error rows and a list with only the add row still count as loaded; only null shows the
        // spinner.
        val loading = rows == null
        view?.findViewById<View>(R.id.friendsList)?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    private class FriendsAdapter(private val fragment: FriendsFragment, rows: List<DiffItem>) : RowAdapter(rows) {
        override fun onBindRow(holder: RowViewHolder, position: Int, item: DiffItem) {
            val view = holder.containerView
            when (item) {
                is FriendItem -> {
                    view.findViewById<TextView>(R.id.friendName).text = item.friend.name
                    view.findViewById<TextView>(R.id.friendEmail).text = item.friend.email
                }
                is FriendAddItem -> {
                    val parent = fragment.parentFragment as? ProfileFragment
                    // Null when the parent is not a ProfileFragment, which removes a listener left
                    // from an earlier binding of this recycled view.
                    view.setOnClickListener(parent?.let { AddFriendsButtonClickListener(it) })
                }
                is ErrorRow -> {
                    view.findViewById<View>(R.id.errorRetryButton)?.setOnClickListener {
                        // Puts the tab back on the no-result path before asking the store to
                        // reload; new data shows only once showResult is called again.
                        fragment.showResult(null)
                        SupercellId.sharedServices.friends.refresh()
                    }
                }
            }
        }
    }
}
