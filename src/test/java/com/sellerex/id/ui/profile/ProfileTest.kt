/*
 * Exercises the profile screen and the screens reached from it under Robolectric, driving real
 * views by clicks and checking both what the window shows and what the test server's account state
 * holds afterwards. Most tests call openProfile first, which runs setUpGame, signIn and the server
 * set-up before present, so the window opens on data already on the server. The me and friend ids
 * it stores are read by later assertions. Beyond those fields, tests share only the helpers dialog
 * and shown, which look up fragments and views in the current activity.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SdkTestBase
import com.sellerex.id.SupercellId
import com.sellerex.id.stub.StubApiRoutes
import com.sellerex.id.stub.StubResponse
import com.sellerex.id.ui.AccountConfirmDialog
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.settings.EditNicknameDialogFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.IndicatorLayoutHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The profile, its head, messages, settings and picture editor (tracker issue 11). */
class ProfileTest : SdkTestBase() {

    /**
     * Set by openProfile or directly by a test from signIn; as a lateinit property, reading it
     * before either runs throws.
     */
    private lateinit var me: String
    /**
     * Only openProfile sets this, so a test that skips openProfile must not read it.
     */
    private lateinit var friend: String

    /** A signed-in player with one friend and one game, whose window shows the profile. */
    private fun openProfile(social: Boolean = true) {
        // The same social flag goes to setUpGame and to present, so the game set-up and the opened
        // window run in one mode.
        setUpGame(social = social)
        me = signIn("me@x.y", "Me")
        friend = server.addAccount(email = "f@x.y", name = "Friend")
        server.makeFriends(me, friend)
        // Links the signed-in account to a game account, so the games tab has an entry shown as
        // MeInGame.
        server.connectSystem(me, "magic", "game-account-1", "MeInGame", listOf("7"))
        // Presenting comes last because everything the profile loads must already be on the
        // server.
        present(social = social)
    }

    /**
     * Returns the first fragment of type T in the activity's fragment manager, or null. Dialog
     * fragments such as ErrorDialogFragment are found this way, and reified T lets
     * filterIsInstance test the type at run time.
     */
    private inline fun <reified T> dialog(): T? = activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /**
     * A missing id gives false rather than an exception; isShown also needs the view attached and
     * every ancestor visible.
     */
    private fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    /**
     * Checks the friends tab, then that picking the games tab hides the add-friend button, and
     * that the tab choice survives recreating the activity.
     */
    @Test
    fun profileShowsFriendsAndGamesAndKeepsTheTab() {
        openProfile()
        waitFor("friends") { "Friend" in texts() && "Add friend" in texts() }
        assertTrue(shown(R.id.addFriendsButton))

        // Child 1 of the tabs layout switches the pager to the games page, which the wait confirms
        // by the game name.
        view<LinearLayout>(R.id.tabs).getChildAt(1).performClick()
        waitFor("games") { "MeInGame" in texts() }
        assertFalse(shown(R.id.addFriendsButton))

        // After recreation the pager must come back on item 1 with the button still hidden, so the
        // tab is restored rather than reset to friends.
        window!!.recreate()
        settle()
        assertEquals(1, view<ViewPager>(R.id.tab_pager).currentItem)
        assertFalse(shown(R.id.addFriendsButton))

        // An indicator outside a ConstraintLayout keeps its size and params.
        val indicator = View(activity).also { FrameLayout(activity).addView(it, 10, 10) }
        IndicatorLayoutHelper.sizeIndicator(indicator, view(R.id.profile_image))
        assertEquals(10, indicator.layoutParams.width)
    }

    /**
     * The first profile.info request fails, which shows an error row with a retry button; the
     * routes are then installed again so the retry loads the friends list.
     */
    @Test
    fun friendsErrorRowRetries() {
        setUpGame()
        me = signIn("me@x.y", "Me")
        server.route("/api/profile.info") { StubResponse.error("generic") }
        present()
        waitFor("error row") { shown(R.id.errorRetryButton) }

        // Without this the retry would meet the same error handler and the wait for "Add friend"
        // would never pass.
        StubApiRoutes.install(server)
        click(R.id.errorRetryButton)
        waitFor("friends") { "Add friend" in texts() }
    }

    @Test
    fun socialOffShowsTheV1Profile() {
        openProfile(social = false)
        // With social off, the top entry is the v1 profile, which shows the e-mail address.
        assertTrue(topEntry is ProfileV1Fragment.BackStackEntry)
        assertTrue("me@x.y" in texts())
    }

