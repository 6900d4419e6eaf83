package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import com.sellerex.id.R

/**
 * Base of the fragments in R.id.navigation. The back and close buttons follow the entry's
 * visibleIds; the views in animatedViews fade in when the screen enters.
 */
open class NavigationBaseFragment : BaseFragment() {

    /**
     * Set by subclasses before super.onViewCreated.
     */
    var animatedViews: List<View?> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        BackStackHelper.findEntry(this)?.visibleIds?.let { ids ->
            backButton?.visibility = if (R.id.navigation_back_button in ids) View.VISIBLE else View.GONE
            closeButton?.visibility = if (R.id.navigation_close_button in ids) View.VISIBLE else View.GONE
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onAnimateTransition(view: View, transition: Transition, animated: Boolean) {
        if (animated && (transition == Transition.ENTER || transition == Transition.SLIDE_IN || transition == Transition.FADE_IN)) {
            animateIn(view)
        }
    }

    open fun animateIn(view: View) {
        animatedViews.forEach {
            it?.alpha = 0f
            it?.animate()?.alpha(1f)?.setDuration(300)?.start()
        }
        closeButton?.let { animateCloseButton(it) }
    }

    open fun animateCloseButton(view: View) {
    }
}
