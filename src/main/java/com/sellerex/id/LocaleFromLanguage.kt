/*
 * Maps the lower-cased configured language code to a Locale. cn, cnt, kr and jp get fixed locales,
 * and any other code, such as "FR", becomes Locale("fr").
 */
package com.sellerex.id

import java.util.Locale

internal class LocaleFromLanguage(private val configuration: IdConfiguration) : Function0<Locale> {

    override fun invoke(): Locale {
        return when (val value = configuration.language.lowercase(Locale.ENGLISH)) {
            "cn" -> Locale.SIMPLIFIED_CHINESE
            "cnt" -> Locale.TRADITIONAL_CHINESE
            "kr" -> Locale.KOREAN
            "jp" -> Locale.JAPANESE
            else -> Locale(value)
        }
    }
}
