/*
 * Robolectric tests of the SDK's public calls as a game makes them: setup from a delegate,
 * binding, login failures and logout against the SDK's own account storage or one the game
 * supplies, the remote configuration, and the pending login, registration and tutorial flags.
 * bound binds a fresh StubServer account. setUpSlowGame installs a delegate whose bindAccount does
 * nothing, so bindings stay open until the test answers through the SDK's callbacks. stored reads
 * the persisted accounts by scid.
 */
package com.sellerex.id

import android.content.Context
import android.util.Base64
import com.sellerex.id.api.ApiError
import com.sellerex.id.example.ExampleDelegate
import com.sellerex.id.util.FontInterceptor
import com.sellerex.id.util.PersistentAccountStorage
import com.sellerex.id.util.RemoteConfig
import com.sellerex.id.util.RemoteConfigKey
import io.github.inflationx.viewpump.ViewPump
import kotlinx.coroutines.Deferred
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The SDK as a game calls it: setup, the account callbacks on the internal (or the game's) storage, flags. */
class SupercellIdTest : SdkTestBase() {

    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** Binds an account of the stand-in, as the game does once its player is bound; returns the scid. */
    private fun bound(email: String, remember: Boolean = true): String {
        val scid = server.addAccount(email = email)
        // The phone is passed as an empty string; accountBoundStoresTheAccountAndMakesItCurrent
        // expects it to read back as null.
        SupercellId.accountBound("game-account-1", server.tokenFor(scid), email, "", remember)
        return scid
    }

    /** A game that binds in its own time: it answers bindAccount later, through the SDK's callbacks. */
    private fun setUpSlowGame(storage: SupercellIdAccountStorage? = null) {
        delegate = ExampleDelegate(server.baseUrl, "game-account-1")
        // Forwards every call to the example delegate except bindAccount, which returns without
        // answering and so leaves the SDK's binding pending.
        SupercellId.setupWithDelegate(app, object : SupercellIdDelegate by delegate {
            override fun bindAccount(token: String, scidToken: String, email: String?, phone: String?, isPersistent: Boolean) = Unit
        }, storage)
    }

    private fun bind(scid: String): Deferred<String> =
            SupercellId.bindAccount("bind-1", server.tokenFor(scid), "a@x.io", null, true)

    /**
     * The SDK's persistent map of accounts by scid, which stays empty when the game supplies its
     * own storage.
     */
    private val stored get() = SupercellId.sharedServices.persistentAccountStorage.accountsById

    @Test
    fun setupInitialisesTheSdkFromTheDelegate() {
        // ViewPump starts with no interceptors, so finding FontInterceptor afterwards shows that
        // setup registered it.
        ViewPump.init(ViewPump.builder().build())
        assertFalse(SupercellId.isInitialized())
        setUpGame()
        assertTrue(SupercellId.isInitialized())
        assertTrue(ViewPump.get().interceptors.any { it === FontInterceptor })
        assertSame(delegate.config, SupercellId.sharedServices.config)
        assertEquals("prod", SupercellId.sharedServices.persistentAccountStorage.environment)
    }

    @Test
    fun accountBoundStoresTheAccountAndMakesItCurrent() {
        setUpGame()
        val scid = bound("a@x.io")
        val account = SupercellId.getAccounts().single()
        // The phone passed as an empty string reads back as null, and a freshly bound account has
        // no error reason.
        assertEquals(listOf(scid, "a@x.io", null, null, true),
                listOf(account.supercellId, account.email, account.phone, account.errorReason, account.rememberMe))
        assertEquals(account, SupercellId.currentAccount)
    }

    @Test
    fun accountBoundRules() {
        setUpGame()
        // A limit of two stored accounts makes the third binding below hit the cap.
        SupercellId.remoteConfiguration = RemoteConfig(JSONObject().put("maxStoredAccounts", 2))
        // A scid token without a scid stores nothing.
        SupercellId.accountBound("game-account-1", "x.${Base64.encodeToString("{}".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)}.y", "y@x.io", null, true)
        assertNull(SupercellId.currentAccount)
        // Accounts list by email; at the limit a new account is current but not stored.
        bound("z@x.io")
        val a = bound("a@x.io")
        val b = bound("b@x.io")
        // z and a fill the two stored places and list by email, so a comes first; b, bound third,
        // is not stored.
        assertEquals(listOf("a@x.io", "z@x.io"), SupercellId.getAccounts().map { it.email })
        assertEquals(b, SupercellId.currentAccount?.supercellId)
        // A known account keeps its email when none is given and takes the new token.
        val token = server.tokenFor(a)
        SupercellId.accountBound("game-account-1", token, null, "+358401", true)
        assertEquals(listOf("a@x.io", "+358401", token), SupercellId.currentAccount!!.run { listOf(email, phone, scidToken) })
    }

    @Test
    fun loginFailedMarksOrRemovesTheAccountByError() {
        setUpGame()
        val a = bound("a@x.io")
        // An invalid-token error ends the session but keeps the account, with its token blanked
        // and the error recorded.
        SupercellId.loginFailed("login_error_invalid_token")
        assertNull(SupercellId.currentAccount)
        assertEquals(listOf("", "login_error_invalid_token"), stored.getValue(a).run { listOf(scidToken, errorReason) })
        bound("b@x.io")
        // The not-bound error removes the current account, b, outright, so only a is left stored.
        SupercellId.loginFailed("login_error_account_not_bound")
        assertEquals(setOf(a), stored.keys)
        // Binding again mends the account; another error only ends the session.
        val token = server.tokenFor(a)
        // A fresh token for a clears the error it had recorded, as the assertion below shows.
        SupercellId.accountBound("game-account-1", token, null, null, true)
        SupercellId.loginFailed("network")
        assertNull(SupercellId.currentAccount)
        assertEquals(listOf(token, null), stored.getValue(a).run { listOf(scidToken, errorReason) })
    }

    @Test
    fun logoutForgetsAnAccountNotRememberedClosesTheWindowAndTellsTheGame() {
        // A window is presented first so that logout has one to close.
        present()
        val a = bound("a@x.io")
        SupercellId.logout()
        // The window closes asynchronously, so the test polls until the activity is finishing.
        waitFor("the window to close") { activity.isFinishing }
        // The game hears that the window was dismissed before it hears of the logout.
        assertEquals(listOf("windowDidDismiss", "logOut"), delegate.events.filter { it == "windowDidDismiss" || it == "logOut" })
        bound("b@x.io", remember = false)
        // b was not remembered, so logout drops it, while the remembered a stays in the list.
        SupercellId.logout()
        assertNull(SupercellId.currentAccount)
        assertEquals(listOf(a), SupercellId.getAccounts().map { it.supercellId })
    }

    @Test
    fun bindAccountCompletesWhenTheGameAnswers() {
        setUpSlowGame()
        val scid = server.addAccount(email = "a@x.io")
        val binding = bind(scid)
        // The slow game has not answered yet, so the binding is still pending.
        assertFalse(binding.isCompleted)
        // The one-argument accountBound completes the pending binding with the token it is given.
        SupercellId.accountBound("bound-token")
        assertEquals("bound-token", binding.getCompleted())
    }

    @Test
    fun bindAccountFailures() {
        setUpSlowGame()
        val scid = server.addAccount(email = "a@x.io")
        // Reads the error code of a failed deferred; the cast expects the failure to be an
        // ApiError.
        fun failure(d: Deferred<String>) = (d.getCompletionExceptionOrNull() as ApiError).code
        // Each failure callback fails the open binding with its own error code.
        bind(scid).also { SupercellId.accountBindingFailed() }.let { assertEquals("gameclient_error_accountBindingFailed", failure(it)) }
        bind(scid).also { SupercellId.accountAlreadyBound() }.let { assertEquals("gameclient_error_accountAlreadyBound", failure(it)) }
        // A later answer finds no binding; invalid credentials fail at once, without asking the game.
        SupercellId.accountBound("late")
        // With no email and an empty phone, the call fails at once with the same code as a refused
        // binding.
        assertEquals("gameclient_error_accountBindingFailed",
                failure(SupercellId.bindAccount("bind-1", server.tokenFor(scid), null, "", true)))
    }

    @Test
    fun storedAccountsSurviveANewStorage() {
        setUpGame()
        val a = bound("a@x.io")
        val b = bound("b@x.io", remember = false)
        // A new storage object that loads from the same context and environment sees what the SDK
        // persisted.
        val reopened = PersistentAccountStorage(app, "prod").apply { loadAccounts() }
        // Only the remembered a is persisted, yet the unremembered b is restored as the current
        // account.
        assertEquals(setOf(a), reopened.accountsById.keys)
        assertEquals(b, reopened.currentAccount?.supercellId)
    }

    /** A game that keeps the accounts itself. */
    private class GameStorage : SupercellIdAccountStorage {
        /**
         * Records, in order, each call the SDK forwards, for the final assertion.
         */
        val calls = mutableListOf<String>()
        override val currentAccount: IdAccount? = null
        /**
         * One account with an empty email, which getAccounts reports below with a null email.
         */
        override val accounts = arrayOf(IdAccount("scid-9", "", "+358401", null, "t", null, true))
        override fun forgetAccount(supercellId: String, emailOrPhone: String?) { calls += "forget $supercellId" }
        /**
         * A fixed pending login that the SDK is expected to report in place of its own.
         */
        override val pendingLogin: IdLoginDetails? = IdLoginDetails("g@x.io", null, true, true)
        override fun setPendingLoginWithEmail(email: String, rememberMe: Boolean) { calls += "login $email" }
        override fun setPendingLoginWithPhone(phone: String, rememberMe: Boolean) { calls += "login $phone" }
        override fun clearPendingLogin() { calls += "clearLogin" }
        override val pendingRegistration: IdPendingRegistration? = null
        override fun setPendingRegistrationWithEmail(email: String, rememberMe: Boolean) { calls += "register $email" }
        override fun setPendingRegistrationWithPhone(phone: String) { calls += "register $phone" }
        override fun clearPendingRegistration() { calls += "clearRegistration" }
        override val isTutorialComplete = true
        override fun setTutorialComplete() { calls += "tutorial" }
    }

    @Test
    fun externalStorageTakesTheCalls() {
        val storage = GameStorage()
        setUpSlowGame(storage)
        // The slow delegate never answers, yet this binding completes with the game's token once
        // bound calls accountBound.
        val binding = bind(server.addAccount(email = "a@x.io"))
        bound("b@x.io")
        assertEquals("game-account-1", binding.getCompleted())
        // With an external storage, the SDK's own storage stays empty and there is no current
        // account, since GameStorage reports none.
        assertTrue(stored.isEmpty())
        assertNull(SupercellId.currentAccount)
        assertEquals(listOf("scid-9" to null), SupercellId.getAccounts().map { it.supercellId to it.email })
        assertEquals("g@x.io", SupercellId.pendingLogin?.email)
        assertTrue(SupercellId.isTutorialComplete)
        SupercellId.setPendingLoginWithEmail("a@x.io", true)
        SupercellId.setPendingRegistrationWithPhone("+358402")
        SupercellId.setTutorialComplete()
        SupercellId.forgetAccount("scid-9")
        // Each of the four calls reaches the game's storage, in the order it was made.
        assertEquals(listOf("login a@x.io", "register +358402", "tutorial", "forget scid-9"), storage.calls)
    }

    @Test
    fun versionIngameFriendsAndRemoteConfiguration() {
        // The configuration is saved before setup so that setup has it to load.
        val preferences = app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        preferences.edit().putString("storedConfiguration", """{"ssoLogin":true}""").commit()
        setUpGame().friendsInGame = arrayOf(IdIngameFriend("scid-2", "Bo"))
        assertEquals("3639-A", SupercellId.getVersionString())
        assertArrayEquals(delegate.friendsInGame, SupercellId.getIngameFriends())
        // The saved ssoLogin of true switches SSO on, which shows that setup loaded the stored
        // configuration.
        assertTrue(SupercellId.remoteConfiguration.isEnabled(RemoteConfigKey.REMOTE_CONF_KEY_SSO_ENABLED))
        SupercellId.remoteConfiguration = RemoteConfig(JSONObject().put("maxStoredAccounts", 3))
        // Assigning a configuration saves its JSON under the same preference key, replacing the
        // earlier one.
        assertEquals("""{"maxStoredAccounts":3}""", preferences.getString("storedConfiguration", null))
        SupercellId.clearRemoteConfiguration()
        assertFalse(preferences.contains("storedConfiguration"))
        // After clearing, the configuration is empty, so the limit reads as null.
        assertNull(SupercellId.remoteConfiguration.getLong(RemoteConfigKey.MAX_STORED_ACCOUNTS))
    }

    @Test
    fun remoteConfigurationSectionsOfThisRegionAndGameOverrideTheTopLevel() {
        setUpGame()
        val config = RemoteConfigKey.parse(JSONObject("""{"maxStoredAccounts": 1, "smsLogin": true,
            "region-${SupercellId.currentRegion.lowercase()}": {"maxStoredAccounts": 2},
            "Android": {"MAGIC": {"smsLogin": false}}, "region-XX": {"disableSocial": true}}"""))
        // The section for the current region overrides the top-level limit, so 1 becomes 2.
        assertEquals(2L, config.getLong(RemoteConfigKey.MAX_STORED_ACCOUNTS))
        // The MAGIC entry of the Android section turns smsLogin off, overriding the true at the
        // top level.
        assertFalse(config[RemoteConfigKey.SMS_ENABLED])
        // The section of another region, XX, is ignored, so social stays enabled.
        assertFalse(config[RemoteConfigKey.DISABLE_SOCIAL_FEATURE])
    }

    @Test
    fun pendingLoginRegistrationAndTutorialFlags() {
        setUpGame()
        SupercellId.setPendingLoginWithEmail("a@x.io", true)
        // An email login keeps the email and the remember flag, and leaves the phone null.
        assertEquals(IdLoginDetails("a@x.io", null, true, true), SupercellId.pendingLogin)
        SupercellId.setPendingLoginWithPhone("+358401", false)
        assertEquals(IdLoginDetails(null, "+358401", false, true), SupercellId.pendingLogin)
        SupercellId.clearPendingLogin()
        assertNull(SupercellId.pendingLogin)
        SupercellId.setPendingRegistrationWithEmail("b@x.io", true)
        assertEquals(IdPendingRegistration("b@x.io", null, true), SupercellId.pendingRegistration)
        SupercellId.setPendingRegistrationWithPhone("+358402")
        // A phone registration takes no remember argument and stores false.
        assertEquals(IdPendingRegistration(null, "+358402", false), SupercellId.pendingRegistration)
        SupercellId.clearPendingRegistration()
        assertNull(SupercellId.pendingRegistration)
        assertFalse(SupercellId.isTutorialComplete)
        SupercellId.setTutorialComplete()
        assertTrue(SupercellId.isTutorialComplete)
        SupercellId.clearTutorialComplete()
        assertFalse(SupercellId.isTutorialComplete)
    }
}
