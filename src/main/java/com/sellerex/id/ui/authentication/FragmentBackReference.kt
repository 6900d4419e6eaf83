package com.sellerex.id.ui.authentication

import android.view.View

/**
 * Lets FunctionClickListener call the body fragment's handleBackAction.
 */
internal class FragmentBackReference(
        private val fragment: AuthenticationFragment)
    : (View) -> Unit {

    override fun invoke(p1: View) {
        fragment.handleBackAction(p1)
    }
}
