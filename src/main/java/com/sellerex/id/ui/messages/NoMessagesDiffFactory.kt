/*
 * When invoked, diffs the old rows against a one-item list holding a message row for
 * "account_messages_no_new_messages", and returns both lists with the diff so the list updater can
 * drop a stale result.
 */
package com.sellerex.id.ui.messages

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

internal class NoMessagesDiffFactory(val oldRows: List<DiffItem>?) :
    () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        val list = listOf(
            MessageRow(
                "account_messages_no_new_messages"
            )
        )
        return RowDiffUtilResult(
            oldRows,
            list,
            RowDiffCallback.create(oldRows, list).let(DiffUtil::calculateDiff)
        )
    }
}
