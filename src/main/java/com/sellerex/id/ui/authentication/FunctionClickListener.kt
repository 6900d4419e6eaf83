/*
 * Wraps any (View) -> Unit as a click listener that passes the clicked view on.
 */
package com.sellerex.id.ui.authentication

import android.view.View

internal class FunctionClickListener(
        private val callback: (View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        callback(v)
    }
}
