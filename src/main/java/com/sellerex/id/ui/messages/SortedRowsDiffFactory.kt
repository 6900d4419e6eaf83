/*
 * When invoked, sorts the rows with RowComparator, puts dividers between them, and diffs the old
 * rows against the result.
 */
package com.sellerex.id.ui.messages

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

internal class SortedRowsDiffFactory(val unsortedRows: List<DiffItem>, val oldRows: List<DiffItem>?) :
    () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        // Sorting happens before flattening, so dividers sit between sorted rows and are never
        // sorted themselves.
        val list = unsortedRows
            .sortedWith(RowComparator())
            .let(MessageRowFlattener::flatten)
        return RowDiffUtilResult(
            oldRows,
            list,
            RowDiffCallback.create(oldRows, list).let(DiffUtil::calculateDiff)
        )
    }
}
