/*
 * Bundles both row lists with their DiffUtil result. calculate runs the diff synchronously on the
 * calling thread.
 */
package com.sellerex.id.util

import androidx.recyclerview.widget.DiffUtil

data class RowDiffUtilResult(val oldRows: List<DiffItem>?, val newRows: List<DiffItem>?, val result: DiffUtil.DiffResult) {
    companion object {
        fun calculate(oldRows: List<DiffItem>?, newRows: List<DiffItem>?): RowDiffUtilResult =
            RowDiffUtilResult(oldRows, newRows, DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows)))
    }
}
