/*
 * Computes, when invoked, a DiffUtil result from the given old rows to a null new list. It returns
 * the old rows, that same null and the result together.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

class RowsDiffCalculator(private val oldRows: List<DiffItem>) : () -> RowDiffUtilResult {

    override fun invoke(): RowDiffUtilResult {
        val diffResult = DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, null))
        return RowDiffUtilResult(oldRows, null, diffResult)
    }
}
