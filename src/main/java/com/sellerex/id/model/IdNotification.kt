/*
 * Describes the notifications the game hands in, each with issue and expiry times kept in the base
 * class. The Popup branch groups the kinds meant to be displayed. The other four sit directly
 * under the base. Because both levels are sealed, a when over them can be exhaustive.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import java.util.Date

/**
 * A notification the game hands in as a token (SupercellId.handleNotification). Popups are shown
 * over the game; the other kinds only change the friends store.
 */
sealed class IdNotification(val issuedAt: Date, val expires: Date) {

    sealed class Popup(issuedAt: Date, expires: Date) : IdNotification(issuedAt, expires) {

        class InviteToPlay(val scid: String, val name: String?, val avatarImage: String?, val link: String?,
                           val game: String, issuedAt: Date, expires: Date) : Popup(issuedAt, expires)

        class FriendRequestCreated(val scid: String, val name: String?, val avatarImage: String?,
                                   issuedAt: Date, expires: Date) : Popup(issuedAt, expires)

        /**
         * Link and logo key are required; the button and game icon keys may be null.
         */
        class Custom(val messageKey: String, val buttonKey: String?, val link: String, val logoImageKey: String,
                     val gameIconKey: String?, issuedAt: Date, expires: Date) : Popup(issuedAt, expires)
    }

    /**
     * Unlike the other non-popup kinds, this one carries the whole friend, not only a scid.
     */
    class FriendRequestAccepted(val friend: IdFriend, issuedAt: Date, expires: Date) : IdNotification(issuedAt, expires)

    class FriendRemoved(val scid: String, issuedAt: Date, expires: Date) : IdNotification(issuedAt, expires)

    class FriendRequestRejected(val scid: String, issuedAt: Date, expires: Date) : IdNotification(issuedAt, expires)

    class FriendRequestCancelled(val scid: String, issuedAt: Date, expires: Date) : IdNotification(issuedAt, expires)
}
