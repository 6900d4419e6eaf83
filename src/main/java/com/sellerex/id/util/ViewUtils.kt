package com.sellerex.id.util

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

/**
 * Small view operations the screens share.
 */
object ViewUtils {

    fun setTranslationX(view: View, x: Int) {
        view.translationX = x.toFloat()
    }

    fun setWidth(view: View, width: Int) {
        view.layoutParams?.let {
            it.width = width
            view.layoutParams = it
        }
    }

    /**
     * The laid-out width, or the requested one before layout.
     */
    fun getWidth(view: View): Int = if (view.width > 0) view.width else view.layoutParams?.width ?: 0

    fun marginLayoutParams(view: View): ViewGroup.MarginLayoutParams? = view.marginLayoutParams()

    /**
     * Runs the action once the view's animation has had its time (start delay and duration).
     */
    fun runOnAnimationEnd(view: View, action: () -> Unit) {
        val animator = view.animate()
        view.postDelayed(action, animator.startDelay + animator.duration)
    }

    fun resetTransform(view: View) {
        view.animate().cancel()
        view.translationX = 0f
        view.translationY = 0f
        view.scaleX = 1f
        view.scaleY = 1f
        view.rotation = 0f
    }

    /**
     * The view's bounds on the screen.
     */
    fun getLocationRect(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    /**
     * Fades the view in from transparent after the delay.
     */
    fun fadeIn(view: View, delay: Long) {
        view.alpha = 0f
        view.animate().alpha(1f).setStartDelay(delay).setDuration(300).start()
    }

    fun afterLayout(view: View, action: () -> Unit) {
        view.afterLayout(action)
    }

    fun scrollToView(scrollView: ScrollView, view: View) {
        val rect = Rect()
        view.getDrawingRect(rect)
        scrollView.offsetDescendantRectToMyCoords(view, rect)
        scrollView.smoothScrollTo(0, rect.top)
    }

    /**
     * A disabled view is also drawn dimmed.
     */
    fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.5f
    }
}
