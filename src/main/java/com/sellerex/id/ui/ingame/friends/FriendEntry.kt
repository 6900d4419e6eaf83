package com.sellerex.id.ui.ingame.friends

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IngameFriendProfile
import com.sellerex.id.util.DiffItem

/**
 * One in-game friend who has an account. seenBefore is true once the friend has been shown before
 * (the row's "new" marker shows while it is false).
 */
internal data class FriendEntry(
        val scid: String,
        val name: String?,
        val avatar: String?,
        val playingName: String?,
        val relationship: IdRelationshipStatus,
        val seenBefore: Boolean = false
) : DiffItem {

    constructor(profile: IngameFriendProfile) :
            this(profile.id, profile.name, profile.avatar, profile.playingName, profile.relationship)

    val id: String
        get() = scid

    /**
     * A request to this friend has already been sent.
     */
    val isAdded: Boolean
        get() = relationship is IdRelationshipStatus.Acquaintance.RequestSent

    override val viewType = R.layout.fragment_ingame_friends_list_item_friend

    override fun isSameItem(other: DiffItem) = (other as? FriendEntry)?.scid == scid

    override fun isContentSame(other: DiffItem) = other == this
}
