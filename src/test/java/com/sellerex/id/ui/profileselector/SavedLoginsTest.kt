/*
 * Drives the profile selector, the shared-account selector and the token login flow through the
 * activity's views. Each test checks which back-stack entry is on top, which events reach the game
 * delegate and what the test server records. Helpers find views by their shown text: tap climbs
 * from a text to the nearest ancestor with a click listener, and clickInDialog searches only the
 * windows of showing dialog fragments. Saved logins come from signing in, and expiredLogin marks
 * one invalid through loginFailed. Shared accounts are instead written to shared-account storage
 * after the game activity starts and before MainActivity is built from the game's started intent.
 */
package com.sellerex.id.ui.profileselector

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SdkTestBase
import com.sellerex.id.SupercellId
import com.sellerex.id.example.ExampleDelegate
import com.sellerex.id.example.ExampleGameActivity
import com.sellerex.id.stub.StubResponse
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.sharedaccountselector.SharedAccountSelectorFragment
import com.sellerex.id.ui.tokenlogin.TokenLoginFlowFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.RowAdapter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SavedLoginsTest : SdkTestBase() {

    /** Taps the row that shows [text]: the nearest view around it that takes clicks. */
    private fun tap(text: String) {
        // When nothing matches, it fails with the list of shown texts, so the failure says what
        // was on screen.
        var v: View? = find(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" in ${texts()}")
        // The matching text view may have no listener itself, so this climbs parents until one has
        // one; if none does, v ends null and the next line throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        settle()
    }

    /**
     * Depth-first search for the first shown TextView whose text equals text exactly; buttons
     * match too, since Button extends TextView. Views that are not shown are skipped.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.isShown && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Keeps only dialog fragments whose Dialog exists and is showing, so dismissed ones still held
     * by the manager are left out.
     */
    private val dialogs get() = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }

    /**
     * Dialogs have their own window, so texts() on the activity misses them; this gathers the text
     * of every showing dialog.
     */
    private fun dialogTexts() = dialogs.flatMap { texts(it.dialog!!.window!!.decorView) }

    private fun clickInDialog(text: String) {
        // Searches only showing dialogs, in fragment order, so a button of the same name in the
        // activity is never clicked.
        val button = dialogs.firstNotNullOfOrNull { find(it.dialog!!.window!!.decorView, text) }
                ?: throw AssertionError("no \"$text\" in dialogs ${dialogTexts()}")
        button.performClick()
        settle()
    }

    /**
     * Passes when every given text appears somewhere in the activity or a showing dialog; order
     * and repeats are not checked.
     */
    private fun assertShows(vararg shown: String) =
            assertTrue("${shown.toList()} not all in ${texts()} / ${dialogTexts()}", (texts() + dialogTexts()).containsAll(shown.toList()))

    /** The title key of the error dialog on show, e.g. "error_login_expired_heading". */
    private val errorTitle get() = dialogs.firstOrNull { it.tag == "errorDialog" }?.arguments?.getString("title")

    /** Stores an account whose token the game then reported invalid: a saved login that expired. */
    private fun expiredLogin(email: String): String {
        // The scid is returned so a test can later check that this login was forgotten.
        val scid = signIn(email)
        SupercellId.loginFailed("login_error_invalid_token")
        return scid
    }

    // Saved logins

    @Test
    fun savedLoginsShowProfilesAndLoadTheTappedOne() {
        // Bob's login is expired and Alice's is current with a game level, so the list shows a
        // named profile with its level and a row with only bob's e-mail.
        setUpGame()
        expiredLogin("bob@x.io")
        val alice = signIn("alice@x.io", "Alice")
        server.connectSystem(alice, "magic", "game-account-1", "Ally", listOf("12"))
        present("profile-selector")
        waitFor("profiles") { "Alice" in texts() }
        assertShows("Saved logins", "Ally", "Level 12", "bob@x.io")
        // A row view that hid the level of a profile without one shows it for the next profile.
        val adapter = view<RecyclerView>(R.id.profileList).adapter as RowAdapter
        val holder = adapter.createViewHolder(view(R.id.profileList), R.layout.fragment_profile_selector_profile_row_view)
        // The null name picks the row whose profile has no name, so one holder is bound to that
        // row first and then to Alice's.
        listOf(null, "Alice").forEach { name ->
            adapter.bindViewHolder(holder, adapter.rows.indexOfFirst { it is ProfileSelectorFragment.ProfileRow && it.profile.name == name })
        }
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.systemLevelLabel).visibility)

        // Tapping a current login loads it in the game and closes the window.
        tap("Alice")
        assertTrue(delegate.events.contains("loadAccount alice@x.io"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anExpiredLoginAsksToLogInAgainPrefilled() {
        // An expired login must not be loaded: tapping it shows the expired-login error and opens
        // the login flow with the e-mail filled in.
        setUpGame()
        expiredLogin("bob@x.io")
        signIn("alice@x.io", "Alice")
        present("profile-selector")
        waitFor("profiles") { "Alice" in texts() }

        tap("bob@x.io")
        assertEquals("error_login_expired_heading", errorTitle)
        assertTrue(topEntry is LoginFlowFragment.BackStackEntry)
        assertShows("bob@x.io")
        // No loadAccount event of any kind reached the delegate.
        assertFalse(delegate.events.any { it.startsWith("loadAccount") })
    }

    @Test
    fun trashForgetsAnotherLoginAndLogsTheCurrentOneOut() {
        // Trash on another login asks and then forgets it from the stored accounts. Trash on the
        // current login offers Log out, which signs out and closes the window.
        setUpGame()
        val bob = expiredLogin("bob@x.io")
        signIn("alice@x.io", "Alice")
        present("profile-selector")
        waitFor("profiles") { "Alice" in texts() }

        clickTrashOf("bob@x.io")
        clickInDialog("Forget")
        waitFor("bob's row gone") { "bob@x.io" !in texts() }
        // Checks the stored accounts, not only the list, so bob's login is really gone.
        assertTrue(SupercellId.getAccounts().none { it.supercellId == bob })

        clickTrashOf("Alice")
        clickInDialog("Log out")
        assertTrue(delegate.events.contains("logOut"))
        assertNull(SupercellId.currentAccount)
        assertTrue(activity.isFinishing)
    }

    /**
     * Searches only the recycler's attached children, so a row scrolled out of view cannot be
     * found; first throws when no row shows the name.
     */
    private fun clickTrashOf(name: String) {
        val list = view<RecyclerView>(R.id.profileList)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).contains(name) }
        row.findViewById<View>(R.id.deleteAccountButton).performClick()
        settle()
    }

    @Test
    fun withoutSocialRowsShowContactAndTheFooterLeadsToLoginOrAuthentication() {
        // Without social, rows show the contact e-mail instead of the profile name, and the footer
        // button opens the login flow.
        setUpGame(social = false)
        signIn("alice@x.io", "Alice")
        present("profile-selector", social = false)
        assertShows("alice@x.io")
        assertFalse(texts().contains("Alice"))
        click(R.id.loginWithAnotherIdButton)
        assertTrue(topEntry is LoginFlowFragment.BackStackEntry)

        // Stored logins but none signed in: the window opens on them (v1 mode), whose footer
        // offers authentication instead.
        window!!.pause().stop().destroy()
        SupercellId.logout()
        present(social = false)
        assertTrue(topEntry is ProfileSelectorFragment.BackStackEntry)
        click(R.id.authentication)
        assertTrue(topEntry is AuthenticationFragment.BackStackEntry)
    }

    @Test
    fun aFailedProfileLoadShowsTheErrorAndBareRows() {
        // A failing profiles.list still leaves a row with the e-mail but no profile name, and
        // shows the server-error dialog.
        setUpGame()
        signIn("alice@x.io", "Alice")
        server.route("/api/profiles.list") { StubResponse.error("server_error", 500) }
        present("profile-selector")
        waitFor("bare row") { "alice@x.io" in texts() }
        assertFalse(texts().contains("Alice"))
        assertEquals("error_server_error_heading", errorTitle)
    }

    // Shared accounts

    /** Presents the window as the game does, with remembered shared accounts seeded before it opens. */
    private fun presentWithSharedAccounts(vararg accounts: IdAccount, youngPlayer: Boolean = false): MainActivity {
        // Enables the ssoLogin flag in the remote configuration before the game starts, and the
        // wait below confirms the SDK has read it.
        server.remoteConfig = JSONObject().put("ssoLogin", true)
        // The factory is set on the class, so the game activity built next gets a delegate with
        // the young-player flag; the test's delegate field points at it for event checks.
        ExampleGameActivity.delegateFactory = {
            ExampleDelegate(server.baseUrl, "game-account-1", youngPlayer, true).also { delegate = it }
        }
        game = Robolectric.buildActivity(ExampleGameActivity::class.java, Intent()).setup().get()
        waitFor("the server's configuration") { SupercellId.remoteConfiguration[RemoteConfigKey.REMOTE_CONF_KEY_SSO_ENABLED] }
        // Marks the tutorial done, so the window opens on the account screens instead of the
        // tutorial.
        SupercellId.setTutorialComplete()
        // Seeded after the game is up but before MainActivity exists, so the window sees these
        // accounts when it first builds its stack.
        SupercellId.sharedServices.sharedAccountStorage.accounts = accounts.toList()
        // MainActivity is built from the intent the game started, the way the game itself opens
        // it.
        window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        settle()
        return activity
    }

    /**
     * Creates the account on the server and wraps it as a shared account holding a valid token for
     * it.
     */
    private fun sharedAccount(email: String, name: String? = null): IdAccount {
        val scid = server.addAccount(email = email, name = name)
        return IdAccount(scid, email, null, null, server.tokenFor(scid), null, true)
    }

    @Test
    fun sharedAccountsListTheIdsAndTapOpensTokenLogin() {
        val carol = sharedAccount("carol@x.io", "Carol")
        // Connects carol to the magic system with no game account, name or level; her row still
        // shows CONNECTED.
        server.connectSystem(carol.supercellId, "magic", null, null, null)
        presentWithSharedAccounts(carol, sharedAccount("dave@x.io"))
        assertTrue(topEntry is SharedAccountSelectorFragment.BackStackEntry)
        waitFor("shared rows") { "Carol" in texts() }
        assertShows("CONNECTED", "dave@x.io")

        tap("Carol")
        // The whole entry is compared with equals, so carol's e-mail and token must both be
        // carried into the token login.
        assertEquals(TokenLoginFlowFragment.BackStackEntry("carol@x.io", null, carol.scidToken, true), topEntry)
    }

    @Test
    fun sharedAccountsFailingLoadGoesToAuthentication() {
        // Without any token the load fails at once (generic); after the error, authentication.
        presentWithSharedAccounts(IdAccount("1X", "carol@x.io", null, null, "", null, true))
        waitFor("error") { errorTitle != null }
        assertEquals("error_generic_heading", errorTitle)
        // OK on the load error leads to authentication.
        clickInDialog("OK")
        assertTrue(topEntry is AuthenticationFragment.BackStackEntry)
    }

    @Test
    fun sharedAccountsAnotherIdAndYoungPlayerLogin() {
        // With the young-player delegate, tapping a shared account takes a different path.
        presentWithSharedAccounts(sharedAccount("erin@x.io", "Erin"), youngPlayer = true)
        waitFor("shared rows") { "Erin" in texts() }
        click(R.id.authentication)
        assertTrue(topEntry is AuthenticationFragment.BackStackEntry)
        // Goes back from authentication to the shared-account list so that Erin can be tapped.
        activity.handleBack()
        settle()

        // A young player never logs in by token: the login flow opens with the e-mail prefilled.
        tap("Erin")
        assertTrue(topEntry is YoungPlayerLoginFlowFragment.BackStackEntry)
        assertShows("erin@x.io")
        // The server log must hold no token login call at all.
        assertTrue(server.log.none { "tokenLogin" in it })
    }

    // Token login

    @Test
    fun tokenLoginLoadsTheGameOfAnIdThatHasIt() {
        // Carol already has this game's account, so the flow offers Load. Recreating the activity
        // on the confirm page must keep the flow's state.
        val carol = sharedAccount("carol@x.io", "Carol")
        server.connectSystem(carol.supercellId, "magic", "game-account-1", "Caz", listOf("7"))
        presentWithSharedAccounts(carol)
        waitFor("shared rows") { "Carol" in texts() }
        tap("Carol")
        waitFor("confirm page") { "Load game?" in texts() }
        window!!.recreate()
        settle()
        click("Load")
        waitFor("loaded") { "loadAccount carol@x.io" in delegate.events }
        assertTrue(activity.isFinishing)
        // Validate ran exactly once, so the recreated flow did not validate again.
        assertEquals(1, server.log.count { "tokenLogin.validate" in it })
    }

    @Test
    fun tokenLoginConnectsTheGameAndEntersTheProfile() {
        // Dave has no game connected, so the flow offers Connect, binds the game account on the
        // server and then shows a confirmation step before the profile.
        val dave = sharedAccount("dave@x.io", "Dave")
        presentWithSharedAccounts(dave)
        waitFor("shared rows") { "Dave" in texts() }
        tap("Dave")
        waitFor("confirm page") { "Connect game?" in texts() }
        click("Connect")
        waitFor("bound") { "bindAccount dave@x.io" in delegate.events }
        assertEquals("game-account-1", server.state.account(dave.supercellId)!!.systems["magic"]?.gameAccountToken)
        // Step 1 of the flow is the game-connected page.
        waitFor("game connected page") { flow.currentStep == 1 }
        click("OK")
        waitFor("profile") { topEntry is ProfileFragment.BackStackEntry }
    }

    /**
     * single() throws unless exactly one token login flow fragment exists.
     */
    private val flow get() = activity.supportFragmentManager.fragments.filterIsInstance<TokenLoginFlowFragment>().single()

    @Test
    fun tokenLoginErrorsShowAndTheConfirmCanBeRetried() {
        // Both token endpoints fail with invalid_token. The validate error shows on tap, and the
        // confirm error disables OK until its dialog is closed.
        val dave = sharedAccount("dave@x.io", "Dave")
        presentWithSharedAccounts(dave)
        waitFor("shared rows") { "Dave" in texts() }
        server.route("/api/account/tokenLogin.validate") { StubResponse.error("invalid_token", 401) }
        server.route("/api/account/tokenLogin.confirm") { StubResponse.error("invalid_token", 401) }
        tap("Dave")
        waitFor("validate error") { errorTitle == "error_invalid_token_heading" }
        clickInDialog("OK")

        click("Connect")
        waitFor("confirm error") { errorTitle == "error_invalid_token_heading" }
        // While the error dialog shows, OK is disabled; closing the dialog enables it again so the
        // confirm can be retried.
        assertFalse(flow.requireView().findViewById<View>(R.id.okButton).isEnabled)
        clickInDialog("OK")
        assertTrue(flow.requireView().findViewById<View>(R.id.okButton).isEnabled)
        // Neither loading nor binding reached the delegate after either failure.
        assertTrue(delegate.events.none { it.startsWith("loadAccount") || it.startsWith("bindAccount") })
    }
}
