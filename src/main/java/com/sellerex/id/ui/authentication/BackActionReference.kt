/*
 * Adapts NavigationFragment's handleBackAction to a (View) -> Unit, so FunctionClickListener can
 * forward the clicked view to it.
 */
package com.sellerex.id.ui.authentication

import android.view.View

internal class BackActionReference(
        private val fragment: AuthenticationFragment.NavigationFragment)
    : (View) -> Unit {

    override fun invoke(clickedView: View) {
        fragment.handleBackAction(clickedView)
    }
}
