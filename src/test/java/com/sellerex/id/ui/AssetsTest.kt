/*
 * Checks the asset store that backs localized texts and images. It covers the manifest, text and
 * image downloads, preload throttling, memory and disk cache clearing and avatar bytes, and how
 * the window and LocalizedText bind texts and images in the configured language. Tests count
 * server hits in server.log to tell a cache read from a fresh download, and they poll with waitFor
 * or settle because loads finish off the test thread. gameIn wraps the example delegate so that
 * only its language changes. finnishStore adds Finnish to the manifest with a few texts and leaves
 * every other key to the default language.
 */
package com.sellerex.id.ui

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.SdkTestBase
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import com.sellerex.id.example.ExampleDelegate
import com.sellerex.id.example.ExampleGameActivity
import com.sellerex.id.model.IdProfile
import com.sellerex.id.stub.StubAssets
import com.sellerex.id.stub.StubResponse
import com.sellerex.id.stub.installAssetRoutes
import com.sellerex.id.ui.cache.CacheDirectories
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.util.ClientStateCache
import com.sellerex.id.util.ProfileCache
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The asset store: preload, the cache operations, avatar bytes and the texts and images the window shows (tracker issue 6). */
class AssetsTest : SdkTestBase() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val assets get() = SupercellId.sharedServices.assetsApi
    private val localizer get() = SupercellId.sharedServices.localizer
    /**
     * Counts GET requests for exactly path; the space after the path keeps a longer path with the
     * same prefix from matching.
     */
    private fun hits(path: String) = server.log.count { it.startsWith("GET $path ") }
    /**
     * The texts count as loaded once btn_ok resolves to the English text; used after a preload or
     * reload to wait for the store.
     */
    private fun loaded() = waitFor("the texts") { localizer.get("btn_ok") == "OK" }

    /**
     * Also the expected texts in the window test, where a tag missing here falls back to the
     * default store texts.
     */
    private val finnish = mapOf("btn_ok" to "Selvä", "account_add_friends_btn" to "Lisää kavereita")

    /** A store with Finnish texts for a few keys. */
    private fun finnishStore() {
        // Replaces the manifest: English stays the default, Finnish is added, and text and image
        // paths come from filling {language} and {name} into these templates.
        server.route("/AssetManifest.json") {
            StubResponse.json(JSONObject().put("defaultLanguage", "en").put("languages", JSONArray().put("en").put("fi"))
                    .put("texts", "texts/{language}.json").put("images", "images/{name}"))
        }
        server.route("/texts/fi.json") { StubResponse.json(JSONObject(finnish)) }
    }

    /** The example game, its language set to [language]. */
    private fun gameIn(language: String): SupercellIdDelegate {
        // delegate keeps the plain example so its events still count; the returned wrapper only
        // swaps config for a copy with another language.
        val game = ExampleDelegate(server.baseUrl, "game-account-1").also { delegate = it }
        return object : SupercellIdDelegate by game { override val config = game.config.copy(language = language) }
    }

    /** Sets the game up in [language] and preloads. */
    private fun preloadIn(language: String) {
        SupercellId.setupWithDelegate(app, gameIn(language))
        SupercellId.preload()
        settle()
    }

    /**
     * Binds a text, by default to a fresh TextView, lets pending loads finish and returns what the
     * view then shows.
     */
    private fun shown(view: TextView = TextView(app), bind: (TextView) -> Unit): String {
        bind(view)
        settle()
        return view.text.toString()
    }

    /**
     * Flattens a view tree depth-first, the root first, so every descendant of a window can be
     * checked.
     */
    private fun views(root: View): List<View> =
            listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun preloadLoadsTheManifestTextsAndImages() {
        setUpGame()
        SupercellId.preload()
        loaded()
        // One preload asks for the manifest exactly once.
        assertEquals(1, hits("/AssetManifest.json"))
        assertEquals("Something went wrong", localizer.get("error_generic_heading"))
        val image = ImageView(app)
        LocalizedText.setImage(image, "AccountIcon.png")
        waitFor("the image") { image.drawable is BitmapDrawable }
        // The store serves AccountIcon.png 48 pixels wide, so this bitmap came from it and not
        // from a placeholder.
        assertEquals(48, (image.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun preloadRunsAtMostOnceInFiveMinutesAndRetriesAtOnceAfterAFailure() {
        setUpGame()
        // A failing manifest leaves lastTimeLoadedAssets null, which lets the next preload run at
        // once.
        server.route("/AssetManifest.json") { StubResponse.error("generic", 500) }
        SupercellId.preload()
        waitFor("the failed load") { assets.lastTimeLoadedAssets == null && hits("/AssetManifest.json") == 1 }
        assertNull(localizer.get("btn_ok"))
        // Restores the normal store routes for the retry.
        server.installAssetRoutes()
        SupercellId.preload()
        loaded()
        SupercellId.preload()
        settle()
        // The preload right after a success was skipped: still two manifest requests.
        assertEquals(2, hits("/AssetManifest.json"))
        // Backdating the last load to one second past five minutes makes the next preload due
        // again.
        assets.lastTimeLoadedAssets = Date(System.currentTimeMillis() - 5 * 60 * 1000L - 1000)
        SupercellId.preload()
        waitFor("the third load") { hits("/AssetManifest.json") == 3 }
    }

    @Test
    fun cacheOperationsActOnTheStore() {
        setUpGame()
        SupercellId.preload()
        loaded()
        val image = assets.image("AccountIcon.png")
        // Waiting for completion puts the image in the memory cache before it is cleared.
        waitFor("the image") { image.isCompleted }
        SupercellId.clearImageAssetsFromMemoryCache()
        waitFor("the images to go") { assets.cache.entries.isEmpty() }
        // Clearing images leaves the texts in memory.
        assertEquals("OK", localizer.get("btn_ok"))
        SupercellId.clearAssetsFromMemoryCache()
        waitFor("the texts to go") { localizer.get("btn_ok") == null }
        // Reloaded from disk: the store is not asked again.
        SupercellId.reloadAssetsToMemoryCache()
        loaded()
        // Still one download of the English texts, so the reload read them from the disk copy.
        assertEquals(1, hits("/texts/en.json"))
        SupercellId.clearAssetsFromDisk()
        // With the disk copies gone, the cache directory lookup returns null.
        waitFor("the disk copies to go") { CacheDirectories.getCacheDirectory(app) == null }
        SupercellId.clearAssetsFromMemoryCache()
        waitFor("the texts to go") { localizer.get("btn_ok") == null }
        SupercellId.reloadAssetsToMemoryCache()
        loaded()
        // This time nothing is on disk, so the reload downloads the texts a second time.
        assertEquals(2, hits("/texts/en.json"))
    }

    @Test
    fun clearCachesEmptiesTheStoreAndTheProfileCaches() {
        setUpGame()
        SupercellId.preload()
        loaded()
        val scid = server.addAccount(email = "a@x.io", name = "Alice")
        ProfileCache.writeToDisk(IdProfile(JSONObject().put("scid", scid).put("name", "Alice")), app, scid)
        ClientStateCache.writeToDisk(JSONObject().put("way", 1), app, scid)
        // An avatar entry in memory, to show clearCaches also empties the avatar bytes.
        assets.cachedAvatars["bear"] = byteArrayOf(1)
        SupercellId.clearCaches()
        waitFor("the caches to go") {
            ProfileCache.readFromDisk(app, scid) == null && ClientStateCache.readFromDisk(app, scid) == null
        }
        assertTrue(assets.cachedAvatars.isEmpty())
        // The store is loaded again afterwards.
        waitFor("the reload") { hits("/AssetManifest.json") == 2 }
        loaded()
    }

    @Test
    fun windowStartReloadsAndLastStopClearsTheTexts() {
        // present opens the window, which loads the texts.
        present()
        loaded()
        // The extra onWindowClientStart counts a second client, so the window's own stop is not
        // the last one and the texts stay.
        SupercellId.onWindowClientStart()
        window!!.pause().stop()
        settle()
        assertEquals("OK", localizer.get("btn_ok"))
        // Dropping the last client clears the texts from memory; starting the window again loads
        // them back.
        SupercellId.onWindowClientStop()
        waitFor("the texts to go") { localizer.get("btn_ok") == null }
        window!!.start().resume()
        loaded()
    }

    @Test
    fun avatarImageDataGoesToTheDelegate() {
        setUpGame()
        SupercellId.requestImageDataForAvatarString("bear")
        // A blank avatar string gets no answer, so only bear reaches the delegate.
        SupercellId.requestImageDataForAvatarString(" ")
        waitFor("the avatar") { delegate.events.any { it.startsWith("imageDataForAvatarStringReceived") } }
        settle()
        // The event carries the byte count, matched against the size of the bear.png bytes the
        // test store serves.
        assertEquals(listOf("imageDataForAvatarStringReceived bear ${StubAssets.png("bear.png", 64).size}"),
                delegate.events.filter { it.startsWith("imageData") })
    }

    @Test
    fun windowShowsTheTaggedTextsAndImagesOfTheConfiguredLanguage() {
        finnishStore()
        setUpGame()
        signIn("me@x.y", "Me")
        val game = gameIn("fi")
        // The host activity takes the Finnish delegate, so the window it starts is built in
        // Finnish.
        ExampleGameActivity.delegateFactory = { game }
        val host = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        // The window is built from the intent the host started, as the system would launch it.
        window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        settle()
        // Only visible views with a string tag are checked; the tag is the text key the view was
        // bound with.
        val tagged = views(activity.window.decorView).filter { it.isShown && it.tag is String }
        assertTrue(tagged.any { it is Button && it.tag == "account_add_friends_btn" } && tagged.any { it is ImageView })
        tagged.forEach { view ->
            val tag = view.tag as String
            // Expected text: the Finnish one if there is one, else the default store text, else
            // the key itself.
            val text = finnish[tag] ?: StubAssets.texts[tag] ?: tag
            // EditText comes before TextView because it is one; its key fills the hint, not the
            // text.
            when (view) {
                is ImageView -> waitFor("image $tag") { view.drawable is BitmapDrawable }
                is EditText -> waitFor("hint $tag") { view.hint?.toString() == text }
                is TextView -> waitFor("text $tag") { view.text.toString() == text }
            }
        }
    }

    @Test
    fun textsFollowTheConfiguredLanguageWithFallbacks() {
        finnishStore()
        // "FI" in upper case still selects the fi texts.
        preloadIn("FI")
        waitFor("the texts") { localizer.get("btn_ok") == "Selvä" }
        // A key with no Finnish text falls back to English.
        assertEquals("Under maintenance", shown { LocalizedText.setText(it, "maintenance_heading") })
        // An unknown key shows the key itself.
        assertEquals("no_such_key", shown { LocalizedText.setText(it, "no_such_key") })
        // Named parameters are substituted into the text.
        assertEquals("Enter the code we sent to a@x.io.", shown {
            LocalizedText.setText(it, "young_player_register_pin_description", mapOf("email address" to "a@x.io"))
        })
        // A pending text is dropped when the view is bound again.
        assertEquals("Cancel", shown { LocalizedText.setText(it, "btn_ok"); LocalizedText.setText(it, "ingame_mute_invites_btn_cancel") })
        // An image the store cannot serve shows a placeholder.
        server.routePrefix("/images/") { StubResponse.error("not_found", 404) }
        val image = ImageView(app)
        LocalizedText.setImage(image, "Missing.png")
        // A failed image shows a ColorDrawable instead of a bitmap.
        waitFor("the placeholder") { image.drawable is ColorDrawable }
        // A language the store lacks has the default texts only, and is never fetched.
        preloadIn("sv")
        waitFor("the default texts") { localizer.get("btn_ok") == "OK" }
        assertEquals(0, hits("/texts/sv.json"))
    }
}
