/*
 * When invoked, diffs the old rows against a one-item list holding an error row for the given
 * error, and returns both lists with the diff so the list updater can drop a stale result.
 */
package com.sellerex.id.ui.messages

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

internal class ErrorRowsDiffFactory(val error: NormalizedError, val oldRows: List<DiffItem>?) :
    () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        val list =
            listOf(ErrorRow(error))
        return RowDiffUtilResult(
            oldRows,
            list,
            RowDiffCallback.create(oldRows, list).let(DiffUtil::calculateDiff)
        )
    }
}
