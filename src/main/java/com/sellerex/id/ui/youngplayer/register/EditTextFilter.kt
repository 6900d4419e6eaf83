/*
 * Predicate object that accepts a view only when it is an EditText.
 */
package com.sellerex.id.ui.youngplayer.register

import android.view.View
import android.widget.EditText

internal object EditTextFilter : (View) -> Boolean {
    override fun invoke(view: View) = view is EditText
}
