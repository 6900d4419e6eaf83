/*
 * Drives the SDK's window activity under Robolectric. It covers the entries the window starts with
 * in each state, back and close handling, the delegate's dismissal callback, cache writes on
 * close, layout sizes per entry and orientation, the maintenance and social switches, and the
 * shared error dialog. Tests open the window with present from the base class or with openFrom,
 * which builds the activity from the intent a host started, then read stack, texts and views of
 * the current activity. set applies a configuration and settles. dismissals counts
 * windowDidDismiss events, so each way of closing can be held to a single report.
 */
package com.sellerex.id.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SdkTestBase
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import com.sellerex.id.example.ExampleDelegate
import com.sellerex.id.stub.StubApiRoutes
import com.sellerex.id.stub.StubResponse
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.ingame.friends.IngameFriendsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.ingame.profile.PublicProfileEntry
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.util.ClientStateCache
import com.sellerex.id.util.ProfileCache
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The window itself: opening, the back stack, closing, sizes, maintenance and dialogs (tracker issue 5). */
class WindowTest : SdkTestBase() {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Maps the back stack to entry classes, the bottom entry first, so stacks compare as plain
     * lists.
     */
    private fun stack() = activity.backStackList.map { it.javaClass }
    private fun dismissals() = delegate.events.count { it == "windowDidDismiss" }
    private fun set(config: JSONObject) { configure(config); settle() }

    /** Opens the window that [host] started last, closing the one open before. */
    private fun openFrom(host: Activity): MainActivity {
        // Finishes the window opened before unless it is already destroyed, so only one window is
        // live in the test.
        window?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        settle()
        return activity
    }

    /**
     * The error dialog is kept under the fixed tag errorDialog; null when none is shown.
     */
    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("errorDialog") as AlertDialogFragment?

    private fun clickIn(root: View, text: String) {
        // Depth-first search for the first TextView whose text equals text exactly.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        (find(root) ?: throw AssertionError("no \"$text\" in ${texts(root)}")).performClick()
        settle()
    }

