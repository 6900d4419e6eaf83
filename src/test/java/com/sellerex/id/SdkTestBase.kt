package com.sellerex.id

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sellerex.id.example.ExampleDelegate
import com.sellerex.id.example.ExampleGameActivity
import com.sellerex.id.stub.StubServer
import com.sellerex.id.stub.installAssetRoutes
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.EncryptedStorage
import com.sellerex.id.util.RemoteConfig
import com.sellerex.id.util.SecureStorage
import com.sellerex.id.util.SingletonHolder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A game (the example host) against the stand-in server. The SDK is an object whose state would
 * outlive a test in Robolectric's reused sandbox, so each test starts it afresh.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    lateinit var server: StubServer
    lateinit var delegate: ExampleDelegate
    lateinit var game: ExampleGameActivity
    var window: ActivityController<MainActivity>? = null

    @Before
    fun startServer() {
        resetSdk()
        server = StubServer().start().apply { installAssetRoutes() }
    }

    @After
    fun stopServer() {
        window?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Lets this test's background writes land before the next test starts afresh.
        settle()
        server.stop()
    }

    /** Sets the SDK up from the example game, as a game's onCreate would, without presenting. */
    fun setUpGame(token: String = "game-account-1", youngPlayer: Boolean = false, social: Boolean = true): ExampleDelegate {
        delegate = ExampleDelegate(server.baseUrl, token, youngPlayer, social)
        SupercellId.setupWithDelegate(org.robolectric.RuntimeEnvironment.getApplication(), delegate)
        return delegate
    }

    /** The game presents the window on [identifier]; returns the window once it has settled. */
    fun present(identifier: String? = null, token: String = "game-account-1", youngPlayer: Boolean = false,
                social: Boolean = true): MainActivity {
        ExampleGameActivity.delegateFactory = { ExampleDelegate(server.baseUrl, token, youngPlayer, social).also { delegate = it } }
        game = Robolectric.buildActivity(ExampleGameActivity::class.java,
                Intent().putExtra(ExampleGameActivity.IDENTIFIER, identifier)).setup().get()
        window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        settle()
        return window!!.get()
    }

    /** The remote configuration: the SDK holds it now, and the stand-in serves it to every later load. */
    fun configure(config: JSONObject) {
        server.remoteConfig = config
        SupercellId.remoteConfiguration = RemoteConfig(config)
    }

    /** Signs an account of the stand-in in, as the game would after an earlier login. */
    fun signIn(email: String, name: String? = null): String {
        val scid = server.addAccount(email = email, name = name)
        SupercellId.accountBound("game-account-1", server.tokenFor(scid), email, null, true)
        return scid
    }

    /** Runs the main looper while the background calls to the stand-in finish. */
    fun settle(rounds: Int = 10) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(30)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Settles until [condition] holds, or fails after about fifteen seconds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            settle(1)
            Thread.sleep(20)
        }
        fail("timed out waiting for $what; visible texts: ${window?.let { texts() }}")
    }

    val activity: MainActivity get() = window!!.get()

    val topEntry: Any? get() = activity.backStackList.lastOrNull()

    fun texts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        root is TextView && root.text.isNotBlank() -> listOf(root.text.toString())
        else -> emptyList()
    }

    fun <T : View> view(id: Int): T = activity.findViewById<T>(id) ?: throw AssertionError("no view $id; texts: ${texts()}")

    /** Clicks the shown view whose text is [text]. */
    fun click(text: String) {
        val found = find(activity.window.decorView) { it is TextView && it.isShown && it.text.toString() == text }
                ?: throw AssertionError("no \"$text\" in ${texts()}")
        found.performClick()
        settle()
    }

    fun click(id: Int) {
        view<View>(id).performClick()
        settle()
    }

    fun type(id: Int, text: String) {
        view<EditText>(id).setText(text)
        settle(2)
    }

    private fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) (0 until root.childCount).forEach { i -> find(root.getChildAt(i), test)?.let { return it } }
        return null
    }

    private fun resetSdk() {
        // The lazy is a static final field, which compiled code may fold into a constant: so the
        // object in it stays, and only its value is dropped (a new lazy put in the field would go
        // unseen once the JIT has folded the old one, and the last test's services would leak).
        val lazy = SupercellId::class.java.getDeclaredField("sharedServicesLazy").apply { isAccessible = true }.get(SupercellId)
        lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(lazy, AccountContextFactory)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
                .set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
        listOf("storedRemoteConfiguration", "pendingAccountBinding", "weakContext", "delegate", "externalAccountStorage").forEach {
            SupercellId::class.java.getDeclaredField(it).apply { isAccessible = true }.set(SupercellId, null)
        }
        SupercellId::class.java.getDeclaredField("clientWindowCount").apply { isAccessible = true }.setInt(SupercellId, 0)
        // The storages are singletons on the first test's context.
        listOf(SecureStorage::class.java, EncryptedStorage::class.java).forEach { storage ->
            val holder = storage.getDeclaredField("Companion").get(null)
            val constructor = storage.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
            SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(holder, null)
            SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
                    .set(holder, { context: Context -> constructor.newInstance(context) })
        }
    }
}
