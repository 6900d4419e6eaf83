/*
 * Robolectric tests for the SDK's in-game screens and notification popups. Each test builds an
 * example game activity whose delegate carries a chosen list of in-game friends, then opens the
 * SDK window from the intent the game started. From there the tests click rows, dialogs and
 * popups, and check the stub server's account state and the delegate's recorded events.
 * Notifications go in as hand-built three-part tokens, and their popups are read from the game
 * activity's content view, not the SDK window. Every click or notification is followed by
 * settle(), so queued work and fragment transactions finish before any assertion.
 */
package com.sellerex.id.ui.ingame

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.R
import com.sellerex.id.SdkTestBase
import com.sellerex.id.SupercellId
import com.sellerex.id.example.ExampleDelegate
import com.sellerex.id.example.ExampleGameActivity
import com.sellerex.id.stub.StubApiRoutes
import com.sellerex.id.stub.StubResponse
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.ingame.friends.IngameFriendsFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.util.FriendsService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.ref.WeakReference

/** The in-game screens, popups and calls a game makes (tracker issue 12). */
class IngameTest : SdkTestBase() {

    /**
     * Account id returned by signIn; the three lateinit ids are only set by signInAmongFriends, so
     * reading them in a test that skips it throws.
     */
    private lateinit var me: String
    private lateinit var bob: String
    private lateinit var carol: String

    /** The game is set up with "me" signed in; Bob and Carol have accounts. */
    private fun signInAmongFriends() {
        // Order matters: the game is set up first, then the player signs in, then the extra
        // accounts are added; the ids returned here are what tests pass as in-game friend scids.
        setUpGame()
        me = signIn("me@x.y", "Me")
        bob = server.addAccount(email = "bob@x.y", name = "Bob")
        carol = server.addAccount(email = "carol@x.y", name = "Carol")
    }

    /** The game, whose in-game friends are [friends] (scid to in-game name), presents [identifier]. */
    private fun presentWithFriends(identifier: String?, vararg friends: Pair<String, String>): MainActivity {
        // Assigned before the activity is built so the game picks up this delegate; it is also
        // stored in the shared delegate field so tests can read its events and change
        // friendsInGame later, as the retry test does.
        ExampleGameActivity.delegateFactory = {
            ExampleDelegate(server.baseUrl, "game-account-1").also { d ->
                d.friendsInGame = friends.map { IdIngameFriend(it.first, it.second) }.toTypedArray()
                delegate = d
            }
        }
        // setup() takes the game through create, start and resume; the identifier extra selects
        // what the game presents, and a null identifier is allowed for tests that only need the
        // game running.
        game = Robolectric.buildActivity(ExampleGameActivity::class.java,
                Intent().putExtra(ExampleGameActivity.IDENTIFIER, identifier)).setup().get()
        // The window is opened from the intent the game has just started, so this must follow the
        // build step above.
        return openWindow()
    }

    /** Opens the window the game's activity started last. */
    private fun openWindow(): MainActivity {
        // shadowOf(game).nextStartedActivity takes the next intent the game started and removes it
        // from the queue, so each present call is paired with one openWindow.
        window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        // Settling lets the window's first fragments and network stubs finish before the test
        // reads activity.
        settle()
        return activity
    }

    /**
     * Pause, stop and destroy tear down the window's fragments; the listener check in
     * newMarkerIsKeptPerFriendAndARequestOpensTheProfile relies on this having run.
     */
    private fun closeWindow() = window!!.pause().stop().destroy()

