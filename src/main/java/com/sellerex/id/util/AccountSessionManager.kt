/*
 * Holds one session's API clients, analytics tracker, localizer, assets access and account
 * storage, plus per-account services (profile, friends, client state, badge, in-game friend ids)
 * that are rebuilt when the signed-in account changes. Construction runs initServices and then
 * updateConfiguration. That call swaps storage when the environment changes. When the account id
 * differs, it also recreates the services, wipes the preferences file, attaches listeners and
 * loads the new id's profile and client state. Every update rebuilds the tracker and re-points
 * each API client at the current URLs and tokens.
 */
package com.sellerex.id.util

import android.content.Context
import android.os.Build
import com.sellerex.id.ClearCacheDirectoryAction
import com.sellerex.id.ClearLocalStorageAction
import com.sellerex.id.ClearSessionAction
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.EventTracker
import com.sellerex.id.api.AccountApi
import com.sellerex.id.api.LoginApi
import com.sellerex.id.api.ConnectedGames
import com.sellerex.id.api.SocialApi
import com.sellerex.id.metrics.MetricsReporter
import com.sellerex.id.ui.dialog.AssetsApi
import com.sellerex.id.ui.dialog.Localizer
import com.sellerex.id.ui.ingame.notifications.IngameNotifications
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.Locale

