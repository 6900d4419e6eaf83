package com.sellerex.id.ui.authentication

import android.view.View

/**
 * Lets FunctionClickListener call the navigation fragment's handleBackAction.
 */
internal class BackActionReference(
        private val fragment: AuthenticationFragment.NavigationFragment)
    : (View) -> Unit {

    override fun invoke(p1: View) {
        fragment.handleBackAction(p1)
    }
}
