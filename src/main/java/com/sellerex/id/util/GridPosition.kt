package com.sellerex.id.util

/**
 * Column of a row in a two-column grid: rows alternate left and right from the start of each
 * run of rows of the same kind.
 */
object GridPosition {

    fun left(rows: List<DiffItem>, position: Int): Boolean = indexInRun(rows, position) % 2 == 0

    fun right(rows: List<DiffItem>, position: Int): Boolean = indexInRun(rows, position) % 2 == 1

    private fun indexInRun(rows: List<DiffItem>, position: Int): Int {
        val viewType = rows.getOrNull(position)?.viewType ?: return 0
        var start = position
        while (start > 0 && rows[start - 1].viewType == viewType) {
            start--
        }
        return position - start
    }
}
