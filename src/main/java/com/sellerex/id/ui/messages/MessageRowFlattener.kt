/*
 * Puts one shared divider row before every row except the first, e.g. [a, b, c] becomes [a,
 * divider, b, divider, c]; an empty list stays empty.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.DividerRow

object MessageRowFlattener {
    private val DIVIDER = DividerRow(0, 1)

    @JvmStatic
    fun flatten(rows: List<DiffItem>): List<DiffItem> {
        return rows.withIndex().flatMap {
            when (it.index) {
                0 -> listOf(it.value)
                else -> listOf(
                    DIVIDER,
                    it.value
                )
            }
        }
    }
}
