/*
 * Registers itself with the enclosing RootFrameLayout while the view is attached to a window, and
 * unregisters on detach. The layout found at attach is kept so detach removes the listener from
 * that same layout. When no root layout is found, nothing is registered.
 */
package com.sellerex.id.util

import android.view.View
import com.sellerex.id.view.RootFrameLayout

internal abstract class WindowAttachListener : View.OnAttachStateChangeListener, RootFrameLayout.Listener
{
    private var attachedLayout: RootFrameLayout? = null

    override fun onViewDetachedFromWindow(v: View)
    {
        attachedLayout?.removeListener(this)
        attachedLayout = null
    }

    override fun onViewAttachedToWindow(v: View)
    {
        attachedLayout = v.findRootFrameLayout()
        attachedLayout?.addListener(this)
    }
}
