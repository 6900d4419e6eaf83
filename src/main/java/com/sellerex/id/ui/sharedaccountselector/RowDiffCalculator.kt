/*
 * Builds the new row list and computes its DiffUtil diff against the previous rows. It packages
 * old rows, new rows and the result for ProfileListUpdater.
 */
package com.sellerex.id.ui.sharedaccountselector

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.model.IdWithAccounts
import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult

internal class RowDiffCalculator(
    private val newProfiles: List<IdWithAccounts>,
    private val oldRows: List<DiffItem>?): () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        // The list is one header, one row per profile and one footer, so three profiles give five
        // rows.
        val newRows = listOf(HeaderItem) + newProfiles.map(::ProfileRowItem) + FooterItem
        return RowDiffUtilResult(
            oldRows,
            newRows,
            DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows))
        )
    }
}
