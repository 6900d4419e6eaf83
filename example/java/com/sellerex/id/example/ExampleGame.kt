/*
 * The example host: it does a game's part and no more. An Activity of the "game" sets the SDK up with
 * its delegate, whose configuration points at the stand-in server (stubs/), and presents the window.
 */
package com.sellerex.id.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdFriend
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import com.sellerex.id.model.IdConnectedSystem

/** The game's side of the SDK: configuration in, account and social events out. */
class ExampleDelegate(
        serverUrl: String,
        gameAccountToken: String,
        isYoungPlayer: Boolean = false,
        socialFeatureEnabled: Boolean = true
) : SupercellIdDelegate {

    /** Every callback the SDK made, in order, e.g. "bindAccount a@b.c". */
    val events = mutableListOf<String>()
    var friendsInGame: Array<IdIngameFriend> = emptyArray()

    override val config = IdConfiguration(
            serverUrl, serverUrl, serverUrl, "", gameAccountToken, "Player", isYoungPlayer, "en", "magic",
            "prod", null, null, false, socialFeatureEnabled, ""
    )
    override val isSelfHelpPortalAvailable = false

    private fun log(event: String) {
        events += event
        Log.i("ExampleGame", event)
    }

    override fun openSelfHelpPortal() = log("openSelfHelpPortal")
    override fun logOut() = log("logOut")
    override fun windowDidDismiss() = log("windowDidDismiss")

    // A game binds its player to the ID, then tells the SDK that the binding stands.
    override fun bindAccount(token: String, scidToken: String, email: String?, phone: String?, isPersistent: Boolean) {
        log("bindAccount ${email ?: phone}")
        SupercellId.accountBound(token, scidToken, email, phone, isPersistent)
    }

    // A game switches to the player that the ID holds; the SDK has stored the account already.
    override fun loadAccount(email: String?, phone: String?, scidToken: String, isPersistent: Boolean) =
            log("loadAccount ${email ?: phone}")

    override fun friendsLoaded(friends: Array<IdFriend>) = log("friendsLoaded ${friends.size}")
    override fun friendsFailed() = log("friendsFailed")
    override fun connectedGamesLoaded(games: Array<IdConnectedSystem>) = log("connectedGamesLoaded ${games.size}")
    override fun connectedGamesFailed() = log("connectedGamesFailed")
    override fun setNotificationBadge(enabled: Boolean, count: Int) = log("setNotificationBadge $enabled $count")
    override fun setProfile(name: String?, avatar: String?) = log("setProfile $name")
    override fun getIngameFriends() = friendsInGame
    override fun imageDataForAvatarStringReceived(avatar: String?, imageData: ByteArray) =
            log("imageDataForAvatarStringReceived $avatar ${imageData.size}")
    override fun avatarImageData(imageData: ByteArray, width: Int, height: Int, uuid: Int, appId: String) =
            log("avatarImageData $width x $height")
}

/** The game's activity: sets the SDK up and presents the window on the identifier it is given. */
class ExampleGameActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val delegate = delegateFactory()
        SupercellId.setupWithDelegate(this, delegate)
        SupercellId.present(this, intent.getStringExtra(IDENTIFIER), delegate.config.gameAccountToken)
    }

    companion object {
        const val IDENTIFIER = "identifier"

        /** Set by whoever starts the game: the delegate to hand the SDK. */
        var delegateFactory: () -> SupercellIdDelegate = { error("no delegate") }
    }
}