    /**
     * Runs on a wide landscape screen configuration, where the head buttons are clicked; each
     * click must push the matching screen as the top entry.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun headButtonsOpenSettingsMessagesAndTheEditor() {
        openProfile()
        click(R.id.head_settings_button)
        assertTrue(topEntry is SettingsFragment.BackStackEntry)
        click(R.id.head_messages_button)
        assertTrue(topEntry is MessagesFragment.BackStackEntry)
        click(R.id.head_profile_image)
        assertTrue(topEntry is ProfilePicEditorFragment.BackStackEntry)
    }

    /**
     * Two friend requests arrive, Anna's first and Zoe's second. The list must show Zoe first even
     * though Anna sorts first by name, and then accepting and declining must each reach the
     * server.
     */
    @Test
    fun messagesListsSortedRequestsAndAcceptsAndRejects() {
        setUpGame()
        me = signIn("me@x.y", "Me")
        val older = server.addAccount(email = "o@x.y", name = "Anna")
        server.addFriendRequest(older, me)
        // Gives the two requests different creation times; without the pause they could share a
        // timestamp, leaving the newest-first order undecided.
        Thread.sleep(5)
        val newer = server.addAccount(email = "n@x.y", name = "Zoe")
        server.addFriendRequest(newer, me)
        present()
        click(R.id.profile_messages_button)
        waitFor("requests") { "Anna" in texts() }
        // Newest first, not by name.
        assertEquals(listOf("Zoe", "Anna"), texts().filter { it == "Anna" || it == "Zoe" })

        // Accept hits the first matching button, which is on the top row, Zoe's; the wait checks
        // that she became a friend and left the list.
        click("Accept")
        waitFor("accepted") { server.state.account(me)!!.friends.containsKey(newer) && "Zoe" !in texts() }
        // Only Anna's row is left, so Decline now applies to her request.
        click("Decline")
        waitFor("rejected") { !server.state.account(me)!!.requestsReceived.containsKey(older) }
        // Once both requests are handled, the empty-state text appears.
        waitFor("no messages") { "No new messages" in texts() }
    }

    /**
     * Toggles both switches, tries a nickname the server refuses and then a valid one, and checks
     * the server state and what the friend sees of the profile. Finally it checks that logout
     * reaches the game delegate.
     */
    @Test
    fun settingsSwitchesNicknameAndLogoutReachTheServer() {
        openProfile()
        click(R.id.profile_settings_button)
        val online = view<CompoundButton>(R.id.onlineStatusSwitch)
        // Online status starts as not hidden, so one click flips it to hidden.
        assertTrue(online.isChecked)
        click(R.id.onlineStatusSwitch)
        click(R.id.receiveFriendRequestsSwitch)
        // Waits on the shared profile value, since it only reflects the change once the server
        // round trip is done.
        waitFor("hidden") { SupercellId.sharedServices.profile.value!!.effectiveProfile.onlineStatusHidden }

        click(R.id.editNicknameButton)
        val nickname = dialog<EditNicknameDialogFragment>()!!.requireView()
        // A single space keeps Continue disabled, so input that is only whitespace is refused
        // before any request.
        nickname.findViewById<EditText>(R.id.nickname_edit_text).setText(" ")
        assertFalse(nickname.findViewById<View>(R.id.continue_button).isEnabled)
        // The dialog accepts X, but the server refuses it, which brings up the error dialog.
        nickname.findViewById<EditText>(R.id.nickname_edit_text).setText("X")
        nickname.findViewById<View>(R.id.continue_button).performClick()
        waitFor("refusal") { dialog<ErrorDialogFragment>() != null }
        // Closes the refusal before the second attempt opens the nickname dialog again.
        dialog<ErrorDialogFragment>()!!.dismiss()
        settle()
        click(R.id.editNicknameButton)
        dialog<EditNicknameDialogFragment>()!!.requireView().apply {
            findViewById<EditText>(R.id.nickname_edit_text).setText("NewName")
            findViewById<View>(R.id.continue_button).performClick()
        }
        waitFor("new name") { view<TextView>(R.id.nicknameText).text == "NewName" }
        // The valid name must have passed through profile.validate, as the server log shows.
        assertTrue(server.log.any { "/api/profile.validate" in it })
        val held = server.state.account(me)!!
        // Read from the server's stored account: true, true means online status hidden and friend
        // requests disabled after the two clicks.
        assertEquals(listOf("NewName", true, true), listOf(held.name, held.onlineStatusHidden, held.friendRequestsDisabled))
        // Requests profile.info with the friend's token, so the new name is checked as another
        // player sees it. Me is the friend's only friend, hence index 0.
        val friendsOfFriend = runBlocking {
            SupercellId.sharedServices.socialApiClient.request("/api/profile.info", null, server.tokenFor(friend)).await()
        }
        assertEquals("NewName", friendsOfFriend.getJSONObject("data").getJSONArray("friends").getJSONObject(0).getString("name"))

        // Logout asks for confirmation first; logOut reaches the delegate after the yes button.
        click(R.id.logoutButton)
        dialog<AccountConfirmDialog>()!!.requireView().findViewById<View>(R.id.confirm_yes_button).performClick()
        settle()
        assertTrue("logOut" in delegate.events)
    }

