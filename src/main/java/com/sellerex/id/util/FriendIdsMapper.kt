/*
 * Reduces in-game friend profiles to their ids, keeping list order and any duplicates.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IngameFriendProfile

internal object FriendIdsMapper : (List<IngameFriendProfile>) -> List<String> {

    override fun invoke(list: List<IngameFriendProfile>): List<String> {
        return list.map { it.id }
    }
}
