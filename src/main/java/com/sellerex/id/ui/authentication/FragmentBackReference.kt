/*
 * Forwards a body-toolbar back click, with its view, to the fragment's handleBackAction.
 */
package com.sellerex.id.ui.authentication

import android.view.View

internal class FragmentBackReference(
        private val fragment: AuthenticationFragment)
    : (View) -> Unit {

    override fun invoke(clickedView: View) {
        fragment.handleBackAction(clickedView)
    }
}
