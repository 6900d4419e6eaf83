/*
 * Exercises the SDK's API clients and the request calls a game makes, against the test server from
 * SdkTestBase. Most tests set the game up and sign an account in. They then either call the SDK
 * and wait for the delegate to be told, or call a client directly and block on its Deferred
 * through result and failure. A wrapping delegate turns what friendsLoaded and
 * connectedGamesLoaded receive into flat strings in handed, so a whole delivery compares as one
 * list entry. capture installs a route that answers and records each request, so a test can check
 * method, parameters, headers and token after the call has been awaited.
 */
package com.sellerex.id.api

import com.sellerex.id.IdFriend
import com.sellerex.id.SdkTestBase
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import com.sellerex.id.example.ExampleDelegate
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.stub.StubRequest
import com.sellerex.id.stub.StubResponse
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RequestResult
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The api clients as the SDK's callers use them, against the stand-in. */
class ApiClientTest : SdkTestBase() {

    /** What the game was handed: "friends <scid> <name>,…" or "games <game> <nickname> <levels>,…". */
    private val handed = mutableListOf<String>()

    /**
     * Replaces the example delegate with one that forwards everything to it except the two loaded
     * callbacks, which append a line to handed instead; delegate still holds the example, so its
     * own events stay readable. social is passed on as the example's socialFeatureEnabled.
     */
    private fun setUpGameKeepingResults(social: Boolean = true) {
        delegate = ExampleDelegate(server.baseUrl, "game-account-1", socialFeatureEnabled = social)
        SupercellId.setupWithDelegate(RuntimeEnvironment.getApplication(), object : SupercellIdDelegate by delegate {
            override fun friendsLoaded(friends: Array<IdFriend>) {
                // One friend Bob with scid s gives "friends s Bob"; an empty array gives "friends
                // " with a trailing space, since joinToString yields an empty string.
                handed += "friends " + friends.joinToString(",") { "${it.supercellId} ${it.name}" }
            }
            override fun connectedGamesLoaded(games: Array<IdConnectedSystem>) {
                // levels is printed with its own toString, which the connected-games test expects
                // as "[12, 3]".
                handed += "games " + games.joinToString(",") { "${it.game} ${it.nickname} ${it.levels}" }
            }
        })
    }

    /** Signs in, and points the clients at the account as the SDK does before it uses them. */
    private fun signedIn(email: String): String = signIn(email).also { SupercellId.updateSharedServices() }

    /**
     * Blocks the test thread until the client's Deferred finishes; a failed Deferred rethrows here
     * and fails the test.
     */
    private fun <T> result(deferred: Deferred<T>): T = runBlocking { deferred.await() }

    /**
     * Returns the exception a Deferred failed with; if it succeeded, exceptionOrNull is null and
     * the cast throws, so a call that should fail but doesn't still fails the test.
     */
    private fun failure(deferred: Deferred<*>): Exception =
            runBlocking { runCatching { deferred.await() }.exceptionOrNull() as Exception }

    /** Answers [path] with [response] and keeps the requests it got. */
    private fun capture(path: String, response: StubResponse = StubResponse.ok()): List<StubRequest> =
            mutableListOf<StubRequest>().also { got -> server.route(path) { got += it; response } }

    @Test
    fun requestFriendsHandsTheGameTheAccountsFriends() {
        setUpGameKeepingResults()
        val alice = signIn("alice@x.io")
        val bob = server.addAccount(email = "bob@x.io", name = "Bob")
        server.makeFriends(alice, bob)
        // Cy only sends Alice a request; a pending request is not a friendship, so Bob is the only
        // friend handed over.
        server.addFriendRequest(server.addAccount(email = "cy@x.io"), alice)
        SupercellId.requestFriends()
        // The delegate is called off the test thread, so the test polls until handed has something
        // before comparing.
        waitFor("the friends") { handed.isNotEmpty() }
        assertEquals(listOf("friends $bob Bob"), handed)
    }

