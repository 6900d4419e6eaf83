/*
 * Fills the rows of the friend-request list and routes their clicks back to the owning
 * IngameFriendRequestsFragment: accept and reject call acceptRequest and rejectRequest with the
 * bound row, and the error row's button calls retry.
 */
package com.sellerex.id.ui.messages

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.RowAdapter

/**
 * Binds friend-request rows (name, e-mail, time, accept and reject) and the error row's retry.
 */
internal class FriendRowAdapter(private val fragment: IngameFriendRequestsFragment) : RowAdapter() {

    override fun onBindRow(holder: RowViewHolder, position: Int, item: DiffItem) {
        val view = holder.containerView
        when (item) {
            is FriendRow -> {
                view.findViewById<TextView>(R.id.friendRequestName).text = item.name
                view.findViewById<TextView>(R.id.friendRequestEmail).text = item.email
                // A request without a timestamp shows an empty time; otherwise its age is shown
                // relative to now at minute precision.
                view.findViewById<TextView>(R.id.friendRequestTime).text = item.timestamp?.let {
                    DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                } ?: ""
                // Listeners are set again on every bind, so a recycled holder always acts on the
                // row it now shows.
                view.findViewById<View>(R.id.acceptButton).setOnClickListener { fragment.acceptRequest(item) }
                view.findViewById<View>(R.id.rejectButton).setOnClickListener { fragment.rejectRequest(item) }
            }
            is ErrorRow -> {
                view.findViewById<View>(R.id.errorRetryButton)?.setOnClickListener { fragment.retry() }
            }
        }
    }
}
