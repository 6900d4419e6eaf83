package com.sellerex.id.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat

/**
 * Root of the window. It keeps the system window insets and tells its listeners when they or
 * the watched layout change.
 */
class RootFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface Listener {
        fun onLayoutChanged(layout: RootFrameLayout)
    }

    val systemWindowInsets = Rect()

    private val listeners = ArrayList<Listener>()

    /**
     * Added to views whose size change should lay the window out again; unchanged bounds are
     * ignored, so a layout pass does not start another.
     */
    val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            notifyListeners()
        }
    }

    init {
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val changed = systemWindowInsets.left != insets.systemWindowInsetLeft ||
                    systemWindowInsets.top != insets.systemWindowInsetTop ||
                    systemWindowInsets.right != insets.systemWindowInsetRight ||
                    systemWindowInsets.bottom != insets.systemWindowInsetBottom
            systemWindowInsets.set(
                insets.systemWindowInsetLeft,
                insets.systemWindowInsetTop,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
            if (changed) {
                notifyListeners()
            }
            insets
        }
    }

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        listeners.toList().forEach { it.onLayoutChanged(this) }
    }
}
