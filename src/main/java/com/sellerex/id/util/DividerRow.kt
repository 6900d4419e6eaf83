package com.sellerex.id.util

import com.sellerex.id.R

/**
 * The line between two sections of a list.
 */
data class DividerRow(val section: Int, val position: Int) : DiffItem {
    override val viewType: Int
        get() = R.layout.list_item_divider

    override fun isSameItem(other: DiffItem): Boolean = other == this

    override fun isContentSame(other: DiffItem): Boolean = other == this
}

/**
 * The first row of the list or the first after a divider.
 */
fun List<DiffItem>.isFirstInSection(index: Int): Boolean = index == 0 || getOrNull(index - 1) is DividerRow

/**
 * The last row of the list or the last before a divider.
 */
fun List<DiffItem>.isLastInSection(index: Int): Boolean = index == size - 1 || getOrNull(index + 1) is DividerRow
