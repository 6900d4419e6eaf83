package com.sellerex.id.ui.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.FriendsAndRequests
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.util.AsyncLoader
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RequestResult
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.runAsync
import com.sellerex.id.util.subscribeOnUi

/**
 * The friend-request page of the messages: received requests, newest first, with accept and
 * reject; "no new messages" when there are none, an error row when they could not be loaded, a
 * spinner while loading. The rows follow the friends store.
 */
class IngameFriendRequestsFragment : BaseFragment() {

    /**
     * Null while loading; replaced only by FriendRequestsListUpdater.
     */
    var rows: List<DiffItem>? = null

    internal val presenter = Presenter(this)

    private val rowsLoader = AsyncLoader<RowDiffUtilResult>(FriendRequestsListUpdater(this), FriendRequestsErrorDisplayer(this))

    /**
     * Held here because the store keeps its listeners weakly.
     */
    private val friendsListener: (RequestResult<FriendsAndRequests, NormalizedError>?) -> Unit = { presenter.onResult(it) }

    override val recyclerView: RecyclerView?
        get() = findCachedView(R.id.messagesList) as RecyclerView?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new view starts from an empty adapter in the loading state.
        rows = null
        view.findViewById<RecyclerView>(R.id.messagesList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = FriendRowAdapter(this@IngameFriendRequestsFragment)
            visibility = View.INVISIBLE
        }
        view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE

        SupercellId.sharedServices.friends.addListener(friendsListener)
        SupercellId.sharedServices.friends.refresh()
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.friends.removeListener(friendsListener)
        super.onDestroyView()
    }

    internal fun acceptRequest(row: FriendRow) {
        hideRow(row)
        // The friends store reloads itself after an accept; a refusal for this scid counts as a
        // failure.
        SupercellId.sharedServices.friends.acceptFriendRequest(row.id)
            .subscribeOnUi(this, { fragment, results ->
                results[row.id]?.error?.let { FriendRequestsErrorHandler(fragment, it) }
            }, FriendRequestsErrorHandler)
    }

    internal fun rejectRequest(row: FriendRow) {
        hideRow(row)
        // The friends store reloads itself after a reject.
        SupercellId.sharedServices.friends.rejectFriendRequest(row.id)
            .subscribeOnUi(this, { _, _ -> }, RejectRequestErrorHandler)
    }

    internal fun retry() {
        presenter.onResult(null)
        SupercellId.sharedServices.friends.refresh()
    }

    /**
     * The answered request leaves the list at once; a failure renders the store's rows again.
     */
    private fun hideRow(row: FriendRow) {
        val remaining = rows?.filterIsInstance<FriendRow>()?.filter { it.id != row.id } ?: return
        presenter.showRows(remaining)
    }

    /**
     * Turns a friends result into rows: loading, error, "no new messages" or the sorted requests.
     */
    internal class Presenter(private val fragment: IngameFriendRequestsFragment) {

        fun onResult(result: RequestResult<FriendsAndRequests, NormalizedError>?) {
            val error = result?.error
            val messages = result?.value?.messages
            when {
                error != null -> load(ErrorRowsDiffFactory(error, fragment.rows))
                messages == null -> load(ClearRowsDiffFactory(fragment.rows))
                else -> showRows(messages.map { FriendRow(it.friend, it.relationship) })
            }
        }

        fun showRows(requests: List<FriendRow>) {
            if (requests.isEmpty()) {
                load(NoMessagesDiffFactory(fragment.rows))
            } else {
                load(SortedRowsDiffFactory(requests, fragment.rows))
            }
        }

        private fun load(factory: () -> RowDiffUtilResult) {
            fragment.rowsLoader.load(runAsync(factory))
        }
    }
}
