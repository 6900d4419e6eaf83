/*
 * Builds the navigation fragment for one back stack entry and adds it to the given transaction in
 * the R.id.navigation container, under the entry's navigation tag. It only records the add on the
 * transaction, so the fragment appears only once the caller commits. The new fragment is returned
 * to the caller.
 */
package com.sellerex.id.ui

import androidx.fragment.app.FragmentTransaction
import com.sellerex.id.R
import kotlinx.coroutines.Job

internal class ReplaceFragmentAction(
    private val fragmentTransaction: FragmentTransaction,
    private val backStack: BackStack,
    private val entries: List<BackStack.Entry>,
    private val tags: List<String?>,
    private val entry: BackStack.Entry,
    private val previousEntry: BackStack.Entry,
    private val animated: Boolean,
    job: Job?,
    private val replace: Boolean,
    private val clearStack: Boolean,
    private val tagSet: Set<*>,
    private val hidden: Boolean,
    private val reverse: Boolean
) : () -> NavigationBaseFragment {
    override fun invoke(): NavigationBaseFragment {
        val fragment =
            BackStack.createNavigationFragment(backStack, entry)
        // Puts the new fragment into the navigation container under its tag
        fragmentTransaction.add(
            R.id.navigation,
            fragment,
            BackStack.navigationTagOf(backStack, entry)
        )
        // The fragment is returned even though it is not yet attached, so the caller holds it
        // before the transaction is committed.
        return fragment
    }
}