    /**
     * Pre-order depth-first search: the root is tested first, then each child subtree in index
     * order; the lazy sequence stops at the first subtree that yields a match, so the earliest
     * view in layout order wins.
     */
    private fun find(root: View, test: (View) -> Boolean): View? = when {
        test(root) -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    /**
     * Only a shown TextView whose whole text equals the label matches, so hidden copies of the
     * same label are skipped; a miss fails with every text under root listed in the message.
     */
    private fun clickIn(root: View, text: String) {
        (find(root) { it is TextView && it.isShown && it.text.toString() == text } ?: throw AssertionError("no \"$text\" in ${texts(root)}"))
                .performClick()
        settle()
    }

    /** The in-game friends row that shows [name]. */
    private fun row(name: String): View {
        // The search starts at the decor view and needs an exact text match, so "Bob" finds the
        // display-name label and not the in-game name "bobby".
        var v: View = find(activity.window.decorView) { it is TextView && it.text.toString() == name } ?: throw AssertionError("no $name in ${texts()}")
        // Climbs from the label to its friendContainer ancestor, so later clicks and lookups stay
        // inside this player's row rather than hitting another row's identical "Add" button.
        while (v.id != R.id.friendContainer) v = v.parent as View
        return v
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as no marker.
     */
    private fun markerShown(name: String) = row(name).findViewById<View>(R.id.newFriendIndicator).visibility == View.VISIBLE

    /**
     * Looks the dialog up by tag in the window's fragment manager; it is null when no fragment has
     * that tag.
     */
    private fun dialog(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun dialogTexts(tag: String) = dialog(tag)?.view?.let { texts(it) }.orEmpty()

    /** A notification token as the game receives it. */
    private fun token(type: String, vararg data: Pair<String, String>, exp: Long = System.currentTimeMillis() / 1000 + 3600): String {
        // iat is the current time in seconds and exp defaults to one hour later; the body is
        // {"iat","exp","payload":{"type","data"}} with data built from the pairs, and toMap keeps
        // the last value for a repeated key.
        val payload = JSONObject().put("iat", System.currentTimeMillis() / 1000).put("exp", exp)
                .put("payload", JSONObject().put("type", type).put("data", JSONObject(data.toMap())))
        // URL-safe alphabet with no line wraps and no '=' padding, matching the segment encoding
        // of compact JWT-style tokens.
        val encode = { s: String -> Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }
        // The result is three dot-separated parts: an encoded header declaring alg none, the
        // encoded body, and the literal text "sig".
        return encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".sig"
    }

    private fun notify(type: String, vararg data: Pair<String, String>) {
        // The token is handed over on behalf of the game activity, and the settle below lets any
        // popup lay out before the caller reads it.
        SupercellId.handleNotification(game, token(type, *data))
        settle()
    }

    /**
     * Popups live under the given activity's content view, so this defaults to the game's screen,
     * not the SDK window.
     */
    private fun popupTexts(activity: Activity = game) = texts(activity.findViewById(android.R.id.content))

    @Test
    fun addFriendsSendsAndAcceptsRequestsToTheGamesFriends() {
        signInAmongFriends()
        server.addFriendRequest(carol, me)
        // Carol already sent "me" a request, Bob did not, and "NOACCOUNT" has no account; so two
        // players are listable and the button should read "Add all (2)".
        presentWithFriends("add-friends", bob to "bobby", carol to "caz", "NOACCOUNT" to "ghost")
        waitFor("the friends") { "Bob" in texts() }
        // Each row shows both the ID name and the in-game name.
        assertTrue(texts().containsAll(listOf("Add all (2)", "Carol", "caz", "Bob", "bobby")))
        assertFalse("ghost" in texts())

        clickIn(row("Bob"), "Add")
        // Bob had not sent a request, so Add sends one and his row leaves the list.
        waitFor("the request to Bob") { me in server.state.account(bob)!!.requestsReceived }
        assertFalse("Bob" in texts())
        clickIn(row("Carol"), "Add")
        // Carol had sent a request, so Add accepts it and the server records the friendship
        // instead of a new request.
        waitFor("Carol as a friend") { carol in server.state.account(me)!!.friends }
        waitFor("all added") { "All added" in texts() }
    }

    @Test
    fun addAllAsksFirstAndRestoresAndReportsTheFailedOnes() {
        signInAmongFriends()
        val dave = server.addAccount(email = "dave@x.y", name = "Dave")
        server.addFriendRequest(carol, me)
        // Bob refuses requests, so any add aimed at him fails on the server.
        server.state.account(bob)!!.friendRequestsDisabled = true
        presentWithFriends("add-friends", bob to "bobby", carol to "caz", dave to "dd")
        waitFor("the friends") { "Add all (3)" in texts() }

        // One add that fails comes back and is reported.
        clickIn(row("Bob"), "Add")
        waitFor("the error") { "Request blocked" in dialogTexts("errorDialog") }
        // The failed row is put back in the list after the error.
        assertTrue("Bob" in texts())
        dialog("errorDialog")!!.dismiss()

        // Add all asks first; cancelling sends nothing.
        click(R.id.addAllFriendsButton)
        assertTrue(dialogTexts("popupDialog").toString(), "Add all your Magic Game friends?" in dialogTexts("popupDialog"))
        clickIn(dialog("popupDialog")!!.requireView(), "Cancel")
        // After Cancel the count is still 3, showing no request was sent.
        assertTrue("Add all (3)" in texts())
        click(R.id.addAllFriendsButton)
        clickIn(dialog("popupDialog")!!.requireView(), "Add all")
        waitFor("the add-all result") { "Some friends could not be added." in dialogTexts("errorDialog") }
        assertTrue(carol in server.state.account(me)!!.friends)
        assertTrue(me in server.state.account(dave)!!.requestsReceived)
        // Carol is accepted, Dave gets a request and Bob is refused, so only Bob's row comes back:
        // 3 - 2 = "Add all (1)".
        waitFor("Bob restored") { "Add all (1)" in texts() && "Bob" in texts() && "Dave" !in texts() }
    }

    @Test
    fun newMarkerIsKeptPerFriendAndARequestOpensTheProfile() {
        signInAmongFriends()
        server.addFriendRequest(carol, me)
        presentWithFriends("add-friends", bob to "bobby")
        waitFor("the friends") { "Bob" in texts() }
        // On this first showing Bob is new, so his row carries the marker.
        assertTrue(markerShown("Bob"))
        closeWindow()
        // The closed screen no longer listens to friend events.
        val listeners = FriendsService::class.java.getDeclaredField("friendsListeners").apply { isAccessible = true }
                .get(SupercellId.sharedServices.friends) as Map<*, *>
        // Reads the private listener map by reflection; its keys are weak references, and none may
        // still point to an in-game friends fragment after the window is destroyed.
        assertTrue(listeners.keys.none { (it as WeakReference<*>).get() is IngameFriendsFragment })

        presentWithFriends("add-friends", bob to "bobby", carol to "caz")
        waitFor("the friends") { "Carol" in texts() }
        // Bob was seen on the earlier showing, so his marker is gone, while Carol appears for the
        // first time and is marked.
        assertFalse(markerShown("Bob"))
        assertTrue(markerShown("Carol"))

        // A received request opens the player's profile.
        row("Carol").performClick()
        settle()
        assertTrue(dialogTexts("popupDialog").toString(), "Carol" in dialogTexts("popupDialog"))
    }

    @Test
    fun invitePlayersInvitesTheOnlineFriends() {
        signInAmongFriends()
        val dave = server.addAccount(email = "dave@x.y", name = "Dave")
        // All three become friends, but only Bob and Carol are set online, so Dave is left out and
        // the header counts 2.
        listOf(bob, carol, dave).forEach { server.makeFriends(me, it) }
        server.setOnline(bob, true)
        server.setOnline(carol, true)
        presentWithFriends("invite-players")
        waitFor("the online friends") { "Bob" in texts() && "Carol" in texts() }
        assertFalse("Dave" in texts())
        assertTrue("2 friends online" in texts())

        // Invite rows use the friend_container id, not friendContainer; the row is picked as the
        // one whose texts include "Bob".
        clickIn(find(activity.window.decorView) { it.id == R.id.friend_container && "Bob" in texts(it) }!!, "Invite")
        waitFor("Bob invited") { server.state.account(me)!!.invited == listOf(bob) }
        assertTrue(texts().toString(), "Sent" in texts())
        click("Invite all")
        // Invite all only adds the friend not yet invited, so the server list grows from [bob] to
        // [bob, carol] and both rows show "Sent".
        waitFor("Carol invited") { server.state.account(me)!!.invited == listOf(bob, carol) }
        assertEquals(2, texts().count { it == "Sent" })
    }

    @Test
    fun notificationsShowTheirPopupsInTheGame() {
        signInAmongFriends()
        presentWithFriends(null)
        notify("INVITE_TO_PLAY", "scid" to bob, "name" to "Bob", "game" to "magic", "link" to "magic://join")
        notify("friend_request_created", "scid" to bob, "name" to "Bob")
        // messageKey is resolved to its text, which is why "btn_ok" shows as "OK"; all three
        // popups are expected at once.
        notify("CUSTOM", "messageKey" to "btn_ok", "link" to "https://x.y", "logoImageKey" to "logo.png")
        assertTrue(popupTexts().containsAll(listOf("Bob invites you to play Magic Game", "Bob wants to be your friend", "OK")))
        clickIn(game.findViewById(android.R.id.content), "Play")
        // Play starts an activity with the link from the token, and the invite popup then closes.
        assertEquals("magic://join", shadowOf(game).nextStartedActivity.dataString)
        assertFalse("Play" in popupTexts())

        // Not allowed: the shown ones close and new ones wait; the expired one is dropped.
        SupercellId.setNotificationsAllowed(game, false)
        assertFalse(SupercellId.getNotificationsAllowed())
        notify("FRIEND_REQUEST_CREATED", "scid" to bob, "name" to "Bob")
        // exp = 1 is one second after the epoch, so this token has long expired and is dropped
        // rather than queued.
        SupercellId.handleNotification(game, token("INVITE_TO_PLAY", "scid" to bob, "game" to "magic", exp = 1))
        settle()
        assertEquals(emptyList<String>(), popupTexts())
        SupercellId.setNotificationsAllowed(game, true)
        settle()
        assertTrue(SupercellId.getNotificationsAllowed())
        // Only the friend request sent while notifications were off reappears; the popups closed
        // earlier and the expired invite do not.
        assertEquals(listOf("Bob wants to be your friend", "View", "Close"), popupTexts())

        // Tapping a friend request opens the sender's profile.
        clickIn(game.findViewById(android.R.id.content), "View")
        // View closes the popup and starts the SDK window, which openWindow then consumes and
        // shows with the sender's profile.
        assertTrue(popupTexts().isEmpty())
        openWindow()
        waitFor("the profile dialog") { "Bob" in dialogTexts("popupDialog") }
        notify("CUSTOM", "messageKey" to "btn_ok", "link" to "https://x.y", "logoImageKey" to "logo.png")
        assertTrue("OK" in popupTexts())
        // closeNotifications clears the custom popup even while the window is open.
        SupercellId.closeNotifications()
        settle()
        assertTrue(popupTexts().isEmpty())
    }

    @Test
    fun otherNotificationsUpdateTheFriendsAndTheBadge() {
        signInAmongFriends()
        server.makeFriends(me, bob)
        server.setOnline(bob, true)
        server.addFriendRequest(carol, me)
        presentWithFriends("invite-players")
        waitFor("the online friends") { "Bob" in texts() }
        assertTrue(delegate.events.toString(), "setProfile Me" in delegate.events)
        // Reads the latest badge event, formatted "setNotificationBadge <shown> <count>".
        val badge = { delegate.events.last { it.startsWith("setNotificationBadge") } }
        // Carol's one pending request gives a shown badge with count 1.
        assertEquals("setNotificationBadge true 1", badge())

        notify("FRIEND_REQUEST_CANCELLED", "scid" to carol)
        // Cancelling that request brings the count to 0 and hides the badge; creating it again
        // restores true 1.
        assertEquals("setNotificationBadge false 0", badge())
        notify("FRIEND_REQUEST_CREATED", "scid" to carol, "name" to "Carol")
        assertEquals("setNotificationBadge true 1", badge())
        // A removal updates the online list in place: Bob's row goes and the count drops from 1 to
        // 0.
        notify("FRIEND_REMOVED", "scid" to bob)
        assertFalse(texts().toString(), "Bob" in texts())
        assertTrue("0 friends online" in texts())
    }

    @Test
    fun muteInvitesDialogMutesTheInvitePopups() {
        signInAmongFriends()
        presentWithFriends(null)
        SupercellId.showMuteInvites(game)
        settle()
        // The mute prompt is a platform Dialog, not a tagged fragment, so it is read through
        // ShadowDialog.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).toString(), "Mute invites?" in texts(dialog.window!!.decorView))
        clickIn(dialog.window!!.decorView, "Mute")
        assertFalse(dialog.isShowing)
        notify("INVITE_TO_PLAY", "scid" to bob, "name" to "Bob", "game" to "magic")
        // After muting, an invite notification shows no popup.
        assertTrue(popupTexts().isEmpty())
        SupercellId.showMuteInvites(game)
        settle()
        // Once muted, the same call offers to turn invites back on.
        assertTrue("Turn invites on?" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun publicProfileScanCodeAndMyCodeOpenTheirEntries() {
        signInAmongFriends()
        // Each identifier opens the window with a different top entry: "scan-code" opens scan
        // code, "invite-friends" opens invite friends.
        presentWithFriends("scan-code")
        assertTrue(topEntry is ScanCodeFragment.BackStackEntry)
        assertTrue("Scan code" in texts())
        closeWindow()
        presentWithFriends("invite-friends")
        assertTrue(topEntry is InviteFriendsFragment.BackStackEntry)
        assertTrue("Invite friends" in texts())
        closeWindow()
        // A public profile is presented without a screen identifier; the window opens on the
        // profile entry with its popup dialog.
        SupercellId.presentPublicProfile(game, bob)
        openWindow()
        assertTrue(topEntry is ProfileFragment.BackStackEntry)
        assertTrue(dialog("popupDialog") != null)
    }

    @Test
    fun addFriendsShowsALoadErrorWithRetryAndSaysWhenNoneHasAnAccount() {
        signInAmongFriends()
        // The profile list call now fails with 500, so loading the friends ends in the error row.
        server.route("/api/profiles.list") { StubResponse.error("generic", 500) }
        presentWithFriends("add-friends", bob to "bobby")
        waitFor("the error row") { "Retry" in texts() }
        assertTrue("Something went wrong" in texts())

        // Default routes go back in, and the delegate's friends change before Retry, so the retry
        // loads the new list; its only entry has no account, so the empty message shows.
        StubApiRoutes.install(server)
        delegate.friendsInGame = arrayOf(IdIngameFriend("NOACCOUNT", "ghost"))
        click("Retry")
        waitFor("the empty list") { "No friends to add" in texts() }
        assertFalse("Retry" in texts())
    }

    @Test
    fun aFailedInviteIsRestoredAndReported() {
        signInAmongFriends()
        server.makeFriends(me, bob)
        server.setOnline(bob, true)
        // Every invite call fails, so both a single invite and Invite all must put the Invite
        // button back.
        server.route("/api/ingame.invitetoplay") { StubResponse.error("generic", 500) }
        presentWithFriends("invite-players")
        waitFor("the online friends") { "Bob" in texts() }
        click("Invite")
        waitFor("the error") { "Something went wrong" in dialogTexts("errorDialog") }
        assertTrue("Invite" in texts())
        dialog("errorDialog")!!.dismiss()
        click("Invite all")
        waitFor("the error") { "Something went wrong" in dialogTexts("errorDialog") }
        assertTrue("Invite" in texts())
        // After the failed Invite all, its button is enabled again so it can be retried.
        assertTrue(view<View>(R.id.invite_all_button).isEnabled)
    }

    @Test
    fun malformedOrEarlyNotificationsShowNothing() {
        // A plain activity, not the example game; notifications are shown on it directly.
        val plain = Robolectric.buildActivity(Activity::class.java).setup().get()
        val invite = token("INVITE_TO_PLAY", "scid" to "X", "name" to "Bob", "game" to "magic")
        // Before the game set the SDK up.
        SupercellId.handleNotification(plain, invite)
        // Before the game is set up, the notification is ignored and notifications report as not
        // allowed.
        assertFalse(SupercellId.getNotificationsAllowed())
        setUpGame()
        SupercellId.preload()
        // No dots, an undecodable middle part, an unknown type, an invite lacking name and game,
        // and a custom message lacking a link each show nothing.
        listOf("nodots", "a.!!!.c", token("UNKNOWN", "scid" to "X"), token("INVITE_TO_PLAY", "scid" to "X"),
                token("CUSTOM", "messageKey" to "btn_ok", "logoImageKey" to "logo.png"))
                .forEach { SupercellId.handleNotification(plain, it) }
        settle()
        assertEquals(emptyList<String>(), popupTexts(plain))
        SupercellId.handleNotification(plain, invite)
        // The same invite that was ignored before setup now shows, once the SDK is set up and
        // preloaded.
        waitFor("the popup") { "Bob invites you to play Magic Game" in popupTexts(plain) }
    }
}
