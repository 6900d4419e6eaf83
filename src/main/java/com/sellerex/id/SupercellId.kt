/*
 * Acts as the single entry point through which a host game sets up the identity SDK, shows its
 * screens, hands over account bindings and notification tokens, and asks for friends, connected
 * games and stored accounts. Setup keeps a weak reference to the application context and the
 * delegate. Many entry points return early without a live context, and otherwise go through
 * sharedServices, a lazily built AccountSessionManager that updateSharedServices refreshes before
 * use. Account changes are written to persistent storage only when no external storage was passed
 * in, and results reach the game through delegate callbacks. Account binding pairs bindAccount,
 * which creates a pending deferred, with accountBound, accountBindingFailed or
 * accountAlreadyBound, which complete it.
 */
package com.sellerex.id

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.assets.AssetViewInterceptor
import com.sellerex.id.ui.hideKeyboard
import com.sellerex.id.ui.ingame.invites.MuteInvitesDialog
import com.sellerex.id.util.AccountSessionManager
import com.sellerex.id.util.AvatarLoader
import com.sellerex.id.util.ClientStateCache
import com.sellerex.id.util.FontInterceptor
import com.sellerex.id.util.FriendsListener
import com.sellerex.id.util.JwtDecoder
import com.sellerex.id.util.PersistentAccountStorage
import com.sellerex.id.util.ProfileCache
import com.sellerex.id.util.RemoteConfig
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.ResourcesProvider
import com.sellerex.id.util.StyleInterceptor
import com.sellerex.id.util.map
import com.sellerex.id.util.onError
import com.sellerex.id.util.onSuccess
import com.sellerex.id.util.runAsync
import io.github.inflationx.viewpump.ViewPump
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap

@Suppress("MemberVisibilityCanBePrivate", "unused", "UNUSED_PARAMETER")
object SupercellId {

    /**
     * Receives the maintenance and social-feature flags from remote configuration.
     * addConfigurationListener calls both methods once with the current values, and every later
     * assignment to remoteConfiguration calls both again, even when a flag has not changed.
     */
    interface ConfigurationListener {
        fun onMaintenanceChanged(value: Boolean)
        fun onSocialFeatureDisabledChanged(value: Boolean)
    }

    /**
     * Holds the application context only weakly, so this object does not keep it alive. When the
     * reference is null or cleared, calls such as preload, handleNotification, requestFriends and
     * clearCaches return without doing anything.
     */
    internal var weakContext: WeakReference<Context>? = null
    /**
     * Receives every result and request sent back to the host game. isInitialized requires it to
     * be non-null, and calls made while it is null are dropped through safe calls.
     */
    internal var delegate: SupercellIdDelegate? = null
    /**
     * When this is set, accountStorage reads and writes here, and the internal bookkeeping in
     * loginFailed, accountBound, logout and loadAccount is skipped.
     */
    internal var externalAccountStorage: SupercellIdAccountStorage? = null
    /**
     * Null means not loaded yet, so the remoteConfiguration getter reads the value from shared
     * preferences on first access.
     */
    private var storedRemoteConfiguration: RemoteConfig? = null
    /**
     * Resolves on every access, so setting externalAccountStorage in setupWithDelegate redirects
     * every later read and write made through this property.
     */
    private val accountStorage: SupercellIdAccountStorage
        get() = externalAccountStorage ?: sharedServices.persistentAccountStorage
    /**
     * Holds the binding that is waiting for the game's reply. bindAccount overwrites it with a new
     * deferred, and each completion function completes it and then sets it back to null.
     */
    private var pendingAccountBinding: CompletableDeferred<String>? = null

    /**
     * Counts open client windows. The first start reloads assets into memory, and the stop that
     * brings the count back to zero clears them.
     */
    private var clientWindowCount = 0

    private const val coreLibraryVersion = "3639"
    /**
     * Only the build type "debug" adds the suffix to versionString.
     */
    private const val coreLibraryConfiguration = BuildConfig.BUILD_TYPE

    /**
     * Keys are held weakly, so a listener that nothing else references drops out without being
     * removed. The Int value only marks membership. Every access synchronizes on the map itself.
     */
    private val configurationListeners = WeakHashMap<ConfigurationListener, Int>()
    /**
     * Uses AccountContextFactory as the initializer. The default mode of lazy builds the manager
     * once, even when several threads make the first access at the same time.
     */
    private val sharedServicesLazy = lazy(AccountContextFactory)

