package com.sellerex.id.stub

import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

/** A game account connected to an id. */
class StubSystem(
        val game: String,
        val gameAccountToken: String?,
        var nickname: String?,
        var levels: List<String>?
) {
    fun toJson(): JSONObject = JSONObject()
            .put("game", game)
            .put("nickname", nickname)
            .put("levels", levels?.let { JSONArray(it) })
}

class StubAccount(
        val scid: String,
        var email: String?,
        var phone: String?
) {
    var name: String? = null
    var nickname: String? = null
    var avatarImage: String? = null
    var needsOnboarding: Boolean = false
    var onlineStatusHidden: Boolean = false
    var friendRequestsDisabled: Boolean = false
    /** Whether the player is in a game right now; others see it unless onlineStatusHidden. */
    var online: Boolean = false
    var marketingAccepted: Boolean = false
    val marketingScopes = LinkedHashMap<String, Boolean>()
    /** By game. */
    val systems = LinkedHashMap<String, StubSystem>()
    val friends = LinkedHashMap<String, Long>()
    /** Requests this id received: sender scid to the time it was made. */
    val requestsReceived = LinkedHashMap<String, Long>()
    /** Players invited to play, as they were sent. */
    val invited = mutableListOf<String>()
}

/** A PIN that was "sent" and what it confirms. */
class StubPendingPin(
        val contact: String,
        val pin: String,
        val isRegistration: Boolean,
        val game: String?,
        val gameAccountToken: String?,
        val acceptMarketing: Boolean,
        val youngPlayer: Boolean
)

/**
 * Everything the stand-in holds. All access goes through this object's lock.
 */
class StubState(private val server: StubServer) {
    private val random = SecureRandom()
    private val accounts = LinkedHashMap<String, StubAccount>()
    private val pins = LinkedHashMap<String, StubPendingPin>()
    private val lastPins = LinkedHashMap<String, String>()

    @Synchronized
    fun addAccount(email: String?, phone: String?, name: String?): StubAccount {
        val account = StubAccount(newScid(), email, phone)
        account.name = name
        accounts[account.scid] = account
        server.log("account ${account.scid} for ${email ?: phone}")
        return account
    }

    @Synchronized
    fun account(scid: String): StubAccount? = accounts[scid]

    @Synchronized
    fun accountByContact(contact: String): StubAccount? =
            accounts.values.firstOrNull { it.email.equals(contact, ignoreCase = true) || it.phone == contact }

    /** The held account the scid token names, or null for a token this server did not issue. */
    @Synchronized
    fun accountForToken(token: String?): StubAccount? {
        val scid = scidOf(token ?: return null) ?: return null
        return accounts[scid]
    }

    @Synchronized
    fun connectSystem(scid: String, game: String, gameAccountToken: String?, nickname: String?, levels: List<String>?) {
        val account = accounts[scid] ?: throw IllegalArgumentException("no account $scid")
        account.systems[game] = StubSystem(game, gameAccountToken, nickname, levels)
    }

    /** The id whose connected game account has this token, if any. */
    @Synchronized
    fun accountForGameToken(gameAccountToken: String): StubAccount? =
            accounts.values.firstOrNull { account -> account.systems.values.any { it.gameAccountToken == gameAccountToken } }

    @Synchronized
    fun setOnline(scid: String, online: Boolean) {
        (accounts[scid] ?: throw IllegalArgumentException("no account $scid")).online = online
    }

    @Synchronized
    fun makeFriends(scid: String, otherScid: String) {
        val now = System.currentTimeMillis()
        val account = accounts[scid] ?: throw IllegalArgumentException("no account $scid")
        val other = accounts[otherScid] ?: throw IllegalArgumentException("no account $otherScid")
        account.friends[otherScid] = now
        other.friends[scid] = now
        account.requestsReceived.remove(otherScid)
        other.requestsReceived.remove(scid)
    }

    @Synchronized
    fun addFriendRequest(fromScid: String, toScid: String) {
        val to = accounts[toScid] ?: throw IllegalArgumentException("no account $toScid")
        if (accounts[fromScid] == null) throw IllegalArgumentException("no account $fromScid")
        to.requestsReceived[fromScid] = System.currentTimeMillis()
    }

    /** "Sends" a new PIN to contact: it is printed to the log and kept for [pinFor]. */
    @Synchronized
    fun sendPin(contact: String, isRegistration: Boolean, game: String?, gameAccountToken: String?,
                acceptMarketing: Boolean, youngPlayer: Boolean): StubPendingPin {
        val pin = (0 until 6).joinToString("") { random.nextInt(10).toString() }
        val pending = StubPendingPin(contact, pin, isRegistration, game, gameAccountToken, acceptMarketing, youngPlayer)
        pins[key(contact)] = pending
        lastPins[key(contact)] = pin
        server.log("PIN for $contact: $pin")
        return pending
    }

    @Synchronized
    fun pinFor(contact: String): String? = lastPins[key(contact)]

    /** The pending PIN for contact if pin matches it; consume removes it. */
    @Synchronized
    fun checkPin(contact: String, pin: String, isRegistration: Boolean, consume: Boolean): StubPendingPin? {
        val pending = pins[key(contact)] ?: return null
        if (pending.pin != pin || pending.isRegistration != isRegistration) return null
        if (consume) pins.remove(key(contact))
        return pending
    }

    /** A JWT whose payload holds the scid; the signature part is a plain marker, nobody checks it. */
    @Synchronized
    fun issueToken(scid: String): String {
        if (accounts[scid] == null) throw IllegalArgumentException("no account $scid")
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = JSONObject().put("alg", "none").put("typ", "JWT")
        val payload = JSONObject()
                .put("scid", scid)
                .put("iat", System.currentTimeMillis() / 1000)
                .put("jti", UUID.randomUUID().toString())
        return encoder.encodeToString(header.toString().toByteArray()) + "." +
                encoder.encodeToString(payload.toString().toByteArray()) + ".stub"
    }

    fun newBindToken(): String = "bind-" + UUID.randomUUID().toString()

    private fun newScid(): String {
        var scid: String
        do {
            scid = (1..10).joinToString("") { "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ"[random.nextInt(34)].toString() }
        } while (accounts.containsKey(scid))
        return scid
    }

    private fun key(contact: String) = contact.lowercase()

    companion object {
        /** The scid of a JWT-shaped token, or null. */
        fun scidOf(token: String): String? {
            val parts = token.split(".")
            if (parts.size != 3) return null
            return try {
                val payload = String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)
                JSONObject(payload).optString("scid").takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                null
            }
        }
    }
}
