/*
 * Drives the SDK's sign-in window page by page, as a player would. FlowTestBase sets up a game
 * with a given token and flags and remembers how to present it again, so reopen closes and
 * re-presents with the same settings. It reads the current page as the resumed child of the flow
 * fragment in the body container. Its input helpers fill fields or the PIN view on that page and
 * press OK, always followed by settle(). LoginTest walks the authentication screen, email and
 * phone log in, registration, restoring a pending flow, and the FAQ. It checks back-stack entries,
 * the SDK's pending login and registration, and the bind and load events the delegate records.
 */
package com.sellerex.id.ui.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.sellerex.id.R
import com.sellerex.id.SdkTestBase
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.view.PinEntryView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Drives the pages of the flow on top of the window, as the player does (shared with the young-player tests). */
abstract class FlowTestBase : SdkTestBase() {

    /**
     * Starts as a no-op, so reopen before presentAuthentication closes the window but presents
     * nothing.
     */
    private var presentAgain: (String?) -> Unit = {}

    /** The window of a game without a stored ID whose player has seen the tutorial (the authentication screen). */
    fun presentAuthentication(identifier: String? = null, token: String = "game-account-1", youngPlayer: Boolean = false,
                              social: Boolean = true) {
        setUpGame(token, youngPlayer, social)
        // Must run before presenting so the window opens on the authentication screen.
        SupercellId.setTutorialComplete()
        // Captures token, youngPlayer and social so reopen re-presents the same game, with only
        // the identifier changing.
        presentAgain = { present(it, token, youngPlayer, social) }
        presentAgain(identifier)
    }

    /** Closes the window as the player does and lets the game present it again. */
    fun reopen(identifier: String? = null) {
        // Closing through the button before destroying mirrors the player; the pending tests check
        // that a started login or registration survives this.
        click(R.id.navigation_close_button)
        window!!.pause().stop().destroy()
        presentAgain(identifier)
    }

    /** The page the flow on top shows now (only the current page is resumed). */
    val page: Fragment
        get() = (activity.supportFragmentManager.findFragmentById(R.id.body) as FlowFragment)
                .childFragmentManager.fragments.first { it.isResumed }

    /**
     * Searches only the current page's view, so an id repeated on a paused page underneath is not
     * matched.
     */
    fun <T : View> onPage(id: Int): T = page.requireView().findViewById(id)

    fun tap(id: Int) {
        onPage<View>(id).performClick()
        settle()
    }

    fun submit(vararg fields: Pair<Int, String>) {
        // Fields are filled in argument order and OK is pressed once, so all checks run on that
        // one submit.
        fields.forEach { (id, text) -> onPage<EditText>(id).setText(text) }
        tap(R.id.okButton)
    }

    fun submitPin(pin: String) {
        onPage<PinEntryView>(R.id.pinEditText).setPin(pin)
        tap(R.id.okButton)
    }

    val dialog: DialogFragment?
        get() = activity.supportFragmentManager.findFragmentByTag("errorDialog") as DialogFragment?

    /** The title key of the error shown, after which the player dismisses it. */
    fun dismissError(): String? {
        // The title is read before the OK click because dismissing removes the dialog; with no
        // error dialog this returns null.
        val title = dialog?.arguments?.getString("title")
        dialog?.requireView()?.findViewById<View>(R.id.errorOkButton)?.performClick()
        settle()
        return title
    }

    fun assertEvents(vararg expected: String) =
            assertEquals(expected.toList(), delegate.events.filter { it.split(" ")[0] in setOf("bindAccount", "loadAccount") })
}

/** Issue 7: the authentication screen, log in, register and FAQ of a player who is not a young player. */
class LoginTest : FlowTestBase() {

    @Test
    fun authenticationScreenLeadsToLoginRegisterFaqAndCloses() {
        presentAuthentication()
        assertTrue(topEntry is AuthenticationFragment.BackStackEntry)
        // As the root entry, the authentication screen hides the back button and shows the logo.
        assertEquals(View.GONE, view<View>(R.id.navigation_back_button).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.navigation_logo).visibility)

