/*
 * A diffable row for one pending friend request, exposing the profile's id, name and email and the
 * relationship's timestamp.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.ListedProfile
import com.sellerex.id.util.DiffItem
import java.util.Date

data class FriendRow(
    val friend: ListedProfile,
    val relationship: IdRelationshipStatus.Acquaintance
) : DiffItem {
    val id: String
        get() = friend.id
    val name: String
        get() = friend.name
    val email: String
        get() = friend.email
    val timestamp: Date?
        get() = relationship.timestamp

    override val viewType = R.layout.fragment_messages_list_item_friend_request

    /**
     * Two rows count as the same item only when both are friend rows with equal profile ids; a row
     * of any other type never matches.
     */
    override fun isSameItem(other: DiffItem) = (other as? FriendRow)?.id == id
    override fun isContentSame(other: DiffItem): Boolean {
        // Only name, email and timestamp count, so other changes to the profile or relationship
        // report the same content.
        val otherRequest = (other as? FriendRow)?: return false
        return this.name == otherRequest.name &&
            this.email == otherRequest.email &&
            this.timestamp == otherRequest.timestamp
    }
}