    @Test
    fun requestConnectedGamesHandsTheGameTheAccountsGames() {
        setUpGameKeepingResults()
        val alice = signIn("alice@x.io")
        server.connectSystem(alice, "magic", "game-account-1", "Al", listOf("12", "3"))
        SupercellId.requestConnectedGames()
        waitFor("the games") { handed.isNotEmpty() }
        assertEquals(listOf("games magic Al [12, 3]"), handed)
    }

    @Test
    fun failuresReachTheGame() {
        // Plain setUpGame keeps the example delegate, whose events list records the failure
        // callbacks by name.
        setUpGame()
        // No account: nothing is asked.
        SupercellId.requestFriends()
        // With no account both failures are recorded before these calls return, which is why no
        // wait comes before the assert.
        SupercellId.requestConnectedGames()
        assertEquals(listOf("friendsFailed", "connectedGamesFailed"), delegate.events)
        signIn("alice@x.io")
        // An HTTP failure with an envelope, one with no JSON at all.
        server.route("/api/profile.info") { StubResponse.error("generic", 500) }
        server.route("/api/profiles.list") { StubResponse.text("<html>Bad gateway</html>", 502) }
        SupercellId.requestFriends()
        SupercellId.requestConnectedGames()
        val failures = { delegate.events.filter { it.endsWith("Failed") } }
        // Four in all: the two from before sign-in plus one per request now; drop(2) keeps only
        // the new pair, compared as a set since the two responses can arrive in either order.
        waitFor("both failures") { failures().size == 4 }
        assertEquals(setOf("friendsFailed", "connectedGamesFailed"), failures().drop(2).toSet())
    }

    @Test
    fun requestsAreFormPostsWithTheTokenTheCallerChose() {
        setUpGame()
        // signedIn rather than signIn, so sharedServices already points at the account when the
        // clients are read.
        val scid = signedIn("alice@x.io")
        val services = SupercellId.sharedServices
        // The account client takes the account's token by default.
        assertEquals(listOf(scid, "alice@x.io"), result(services.apiClient.getAccountInfo()).run { listOf(this.scid, email) })
        assertEquals(true, result(services.apiClient.setMarketingAccepted(true)).marketingAccepted)
        val validate = capture("/api/profile.validate")
        // validateProfileName yields the name it was given; the name mixes a non-ASCII letter, a
        // space and the form separators &, = and +, so reading it back unchanged from the request
        // shows the form body was encoded correctly.
        assertEquals("Ä b&c=d+e", result(services.socialApiClient.validateProfileName("Ä b&c=d+e")))
        val login = capture("/api/account/login")
        // One login by email only and one by phone only; legal decides whether a token is sent, as
        // checked below.
        result(services.gameAccountApi.requestLogin("a+b@x.io", null, legal = false))
        result(services.gameAccountApi.requestLogin(null, "+358 40", legal = true))
        val request = validate.single()
        // The accept-language header follows the configured language, here English.
        assertEquals(listOf("POST", "Ä b&c=d+e", "en"), listOf(request.method, request.param("name"), request.headers["accept-language"]))
        assertEquals(true, request.headers["user-agent"]?.startsWith("sellerex-id/" + SupercellId.getVersionString()))
        // The social client sends the signed-in account's scid token.
        assertEquals(SupercellId.currentAccount!!.scidToken, request.token)
        // A forced (legal) login sends no token; otherwise the game account's token goes.
        assertEquals(listOf("a+b@x.io" to "game-account-1", "+358 40" to null),
                login.map { (it.param("email") ?: it.param("phone")) to it.token })
        // Language, game and environment come from the example delegate's configuration.
        assertEquals(listOf("en", "magic", "prod"), login[0].run { listOf(param("lang"), param("game"), param("env")) })
    }

