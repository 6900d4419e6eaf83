/*
 * List row showing one message by key. Any two message rows count as the same item, but their
 * content matches only when the keys are equal, so a key change updates the row in place.
 */
package com.sellerex.id.util

import com.sellerex.id.R

internal data class MessageRow(
    val messageKey: String
) : DiffItem
{
    override val viewType: Int
        get() = R.layout.list_item_message

    override fun isSameItem(other: DiffItem): Boolean
    {
        return other is MessageRow
    }

    override fun isContentSame(other: DiffItem): Boolean
    {
        return other is MessageRow && messageKey == other.messageKey
    }
}
