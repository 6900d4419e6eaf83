/*
 * Builds, when invoked, a DiffUtil result that turns the given rows into one error row for the
 * given error, and returns both lists with it.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

class ErrorRowsDiffCalculator(private val error: NormalizedError, private val oldRows: List<DiffItem>) : () -> RowDiffUtilResult {

    override fun invoke(): RowDiffUtilResult {
        val errorRow = listOf<DiffItem>(ErrorRow(error))
        // calculateDiff runs synchronously inside invoke, so the calling thread does the whole
        // diff.
        val diffResult = DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, errorRow))
        return RowDiffUtilResult(oldRows, errorRow, diffResult)
    }
}