    @Test
    fun envelopeRules() {
        setUpGame()
        val api = SupercellId.sharedServices.socialApiClient
        // Runs the envelope check and returns the code it threw with; a body that passed would
        // leave null and make the cast throw.
        fun code(body: String) = (runCatching { api.handleResponseData(JSONObject(body)) }.exceptionOrNull() as ApiError).code
        // An error field gives its own code; ok false without one, or data without ok true, both
        // fall back to generic.
        assertEquals(listOf("invalid_pin", "generic", "generic"),
                listOf(code("""{"ok":false,"error":"invalid_pin"}"""), code("""{"ok":false}"""), code("""{"data":{"a":1}}""")))
        // ok true with no data yields an empty object rather than an error.
        assertEquals("{}", api.handleResponseData(JSONObject("""{"ok":true}""")).toString())
        val (data, warnings) = api.handleResponseDataWithWarnings(
                JSONObject("""{"ok":true,"data":{"a":1},"warnings":[{"w":"x"},"skip"]}"""))
        // Only object entries of warnings are kept; the plain string "skip" is dropped.
        assertEquals(listOf("""{"a":1}""", """[{"w":"x"}]"""), listOf(data.toString(), warnings.toString()))
        // A missing warnings field gives an empty array.
        assertEquals(0, api.handleResponseDataWithWarnings(JSONObject("""{"ok":true}""")).second.size)
    }

    @Test
    fun friendRequestsGiveOneResultPerScid() {
        setUpGame()
        val alice = signedIn("alice@x.io")
        val bob = server.addAccount(email = "bob@x.io")
        val cy = server.addAccount(email = "cy@x.io")
        server.makeFriends(alice, cy)
        val api = SupercellId.sharedServices.socialApiClient
        // The ApiError code of one per-scid result, or null when it succeeded or the scid is
        // absent.
        fun errorOf(r: RequestResult<*, Exception>?) = (r?.error as? ApiError)?.code
        // One call covers all three scids, and the result maps each scid to its own success or
        // error, so one bad id does not fail the others.
        val created = result(api.createFriendRequests(listOf(bob, cy, "nobody"), "test"))
        // Bob succeeds with true; Cy is already a friend and "nobody" has no account, so neither
        // has a value.
        assertEquals(listOf(true, null, null), listOf(bob, cy, "nobody").map { created[it]?.value })
        assertEquals(listOf("already_friends", "account_not_found"), listOf(errorOf(created[cy]), errorOf(created["nobody"])))
        server.addFriendRequest(bob, alice)
        val dan = server.addAccount(email = "dan@x.io")
        val accepted = result(api.acceptFriendRequests(listOf(bob, dan)))
        // An accepted request yields the new friend's profile, whose scid is Bob's.
        assertEquals(bob, accepted.getValue(bob).value?.scid)
        assertEquals("request_not_found", errorOf(accepted[dan]))
    }

    @Test
    fun errorsAreNormalizedByKind() {
        // social false turns the social client off, so it fails before anything is sent.
        setUpGame(social = false)
        signIn("alice@x.io")
        val services = SupercellId.sharedServices
        // Social off: nothing is sent. An envelope error keeps its code; a dead server is "network".
        val disabled = failure(services.socialApiClient.getProfile())
        // The server rejects this pin, giving an envelope error that keeps the code invalid_pin.
        val pin = failure(services.gameAccountApi.validatePin("alice@x.io", null, "000000", legal = true))
        // With the server stopped, the next request fails at the connection, which normalizes as a
        // network error.
        server.stop()
        val network = failure(services.apiClient.getSettings())
        // NormalizedError maps each exception to localization keys: a heading for the
        // disabled-social and network errors, and a description key carrying the code for the
        // invalid pin.
        assertEquals(listOf("error_social_feature_disabled_heading", "error_invalid_pin_description", "error_network_heading"),
                listOf(NormalizedError.fromException(disabled).titleKey, NormalizedError.fromException(pin).messageKey,
                        NormalizedError.fromException(network).titleKey))
        // detail pairs the label "detail" with the envelope's error code.
        assertEquals("detail" to "invalid_pin", NormalizedError.fromException(pin).detail)
        // An exception that is not an API error falls back to the generic heading and keeps its
        // message as detail.
        val other = NormalizedError.fromException(IllegalStateException("broken"))
        assertEquals(listOf("error_generic_heading", "detail" to "broken"), listOf(other.titleKey, other.detail))
    }
}