    /**
     * For example, a debug build gives "3639-A debug" and any other build type gives "3639-A".
     */
    private val versionString = "$coreLibraryVersion-A${
        if (coreLibraryConfiguration == "debug") {
            " debug"
        } else {
            ""
        }
    }"

    internal var remoteConfiguration: RemoteConfig
        get() {
            // loadStoredConfiguration always returns a value, even for a missing or unparsable
            // stored string. The preferences are therefore read once, until
            // clearRemoteConfiguration resets the cache to null.
            if (storedRemoteConfiguration == null) {
                storedRemoteConfiguration = loadStoredConfiguration()
            }

            return storedRemoteConfiguration ?: RemoteConfig(null)
        }
        set(config) {
            // The value is cached before the listeners run, so a listener that reads
            // remoteConfiguration sees the new value.
            storedRemoteConfiguration = config

            synchronized(configurationListeners) {
                configurationListeners.entries.forEach {
                    it.key.onMaintenanceChanged(config.getBoolean(RemoteConfigKey.MAINTENANCE))
                    it.key.onSocialFeatureDisabledChanged(config.getBoolean(RemoteConfigKey.DISABLE_SOCIAL_FEATURE))
                }
            }

            // The lifetime of the friends cache follows the configuration on every assignment.
            sharedServices.friends.cacheLifetime = config.getNumber(RemoteConfigKey.FRIENDS_CACHE_LIFETIME)

            // The value is stored as JSON text under storedConfiguration only while the context is
            // alive. apply writes asynchronously, but the in-memory copy is already updated.
            weakContext?.get()?.also { context ->
                val preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                val json = storedRemoteConfiguration?.toString()
                preferences.putString("storedConfiguration", json)
                preferences.apply()
            }
        }

    /**
     * Both setup values must be present. present and prepareForDismiss rely on this check, while
     * many other calls test only the context.
     */
    internal fun isInitialized(): Boolean {
        return weakContext != null && delegate != null
    }

    // Player region from the configuration wins over the SIM country, which wins over the locale
    internal val currentRegion: String
        get() {
            // For example, locale country "fr", SIM country "de" and no player region give "DE".
            // Adding the player region "us" gives "US".
            var region: String? = Locale.getDefault().country

            val context = weakContext?.get()

            var telephonyManagerRegion: String? = null

            // The SIM country is read only when the phone-state permission is granted and the
            // device reports telephony. Otherwise it stays null and does not replace the locale
            // country.
            if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && weakContext?.get()?.packageManager?.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) == true) {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                // An empty SIM country counts as none, so the locale country is kept.
                telephonyManagerRegion = telephonyManager.simCountryIso?.ifEmpty { null }
            }

            val playerRegion = sharedServices.config.playerRegion
            // A non-empty configured player region replaces the SIM value. An empty or null player
            // region leaves the SIM value in place.
            if (!playerRegion.isNullOrEmpty()) {
                telephonyManagerRegion = playerRegion
            }

            if (telephonyManagerRegion != null) {
                region = telephonyManagerRegion
            }

            return (region ?: "DEFAULT").toUpperCase()
        }

    internal val useInternalAccountStorage: Boolean
        get() = externalAccountStorage == null

    /**
     * Call this before the other entry points. It stores the application context rather than the
     * one passed in. ViewPump.init installs the asset, font and style interceptors for views
     * inflated through ViewPump. The application resources go to ResourcesProvider.
     */
    fun setupWithDelegate(context: Context, delegate: SupercellIdDelegate, externalAccountStorage: SupercellIdAccountStorage? = null) {
        weakContext = WeakReference(context.applicationContext)
        SupercellId.delegate = delegate
        SupercellId.externalAccountStorage = externalAccountStorage

        ViewPump.init(ViewPump.builder()
                .addInterceptor(AssetViewInterceptor())
                .addInterceptor(FontInterceptor)
                .addInterceptor(StyleInterceptor())
                .build())

        val resources = context.applicationContext.resources
        ResourcesProvider.setResources(resources)
    }

    /**
     * Only internal storage is exposed, so this returns null whenever external storage is in use.
     * The stored account is returned as the copy made by copyWithEmptyStringsAsNulls.
     */
    val currentAccount: IdAccount?
        get() {
            if (useInternalAccountStorage) {
                return sharedServices.persistentAccountStorage.currentAccount?.copyWithEmptyStringsAsNulls()
            }

            return null
        }

    /**
     * Returns a wrapper in every case. With no context, no stored string or JSON that fails to
     * parse, it wraps null.
     */
    private fun loadStoredConfiguration(): RemoteConfig {
        weakContext?.get()?.also { context ->
            val preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
            val json = preferences.getString("storedConfiguration", null)
            val jsonObject = try {
                json?.let { JSONObject(it) }
            } catch (e: JSONException) {
                null
            }
            return RemoteConfig(jsonObject)
        }

        return RemoteConfig(null)
    }

    /**
     * Does nothing when the context is gone. Otherwise the next read of remoteConfiguration
     * reloads from preferences, which then hold no stored value.
     */
    fun clearRemoteConfiguration() {
        weakContext?.get()?.also { context ->
            storedRemoteConfiguration = null
            val preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
            preferences.remove("storedConfiguration")
            preferences.apply()
        }
    }

    /**
     * Runs only with internal storage and a current account. The current account is always
     * cleared. An invalid-token error blanks the stored token and records the error on the stored
     * entry. An account-not-bound error removes the entry. Any other error leaves the entry as it
     * was.
     */
    fun loginFailed(error: String) {
        if (useInternalAccountStorage) {
            val accountStorage = sharedServices.persistentAccountStorage

            accountStorage.currentAccount?.also { account ->
                accountStorage.currentAccount = null

                val invalidToken = (error == "login_error_invalid_token")

                if (invalidToken) {
                    // Only an account that is already stored gets updated. A current account that
                    // was never stored is not added here.
                    if (accountStorage.accountsById.containsKey(account.supercellId)) {
                        accountStorage.accountsById += account.supercellId to account.copy(scidToken = "", errorReason = error)
                    }
                } else if (error == "login_error_account_not_bound") {
                    accountStorage.accountsById -= account.supercellId
                }

                // Saves once, whichever of the three outcomes applied.
                accountStorage.saveAccounts()
            }
        }
    }

    /**
     * Records the bound account in internal storage, then completes the pending binding through
     * the one-argument overload. That last step also runs with external storage or with a token
     * that has no readable id.
     */
    fun accountBound(token: String, scidToken: String, email: String?, phone: String?, isPersistent: Boolean) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.also { accountStorage ->
                val scid = PersistentAccountStorage.extractScid(scidToken)
                // A token without a readable id skips all record-keeping, and nothing is saved.
                if (scid != null) {
                    val storedAccount = accountStorage.accountsById[scid]

                    if (storedAccount == null) {
                        // A new account is kept across sessions only while the stored count is
                        // below maxStoredAccounts. Once the count reaches the limit, a persistent
                        // request is stored as non-persistent.
                        val persistent = isPersistent && accountStorage.accountsById.size < PersistentAccountStorage.maxStoredAccounts
                        val account = IdAccount(scid, email, phone, null, scidToken, null, persistent)

                        accountStorage.currentAccount = account
                        accountStorage.storeAccount(persistent, account)
                    } else {
                        // An existing entry keeps its stored email or phone when the new one is
                        // null. It takes the new token, drops any earlier error reason, and takes
                        // the caller's remember flag without the size-limit check.
                        val account = storedAccount.copy(
                                supercellId = scid,
                                email = email ?: storedAccount.email,
                                phone = phone ?: storedAccount.phone,
                                scidToken = scidToken,
                                errorReason = null,
                                rememberMe = isPersistent)

                        accountStorage.currentAccount = account
                        accountStorage.storeAccount(isPersistent, account)
                    }

                    accountStorage.saveAccounts()
                }
            }
        }

        accountBound(token)
    }

    /**
     * Removes the current account from the stored list unless it is marked rememberMe. It then
     * clears the current account, saves, and closes notifications and the window. The delegate
     * receives logOut with either kind of storage.
     */
    fun logout() {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.also { accountStorage ->
                val account = accountStorage.currentAccount
                if (account != null && !account.rememberMe) {
                    accountStorage.accountsById -= account.supercellId
                }
                accountStorage.currentAccount = null

                accountStorage.saveAccounts()

                closeAllWindows()
            }
        }
        delegate?.logOut()
    }

    /**
     * Each of these four asset calls hands its work to runAsync and returns without waiting for
     * the cache to change.
     */
    fun clearAssetsFromDisk() {
        runAsync {
            sharedServices.assetsApi.clearDiskCache()
        }
    }

    fun clearImageAssetsFromMemoryCache() {
        runAsync {
            sharedServices.assetsApi.clearImageMemoryCache()
        }
    }

    /**
     * onWindowClientStop calls this when the last client window closes.
     */
    fun clearAssetsFromMemoryCache() {
        runAsync {
            sharedServices.assetsApi.clearMemoryCache()
        }
    }

    /**
     * onWindowClientStart calls this when the first client window opens.
     */
    fun reloadAssetsToMemoryCache() {
        runAsync {
            sharedServices.assetsApi.reloadMemoryCache()
        }
    }

    fun clearCaches() {
        // Runs only with a live context. The in-memory caches are cleared first. The client state
        // and profile files are then deleted in two separate runAsync tasks, with no order between
        // them.
        weakContext?.get()?.also { context ->
            sharedServices.clearCaches()
            runAsync {
                ClientStateCache.deleteFromDisk(context)
            }
            runAsync {
                ProfileCache.deleteFromDisk(context)
            }
        }
    }

    fun present(activity: Activity, gameId: String?, accessToken: String?) {
        present(activity, PresentationInfo.Default(gameId, accessToken))
    }

    fun presentPublicProfile(activity: Activity, supercellId: String) {
        present(activity, PresentationInfo.PublicProfile(supercellId))
    }

    /**
     * Starts an asset preload before the activity launches. The caller's requested orientation and
     * the presentation info go into the intent under ORIENTATION and INFO for MainActivity.
     */
    internal fun present(activity: Activity, info: PresentationInfo) {
        preload()
        if (isInitialized()) {
            // True only for the identifier "scan-code", so any other presentation resets the flag
            // to false. Before setup the flag keeps its previous value.
            sharedServices.isLinkCodeFlow = info.identifier == "scan-code"
        }

        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("ORIENTATION", activity.requestedOrientation)
        intent.putExtra("INFO", info)

        activity.startActivity(intent)
    }

    /**
     * Decodes the JWT and shows at most one notification. A missing field at any level, an unknown
     * type or a value of the wrong JSON type produces no notification, and nothing is shown.
     */
    fun handleNotification(activity: Activity, notificationToken: String) {
        weakContext?.get() ?: return

        updateSharedServices()

        val notificationSettings = sharedServices.notifications

        var notification: IdNotification? = null

        val payload = JwtDecoder.decodeJwt(notificationToken)
        if (payload != null) {
            val data = payload.optJSONObject("payload")
            if (data != null) {
                val type = data.opt("type") as? String
                if (type != null) {
                    // Locale.US keeps the match independent of the device language, so
                    // "friend_removed" matches FRIEND_REMOVED.
                    val typeUpperCase = type.toUpperCase(Locale.US)
                    val json = data.optJSONObject("data")
                    if (json != null) {
                        // iat is in seconds since the epoch, so 1700000000 becomes
                        // Date(1700000000000). A missing or non-integer value uses the current
                        // time.
                        val issuedAt = when (val iat = payload.opt("iat")) {
                            is Int -> Date(iat.toLong() * 1000)
                            is Long -> Date(iat * 1000)
                            else -> Date()
                        }

                        // Without an expiry the notification stays valid for one day
                        val expiration = when (val exp = payload.opt("exp")) {
                            is Int -> Date(exp.toLong() * 1000)
                            is Long -> Date(exp * 1000)
                            else -> Date().also { it.time += 86400000L }
                        }

                        // Each type requires its own fields. Invites need scid and game. Custom
                        // needs messageKey, link and logoImageKey. Name, avatarImage, buttonKey
                        // and gameIconKey may be null.
                        notification = when (typeUpperCase) {
                            "INVITE_TO_PLAY" -> (json.opt("scid") as? String)?.let { scid ->
                                val name = json.opt("name") as? String
                                val avatarImage = json.opt("avatarImage") as? String
                                val link = json.opt("link") as? String
                                (json.opt("game") as? String)?.let { game ->
                                    IdNotification.Popup.InviteToPlay(scid, name, avatarImage, link, game, issuedAt, expiration)
                                }
                            }
                            "FRIEND_REQUEST_ACCEPTED" -> {
                                // IdFriend.fromJson builds the friend, and a null result drops the
                                // notification.
                                val friend = IdFriend.fromJson(json)
                                if (friend != null) IdNotification.FriendRequestAccepted(friend, issuedAt, expiration) else null
                            }
                            "FRIEND_REMOVED" -> (json.opt("scid") as? String)?.let { scid ->
                                IdNotification.FriendRemoved(scid, issuedAt, expiration)
                            }
                            "FRIEND_REQUEST_REJECTED" -> (json.opt("scid") as? String)?.let { scid ->
                                IdNotification.FriendRequestRejected(scid, issuedAt, expiration)
                            }
                            "FRIEND_REQUEST_CREATED" -> (json.opt("scid") as? String)?.let { scid ->
                                val name = json.opt("name") as? String
                                val avatarImage = json.opt("avatarImage") as? String
                                IdNotification.Popup.FriendRequestCreated(scid, name, avatarImage, issuedAt, expiration)
                            }
                            "FRIEND_REQUEST_CANCELLED" -> (json.opt("scid") as? String)?.let { scid ->
                                IdNotification.FriendRequestCancelled(scid, issuedAt, expiration)
                            }
                            "CUSTOM" -> (json.opt("messageKey") as? String)?.let { messageKey ->
                                val buttonKey = json.opt("buttonKey") as? String
                                (json.opt("link") as? String)?.let { link ->
                                    (json.opt("logoImageKey") as? String)?.let { logoImageKey ->
                                        val gameIconKey = json.opt("gameIconKey") as? String
                                        IdNotification.Popup.Custom(messageKey, buttonKey, link, logoImageKey, gameIconKey, issuedAt, expiration)
                                    }
                                }
                            }
                            else -> null
                        }
                    }
                }
            }
        }

        if (notification != null) {
            notificationSettings.show(activity, notification)
        }
    }

    /**
     * Returns false until a context exists. After that it reads the setting without refreshing
     * sharedServices first.
     */
    fun getNotificationsAllowed(): Boolean {
        if (weakContext?.get() != null) {
            return sharedServices.notifications.allowed
        }
        return false
    }

    /**
     * Only a change of value has an effect. Turning notifications on shows the queued ones that
     * have not expired, and turning them off closes those on screen. Setting the same value again
     * only rewrites it.
     */
    fun setNotificationsAllowed(activity: Activity, allowed: Boolean) {
        weakContext?.get() ?: return
        with(sharedServices.notifications) {
            // The new value is set before the branches, so the drained events are shown instead
            // of being queued again. The branches compare against the previous value.
            val wasAllowed = this.allowed
            this.allowed = allowed

            if (!wasAllowed && allowed) {
                val now = Date()
                while (true) {
                    val event = queue.poll() ?: break
                    // An event that expires exactly now is still shown. Events with earlier
                    // expiries leave the queue without being shown.
                    if (!event.expires.before(now)) {
                        show(activity, event)
                    }
                }
            } else if (wasAllowed && !allowed) {
                closeAll()
            }
        }
    }

    /**
     * preload refreshes shared services and may start an asset load, but the dialog is shown
     * without waiting for that load.
     */
    fun showMuteInvites(activity: Activity) {
        preload()

        MuteInvitesDialog(activity).show()
    }

    internal fun onWindowClientStart() {
        // For example, two windows starting in turn reload assets once. The two matching stops
        // clear the cache once, when the count returns to zero.
        if (clientWindowCount == 0) {
            reloadAssetsToMemoryCache()
        }
        clientWindowCount++
    }

    internal fun onWindowClientStop() {
        clientWindowCount--
        if (clientWindowCount == 0) {
            clearAssetsFromMemoryCache()
        }
    }

    internal fun updateSharedServices() {
        // Uses the delegate's config, or IdConfiguration.NONE when there is no delegate. The
        // account comes from whichever storage is in use.
        sharedServices.updateConfiguration(delegate?.config ?: IdConfiguration.NONE, accountStorage.currentAccount?.copyWithEmptyStringsAsNulls())
    }

    internal fun enterProfileState(activity: MainActivity) {
        // Refreshes services before the initial entries are built and pushed, then asks for an
        // account refresh with true.
        updateSharedServices()

        activity.presentationInfo = null
        val entries = activity.createInitialEntries()
        activity.pushEntries(*entries)
        activity.refreshAccountState(true)
    }

    internal fun setNotificationBadge(enabled: Boolean, count: Int) {
        delegate?.setNotificationBadge(enabled, count)
    }

    internal fun setProfile(name: String?, avatar: String?) {
        delegate?.setProfile(name, avatar)
    }

    /**
     * Refreshes shared services and starts loading the asset manifest on the IO dispatcher without
     * waiting for it. Without a live context, nothing happens.
     */
    fun preload() {
        val context = weakContext?.get()

        if (context == null) {
            return
        }

        updateSharedServices()

        val assetManagerProvider = sharedServices.assetsApi

        val completionHandler: (Boolean) -> Unit = { }

        val now = Calendar.getInstance().time
        val lastTimeLoadedAssets = assetManagerProvider.lastTimeLoadedAssets

        // Assets are fetched at most once every five minutes
        if (lastTimeLoadedAssets != null && now.before(Date(lastTimeLoadedAssets.time + 5 * 60 * 1000L))) {
            // For example, after a load at 12:00:00, a call at 12:04:59 stops here. A call at
            // 12:05:00 is not before the limit, so it loads again.
            completionHandler(false)
            return
        }

        // The timestamp is set before the load starts, so calls made while a load is running are
        // throttled as well.
        assetManagerProvider.lastTimeLoadedAssets = now

        val manifestUrl = assetManagerProvider.baseUrl() + "/AssetManifest.json"

        GlobalScope.async(Dispatchers.IO) {
            assetManagerProvider.loadManifest(manifestUrl)
        }.map {
            completionHandler(true)
        }.onError {
            // Clearing the timestamp lets the next call retry at once instead of waiting out the
            // five minutes.
            assetManagerProvider.lastTimeLoadedAssets = null
            completionHandler(false)
        }
    }

    /**
     * Delivers the friend list either from cache updates through the listener or from a fresh
     * profile request. Both paths report results only if the account token still matches the one
     * captured here, so replies for an account that logged out or changed are dropped.
     */
    fun requestFriends() {
        weakContext?.get() ?: return

        updateSharedServices()

        val supercellIdAccount = sharedServices.account

        val accessToken = supercellIdAccount?.scidToken

        // A missing context returns silently, but a missing or empty token reports friendsFailed.
        if (accessToken.isNullOrEmpty()) {
            delegate?.friendsFailed()
            return
        }

        val friendsCache = sharedServices.friends
        val listener = FriendsListener { friends ->
            if (sharedServices.account?.scidToken == accessToken) {
                delegate?.friendsLoaded(friends)
            }
        }
        // Replaces any earlier listener, so only the newest request receives cache updates.
        friendsCache.listener = listener

        val api = sharedServices.socialApiClient
        // The friends are read from whatever listener.update returns, not directly from the parsed
        // profile.
        api.request("/api/profile.info")
                .map { response -> api.handleResponseData(response) }
                .map { data -> IdProfile.fromJson(data) }
                .map { profile -> listener.update(profile) }
                .map { profile -> profile.friends }
                .map { friends -> friends.toTypedArray() }
                .onSuccess { friends ->
                    if (sharedServices.account?.scidToken == accessToken) {
                        delegate?.friendsLoaded(friends)
                    }
                }
                .onError {
                    if (sharedServices.account?.scidToken == accessToken) {
                        delegate?.friendsFailed()
                    }
                }
    }

    /**
     * Follows the same pattern as requestFriends: a missing token reports failure right away, and
     * results are passed on only while the account token is unchanged.
     */
    fun requestConnectedGames() {
        weakContext?.get() ?: return

        updateSharedServices()

        val supercellIdAccount = sharedServices.account

        val accessToken = supercellIdAccount?.scidToken

        if (accessToken.isNullOrEmpty()) {
            delegate?.connectedGamesFailed()
            return
        }

        sharedServices.connectedGames.fetch()
                .onSuccess { associatedGames ->
                    if (sharedServices.account?.scidToken == accessToken) {
                        delegate?.connectedGamesLoaded(associatedGames)
                    }
                }
                .onError {
                    if (sharedServices.account?.scidToken == accessToken) {
                        delegate?.connectedGamesFailed()
                    }
                }
    }

    fun closeNotifications() {
        sharedServices.notifications.closeAll()
    }

    /**
     * Closes notifications first, then dismisses the window.
     */
    fun closeAllWindows() {
        closeNotifications()
        dismiss()
    }

    /**
     * prepareForDismiss saves caches and notifies the delegate even when no activity is open. The
     * keyboard is hidden and the animation started only for an activity that is not already
     * finishing.
     */
    fun dismiss() {
        // A second close during the fade (a double tap, back) tells the game nothing new.
        if (MainActivity.activityReference()?.get()?.isDismissing == true) return
        prepareForDismiss()

        MainActivity.activityReference()?.get()?.takeUnless { it.isFinishing }?.also {
            hideKeyboard(it)
            it.dismissAnimator.start()
        }
    }

    /**
     * Does nothing until initialized. For the signed-in account, it writes the profile and the
     * client state to disk in separate runAsync tasks, then tells the delegate the window was
     * dismissed. A missing or empty supercellId skips both writes, but the delegate is still told.
     */
    internal fun prepareForDismiss() {
        if (isInitialized()) {
            val sessionManager = sharedServices

            sessionManager.account?.supercellId?.also { supercellId ->

                val profileState = sessionManager.profile
                val profileContext = sessionManager.context
                if (supercellId.isNotEmpty()) {
                    // Writes effectiveProfile of the current value. A null state or a null profile
                    // skips the write.
                    profileState.value?.effectiveProfile?.also { profile ->
                        runAsync {
                            ProfileCache.writeToDisk(profile, profileContext, supercellId)
                        }
                    }
                }

                val clientState = sessionManager.clientState
                val clientStateContext = sessionManager.context
                if (supercellId.isNotEmpty()) {
                    clientState.value?.also { state ->
                        runAsync {
                            ClientStateCache.writeToDisk(state, clientStateContext, supercellId)
                        }
                    }
                }
            }

            delegate?.windowDidDismiss()
        }
    }

    /**
     * Does the same bookkeeping as dismiss, but finishes the activity at once, without the
     * isDismissing check, the keyboard hiding or the animation.
     */
    internal fun dismissWithoutAnimation(activity: Activity) {
        prepareForDismiss()
        activity.finish()
    }

    /**
     * Completes the pending binding with the token and clears it. With nothing pending, the call
     * does nothing.
     */
    fun accountBound(token: String) {
        pendingAccountBinding?.let {
            it.complete(token)
        }
        pendingAccountBinding = null
    }

    /**
     * Fails the pending deferred with an ApiError carrying this key, so code awaiting bindAccount
     * receives that exception.
     */
    fun accountBindingFailed() {
        pendingAccountBinding?.let {
            it.completeExceptionally(ApiError("gameclient_error_accountBindingFailed"))
        }
        pendingAccountBinding = null
    }

    fun accountAlreadyBound() {
        pendingAccountBinding?.let {
            it.completeExceptionally(ApiError("gameclient_error_accountAlreadyBound"))
        }
        pendingAccountBinding = null
    }

    /**
     * Reads from whichever storage is in use, unlike currentAccount, which returns null with
     * external storage.
     */
    fun getAccounts(): Array<IdAccount> {
        val storedAccounts = accountStorage.accounts

        return storedAccounts.map {
            it.copyWithEmptyStringsAsNulls()
        }.toTypedArray()
    }

    fun getIngameFriends(): Array<IdIngameFriend> {
        // Returns an empty array when no delegate is set.
        return delegate?.getIngameFriends() ?: emptyArray()
    }

    fun requestImageDataForAvatarString(avatar: String?) {
        // The delegate receives the original avatar string together with the data. The other three
        // callback values are ignored.
        AvatarLoader.loadImageData(avatar) { imageData, _, _, _ ->
            delegate?.imageDataForAvatarStringReceived(avatar, imageData)
        }
    }

    fun getVersionString(): String {
        return versionString
    }

    /**
     * Stores the deferred first, so both accountBindingFailed below and the game's later reply
     * complete this one. With internal storage, invalid credentials fail it at once and the
     * delegate is never asked. The caller awaits the token or an ApiError.
     */
    internal fun bindAccount(token: String, scidToken: String, email: String?, phone: String?, isPersistent: Boolean): Deferred<String> {
        val deferred = CompletableDeferred<String>().also {
            pendingAccountBinding = it
        }

        if (useInternalAccountStorage) {
            val accountStorage = sharedServices.persistentAccountStorage

            if (!PersistentAccountStorage.hasValidCredentials(token, scidToken, email, phone)) {
                accountBindingFailed()

                return deferred
            }
        }

        delegate?.bindAccount(token, scidToken, email, phone, isPersistent)

        return deferred
    }

    /**
     * Does the same record-keeping as the five-argument accountBound. It also requires a non-empty
     * token, an email or a phone, and a non-empty id. Afterwards the delegate loads the account
     * with either storage, and with internal storage all windows close.
     */
    internal fun loadAccount(email: String?, phone: String?, scidToken: String, isPersistent: Boolean) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.also { accountStorage ->
                if (scidToken.isNotEmpty() && !(email.isNullOrEmpty() && phone.isNullOrEmpty())) {
                    val scid = PersistentAccountStorage.extractScid(scidToken)
                    if (!scid.isNullOrEmpty()) {
                        val storedAccount = accountStorage.accountsById[scid]

                        if (storedAccount == null) {
                            val persistent = isPersistent && accountStorage.accountsById.size < PersistentAccountStorage.maxStoredAccounts
                            val account = IdAccount(scid, email, phone, null, scidToken, null, persistent)

                            accountStorage.currentAccount = account
                            accountStorage.storeAccount(persistent, account)
                        } else {
                            val account = storedAccount.copy(
                                    supercellId = scid,
                                    email = email ?: storedAccount.email,
                                    phone = phone ?: storedAccount.phone,
                                    scidToken = scidToken,
                                    errorReason = null,
                                    rememberMe = isPersistent)

                            accountStorage.currentAccount = account
                            accountStorage.storeAccount(isPersistent, account)
                        }

                        accountStorage.saveAccounts()
                    }
                }
            }
        }

        delegate?.loadAccount(email, phone, scidToken, isPersistent)

        if (useInternalAccountStorage) {
            closeAllWindows()
        }
    }

    /**
     * Rewrites the shared list with the remembered accounts, leaving out any that match by id or
     * by a non-null equal email, then lets the active storage forget the account. For example,
     * with A remembered, B remembered and C not remembered, forgetting A leaves only B in the
     * shared list.
     */
    internal fun forgetAccount(supercellId: String, email: String? = null) {
        val recentAccountProvider = sharedServices.sharedAccountStorage

        val rememberedAccounts = getAccounts().filter { it.rememberMe && !(it.supercellId == supercellId || (it.email != null && it.email == email)) }
        recentAccountProvider.saveAccounts(rememberedAccounts)

        accountStorage.forgetAccount(supercellId, email)
    }

    internal val pendingLogin: IdLoginDetails?
        get() {
            // Returns null when no login is pending.
            val pendingLogin = accountStorage.pendingLogin ?: return null
            return pendingLogin.copy(
                    email = pendingLogin.email.denormalizeTrailingWhitespace(),
                    phone = pendingLogin.phone.denormalizeTrailingWhitespace()
            )
        }

    internal fun setPendingLoginWithEmail(email: String, remember: Boolean) {
        accountStorage.setPendingLoginWithEmail(email, remember)
    }

    internal fun setPendingLoginWithPhone(phone: String, remember: Boolean) {
        accountStorage.setPendingLoginWithPhone(phone, remember)
    }

    internal fun clearPendingLogin() {
        accountStorage.clearPendingLogin()
    }

    internal val pendingRegistration: IdPendingRegistration?
        get() {
            // Returns null when no registration is pending.
            val pendingRegistration = accountStorage.pendingRegistration ?: return null
            return pendingRegistration.copy(
                    email = pendingRegistration.email.denormalizeTrailingWhitespace(),
                    phone = pendingRegistration.phone.denormalizeTrailingWhitespace()
            )
        }

    internal fun setPendingRegistrationWithEmail(email: String, consumesTrialCredit: Boolean) {
        accountStorage.setPendingRegistrationWithEmail(email, consumesTrialCredit)
    }

    internal fun setPendingRegistrationWithPhone(phone: String) {
        accountStorage.setPendingRegistrationWithPhone(phone)
    }

    internal fun clearPendingRegistration() {
        accountStorage.clearPendingRegistration()
    }

    internal val isTutorialComplete: Boolean
        get() = accountStorage.isTutorialComplete

    internal fun setTutorialComplete() {
        accountStorage.setTutorialComplete()
    }

    /**
     * Writes through persistent storage directly. With external storage, isTutorialComplete reads
     * elsewhere, so that flag is left untouched.
     */
    fun clearTutorialComplete() {
        sharedServices.persistentAccountStorage.writeValue("tutorialComplete", null)
    }

    /**
     * False when no delegate is set.
     */
    internal val isSelfHelpPortalAvailable: Boolean
        get() = delegate?.isSelfHelpPortalAvailable ?: false

    internal fun openSelfHelpPortal() {
        delegate?.openSelfHelpPortal()
    }

    /**
     * Registers the listener and sends it both current flags while holding the lock, so listener
     * calls from a concurrent assignment cannot interleave with these first two calls.
     */
    internal fun addConfigurationListener(listener: ConfigurationListener) {
        synchronized(configurationListeners) {
            configurationListeners[listener] = 0
            listener.onMaintenanceChanged(remoteConfiguration.getBoolean(RemoteConfigKey.MAINTENANCE))
            listener.onSocialFeatureDisabledChanged(remoteConfiguration.getBoolean(RemoteConfigKey.DISABLE_SOCIAL_FEATURE))
        }
    }

    /**
     * Returns the stored marker 0 if the listener was registered, or null if it was not.
     */
    internal fun removeConfigurationListener(listener: ConfigurationListener): Int? {
        synchronized(configurationListeners) {
            return configurationListeners.remove(listener)
        }
    }

    /**
     * Every access goes through the lazy holder, so the manager is built on first use, even before
     * setupWithDelegate has run.
     */
    internal val sharedServices: AccountSessionManager
        get() = sharedServicesLazy.value
}

/**
 * Pending login and registration details are stored as entered, so nothing needs restoring and
 * the value is returned unchanged.
 */
internal fun String?.denormalizeTrailingWhitespace(): String? = this
