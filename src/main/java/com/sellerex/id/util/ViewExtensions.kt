package com.sellerex.id.util

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.sellerex.id.view.RootFrameLayout

/**
 * Runs the action after the view's next layout, or at once when it is laid out already.
 */
fun View.afterLayout(action: () -> Unit) {
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        action()
        return
    }
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
}

fun View.marginLayoutParams(): ViewGroup.MarginLayoutParams? = layoutParams as? ViewGroup.MarginLayoutParams

/**
 * Adds a string argument and returns the same fragment.
 */
fun <T : Fragment> T.withArgument(key: String, value: String): T {
    val arguments = arguments ?: Bundle()
    arguments.putString(key, value)
    this.arguments = arguments
    return this
}

var Button.isButtonEnabled: Boolean
    get() = isEnabled
    set(value) = ViewUtils.setEnabled(this, value)

fun View.findRootFrameLayout(): RootFrameLayout? {
    var current: View? = this
    while (current != null) {
        if (current is RootFrameLayout) {
            return current
        }
        current = current.parent as? View
    }
    return null
}

/**
 * Runs the action once the view is attached to a window, at once when it already is.
 */
fun onAttach(view: View, action: () -> Unit) {
    if (ViewCompat.isAttachedToWindow(view)) {
        action()
        return
    }
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            action()
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    })
}
