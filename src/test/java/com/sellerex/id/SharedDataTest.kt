/*
 * Robolectric tests of account sharing between apps: the request sent with SSO on, which
 * remembered accounts the SDK reports, what it stores for other apps under key, the empty answer
 * an unverified asker gets and the time-out on a missing answer. The helpers build accounts from
 * an email, switch SSO on through the remote configuration and build the PendingIntent an asking
 * app would hand over.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.app.Application
import android.content.Intent
import android.net.Uri
import com.sellerex.id.util.EncryptedStorage
import com.sellerex.id.util.RemoteConfig
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Accounts shared between the sibling apps. Only apps whose signer verifies are asked or answered; no
 * such app exists here, so these tests run behind that check: what the others are asked, answered and given.
 */
class SharedDataTest : SdkTestBase() {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The storage key the answers are filed under; it is also the query of each sender's data Uri
     * and the key extra of the requests.
     */
    private val key = "SCID_prod_accounts"
    private val shared get() = SupercellId.sharedServices.sharedAccountStorage

    /**
     * The scid and the token are both built from the email, so each email gives a distinct
     * account.
     */
    private fun account(email: String, remember: Boolean = true) =
            IdAccount("scid-$email", email, null, null, "token-$email", null, remember)

    private fun ssoOn() {
        SupercellId.remoteConfiguration = RemoteConfig(JSONObject().put("ssoLogin", true))
    }

    /** The sender an asking app hands over with the request: answers come back to its receiver. */
    private fun sender(app: String) = PendingIntent.getBroadcast(this.app, 1,
            Intent(this.app, SharedDataReceiverBroadcastReceiver::class.java).setData(Uri.Builder().authority(app).query(key).build()),
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE)

    @Test
    fun askingWithNoVerifiedAppLeavesNoSharedAccounts() {
        setUpGame()
        ssoOn()
        shared.accounts = listOf(account("old@x.io"))
        SupercellId.updateSharedServices()
        eventually("the request to end") { shared.accounts.isEmpty() }
        // No GetSharedData broadcast goes out, since no app passes the signer check.
        assertFalse(shadowOf(app).broadcastIntents.any { it.action == "com.sellerex.id.GetSharedData" })
    }

    @Test
    fun rememberedAccountsNeedSocialAndSsoAndLeaveOutTheGamesOwn() {
        setUpGame(social = false)
        ssoOn()
        shared.accounts = listOf(account("a@x.io"))
        // Social is off, so nothing is remembered even with SSO on and an account in the shared
        // list.
        assertTrue(SupercellId.sharedServices.rememberedAccounts.isEmpty())
        setUpGame()
        SupercellId.remoteConfiguration = RemoteConfig(null)
        SupercellId.updateSharedServices()
        assertEquals(1, shared.accounts.size)
        assertTrue(SupercellId.sharedServices.rememberedAccounts.isEmpty())
        ssoOn()
        val own = signIn("b@x.io")
        // The second shared account carries the game's own scid, so it is left out of the
        // remembered accounts.
        shared.accounts = listOf(account("a@x.io"), account("b@x.io").copy(supercellId = own))
        assertEquals(listOf("a@x.io"), SupercellId.sharedServices.rememberedAccounts.map { it.email })
    }

    @Test
    fun storedAccountsAreWhatTheAnswerGives() {
        setUpGame()
        signIn("a@x.io")
        SupercellId.accountBound("game-account-1", server.tokenFor(server.addAccount("b@x.io")), "b@x.io", null, false)
        // Reads back what the SDK stores for other apps under the key, decoded as a list of
        // accounts.
        val given = { IdAccount.fromJsonArray(JSONArray(EncryptedStorage.getInstance(app).storage!!.get(key))) }
        assertEquals(listOf("a@x.io"), given().map { it.email })
        SupercellId.forgetAccount(given().single().supercellId)
        assertEquals(emptyList<IdAccount>(), given())
    }

    @Test
    fun anUntrustedAskerGetsAnEmptyAnswer() {
        setUpGame()
        signIn("a@x.io")
        // One app unknown, one named as trusted whose signer does not verify (it is not installed).
        for (asker in listOf("com.other.app", "com.sellerex.hayday")) {
            // The deferred is registered before the request is sent, so the test can watch the
            // answer that goes to this asker.
            val answer = SharedDataCache.getOrCreateDeferred(key, asker)
            // Marks the sender as created by the asker, so the request appears to come from that
            // package.
            val sender = sender(asker).also { shadowOf(it).setCreatorPackage(asker) }
            app.sendBroadcast(Intent("com.sellerex.id.GetSharedData").setPackage(app.packageName)
                    .putExtra("sender", sender).putExtra("key", key))
            eventually("the answer to $asker") { answer.isCompleted }
            assertEquals("", answer.getCompleted())
        }
        SharedDataCache.clearKey(key)
    }

    @Test
    fun aMissingAnswerIsGivenUpAfterOneSecond() {
        val answer = CompletableDeferred<String>()
        val sender = sender("com.other.app").apply { cancel() }
        // A cancelled sender and a null intent mean no reply comes back, and the deferred is left
        // to the receiver's timer.
        RequestSharedDataReceiver("com.other.app", sender, answer).onReceive(app, null)
        // At 700 ms, which is still before the one-second limit, the deferred must remain open.
        Thread.sleep(700)
        assertFalse(answer.isCompleted)
        eventually("the time-out") { answer.isCompleted }
        assertEquals("", answer.getCompleted())
    }

    private fun eventually(what: String, condition: () -> Boolean) {
        // Up to 200 single settle rounds, each sleeping about 30 ms between looper idles, so the
        // wait is roughly six seconds.
        repeat(200) { if (condition()) return; settle(1) }
        throw AssertionError("timed out waiting for $what")
    }
}
