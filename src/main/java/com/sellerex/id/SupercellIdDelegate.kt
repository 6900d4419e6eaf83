/*
 * Declares the game's side of the SDK: configuration, self-help availability and in-game friends
 * are read from it, and the other functions receive account, friend, profile, badge, avatar and
 * window events.
 */
package com.sellerex.id

import com.sellerex.id.model.IdConnectedSystem

/**
 * Implemented by the game. The SDK reads its configuration from here and reports account, friend
 * and window events back.
 */
interface SupercellIdDelegate {
    val config: IdConfiguration

    val isSelfHelpPortalAvailable: Boolean

    fun openSelfHelpPortal()

    fun logOut()

    fun windowDidDismiss()

    /**
     * The example host answers this by calling SupercellId.accountBound with the same values,
     * which confirms that the binding stands.
     */
    fun bindAccount(token: String, scidToken: String, email: String?, phone: String?, isPersistent: Boolean)

    fun loadAccount(email: String?, phone: String?, scidToken: String, isPersistent: Boolean)

    fun friendsLoaded(friends: Array<IdFriend>)

    fun friendsFailed()

    fun connectedGamesLoaded(games: Array<IdConnectedSystem>)

    fun connectedGamesFailed()

    fun setNotificationBadge(enabled: Boolean, count: Int)

    fun setProfile(name: String?, avatar: String?)

    fun getIngameFriends(): Array<IdIngameFriend>

    fun imageDataForAvatarStringReceived(avatar: String?, imageData: ByteArray)

    fun avatarImageData(imageData: ByteArray, width: Int, height: Int, uuid: Int, appId: String)
}
