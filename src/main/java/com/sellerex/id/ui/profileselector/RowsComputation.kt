/*
 * Builds the full row list for a set of accounts and diffs it against the old rows, returning both
 * lists together with the diff.
 */
package com.sellerex.id.ui.profileselector

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.model.AccountModel
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.FooterRow
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.HeaderRow
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.PlayingWithoutIdFooterRow
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.ProfileRow
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

internal class RowsComputation(
    private val fragment: ProfileSelectorFragment,
    private val accounts: List<AccountModel>,
    private val oldRows: List<DiffItem>?
) : () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        // The layout is one header, one row per account, then one footer chosen by mode. For
        // example, two accounts give four rows, and an empty list still gives header plus footer.
        val rows = listOf<DiffItem>(
            HeaderRow
        ) + accounts.map { ProfileRow(it) } + listOf(if (fragment.isV1Mode()) PlayingWithoutIdFooterRow else FooterRow)

        // The old rows are kept in the result so the updater can tell whether the diff went stale.
        return RowDiffUtilResult(
            oldRows,
            rows,
            DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, rows))
        )
    }
}