internal class AccountSessionManager(val context: Context,
                                     var config: IdConfiguration,
                                     account: IdAccount?)
{
    /**
     * Starts as null, so the first updateConfiguration treats any non-null account as a change;
     * with a null account both ids are null and the rebuild branch is skipped.
     */
    var account: IdAccount? = null
        private set

    /**
     * Replaced by every updateConfiguration, so a reference held elsewhere keeps the previous
     * tracker.
     */
    var analytics: EventTracker = EventTracker(
            context,
            config.gaTrackingId,
            config.isProdEnvironment
    )
        private set
    /**
     * Built with the constructor's token, but kept as one instance: updateConfiguration re-points
     * it via update on every call.
     */
    val apiClient: AccountApi = AccountApi(
            endpoint = config.apiUrl,
            token = account?.scidToken
    )
    val socialApiClient: SocialApi = SocialApi(
            endpoint = config.socialApiUrl,
            token = account?.scidToken
    )
    /**
     * Uses the game account token from the configuration, not the signed-in account's token.
     */
    val gameAccountApi: LoginApi = LoginApi(
            endpoint = config.apiUrl,
            token = config.gameAccountToken
    )
    val localizer: Localizer = Localizer(context)
    val assetsApi: AssetsApi = AssetsApi(context, config.assetsUrl)
    /**
     * Wraps socialApiClient, so it follows that client's endpoint and token updates.
     */
    val connectedGames: ConnectedGames = ConnectedGames(socialApiClient)

    /**
     * Assigned by initServices before anything reads them, and replaced with fresh instances on
     * every account change.
     */
    lateinit var profile: ProfileStore
        private set
    lateinit var friends: FriendsService
        private set

    lateinit var clientState: ClientState
        private set
    lateinit var notificationBadge: NotificationBadge
        private set

    lateinit var ingameFriendIds: SoftCache<Deferred<List<String>>>
        private set

    /**
     * Assigned only in updateConfiguration, and replaced only when the configured environment
     * differs.
     */
    lateinit var persistentAccountStorage: PersistentAccountStorage
        private set
    lateinit var sharedAccountStorage: AccountStorage
        private set

    val notifications = IngameNotifications()

    /**
     * True while the window was presented to scan a link code.
     */
    var isLinkCodeFlow: Boolean = false

    val metricsReporter = MetricsReporter()
    val friendsEventHandler = FriendsEventHandler(context)

    /**
     * Empty unless the social feature and the SSO remote flag are both on. Otherwise it returns
     * the shared-storage accounts whose supercellId is not a primary account, e.g. shared [A, B]
     * with primary [B] gives [A].
     */
    val rememberedAccounts: List<IdAccount>
        get() {
            val accounts = if (config.socialFeatureEnabled
                    && SupercellId.remoteConfiguration.isEnabled(RemoteConfigKey.REMOTE_CONF_KEY_SSO_ENABLED))
                sharedAccountStorage.accounts else null
            if (accounts == null) return listOf()

            val primaryAccountIds = SupercellId.getAccounts().map(IdAccount::supercellId).toHashSet()
            return accounts.filter { !primaryAccountIds.contains(it.supercellId) }
        }

    val emailOrPhoneNumber: String?
        get() = account?.emailOrPhoneNumber

    /**
     * Holds only the last trimmed nickname and its pending check, so alternating between two names
     * validates again each time.
     */
    private var cachedNicknameCheck: Pair<String, Deferred<String>>? = null

    private var notificationBadgeListener: ((NotificationBadgeState?) -> Unit)? = null
    private var profileListener: ((ProfileState?) -> Unit)? = null

    /**
     * Discards the old services along with their listeners and loaded data. The friends cache
     * lifetime is read from remote configuration on each call.
     */
    fun initServices()
    {
        profile = ProfileStore()
        friends = FriendsService().apply {
            cacheLifetime = SupercellId.remoteConfiguration.getLong(RemoteConfigKey.FRIENDS_CACHE_LIFETIME)
        }
        clientState = ClientState()
        notificationBadge = NotificationBadge()
        ingameFriendIds = SoftCache(IngameFriendIdsLoader)
    }

    /**
     * On API 24 and later the whole file is deleted. Older releases lack deleteSharedPreferences,
     * so there the entries are cleared and written asynchronously with apply.
     */
    @Suppress("DEPRECATION")
    private fun clearSharedPreferences()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("SupercellIdSystems")
        } else {
            context.getSharedPreferences("SupercellIdSystems", Context.MODE_PRIVATE)?.edit()?.let {
                it.clear()
                it.apply()
            }
        }
    }

    /**
     * Runs after the property initializers above, so account is still null when
     * updateConfiguration compares ids.
     */
    init {
        initServices()
        updateConfiguration(config, account)

        analytics.setDimension(2, SupercellId.getVersionString())
    }

    fun updateConfiguration(config: IdConfiguration, account: IdAccount?)
    {
        this.config = config

        // Recreated only on first use or an environment change, so repeated updates within one
        // environment keep the loaded state.
        if (!this::sharedAccountStorage.isInitialized || config.environment != sharedAccountStorage.environment) {
            sharedAccountStorage = AccountStorage(context, config.environment)
        }
        if (!this::persistentAccountStorage.isInitialized || config.environment != persistentAccountStorage.environment) {
            persistentAccountStorage = PersistentAccountStorage(context, config.environment).apply {
                if (SupercellId.useInternalAccountStorage) loadAccounts()
            }
        }
        if (config.socialFeatureEnabled && SupercellId.remoteConfiguration.isEnabled(RemoteConfigKey.REMOTE_CONF_KEY_SSO_ENABLED)) {
            sharedAccountStorage.loadAccounts()
        }

        val supercellId = account?.supercellId
        // Only the id is compared: a new token for the same id skips the rebuild but still reaches
        // the API clients below.
        if (this.account?.supercellId != supercellId) {
            // Store all "remember me" accounts in shared storage
            if (!SupercellId.useInternalAccountStorage) {
                // Writes only accounts flagged rememberMe, and only when internal storage is not
                // in use.
                sharedAccountStorage.saveAccounts(SupercellId.getAccounts().filter(IdAccount::rememberMe))
            }

            // Listeners are attached after this call because the new instances start without any.
            initServices()
            clearSharedPreferences()

            notificationBadgeListener = NotificationBadgeUpdater
            notificationBadge.setListener(notificationBadgeListener!!)

            friendsEventHandler.start()
            friends.setListener(friendsEventHandler)

            profileListener = ProfileUpdater
            profile.setListener(profileListener!!)

            // A signed-out session (null id) leaves profile and client state unloaded.
            if (supercellId != null) {
                profile.load(context, supercellId)
                clientState.load(context, supercellId)
            }
        }

        // Assigned only after the comparison above, which needs the previous account.
        this.account = account

        analytics = EventTracker(
                context,
                config.gaTrackingId,
                config.isProdEnvironment
        )
        analytics.setDimension(1, config.socialFeatureEnabled.toString())
        analytics.setDimension(2, SupercellId.getVersionString())

        // Runs on every call, not only on an account change, so a refreshed or cleared token
        // always reaches the clients.
        apiClient.update(config.apiUrl, account?.scidToken)
        socialApiClient.update(config.socialApiUrl, account?.scidToken)
        gameAccountApi.update(config.apiUrl, config.gameAccountToken)
        assetsApi.update(config.assetsUrl)

        // Requires a language. Lowercasing with the English locale keeps the result independent of
        // the device locale.
        localizer.setLanguage(config.language!!.toLowerCase(Locale.ENGLISH))
    }

    /**
     * Clears the cached assets, the local storage and the session, each as its own action.
     */
    fun clearCaches() {
        ClearLocalStorageAction()
        ClearSessionAction()
        ClearCacheDirectoryAction()
    }

    /**
     * Requires a nickname in the configuration. "  bob " and "bob" share one cached result, even a
     * failed one. A local validation error becomes an already-failed Deferred, so callers always
     * await the same way.
     */
    fun validateNickname(): Deferred<String> {
        val nickname = config.gameAccountNickname!!.trim()
        val existing = cachedNicknameCheck
        if (existing != null && existing.first == nickname) return existing.second

        val validationError = NicknameValidator.getValidationError(nickname)
        val result = if (validationError == null)
            socialApiClient.validateProfileName(nickname)
        else
            CompletableDeferred<String>().apply { completeExceptionally(
                validationError
            ) }
        cachedNicknameCheck = Pair(nickname, result)
        return result
    }
}
