/*
 * Singleton header row of the account list: it matches only itself, and its content counts as
 * unchanged.
 */
package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.R
import com.sellerex.id.util.DiffItem

internal object HeaderItem : DiffItem {
    override val viewType = R.layout.fragment_shared_account_selector_list_header

    override fun isSameItem(other: DiffItem) = other === this

    override fun isContentSame(other: DiffItem) = true
}
