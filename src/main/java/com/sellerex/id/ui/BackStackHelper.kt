package com.sellerex.id.ui

import androidx.fragment.app.Fragment

/**
 * Finds the back stack entry a fragment was created for; BackStack puts it into the arguments
 * of every body, head and navigation fragment.
 */
object BackStackHelper {
    const val ENTRY_KEY = "backStackEntry"

    fun findEntry(fragment: Fragment): BackStack.Entry? {
        val arguments = fragment.arguments ?: return null
        arguments.classLoader = BackStack.Entry::class.java.classLoader
        return arguments.getParcelable(ENTRY_KEY)
    }

    inline fun <reified T : BackStack.Entry> entryOf(fragment: Fragment): T? = findEntry(fragment) as? T
}
