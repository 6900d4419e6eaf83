/*
 * Map helpers: adding an optional map, whose entries win on duplicate keys, and building a map
 * that drops null-valued pairs.
 */
package com.sellerex.id.util

fun <K, V> Map<K, V>.plusOptional(map: Map<K, V>?): Map<K, V> {
    return if (map != null) this + map
           else this
}

/**
 * With duplicate keys, the last non-null pair wins.
 */
inline fun <K, V : Any> mapOfNonNullValues(vararg pairs: Pair<K, V?>): Map<K, V> {
    return pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
}
