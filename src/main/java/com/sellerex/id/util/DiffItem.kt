/*
 * Contract for list rows. RowAdapter inflates viewType as a layout, and RowDiffCallback calls both
 * comparisons.
 */
package com.sellerex.id.util

interface DiffItem {
    val viewType: Int
    fun isSameItem(other: DiffItem): Boolean
    fun isContentSame(other: DiffItem): Boolean
}
