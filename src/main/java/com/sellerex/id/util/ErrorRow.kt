package com.sellerex.id.util

import com.sellerex.id.R

/**
 * A list row telling a load failed, with a retry button.
 */
data class ErrorRow(val error: NormalizedError) : DiffItem {
    override val viewType: Int
        get() = R.layout.list_item_error

    override fun isSameItem(other: DiffItem): Boolean = other is ErrorRow

    override fun isContentSame(other: DiffItem): Boolean =
        other is ErrorRow && error.titleKey == other.error.titleKey && error.messageKey == other.error.messageKey &&
                error.detail == other.error.detail
}
