/*
 * The start command's runner and its test (see README): starts the stand-in server, runs the example game under
 * Robolectric, presents the window and prints what it shows; writes a PNG of it to target/.
 * System properties: example.identifier (presentation identifier, default none),
 * example.token (the game account token; "none" for a game without one), example.config (the remote
 * configuration the stand-in serves, JSON).
 */
package com.sellerex.id.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.stub.StubServer
import com.sellerex.id.stub.installAssetRoutes
import com.sellerex.id.ui.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHostTest {

    @Test
    fun run() {
        val server = StubServer().start().apply { installAssetRoutes() }
        System.getProperty("example.config")?.takeIf { it.isNotEmpty() }?.let { server.remoteConfig = JSONObject(it) }
        val identifier = System.getProperty("example.identifier")?.takeIf { it.isNotEmpty() }
        val token = System.getProperty("example.token", "game-account-1").takeIf { it != "none" } ?: ""
        ExampleGameActivity.delegateFactory = { ExampleDelegate(server.baseUrl, token) }

        val game = Robolectric.buildActivity(ExampleGameActivity::class.java,
                Intent().putExtra(ExampleGameActivity.IDENTIFIER, identifier)).setup().get()
        val window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(game).nextStartedActivity)
                .setup().get()
        settle()

        val root = window.window.decorView
        val top = window.backStackList.lastOrNull()
        println("top entry: ${top?.javaClass?.name}")
        val shown = texts(root)
        shown.forEach { println("  text: $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/example-window.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window drawn to ${png.absolutePath}")
        server.stop()

        // The window opened on an entry, shows texts and (on the default entry) images from the stand-in, and was drawn.
        assertNotNull(top)
        assertTrue(shown.isNotEmpty() && (identifier != null || server.log.any { it.contains("GET /images/") }))
        assertTrue((0 until bitmap.height step 8).any { y -> bitmap.getPixel(bitmap.width / 2, y) != bitmap.getPixel(0, 0) })
    }

    /** Lets the main looper and the background HTTP calls finish. */
    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
