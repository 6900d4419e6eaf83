package com.sellerex.id

import com.sellerex.id.util.RemoteConfigKey
import java.text.Collator
import java.util.Locale

/**
 * Contains id configuration.
 *
 * @property apiUrl an endpoint for id api.
 * @property socialApiUrl an endpoint for id social api.
 * @property gaTrackingId tracking id for statistics.
 * @property language preferred application language.
 * @property game game key.
 * @property playerRegion player region configuration.
 * @property gameHelpLink deep link to game help page.
 */
data class IdConfiguration(
    val apiUrl: String,
    val socialApiUrl: String,
    val assetsUrl: String,
    val gaTrackingId: String,
    val _gameAccountToken: String,
    val gameAccountNickname: String,
    val _isYoungPlayer: Boolean,
    val language: String,
    val game: String,
    val environment: String,
    val playerRegion: String?,
    val gameHelpLink: String?,
    val sfxEnabled: Boolean,
    val _socialFeatureEnabled: Boolean,
    val versionSuffix: String,
) {

    val gameLocalizedNameKey: String = "game_name_$game"
    val gameAccountToken: String
        get() {
            // A young player's token reads as empty while young player mode is remotely disabled.
            // This is checked on every read, so remote configuration changes take effect.
            return if (_isYoungPlayer && SupercellId.remoteConfiguration[RemoteConfigKey.DISABLE_YOUNG_PLAYER_MODE]) {
                ""
            } else {
                _gameAccountToken
            }
        }

    /**
     * Checked on every read, so a remote switch can turn the feature off after construction.
     */
    val socialFeatureEnabled: Boolean
        get() = _socialFeatureEnabled && !SupercellId.remoteConfiguration[RemoteConfigKey.DISABLE_SOCIAL_FEATURE]

    /**
     * System Locale or Locale from [language] if set.
     */
    val locale: Locale by lazy {
        // An empty language falls back to the device default locale.
        if (language.isEmpty()) Locale.getDefault() else LocaleFromLanguage(this)()
    }

    /**
     * Locale collator by called [language].
     */
    val collator: Collator by lazy(CollatorInitializer(this))

    /**
     * Check if [locale] has RTL layout direction.
     */
    val isRTL: Boolean by lazy(IsRtlLocale(this))

    /**
     * Check if game token is present.
     */
    val hasGameAccountToken: Boolean
        get() = HasGameAccountToken(this)()

    /**
     * Follows the same rule as gameAccountToken: when the mode is remotely disabled this is false
     * and the token is empty.
     */
    val isYoungPlayer: Boolean
        get() = _isYoungPlayer && !SupercellId.remoteConfiguration[RemoteConfigKey.DISABLE_YOUNG_PLAYER_MODE]

    /**
     * Exact, case-sensitive match; "Prod" is not production.
     */
    val isProdEnvironment: Boolean by lazy(IsProdEnvironment(this))

    val instantGameLocalizedName: String
        get() {
            // Empty when the name isn't available yet. Use gameLocalizedName to get it through a
            // callback instead.
            return SupercellId.sharedServices.localizer.get(gameLocalizedNameKey) ?: ""
        }

    fun gameLocalizedName(callback: (String) -> Unit) {
        SupercellId.sharedServices.localizer.get(gameLocalizedNameKey, callback)
    }

    companion object {
        /**
         * Empty instance with no config.
         */
        @JvmStatic
        val NONE = IdConfiguration(
            "", "", "", "", "", "", false, "EN", "", "", null, "", false, false, ""
        )
    }
}
