package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.util.DiffItem
import com.sellerex.id.util.RowDiffUtilResult

/**
 * Builds the rows for the given friends (the invite-all row first) and diffs them against the
 * rows shown now. Runs off the main thread.
 */
internal class InviteItemsUpdate(
        private val friends: List<InviteFriendItem>,
        private val oldItems: List<DiffItem>?
) : () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        val rows = listOf<DiffItem>(InviteAllItem(friends.size, friends.all { it.invited })) + friends
        return RowDiffUtilResult.calculate(oldItems, rows)
    }
}
