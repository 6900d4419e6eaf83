/*
 * Drops empty strings from a list and keeps the rest in order.
 */
package com.sellerex.id

internal val NonEmptyStringFilter: (List<String>) -> List<String> = { jsons ->
    jsons.filter { it.isNotEmpty() }
}