    @Test
    fun presentOpensTheProfileAndAPublicProfile() {
        setUpGame()
        val friend = server.addAccount(email = "b@x.io", name = "Bob")
        signIn("a@x.io", "Alice")
        present()
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), stack())
        waitFor("the profile") { "Friends" in texts() }

        // A public profile gives way to the profile and shows the player over it.
        SupercellId.presentPublicProfile(game, friend)
        // presentPublicProfile starts a new window from the game activity, so it is opened from
        // that activity's next intent.
        openFrom(game)
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), stack())
        waitFor("the player's card") {
            // The player is shown in the popupDialog fragment over the profile, not as a back
            // stack entry.
            activity.supportFragmentManager.findFragmentByTag("popupDialog")?.view?.let { "Bob" in texts(it) } == true
        }
    }

    @Test
    fun theInitialEntriesFollowTheState() {
        setUpGame()
        present("login")
        fun entries(identifier: String?): List<Class<*>> {
            // Refreshes the services to the current account, then asks for a presentation's
            // initial entries without opening anything.
            SupercellId.updateSharedServices()
            activity.presentationInfo = PresentationInfo.Default(identifier, "game-account-1")
            return activity.createInitialEntries().map { it.javaClass }
        }
        assertEquals(listOf(LoginFlowFragment.BackStackEntry::class.java), entries("login"))
        assertEquals(listOf(ProfileSelectorFragment.BackStackEntry::class.java), entries("profile-selector"))
        // A game token without an account: pending login, pending registration, stored accounts, tutorial, else authentication.
        assertEquals(listOf(TutorialFragment.BackStackEntry::class.java), entries(null))
        SupercellId.setTutorialComplete()
        assertEquals(listOf(AuthenticationFragment.BackStackEntry::class.java), entries(null))
        SupercellId.setPendingRegistrationWithEmail("r@x.io", false)
        // A pending registration goes on top of authentication.
        assertEquals(listOf(AuthenticationFragment.BackStackEntry::class.java, RegisterFlowFragment.BackStackEntry::class.java), entries(null))
        SupercellId.setPendingLoginWithEmail("l@x.io", false)
        // With both pending, the login entry is chosen over the registration.
        assertEquals(listOf(AuthenticationFragment.BackStackEntry::class.java, LoginFlowFragment.BackStackEntry::class.java), entries(null))
        SupercellId.clearPendingLogin()
        SupercellId.clearPendingRegistration()

        // An account that can show a profile.
        signIn("a@x.io")
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), entries(null))
        assertEquals(listOf(IngameInviteToPlayFragment.BackStackEntry::class.java), entries("invite-players"))
        assertEquals(listOf(IngameFriendsFragment.BackStackEntry::class.java), entries("add-friends"))
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java, ScanCodeFragment.BackStackEntry::class.java), entries("scan-code"))
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java, InviteFriendsFragment.BackStackEntry::class.java), entries("invite-friends"))
        set(JSONObject().put("disableSocial", true))
        assertEquals(listOf(ProfileV1Fragment.BackStackEntry::class.java), entries("add-friends"))
        set(JSONObject())

        // No game token: the stored accounts, beneath a pending login; else the login.
        SupercellId.delegate = ExampleDelegate(server.baseUrl, "")
        assertEquals(listOf(ProfileSelectorFragment.BackStackEntry::class.java), entries(null))
        SupercellId.setPendingLoginWithEmail("l@x.io", false)
        assertEquals(listOf(ProfileSelectorFragment.BackStackEntry::class.java, LoginFlowFragment.BackStackEntry::class.java), entries(null))
        SupercellId.logout()
        SupercellId.forgetAccount(SupercellId.getAccounts().single().supercellId)
        // After logout and forgetting the only stored account, no accounts remain, so the login
        // page is all that is left.
        assertEquals(listOf(LoginFlowFragment.BackStackEntry::class.java), entries(null))
    }

    @Test
    fun backPopsAndTheLastBackCloses() {
        setUpGame()
        signIn("a@x.io")
        present("scan-code")
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java, ScanCodeFragment.BackStackEntry::class.java), stack())
        // The back button pops the top entry.
        click(R.id.navigation_back_button)
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), stack())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        settle()
        // Back on the last entry finishes the window and reports the dismissal once.
        assertTrue(activity.isFinishing)
        assertEquals(1, dismissals())
    }

    @Test
    fun everyWayOfClosingWritesTheCachesAndTellsTheGameOnce() {
        setUpGame()
        val scid = signIn("a@x.io", "Alice")
        // Five ways of closing, each in a fresh window; i is written into the client state so each
        // round's cache can be told from the last one.
        listOf({ click(R.id.dimmer) }, { click(R.id.navigation_close_button) }, { SupercellId.dismiss() }, { SupercellId.closeAllWindows() },
                { SupercellId.dismissWithoutAnimation(activity) }).forEachIndexed { i, close ->
            ProfileCache.deleteFromDisk(context)
            ClientStateCache.deleteFromDisk(context)
            present()
            waitFor("the profile") { SupercellId.sharedServices.profile.value != null }
            SupercellId.sharedServices.clientState.update { JSONObject().put("way", i) }
            close()
            SupercellId.dismiss() // a second tap while the window fades
            settle()
            assertTrue("way $i", activity.isFinishing)
            assertEquals("way $i", 1, dismissals())
            waitFor("the profile cache") { ProfileCache.readFromDisk(context, scid)?.name == "Alice" }
            waitFor("the client state cache") { ClientStateCache.readFromDisk(context, scid)?.optInt("way", -1) == i }
            // Destroyed before the next round so that present opens a new window.
            window!!.pause().stop().destroy()
        }
    }

    @Test
    fun enterProfileStateReplacesTheStackWithTheProfile() {
        setUpGame()
        SupercellId.setTutorialComplete()
        present("add-friends")
        // With the tutorial done and no account, add-friends starts at authentication.
        assertEquals(listOf(AuthenticationFragment.BackStackEntry::class.java), stack())
        signIn("a@x.io", "Alice")
        // enterProfileState replaces the whole stack with the profile alone.
        SupercellId.enterProfileState(activity)
        settle()
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), stack())
        waitFor("the profile") { "Friends" in texts() }
    }

    @Test
    fun theLoadedProfileLeadsToOnboardingOrStaysOnAFailure() {
        setUpGame()
        val scid = signIn("a@x.io")
        // A failing profile load keeps the window open on the profile instead of closing it.
        server.route("/api/profile.info") { StubResponse.error("server_error", 500) }
        present()
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), stack())
        assertFalse(activity.isFinishing)

        window!!.pause().stop().destroy()
        StubApiRoutes.install(server)
        // needsOnboarding makes the loaded profile lead to onboarding on top of the profile.
        server.state.account(scid)!!.needsOnboarding = true
        present()
        waitFor("onboarding") { topEntry is OnboardingFlowFragment.BackStackEntry }
        // The server reports it once.
        window!!.pause().stop().destroy()
        present()
        settle()
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), stack())
    }

    @Test
    fun anUninitialisedSdkClosesTheWindowAtOnce() {
        // Created before the SDK is set up, the window finishes straight away.
        val fresh = Robolectric.buildActivity(MainActivity::class.java).create()
        assertTrue(fresh.get().isFinishing)
        fresh.destroy()

        // Also when the system brings a saved window back before the game has set the SDK up.
        setUpGame()
        signIn("a@x.io")
        present("scan-code")
        // The state of a window on scan-code is saved, then the delegate is cleared, so the
        // restore finds the SDK without a delegate.
        val saved = android.os.Bundle().also { window!!.saveInstanceState(it) }
        window!!.pause().stop().destroy()
        SupercellId.delegate = null
        val restored = Robolectric.buildActivity(MainActivity::class.java, activity.intent).create(saved)
        assertTrue(restored.get().isFinishing)
        restored.destroy()
        // Closing this way reports no dismissal to the game.
        assertEquals(0, dismissals())
    }

    @Test
    fun theWindowUsesTheConfiguredLanguage() {
        val game = ExampleDelegate(server.baseUrl, "game-account-1")
        val finnish = object : SupercellIdDelegate by game { override val config = game.config.copy(language = "fi") }
        SupercellId.setupWithDelegate(context, finnish)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SupercellId.present(host, null, "game-account-1")
        openFrom(host)
        // The window's resources take the delegate's language as their first locale.
        assertEquals("fi", activity.resources.configuration.locales[0].language)
    }

    /**
     * Head width and panel left margin in landscape (orientation 2), else head height and panel
     * top margin: the two values that change with the top entry.
     */
    private fun sizes(): List<Int> {
        val head = view<View>(R.id.head).layoutParams
        val panel = view<View>(R.id.panel).layoutParams as ViewGroup.MarginLayoutParams
        return if (activity.resources.configuration.orientation == 2) listOf(head.width, panel.leftMargin) else listOf(head.height, panel.topMargin)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    fun theHeadAndPanelFollowTheTopEntryInPortraitAndLandscape() {
        setUpGame()
        signIn("a@x.io")
        present()
        // The profile: an 87 dp head, the panel 23 dp up under it; the selector: the plain head, the panel a third down.
        assertEquals(listOf(87, -23), sizes())
        activity.pushEntry(ProfileSelectorFragment.BackStackEntry())
        settle()
        // The selector keeps the plain 64 dp head and puts the panel a third of the 640 dp height
        // down.
        assertEquals(listOf(64, 640 / 3), sizes())
        // handleBack returns to the profile and its sizes.
        activity.handleBack()
        settle()
        assertEquals(listOf(87, -23), sizes())

        // Turned: the profile's tab head (a third of what the 68 dp inset leaves, + the status bar it reaches under).
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land")
        // recreate rebuilds the window with the landscape qualifiers, and the stack must survive
        // it.
        window!!.recreate()
        settle()
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), stack())
        assertEquals(listOf(189 + 24, 68), sizes())
        activity.pushEntry(TutorialFragment.BackStackEntry(false))
        settle()
        // The tutorial keeps only the 24 dp status bar head and no panel margin.
        assertEquals(listOf(24, 0), sizes())
    }

    @Test
    fun maintenanceInTheServersConfigurationTurnsTheWindowIntoOnePage() {
        // Maintenance is set in the server's remote config before setup, so the first
        // configuration load already sees it.
        server.remoteConfig = JSONObject().put("maintenance", true)
        setUpGame()
        signIn("a@x.io")
        present("scan-code")
        // Whatever entries were asked for, the stack becomes the maintenance page alone.
        waitFor("the maintenance page") { stack() == listOf(MaintenanceModeFragment.BackStackEntry::class.java) }
        assertTrue(texts().toString(), "Under maintenance" in texts())
        // Maintenance is over at the next preload (five minutes on).
        server.remoteConfig = JSONObject().put("maintenance", false)
        SupercellId.sharedServices.assetsApi.lastTimeLoadedAssets = null
        SupercellId.preload()
        // Once maintenance ends, the entries that were asked for come back.
        waitFor("the pages") { stack() == listOf(ProfileFragment.BackStackEntry::class.java, ScanCodeFragment.BackStackEntry::class.java) }
        set(JSONObject().put("maintenance", true))
        // Maintenance turned on through set also replaces the stack at once.
        assertEquals(listOf(MaintenanceModeFragment.BackStackEntry::class.java), stack())
        activity.pushEntry(ProfileSelectorFragment.BackStackEntry())
        activity.replaceEntry(ProfileSelectorFragment.BackStackEntry())
        settle()
        // Push and replace are ignored while maintenance holds.
        assertEquals(listOf(MaintenanceModeFragment.BackStackEntry::class.java), stack())
    }

    @Test
    fun theSocialSwitchRebuildsTheWindow() {
        setUpGame()
        signIn("a@x.io", "Alice")
        present()
        set(JSONObject().put("disableSocial", true))
        // Turning social off rebuilds the stack with the plain profile.
        assertEquals(listOf(ProfileV1Fragment.BackStackEntry::class.java), stack())
        waitFor("the plain profile") { "Log out" in texts() }
        set(JSONObject())
        assertEquals(listOf(ProfileFragment.BackStackEntry::class.java), stack())
    }

    @Test
    fun anErrorDialogReEnablesThePageWhenDismissed() {
        setUpGame()
        present("login")
        waitFor("the login page") { view<View>(R.id.okButton).isShown }
        // Submitting an empty login shows the missing-field dialog and disables OK until the
        // dialog is dismissed.
        click(R.id.okButton)
        val shown = dialog()!!
        assertEquals(listOf("Something is missing", "Please fill in every field.", "OK"), texts(shown.requireView()))
        assertFalse(view<View>(R.id.okButton).isEnabled)
        clickIn(shown.requireView(), "OK")
        assertTrue(view<View>(R.id.okButton).isEnabled)
        // After dismissal the fragment is either gone or no longer added.
        assertTrue(dialog() == null || !dialog()!!.isAdded)
        // A server failure's detail fills its place in the message.
        server.route("/api/account/login") { StubResponse.error("generic", 500) }
        // An email is filled in, so the request reaches the server this time.
        type(R.id.emailEditText, "a@x.io")
        click(R.id.okButton)
        // The server's error code fills its place in the message.
        waitFor("the server's error") { dialog()?.view?.let { "Please try again. (generic)" in texts(it) } == true }
    }

    @Test
    fun theErrorDialogsShareOneSlotAndTellTheirHandlers() {
        setUpGame()
        present("login")
        val dismissed = mutableListOf<AlertDialogFragment>()
        val callback = object : DialogCallback { override fun onDialogDismissed(dialog: AlertDialogFragment) { dismissed += dialog } }
        activity.addListener(callback)
        var handled = 0
        // An IOException gives the no-connection texts; the lambda is the handler that runs when
        // this dialog goes.
        activity.showException(java.io.IOException("offline")) { handled++ }
        settle()
        val first = dialog()!!
        assertEquals(listOf("No connection", "Check your internet connection and try again.", "OK"), texts(first.requireView()))
        // A second error takes the place of the first, which counts as dismissed.
        activity.showAlert("maintenance_heading", "maintenance_description", "btn_ok")
        settle()
        assertEquals(listOf("Under maintenance", "We are making things better. Please try again later.", "OK"), texts(dialog()!!.requireView()))
        // The replaced dialog's handler ran once, and the listener was told it was dismissed.
        assertEquals(1, handled)
        assertEquals(listOf(first), dismissed)
    }
}
