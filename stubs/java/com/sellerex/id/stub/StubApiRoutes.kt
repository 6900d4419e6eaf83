package com.sellerex.id.stub

import org.json.JSONArray
import org.json.JSONObject

/**
 * The account and social endpoints the SDK calls. Every answer is the envelope
 * {"ok": true, "data": {...}} or {"ok": false, "error": "code"}; the data keys are the property
 * names of the SDK's model classes.
 */
internal object StubApiRoutes {
    /** Most friends one id may have, and most requests waiting for one id. */
    const val FRIEND_LIMIT = 200
    const val INBOX_LIMIT = 100

    fun install(server: StubServer) {
        val state = server.state

        // Account

        server.route("/api/account/info.get") { request ->
            withAccount(state, request) { account ->
                StubResponse.ok(JSONObject()
                        .put("scid", account.scid)
                        .put("email", account.email)
                        .put("phone", account.phone)
                        .put("name", account.name))
            }
        }
        server.route("/api/account/settings.get") { request ->
            withAccount(state, request) { account -> StubResponse.ok(settingsJson(account)) }
        }
        server.route("/api/account/settings.set") { request ->
            withAccount(state, request) { account ->
                val accept = request.param("accept_marketing") ?: return@withAccount missing()
                synchronized(state) { account.marketingAccepted = accept == "true" }
                StubResponse.ok(settingsJson(account))
            }
        }
        server.route("/api/account/settings.setConsent") { request ->
            withAccount(state, request) { account ->
                val scope = request.param("marketing_scope") ?: return@withAccount missing()
                val consent = request.param("marketing_scope_consent") ?: return@withAccount missing()
                synchronized(state) { account.marketingScopes[scope] = consent == "true" }
                StubResponse.ok(JSONObject().put("scope", scope).put("hasConsent", consent == "true"))
            }
        }

        // Login: a PIN is "sent" to an existing account, validated, then confirmed for a scid token.

        server.route("/api/account/login") { request ->
            val contact = contact(request) ?: return@route missing()
            if (state.accountByContact(contact) == null) return@route StubResponse.error("account_not_found", 404)
            state.sendPin(contact, false, request.param("game"), gameToken(request),
                    false, request.param("young_player") == "true")
            StubResponse.ok()
        }
        server.route("/api/account/login.validate") { request ->
            val contact = contact(request) ?: return@route missing()
            val pin = request.param("pin") ?: return@route missing()
            val account = state.accountByContact(contact) ?: return@route StubResponse.error("account_not_found", 404)
            val pending = state.checkPin(contact, pin, isRegistration = false, consume = false)
                    ?: return@route StubResponse.error("invalid_pin")
            val system = synchronized(state) { pending.game?.let { account.systems[it] } }
            StubResponse.ok(flowState(system, !pending.youngPlayer))
        }
        server.route("/api/account/login.confirm") { request ->
            val contact = contact(request) ?: return@route missing()
            val pin = request.param("pin") ?: return@route missing()
            val account = state.accountByContact(contact) ?: return@route StubResponse.error("account_not_found", 404)
            val pending = state.checkPin(contact, pin, isRegistration = false, consume = true)
                    ?: return@route StubResponse.error("invalid_pin")
            val gameToken = pending.gameAccountToken ?: gameToken(request)
            val game = pending.game
            val bindToken = if (game != null && gameToken != null && synchronized(state) { account.systems[game] } == null &&
                    state.accountForGameToken(gameToken) == null) {
                // The game account is free and this id has none in the game: binding connects them.
                state.connectSystem(account.scid, game, gameToken, null, null)
                state.newBindToken()
            } else {
                null
            }
            StubResponse.ok(scidToken(state.issueToken(account.scid), bindToken))
        }

        // Registration: a PIN is "sent" to a new email or phone; confirming it creates the id.

        server.route("/api/account/create") { request ->
            val contact = contact(request) ?: return@route missing()
            if (state.accountByContact(contact) != null) return@route StubResponse.error("account_exists")
            state.sendPin(contact, true, null, gameToken(request),
                    request.param("accept_marketing") == "true", request.param("young_player") == "true")
            StubResponse.ok()
        }
        server.route("/api/account/create.confirm") { request ->
            val contact = contact(request) ?: return@route missing()
            val pin = request.param("pin") ?: return@route missing()
            val pending = state.checkPin(contact, pin, isRegistration = true, consume = true)
                    ?: return@route StubResponse.error("invalid_pin")
            if (state.accountByContact(contact) != null) return@route StubResponse.error("account_exists")
            val account = state.addAccount(request.param("email"), request.param("phone"), null)
            synchronized(state) {
                account.marketingAccepted = pending.acceptMarketing
                account.needsOnboarding = true
            }
            // The game account that asked for the PIN is connected, when it is free.
            pending.gameAccountToken?.takeIf { state.accountForGameToken(it) == null }
                    ?.let { state.connectSystem(account.scid, server.game, it, null, null) }
            StubResponse.ok(scidToken(state.issueToken(account.scid), state.newBindToken()))
        }

        // Token login: the game hands in a scid token it kept.

        server.route("/api/account/tokenLogin.validate") { request ->
            val account = state.accountForToken(request.param("scid_token"))
                    ?: return@route StubResponse.error("invalid_token", 401)
            StubResponse.ok(flowState(systemForGameToken(state, account, gameToken(request)), true))
        }
        server.route("/api/account/tokenLogin.confirm") { request ->
            val account = state.accountForToken(request.param("scid_token"))
                    ?: return@route StubResponse.error("invalid_token", 401)
            val gameToken = gameToken(request)
            val bindToken = if (gameToken != null && systemForGameToken(state, account, gameToken) == null &&
                    state.accountForGameToken(gameToken) == null) {
                state.connectSystem(account.scid, server.game, gameToken, null, null)
                state.newBindToken()
            } else {
                null
            }
            StubResponse.ok(scidToken(state.issueToken(account.scid), bindToken))
        }

        // Profile

        server.route("/api/profile.get") { request ->
            withAccount(state, request) { account ->
                // Onboarding is reported once: nothing tells the server that it was done.
                StubResponse.ok(profileJson(state, account).also { synchronized(state) { account.needsOnboarding = false } })
            }
        }
        server.route("/api/profile.info") { request ->
            withAccount(state, request) { account ->
                val data = synchronized(state) {
                    profileJson(state, account)
                            .put("friends", JSONArray(account.friends.keys.mapNotNull { scid ->
                                state.account(scid)?.let { entryJson(account, it) }
                            }))
                            .put("requests", JSONArray(account.requestsReceived.keys.mapNotNull { scid ->
                                state.account(scid)?.let { entryJson(account, it) }
                            }))
                }
                StubResponse.ok(data)
            }
        }
        server.route("/api/profile.validate") { request ->
            withAccount(state, request) { _ ->
                val name = request.param("name") ?: return@withAccount missing()
                if (validName(name)) StubResponse.ok() else StubResponse.error("name_invalid")
            }
        }
        server.route("/api/profile.update") { request ->
            withAccount(state, request) { account ->
                val name = request.param("name")
                if (name != null && !validName(name)) return@withAccount StubResponse.error("name_invalid")
                synchronized(state) {
                    name?.let { account.name = it }
                    request.param("avatarImage")?.let { account.avatarImage = it }
                    request.param("onlineStatusHidden")?.let { account.onlineStatusHidden = it == "true" }
                    request.param("friendRequestsDisabled")?.let { account.friendRequestsDisabled = it == "true" }
                }
                StubResponse.ok(profileJson(state, account))
            }
        }

        // Friends

        server.route("/api/friends.rejectRequest") { request ->
            withAccount(state, request) { account ->
                val scid = request.param("scid") ?: return@withAccount missing()
                val removed = synchronized(state) { account.requestsReceived.remove(scid) }
                if (removed == null) StubResponse.error("request_not_found", 404) else StubResponse.ok()
            }
        }
        server.route("/api/friends.createRequest") { request ->
            withAccount(state, request) { account ->
                val scids = scids(request) ?: return@withAccount missing()
                val results = JSONObject()
                for (scid in scids) {
                    results.put(scid, synchronized(state) { createRequest(state, account, scid) })
                }
                StubResponse.ok(results)
            }
        }
        server.route("/api/friends.acceptRequest") { request ->
            withAccount(state, request) { account ->
                val scids = scids(request) ?: return@withAccount missing()
                val results = JSONObject()
                for (scid in scids) {
                    results.put(scid, synchronized(state) { acceptRequest(state, account, scid) })
                }
                StubResponse.ok(results)
            }
        }
        server.route("/api/ingame.invitetoplay") { request ->
            withAccount(state, request) { account ->
                val scids = scids(request) ?: return@withAccount missing()
                synchronized(state) { account.invited += scids }
                server.log("${account.scid} invited $scids to play")
                StubResponse.ok()
            }
        }
        server.route("/api/profiles.list") { request ->
            withAccount(state, request) { account ->
                val scids = scids(request) ?: return@withAccount missing()
                val format = request.param("format")
                val profiles = synchronized(state) {
                    scids.distinct().mapNotNull { state.account(it) }.map { other ->
                        when (format) {
                            "SYSTEM_PROGRESS" -> listedJson(other).put("connectedSystems", systemsJson(other))
                            "FULL" -> listedJson(other).put("connectedSystems", systemsJson(other)).put("email", other.email)
                            else -> listedJson(other).put("relationship", relationshipJson(account, other))
                        }
                    }
                }
                StubResponse.ok(JSONObject().put("profiles", JSONArray(profiles)))
            }
        }
    }

