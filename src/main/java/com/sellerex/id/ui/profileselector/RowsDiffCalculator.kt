/*
 * Produces a diff that removes the account rows and profile rows belonging to one account, keeping
 * all other rows such as header and footer.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.AccountRow
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment.ProfileRow
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import androidx.recyclerview.widget.DiffUtil

/**
 * Drops the rows belonging to the given account and diffs against the old rows.
 */
internal class RowsDiffCalculator(val rows: List<DiffItem>?, val account: IdAccount) :
    () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        // The untouched list becomes the old side of the diff.
        val oldRows = rows
        // Rows are matched with equals on IdAccount. Null rows stay null, so both sides of the
        // diff are then null.
        val rows = rows?.filter {
            when (it) {
                is AccountRow ->
                    it.account != account
                is ProfileRow ->
                    it.profile.account != account
                else -> true
            }
        }

        return RowDiffUtilResult(
            oldRows,
            rows,
            DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, rows))
        )
    }
}