        click("Log in")
        assertTrue(topEntry is LoginFlowFragment.BackStackEntry)
        activity.handleBack()
        settle()
        click(R.id.faqButton)
        assertTrue(topEntry is FaqFragment.BackStackEntry)
        activity.handleBack()
        settle()
        val register = view<TextView>(R.id.register)
        // The label uses non-breaking spaces inside "Create an ID"; startsWith leaves room for
        // text after it.
        assertTrue(register.text.toString(), register.text.startsWith("New here?  Create\u00A0an\u00A0ID"))
        (register.text as Spanned).getSpans(0, register.text.length, ClickableSpan::class.java).single().onClick(register)
        // The link is the text's only ClickableSpan (single fails on zero or several), and it is
        // invoked directly.
        settle()
        assertTrue(topEntry is RegisterFlowFragment.BackStackEntry)
        activity.handleBack()
        settle()
        assertTrue(topEntry is AuthenticationFragment.BackStackEntry)
        // opened over another screen (another ID from the profile selector) it has a back button instead of the logo
        activity.pushEntry(AuthenticationFragment.BackStackEntry(true))
        settle()
        assertEquals(View.GONE, view<View>(R.id.navigation_logo).visibility)
        click(R.id.navigation_back_button)
        // Back pops the pushed entry, leaving one default authentication entry; entries are
        // compared by value.
        assertEquals(listOf(AuthenticationFragment.BackStackEntry()), activity.backStackList)
        click(R.id.navigation_close_button)
        waitFor("dismiss") { activity.isFinishing }
        // Close finishes the activity and the delegate records windowDidDismiss.
        assertTrue("windowDidDismiss" in delegate.events)
    }

    @Test
    fun logInConnectsTheGameToTheId() {
        val scid = server.addAccount(email = "a@b.c")
        presentAuthentication()
        click("Log in")
        submit(R.id.emailEditText to "a@b.c")
        waitFor("PIN page") { page is LoginRequestSentPageFragment }
        // The pending login is set once the request is sent and is cleared after a correct PIN.
        assertEquals("a@b.c", SupercellId.pendingLogin?.email)
        submitPin(server.pinFor("a@b.c")!!)
        waitFor("confirm page") { page is LoginConfirmFragment }
        assertNull(SupercellId.pendingLogin)
        assertTrue("Connect game?" in texts())
        tap(R.id.okButton)
        waitFor("dismiss") { activity.isFinishing }
        // The account had no link to this game, so it is first bound and then loaded.
        assertEvents("bindAccount a@b.c", "loadAccount a@b.c")
        assertEquals(scid, SupercellId.getAccounts().single().supercellId)
    }

    @Test
    fun logInWithAPhoneNumberWhereSmsIsOn() {
        server.addAccount(phone = "+358401234567")
        presentAuthentication()
        // SMS login is switched on for region FI after presenting but before Log in is clicked.
        configure(JSONObject().put("smsLogin", true).put("smsRegions", JSONArray().put("FI")))
        click("Log in")
        submit(R.id.emailEditText to "+358 40 1234567")
        waitFor("PIN page") { page is LoginRequestSentPageFragment }
        // "+358 40 1234567" is stored without spaces, as +358401234567.
        assertEquals("+358401234567", SupercellId.pendingLogin?.phone)
        submitPin(server.pinFor("+358401234567")!!)
        waitFor("confirm page") { page is LoginConfirmFragment }
        tap(R.id.okButton)
        waitFor("dismiss") { activity.isFinishing }
        assertEvents("bindAccount +358401234567", "loadAccount +358401234567")
    }

    @Test
    fun logInLoadsTheGameAlreadyConnected() {
        // The account is already linked to game-account-1, so the confirm page offers Load and
        // only loadAccount follows.
        server.connectSystem(server.addAccount(email = "a@b.c"), "magic", "game-account-1", "Hero", listOf("12"))
        presentAuthentication()
        click("Log in")
        submit(R.id.emailEditText to "a@b.c")
        waitFor("PIN page") { page is LoginRequestSentPageFragment }
        submitPin(server.pinFor("a@b.c")!!)
        waitFor("confirm page") { page is LoginConfirmFragment }
        assertTrue("Load game?" in texts())
        tap(R.id.okButton)
        waitFor("dismiss") { activity.isFinishing }
        assertEvents("loadAccount a@b.c")
    }

    @Test
    fun logInRefusesWhatTheChecksRefuse() {
        server.addAccount(email = "a@b.c")
        presentAuthentication()
        click("Log in")
        submit(R.id.emailEditText to " ")
        // A single space counts as missing data, and after the error the OK button is usable
        // again.
        assertEquals("error_missing_required_data_heading", dismissError())
        assertTrue(onPage<View>(R.id.okButton).isEnabled)
        submit(R.id.emailEditText to "not-an-address")
        assertEquals("error_invalid_email_address_heading", dismissError())
        submit(R.id.emailEditText to "nobody@b.c")
        waitFor("error") { dialog != null }
        // An unknown address is only refused after the server replies, hence the wait, and the
        // details page stays.
        assertEquals("error_account_not_found_heading", dismissError())
        assertTrue(page is LoginDetailsFragment)

        submit(R.id.emailEditText to "a@b.c")
        waitFor("PIN page") { page is LoginRequestSentPageFragment }
        // On the PIN page, OK stays disabled until a PIN is entered.
        assertFalse(onPage<View>(R.id.okButton).isEnabled)
        // Picks a PIN sure to be wrong: "000000" unless that is the real PIN, in which case
        // "111111".
        submitPin("000000".takeIf { it != server.pinFor("a@b.c") } ?: "111111")
        waitFor("error") { dialog != null }
        assertEquals("error_invalid_pin_heading", dismissError())
        assertTrue(page is LoginRequestSentPageFragment)
        assertEquals("a@b.c", SupercellId.pendingLogin?.email)
        tap(R.id.cancelButton)
        // Cancel drops the pending login, and no bind or load was sent.
        assertNull(SupercellId.pendingLogin)
        assertEvents()
    }

    @Test
    fun pendingLoginReopensOnThePinPage() {
        server.addAccount(email = "a@b.c")
        presentAuthentication()
        click("Log in")
        submit(R.id.emailEditText to "a@b.c")
        waitFor("PIN page") { page is LoginRequestSentPageFragment }
        reopen()
        // The reopened window rebuilds the stack from the pending login: authentication, then the
        // login flow carrying that login and false.
        assertEquals(listOf(AuthenticationFragment.BackStackEntry(), LoginFlowFragment.BackStackEntry(SupercellId.pendingLogin, false)), activity.backStackList)
        waitFor("PIN page") { page is LoginRequestSentPageFragment }
        submitPin(server.pinFor("a@b.c")!!)
        waitFor("confirm page") { page is LoginConfirmFragment }
        tap(R.id.okButton)
        waitFor("dismiss") { activity.isFinishing }
        assertEvents("bindAccount a@b.c", "loadAccount a@b.c")
    }

    @Test
    fun forcedLoginOpensTheLoginFlowAndLoads() {
        server.addAccount(email = "a@b.c")
        presentAuthentication("login")
        // The "login" identifier opens the login flow alone, with no login carried and the flag
        // true.
        assertEquals(listOf(LoginFlowFragment.BackStackEntry(null, true)), activity.backStackList)
        waitFor("details page") { page is LoginDetailsFragment }
        submit(R.id.emailEditText to "a@b.c")
        waitFor("PIN page") { page is LoginRequestSentPageFragment }
        reopen("login")
        waitFor("PIN page") { page is LoginRequestSentPageFragment }
        submitPin(server.pinFor("a@b.c")!!)
        waitFor("confirm page") { page is LoginConfirmFragment }
        tap(R.id.okButton)
        waitFor("dismiss") { activity.isFinishing }
        // a forced login sends no game account token, so the ID is loaded, never bound
        assertEvents("loadAccount a@b.c")
    }

    @Test
    fun registerCreatesTheIdAndConnectsTheGame() {
        presentAuthentication()
        activity.pushEntry(activity.createRegistrationEntry())
        settle()
        // The trusted-adult note is hidden for a player who is not a young player.
        assertEquals(View.GONE, onPage<View>(R.id.trustedAdultInfoTextView).visibility)
        submit(R.id.emailEditText to "old@b.c", R.id.confirmEditText to "old@b.c")
        waitFor("PIN page") { page.view?.findViewById<View>(R.id.pinEditText) != null }
        assertEquals("Enter the code we sent to old@b.c.", onPage<TextView>(R.id.subtitleTextView).text.toString())
        // back, and another address
        tap(R.id.cancelButton)
        // After cancelling, registration is started over with a different address.
        activity.pushEntry(activity.createRegistrationEntry())
        settle()
        submit(R.id.emailEditText to "new@b.c", R.id.confirmEditText to "new@b.c")
        waitFor("PIN page") { page.view?.findViewById<View>(R.id.pinEditText) != null }
        assertEquals("Enter the code we sent to new@b.c.", onPage<TextView>(R.id.subtitleTextView).text.toString())
        // The server log shows an account create call.
        assertTrue(server.log.any { it.contains("/api/account/create [") })
        assertEquals("new@b.c", SupercellId.pendingRegistration?.email)
        submitPin(server.pinFor("new@b.c")!!)
        // Registration ends with a bind after the PIN, with no confirm page in between.
        waitFor("bound") { "bindAccount new@b.c" in delegate.events }
        assertNull(SupercellId.pendingRegistration)
        assertEquals("new@b.c", SupercellId.getAccounts().single().email)
    }

    @Test
    fun pendingRegistrationReopensOnThePinPage() {
        presentAuthentication()
        activity.pushEntry(activity.createRegistrationEntry())
        settle()
        submit(R.id.emailEditText to "new@b.c", R.id.confirmEditText to "new@b.c")
        waitFor("PIN page") { page.view?.findViewById<View>(R.id.pinEditText) != null }
        reopen()
        // The pending registration brings the register flow back on top, at its PIN page.
        assertTrue(topEntry is RegisterFlowFragment.BackStackEntry)
        waitFor("PIN page") { page.view?.findViewById<View>(R.id.pinEditText) != null }
        submitPin(server.pinFor("new@b.c")!!)
        waitFor("bound") { "bindAccount new@b.c" in delegate.events }
    }

    @Test
    fun faqListsTheTopicsThatExpandAndOpenLinks() {
        presentAuthentication(social = false)
        configure(JSONObject().put("smsLogin", true))
        click(R.id.faqButton)
        // With social off, the FAQ opens as the V1 entry with three topics.
        assertTrue(topEntry is FaqFragment.BackStackEntryV1)
        val rows = view<LinearLayout>(R.id.faq_content)
        fun row(i: Int) = rows.getChildAt(i)
        assertEquals(listOf("What is an ID?", "How do I log in on another device?", "Where can I read more?"),
                (0 until rows.childCount).map { row(it).findViewById<TextView>(R.id.titleTextView).text.toString() })
        // with SMS login on, the phone variant of a description replaces it
        assertTrue(row(1).findViewById<TextView>(R.id.descriptionTextView).text.endsWith("email address or phone number of your ID."))
        val description = row(0).findViewById<View>(R.id.descriptionContainer)
        assertFalse(description.isShown)
        row(0).findViewById<View>(R.id.titleRow).performClick()
        // A title tap shows the description and activates the chevron; a second tap hides it
        // again.
        assertTrue(description.isShown && row(0).findViewById<View>(R.id.chevronView).isActivated)
        row(0).findViewById<View>(R.id.titleRow).performClick()
        assertFalse(description.isShown)

        val link = row(2).findViewById<TextView>(R.id.descriptionTextView)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        // The link span starts an activity for its address.
        assertEquals("https://example.com/help", shadowOf(activity).nextStartedActivity.dataString)

        activity.pushEntry(FaqFragment.BackStackEntry(false))
        settle()
        // The entry built with false lists other topics; the last two texts ending in "?" are
        // compared.
        assertEquals(listOf("What is an ID?", "How do I add friends?"),
                texts().filter { it.endsWith("?") }.takeLast(2))
    }
}