    private fun withAccount(state: StubState, request: StubRequest, answer: (StubAccount) -> StubResponse): StubResponse {
        val account = state.accountForToken(request.token) ?: return StubResponse.error("invalid_token", 401)
        return answer(account)
    }

    private fun missing() = StubResponse.error("missing_parameter")

    private fun validName(name: String) = name.trim().length in 2..20 && name.none { it.isISOControl() }

    /** email wins over phone, as the SDK sends only one. */
    private fun contact(request: StubRequest): String? =
            request.param("email")?.takeIf { it.isNotEmpty() } ?: request.param("phone")?.takeIf { it.isNotEmpty() }

    /** The Authorization token when it is a game account token rather than a scid token. */
    private fun gameToken(request: StubRequest): String? = request.token?.takeIf { StubState.scidOf(it) == null }

    private fun scids(request: StubRequest): List<String>? {
        val text = request.param("scids") ?: return null
        return try {
            val array = JSONArray(text)
            (0 until array.length()).map { array.getString(it) }
        } catch (e: Exception) {
            null
        }
    }

    private fun systemForGameToken(state: StubState, account: StubAccount, gameToken: String?): StubSystem? {
        if (gameToken == null) return null
        return synchronized(state) { account.systems.values.firstOrNull { it.gameAccountToken == gameToken } }
    }

