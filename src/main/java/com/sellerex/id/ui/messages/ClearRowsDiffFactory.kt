/*
 * When invoked, diffs the given old rows against no rows and returns the result with those old
 * rows, so the list updater can reject it if it is stale.
 */
package com.sellerex.id.ui.messages

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

internal class ClearRowsDiffFactory(val oldRows: List<DiffItem>?) :
    () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        return RowDiffUtilResult(
            oldRows,
            null,
            RowDiffCallback.create(oldRows, null).let(DiffUtil::calculateDiff)
        )
    }
}