    /**
     * Lets the pre-check pass so that the save itself fails, and checks that neither the screen
     * nor the server takes the refused name. Then a failing update of a switch must leave the
     * switch on its stored value.
     */
    @Test
    fun refusedChangesShowTheErrorAndKeepTheOldValues() {
        openProfile()
        click(R.id.profile_settings_button)
        // The check before saving lets the name through; saving refuses it.
        server.route("/api/profile.validate") { StubResponse.ok() }
        click(R.id.editNicknameButton)
        dialog<EditNicknameDialogFragment>()!!.requireView().apply {
            findViewById<EditText>(R.id.nickname_edit_text).setText("X")
            findViewById<View>(R.id.continue_button).performClick()
        }
        // Waits for the invalid-name title key specifically, so some other error dialog would not
        // satisfy it.
        waitFor("refusal") { dialog<ErrorDialogFragment>()?.arguments?.getString("title") == "error_name_invalid_heading" }
        // Both the displayed nickname and the server's stored name stay "Me".
        assertEquals(listOf("Me", "Me"), listOf(view<TextView>(R.id.nicknameText).text.toString(), server.state.account(me)!!.name))
        dialog<ErrorDialogFragment>()!!.dismiss()
        settle()
        // A switch whose change fails goes back to the stored value.
        server.route("/api/profile.update") { StubResponse.error("generic", 500) }
        click(R.id.receiveFriendRequestsSwitch)
        waitFor("error dialog") { dialog<ErrorDialogFragment>() != null }
        // Friend requests start enabled, so after the failed update the switch must be checked
        // again.
        assertTrue(view<CompoundButton>(R.id.receiveFriendRequestsSwitch).isChecked)
    }

    /**
     * The account starts with consent for the news scope set to false. The subscriptions tab lists
     * it as one row, and its switch turns consent on at the server.
     */
    @Test
    fun subscriptionsToggleConsent() {
        setUpGame()
        me = signIn("me@x.y", "Me")
        server.state.account(me)!!.marketingScopes["news"] = false
        present()
        click(R.id.profile_settings_button)
        // Tab 1 of the settings toolbar holds the subscriptions list.
        view<TabLayout>(R.id.toolbar_tabs).getTabAt(1)!!.select()
        // One child is expected, since news is the only scope seeded.
        waitFor("scopes") { view<LinearLayout>(R.id.subscriptionsList).childCount == 1 }
        click(R.id.subscriptionSwitch)
        waitFor("consent") { server.state.account(me)!!.marketingScopes["news"] == true }
    }

    /**
     * Saving without a change leaves the avatar null, and so does cancelling after a choice. Going
     * back after a choice asks for confirmation and then saves the picked image.
     */
    @Test
    fun pictureEditorSavesOnlyChangesAndAsksOnBack() {
        openProfile()
        click(R.id.profile_image)
        assertEquals("Me", view<TextView>(R.id.profilePicEditorName).text.toString())
        click(R.id.profilePicEditorSaveButton)
        assertTrue(topEntry is ProfileFragment.BackStackEntry)
        // Still null, because saving with nothing chosen set no picture.
        assertEquals(null, SupercellId.sharedServices.profile.value!!.effectiveProfile.avatarImage)

        click(R.id.profile_image)
        // Child 1 of the choices is the picture that later reads back as portrait_02.
        view<LinearLayout>(R.id.profilePicEditorChoices).getChildAt(1).performClick()
        click(R.id.profilePicEditorCancelButton)
        assertTrue(topEntry is ProfileFragment.BackStackEntry)
        assertEquals(null, SupercellId.sharedServices.profile.value!!.effectiveProfile.avatarImage)

        click(R.id.profile_image)
        view<LinearLayout>(R.id.profilePicEditorChoices).getChildAt(1).performClick()
        // With an unsaved choice, back opens a ConfirmDialog instead of leaving; yes saves and
        // returns to the profile.
        activity.onBackPressed()
        settle()
        assertNotNull(dialog<ConfirmDialog>())
        dialog<ConfirmDialog>()!!.requireView().findViewById<View>(R.id.confirm_yes_button).performClick()
        settle()
        assertTrue(topEntry is ProfileFragment.BackStackEntry)
        waitFor("the picture") { SupercellId.sharedServices.profile.value!!.effectiveProfile.avatarImage == "portrait_02" }
        // The server's stored account must hold the same image id as the local profile.
        assertEquals("portrait_02", server.state.account(me)!!.avatarImage)
    }
}