    private fun flowState(system: StubSystem?, shouldRemember: Boolean) = JSONObject()
            .put("bound", system != null)
            .put("connectedSystem", system?.toJson())
            .put("shouldRemember", shouldRemember)

    private fun scidToken(token: String, bindToken: String?) = JSONObject()
            .put("scid", token)
            .put("bindToken", bindToken)

    private fun settingsJson(account: StubAccount) = JSONObject()
            .put("marketingAccepted", account.marketingAccepted)
            .put("scopes", JSONArray(account.marketingScopes.map { (scope, consent) ->
                JSONObject().put("scope", scope).put("hasConsent", consent)
            }))

    private fun profileJson(state: StubState, account: StubAccount) = synchronized(state) {
        JSONObject()
                .put("scid", account.scid)
                .put("name", account.name)
                .put("nickname", account.nickname)
                .put("avatarImage", account.avatarImage)
                .put("needsOnboarding", account.needsOnboarding)
                .put("onlineStatusHidden", account.onlineStatusHidden)
                .put("friendRequestsDisabled", account.friendRequestsDisabled)
    }

    private fun listedJson(other: StubAccount) = JSONObject()
            .put("scid", other.scid)
            .put("name", other.name)
            .put("avatarImage", other.avatarImage)

    /** A friend or request entry of profile.info: who, and how the player relates to them. */
    private fun entryJson(account: StubAccount, other: StubAccount) = listedJson(other)
            .put("email", other.email)
            .put("online", other.online && !other.onlineStatusHidden)
            .put("relationship", relationshipJson(account, other))

    private fun systemsJson(account: StubAccount) = JSONArray(account.systems.values.map { it.toJson() })

    private fun relationshipJson(account: StubAccount, other: StubAccount): JSONObject {
        val received = account.requestsReceived[other.scid]
        val sent = other.requestsReceived[account.scid]
        return when {
            account.friends.containsKey(other.scid) ->
                JSONObject().put("status", "FRIENDS").put("timestamp", account.friends[other.scid])
            received != null -> JSONObject().put("status", "REQUEST_RECEIVED").put("timestamp", received)
            sent != null -> JSONObject().put("status", "REQUEST_SENT").put("timestamp", sent)
            else -> JSONObject().put("status", "STRANGERS")
        }
    }

    /** A request to someone who already asked the player makes them friends at once. */
    private fun createRequest(state: StubState, account: StubAccount, scid: String): JSONObject {
        val other = state.account(scid) ?: return failure("account_not_found")
        return when {
            other.scid == account.scid -> failure("generic")
            account.friends.containsKey(scid) -> failure("already_friends")
            other.friendRequestsDisabled -> failure("friend_request_blocked")
            account.friends.size >= FRIEND_LIMIT -> failure("friend_limit_exceeded_on_create")
            other.requestsReceived.size >= INBOX_LIMIT && !other.requestsReceived.containsKey(account.scid) ->
                failure("friend_request_inbox_full")
            account.requestsReceived.containsKey(scid) -> {
                state.makeFriends(account.scid, scid)
                success(JSONObject())
            }
            else -> {
                state.addFriendRequest(account.scid, scid)
                success(JSONObject())
            }
        }
    }

    private fun acceptRequest(state: StubState, account: StubAccount, scid: String): JSONObject {
        val other = state.account(scid) ?: return failure("account_not_found")
        if (!account.requestsReceived.containsKey(scid)) return failure("request_not_found")
        state.makeFriends(account.scid, scid)
        return success(JSONObject()
                .put("scid", scid)
                .put("friend", JSONObject()
                        .put("scid", other.scid)
                        .put("name", other.name)
                        .put("avatarImage", other.avatarImage)))
    }

    private fun success(data: JSONObject) = JSONObject().put("ok", true).put("data", data)

    private fun failure(code: String) = JSONObject().put("ok", false).put("error", code)
}
