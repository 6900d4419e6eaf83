/*
 * RecyclerView adapter over a list of DiffItem rows. Each row's viewType is the layout resource
 * inflated for it, so one adapter can serve every row kind. onBindViewHolder fills the shared
 * divider, error and message rows itself, then always calls onBindRow, which subclasses override
 * for their own row types.
 */
package com.sellerex.id.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.style.RowStyle
import com.sellerex.id.style.applyCommunityStyle
import com.sellerex.id.ui.localization.setLocalizedText
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Observable
import java.util.Observer

@Suppress("IMPLICIT_CAST_TO_ANY")
open class RowAdapter(var rows: List<DiffItem> = emptyList()) : RecyclerView.Adapter<RowAdapter.RowViewHolder>() {

    /**
     * Implements java.util.Observer so the holder can be registered with an Observable.
     * Notifications are forwarded to updateCallback, and nothing happens while it is null.
     */
    class RowViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView), Observer {
        var row: DiffItem? = null
        var updateCallback: ((Observable?, Any?) -> Unit)? = null

        override fun update(observable: Observable?, arg: Any?) {
            updateCallback?.invoke(observable, arg)
        }
    }

    final override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val row = rows[position]
        holder.row = row

        when (row) {
            is DividerRow -> {
                with(holder.containerView.findViewById<View>(R.id.listDivider)) {
                    applyCommunityStyle(position = RowStyle.Position.MIDDLE)
                }
            }
            is ErrorRow -> {
                with(holder.containerView.findViewById<TextView>(R.id.errorTitleTextView)) {
                    setLocalizedText(row.error.titleKey)
                }
                with(holder.containerView.findViewById<TextView>(R.id.errorTextTextView)) {
                    // A null detail gives an empty substitution map; otherwise that single pair
                    // becomes the only entry.
                    setLocalizedText(row.error.messageKey, listOfNotNull(row.error.detail).toMap())
                }
                with(holder.containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)) {
                    setLocalizedText("account_friend_api_error_server_btn_retry")
                }
            }
            is MessageRow -> {
                with(holder.containerView.findViewById<TextView>(R.id.message_text)) {
                    setLocalizedText(row.messageKey)
                }
            }
        }

        // Runs for every row, including the three kinds handled above, after the shared binding.
        onBindRow(holder, position, row)
    }

    open fun onBindRow(holder: RowViewHolder, position: Int, item: DiffItem) {
    }

    final override fun getItemViewType(position: Int): Int {
        return rows[position].viewType
    }

    final override fun getItemCount(): Int {
        return rows.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        // viewType must be a valid layout id, because it is passed straight to inflate.
        return RowViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }
}
