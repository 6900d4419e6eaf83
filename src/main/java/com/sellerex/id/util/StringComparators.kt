/*
 * Orders non-empty strings before null or empty ones. Two strings of the same kind compare as 0.
 */
package com.sellerex.id.util

fun compareNullable(a: String?, b: String?): Int {
    val aIsEmpty = a.isNullOrEmpty()
    val bIsEmpty = b.isNullOrEmpty()
    return when {
        !aIsEmpty && bIsEmpty -> -1
        aIsEmpty && !bIsEmpty -> 1
        else -> 0
    }
}
