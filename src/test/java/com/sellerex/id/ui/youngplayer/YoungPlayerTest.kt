/*
 * Drives the young-player registration and login windows end to end, checking which page or flow
 * entry is on top, which error dialog appears, what the test server recorded, and the pending
 * registration or login kept on SupercellId. Each flow starts from one of two helpers that present
 * the window in young-player mode and check that the young-player flow entry is on top. The tests
 * then tap and submit on the current page and wait for the next page before asserting, because
 * page changes follow server answers.
 */
package com.sellerex.id.ui.youngplayer

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.login.FlowTestBase
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.youngplayer.login.GameConnectedPageFragment
import com.sellerex.id.ui.youngplayer.login.LoginConfirmPageFragment
import com.sellerex.id.ui.youngplayer.login.LoginStepOnePageFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginPinPageFragment
import com.sellerex.id.ui.youngplayer.register.EnterEmailFragment
import com.sellerex.id.ui.youngplayer.register.PinEntryFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterDonePageFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterFlowFragment
import com.sellerex.id.view.PinEntryView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 8: registration and login of a young player. */
class YoungPlayerTest : FlowTestBase() {

    /**
     * The assertion fails at once if the activity builds a general registration entry instead, as
     * it does once the remote disableYP flag is set.
     */
    private fun startRegistration() {
        presentAuthentication(youngPlayer = true)
        activity.pushEntry(activity.createRegistrationEntry())
        settle()
        assertTrue(topEntry is YoungPlayerRegisterFlowFragment.BackStackEntry)
    }

    /** A game without an account token opens the window on the login, others on the authentication screen. */
    private fun startLogin(token: String = "game-account-1") {
        presentAuthentication(token = token, youngPlayer = true)
        // With an empty token nothing is pushed, so the assertion below checks that presenting
        // alone put the young-player login on top.
        if (token.isNotEmpty()) activity.pushEntry(activity.createLoginEntry())
        settle()
        assertTrue(topEntry is YoungPlayerLoginFlowFragment.BackStackEntry)
        // The login flow opens on an intro page, and okButton moves past it to the e-mail page.
        tap(R.id.okButton)
        waitFor("e-mail page") { page is LoginStepOnePageFragment }
    }

    /**
     * Reads the PIN the server holds for the address and checks it with consume false, the same
     * flag login.validate passes, so the later submitPin with that PIN still works. Returns
     * whether that PIN was requested in young-player mode, and the !! throws if there is no PIN or
     * no matching pending entry.
     */
    private fun pinOfYoungPlayer(email: String, registration: Boolean) =
            server.state.checkPin(email, server.pinFor(email)!!, registration, false)!!.youngPlayer

    @Test
    fun youngPlayerRegistersWithATrustedAdult() {
        startRegistration()
        tap(R.id.trustedAdultInfoTextView)
        // The info link opens a dialog whose heading key must be trusted_adult_info_heading, and
        // it is dismissed before continuing.
        assertEquals("trusted_adult_info_heading", dismissError())
        tap(R.id.okButton)
        waitFor("e-mail page") { page is EnterEmailFragment }
        submit(R.id.emailEditText to "adult@b.c", R.id.confirmEditText to "adult@b.c")
        waitFor("PIN page") { page is PinEntryFragment }
        // The stub text is "Enter the code we sent to {email address}.", so the subtitle proves
        // the placeholder was filled with the address typed twice above.
        assertEquals("Enter the code we sent to adult@b.c.", onPage<TextView>(R.id.subtitleTextView).text.toString())
        assertTrue(pinOfYoungPlayer("adult@b.c", true))
        // Between sending the PIN and confirming it, SupercellId keeps the pending registration,
        // which is what lets a reopened window resume on the PIN page.
        assertEquals("adult@b.c", SupercellId.pendingRegistration?.email)
        submitPin(server.pinFor("adult@b.c")!!)
        waitFor("done page") { page is YoungPlayerRegisterDonePageFragment }
        assertEvents("bindAccount adult@b.c")
        // create.confirm connects the game account token that asked for the PIN to the server's
        // game, here "magic", when no other ID holds that token.
        assertEquals("game-account-1", server.state.accountByContact("adult@b.c")!!.systems["magic"]?.gameAccountToken)
        assertNull(SupercellId.pendingRegistration)
        tap(R.id.okButton)
        // the profile state of a new ID opens on its onboarding
        waitFor("onboarding") { topEntry is OnboardingFlowFragment.BackStackEntry }
    }

    @Test
    fun registrationChecksBothAddresses() {
        startRegistration()
        tap(R.id.okButton)
        waitFor("e-mail page") { page is EnterEmailFragment }
        // Both fields are empty here, so the button starts disabled.
        assertFalse(onPage<View>(R.id.okButton).isEnabled)
        submit(R.id.emailEditText to "", R.id.confirmEditText to "")
        assertEquals("error_missing_required_data_heading", dismissError())
        // The checks run in this order: missing data, then addresses that differ, then a malformed
        // address, and only then the server's account_exists.
        submit(R.id.emailEditText to "adult@b.c", R.id.confirmEditText to "other@b.c")
        assertEquals("error_email_addresses_do_not_match_heading", dismissError())
        submit(R.id.emailEditText to "adult@", R.id.confirmEditText to "adult@")
        assertEquals("error_invalid_email_address_heading", dismissError())
        server.addAccount(email = "adult@b.c")
        onPage<EditText>(R.id.emailEditText).setText("adult@b.c")
        assertFalse(onPage<View>(R.id.okButton).isEnabled)
        submit(R.id.confirmEditText to "adult@b.c")
        // account_exists comes back from the create route, so the test waits for the dialog
        // instead of reading it at once.
        waitFor("error") { dialog != null }
        assertEquals("error_account_exists_heading", dismissError())
        assertTrue(page is EnterEmailFragment && onPage<View>(R.id.okButton).isEnabled)
        assertNull(SupercellId.pendingRegistration)
    }

