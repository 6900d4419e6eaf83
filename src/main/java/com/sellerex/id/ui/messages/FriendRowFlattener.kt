package com.sellerex.id.ui.messages

import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.DividerRow

/**
 * Puts one shared divider between consecutive rows: [a, b, c] becomes [a, D, b, D, c]. An empty
 * list stays empty.
 */
object FriendRowFlattener {
    private val DIVIDER = DividerRow(0, 1)

    @JvmStatic
    fun flatten(friendRows: List<DiffItem>): List<DiffItem> {
        return friendRows.withIndex().flatMap {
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
