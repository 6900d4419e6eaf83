/*
 * Joins a locale's language and country with a dash and drops empty parts, so en_US gives en-US
 * and a bare fr gives fr.
 */
package com.sellerex.id.api

import java.util.Locale

internal fun formatLocale(locale: Locale): String {
    val parts = listOf(
            locale.language,
            locale.country
    )
    val filtered = parts.filter { it.isNotEmpty() }
    return filtered.joinToString("-")
}
