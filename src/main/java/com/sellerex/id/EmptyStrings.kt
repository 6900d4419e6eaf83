/*
 * Turns an empty string into null, while null and non-empty values pass through unchanged.
 */
package com.sellerex.id

internal fun nullIfEmpty(value: String?): String? = value?.ifEmpty { null }
