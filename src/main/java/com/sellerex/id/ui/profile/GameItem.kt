package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.util.DiffItem

/**
 * One game connected to the account. Identity is the game; content is nickname and levels.
 */
data class GameItem(val system: IdConnectedSystem) : DiffItem {

    override val viewType: Int
        get() = R.layout.fragment_profile_list_item_game

    override fun isSameItem(other: DiffItem) = (other as? GameItem)?.system?.game == system.game

    override fun isContentSame(other: DiffItem) = other is GameItem && other.system == system
}
