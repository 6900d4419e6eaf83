/*
 * Backs a navigation header with both a back and a close button, inflated from
 * R.layout.fragment_navigation_back_light. It hands both buttons to the base class's animatedViews
 * list, and each button is looked up in the current view each time it is read.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R

open class BackNavigationFragment : NavigationBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_navigation_back_light, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated, so the list already holds both buttons when the
        // base class's onViewCreated runs.
        animatedViews = listOf(backButton, closeButton)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Declared final, so subclasses cannot swap the button; it yields null whenever the fragment
     * has no view.
     */
    final override val backButton: View?
        get() = view?.findViewById<ImageButton>(R.id.navigation_back_button)

    final override val closeButton: View?
        get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)
}
