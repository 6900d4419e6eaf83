/*
 * Gives each screen fragment optional hooks (back, close, toolbar and scroll views) that
 * onViewCreated wires up, then fades the toolbar shadow as the content scrolls. Enter transitions
 * go through animate, which queues a request made before the view exists and replays it in
 * onViewCreated. Exit transitions go through animateOut, whose deferred result completes once the
 * view may be removed. A per-view lookup cache lives from the first findCachedView call until
 * onDestroyView clears it.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import kotlinx.coroutines.CompletableDeferred

/**
 * Base of the body, head and navigation fragments the back stack shows.
 */
open class BaseFragment : Fragment() {

    enum class Transition { ENTER, EXIT, SLIDE_IN, SLIDE_OUT, FADE_IN, FADE_OUT, PAGE_CHANGED }

    /**
     * Holds only views that were found; a lookup that finds nothing is not stored and is retried
     * on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // A transition asked for before the view exists runs once it is created.
    private var pendingTransition: Pair<Transition, Boolean>? = null

    /**
     * Subclasses override these getters; a null view or an empty list makes onViewCreated skip
     * that wiring.
     */
    open val backButton: View?
        get() = null

    open val closeButton: View?
        get() = null

    open val toolbarWrapper: View?
        get() = null

    open val toolbarShadowViews: List<View?>
        get() = emptyList()

    open val toolbarTabs: View?
        get() = null

    open val scrollView: NestedScrollView?
        get() = null

    open val recyclerView: RecyclerView?
        get() = null

    /**
     * Used by updateToolbar as the scroll distance over which the shadow fades in, but only when
     * headerHeight is 0.
     */
    open val listMargin: Float
        get() = 0f

    open val headerHeight: Float
        get() = 0f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton?.setOnClickListener { handleBackAction(it) }
        closeButton?.setOnClickListener { SupercellId.dismiss() }

        // Each listener feeds the scroll offset to updateToolbar, and the direct call sets the
        // shadow for the current position before any scroll happens.
        scrollView?.let { scroll ->
            scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                updateToolbar(scrollY)
            })
            updateToolbar(scroll.scrollY)
        }
        recyclerView?.let { list ->
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateToolbar(recyclerView.computeVerticalScrollOffset())
                }
            })
            updateToolbar(list.computeVerticalScrollOffset())
        }

        // Cleared before running, so the queued transition plays only once.
        pendingTransition?.let {
            pendingTransition = null
            onAnimateTransition(view, it.first, it.second)
        }
    }

    override fun onDestroyView() {
        // Drops cached views before the view goes away, so a later view never gets views of the
        // old one.
        clearViewCache()
        super.onDestroyView()
    }

    /**
     * The toolbar shadow shows as the content scrolls under the toolbar.
     */
    private fun updateToolbar(offset: Int) {
        // Example: headerHeight 200 and offset 50 give alpha 0.25, and offsets of 200 or more give
        // 1. With no header or margin, the shadow is fully on after any scroll.
        val range = if (headerHeight > 0f) headerHeight else listMargin
        val progress = if (range > 0f) (offset / range).coerceIn(0f, 1f) else if (offset > 0) 1f else 0f
        toolbarShadowViews.forEach { it?.alpha = progress }
    }

    fun animate(transition: Transition, animated: Boolean) {
        val view = view
        // Only the latest request is kept; a later call replaces an earlier pending one.
        if (view == null) {
            pendingTransition = Pair(transition, animated)
        } else {
            onAnimateTransition(view, transition, animated)
        }
    }

    open fun onAnimateTransition(view: View, transition: Transition, animated: Boolean) {
        // Without animation nothing is reset, so the view stays as laid out; EXIT, SLIDE_OUT,
        // FADE_OUT and PAGE_CHANGED do nothing here.
        if (!animated) {
            return
        }
        when (transition) {
            Transition.SLIDE_IN -> {
                // Before the first layout the width is 0, so the screen width is used to start
                // fully off screen.
                val width = (if (view.width > 0) view.width else resources.displayMetrics.widthPixels).toFloat()
                val rtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
                // Starts on the end side: the right in left-to-right layouts and the left in
                // right-to-left ones.
                view.translationX = if (rtl) -width else width
                view.animate().translationX(0f).setDuration(300).setInterpolator(Interpolators.standard()).start()
            }
            Transition.ENTER, Transition.FADE_IN -> {
                view.alpha = 0f
                view.animate().alpha(1f).setDuration(300).setInterpolator(Interpolators.standard()).start()
            }
            else -> Unit
        }
    }

    /**
     * Runs the exit animation; the result completes when the view may be removed.
     */
    fun animateOut(transition: Transition, animated: Boolean): CompletableDeferred<Boolean> {
        val result = CompletableDeferred<Boolean>()
        val view = view
        // With no view there is nothing to animate, so the result is false at once.
        if (view == null) {
            result.complete(false)
        } else {
            animateExit(view, transition, animated, result)
        }
        return result
    }

    /**
     * Overrides must complete result, or whoever waits on it never resumes.
     */
    open fun animateExit(view: View, transition: Transition, animated: Boolean, result: CompletableDeferred<Boolean>) {
        if (!animated) {
            result.complete(true)
            return
        }
        val animator = view.animate().setDuration(300).setInterpolator(Interpolators.standard())
        when (transition) {
            Transition.SLIDE_OUT -> {
                val rtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
                animator.translationX(if (rtl) -view.width.toFloat() else view.width.toFloat())
            }
            Transition.EXIT, Transition.FADE_OUT -> animator.alpha(0f)
            else -> {
                // Transitions without an exit animation finish at once with true.
                result.complete(true)
                return
            }
        }
        animator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The view's property animator is shared by later animate() calls, so the listener
                // is removed to keep it from firing for them.
                animator.setListener(null)
                result.complete(true)
            }

            override fun onAnimationCancel(animation: Animator) {
                // False marks an exit that was cut short by another animation.
                result.complete(false)
            }
        }).start()
    }

    fun findActivity(): MainActivity? = ActivityResolver.findMainActivity(this)

    /**
     * The system back reaches the top body here first; true when it was taken care of.
     */
    open fun onBackPressed(): Boolean = false

    open fun handleBackAction(view: View) {
        findActivity()?.handleBack()
    }

    open fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // Example: the first call for an id searches the view tree, and later calls return the
        // stored view until clearViewCache runs.
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Shows an alert with the given title, text and button keys.
     */
    fun showMessage(title: String, message: String, style: String, hasNegativeAction: Boolean, positiveAction: String, blocking: Boolean) {
        // Only the title, the message and the positive key reach the alert.
        findActivity()?.showAlert(title, message, positiveAction)
    }
}

/**
 * Runs a transition on fragments looked up from the fragment manager.
 */
fun Fragment.animate(transition: BaseFragment.Transition, animated: Boolean) {
    (this as? BaseFragment)?.animate(transition, animated)
}
