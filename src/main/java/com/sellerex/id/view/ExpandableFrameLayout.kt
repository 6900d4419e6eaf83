/*
 * Shows or hides its content by switching visibility between VISIBLE and GONE, and reports each
 * real change to one listener. isExpanded is read back from visibility, so a visibility set
 * elsewhere also changes it.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Content that opens and closes: visible when expanded, gone when collapsed.
 */
class ExpandableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var stateChangeListener: ((View, Boolean) -> Unit)? = null

    var isExpanded: Boolean
        get() = visibility == View.VISIBLE
        set(value) {
            // Setting the same state again neither touches visibility nor calls the listener.
            if (value != isExpanded) {
                visibility = if (value) View.VISIBLE else View.GONE
                stateChangeListener?.invoke(this, value)
            }
        }

    fun toggle() {
        isExpanded = !isExpanded
    }

    fun setOnStateChangeListener(listener: ((View, Boolean) -> Unit)?) {
        stateChangeListener = listener
    }
}
