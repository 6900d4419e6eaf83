/*
 * DiffUtil callback over two DiffItem lists that leaves identity and content checks to the items
 * themselves.
 */
package com.sellerex.id.util

import androidx.recyclerview.widget.DiffUtil

open class RowDiffCallback(protected val oldRows: List<DiffItem>,
                           protected val newRows: List<DiffItem>) : DiffUtil.Callback() {

    override final fun getOldListSize() = oldRows.size
    override final fun getNewListSize() = newRows.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldRows[oldItemPosition].isSameItem(newRows[newItemPosition])

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Rows with equal content still count as changed when isFirstInSection or isLastInSection
        // gives a different answer in the new list, so such a row is rebound.
        return oldRows[oldItemPosition].isContentSame(newRows[newItemPosition]) &&
                samePlaceInSection(oldItemPosition, newItemPosition)
    }

    protected open fun samePlaceInSection(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldRows.isFirstInSection(oldItemPosition) == newRows.isFirstInSection(newItemPosition) &&
                oldRows.isLastInSection(oldItemPosition) == newRows.isLastInSection(newItemPosition)
    }

    companion object Factory {
        /**
         * Null lists are treated as empty, so diffing from null reports every new row as inserted.
         */
        fun create(oldRows: List<DiffItem>?, newRows: List<DiffItem>?) =
            RowDiffCallback(oldRows ?: emptyList(), newRows ?: emptyList())
    }
}