    @Test
    fun pendingRegistrationReopensOnThePinPageAndCancelDropsIt() {
        startRegistration()
        tap(R.id.okButton)
        submit(R.id.emailEditText to "adult@b.c", R.id.confirmEditText to "adult@b.c")
        waitFor("PIN page") { page is PinEntryFragment }
        // Reopening keeps the pending registration, so the flow comes back on the PIN page.
        reopen()
        assertTrue(topEntry is YoungPlayerRegisterFlowFragment.BackStackEntry)
        waitFor("PIN page") { page is PinEntryFragment }
        tap(R.id.cancelButton)
        assertNull(SupercellId.pendingRegistration)
        assertFalse(topEntry is YoungPlayerRegisterFlowFragment.BackStackEntry)
    }

    @Test
    fun youngPlayerLogsInAndConnectsTheGame() {
        // The new account has no system in the game and the game token is free, so login.confirm
        // connects them and a bindAccount event follows.
        server.addAccount(email = "adult@b.c")
        startLogin()
        submit(R.id.emailEditText to "adult@b.c")
        waitFor("PIN page") { page is YoungPlayerLoginPinPageFragment }
        assertTrue(pinOfYoungPlayer("adult@b.c", false))
        assertEquals("adult@b.c", SupercellId.pendingLogin?.email)
        submitPin(server.pinFor("adult@b.c")!!)
        waitFor("confirm page") { page is LoginConfirmPageFragment }
        assertNull(SupercellId.pendingLogin)
        // The stub texts give "Connect game?" to both the young-player and the general connect
        // heading.
        assertTrue("Connect game?" in texts())
        tap(R.id.okButton)
        waitFor("game connected page") { page is GameConnectedPageFragment }
        assertEvents("bindAccount adult@b.c")
        tap(R.id.okButton)
        waitFor("profile") { topEntry is ProfileFragment.BackStackEntry }
    }

    @Test
    fun youngPlayerLoadsTheGameAlreadyConnected() {
        // The account already holds "game-account-1" in "magic", so validation reports bound and
        // the confirm page offers to load rather than connect.
        server.connectSystem(server.addAccount(email = "adult@b.c"), "magic", "game-account-1", "Hero", listOf("12"))
        startLogin()
        submit(R.id.emailEditText to "adult@b.c")
        waitFor("PIN page") { page is YoungPlayerLoginPinPageFragment }
        submitPin(server.pinFor("adult@b.c")!!)
        waitFor("confirm page") { page is LoginConfirmPageFragment }
        assertTrue("Load game?" in texts())
        tap(R.id.okButton)
        waitFor("dismiss") { activity.isFinishing }
        assertEvents("loadAccount adult@b.c")
    }

    @Test
    fun loginPinPageRefusesAndCancelDropsThePendingLogin() {
        server.addAccount(email = "adult@b.c")
        startLogin(token = "")
        submit(R.id.emailEditText to "")
        assertEquals("error_missing_required_data_heading", dismissError())
        submit(R.id.emailEditText to "adult")
        assertEquals("error_invalid_email_address_heading", dismissError())
        submit(R.id.emailEditText to "adult@b.c")
        waitFor("PIN page") { page is YoungPlayerLoginPinPageFragment }
        val pin = server.pinFor("adult@b.c")!!
        // Five digits leave the button disabled, so the PIN must be complete before it can be
        // sent.
        onPage<PinEntryView>(R.id.pinEditText).setPin(pin.take(5))
        assertFalse(onPage<View>(R.id.okButton).isEnabled)
        // The wrong PIN is picked so that it can never equal the real one.
        submitPin(if (pin == "000000") "111111" else "000000")
        waitFor("error") { dialog != null }
        assertEquals("error_invalid_pin_heading", dismissError())
        assertTrue(onPage<View>(R.id.okButton).isEnabled)
        // the right PIN, but the ID has no game here and the game has no account token to connect
        submitPin(pin)
        waitFor("error") { dialog != null }
        assertEquals("error_binding_not_found_heading", dismissError())
        assertTrue(page is YoungPlayerLoginPinPageFragment)

        // Sets a pending login directly so that the cancel below has one to drop, and the next
        // assertion shows that cancel cleared it.
        SupercellId.setPendingLoginWithEmail("adult@b.c", false)
        tap(R.id.cancelButton)
        assertNull(SupercellId.pendingLogin)
        waitFor("dismiss") { activity.isFinishing }
        // No arguments: neither a bind nor a load was reported to the game.
        assertEvents()
    }

    @Test
    fun remoteFlagTurnsYoungPlayerModeOff() {
        presentAuthentication(youngPlayer = true)
        assertTrue(activity.createLoginEntry() is YoungPlayerLoginFlowFragment.BackStackEntry)
        // Even though the window was presented with youngPlayer true, the flag switches both the
        // login and the registration entries to the general flows.
        configure(JSONObject().put("disableYP", true))
        assertTrue(activity.createLoginEntry() is LoginFlowFragment.BackStackEntry)
        assertTrue(activity.createRegistrationEntry() is RegisterFlowFragment.BackStackEntry)
    }
}
