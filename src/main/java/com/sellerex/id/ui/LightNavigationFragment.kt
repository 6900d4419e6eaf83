/*
 * Backs a navigation header that has only a close button, inflated from
 * R.layout.fragment_navigation_light. Only the close button is put in animatedViews. The
 * close-button animation is replaced by a fade-in whose delay depends on the device: 500 ms on
 * tablets and 300 ms otherwise.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import com.sellerex.id.util.ViewUtils

class LightNavigationFragment : NavigationBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_navigation_light, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated, so the list is ready when the base class runs.
        animatedViews = listOf(closeButton)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun animateCloseButton(view: View) {
        closeButton?.let {
            // Tablets wait 500 ms before the fade starts, and other devices wait 300 ms.
            val delay = if (ActivityResolver.isTablet(resources)) 500L else 300L
            ViewUtils.fadeIn(it, delay)
        }
    }

    override val closeButton: View?
        get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)
}
