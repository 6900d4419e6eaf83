package com.sellerex.id.ui

/**
 * Base of the pages of a FlowFragment.
 */
abstract class FlowPageFragment : BaseFragment() {

    /**
     * Called when the page becomes the current one.
     */
    open fun trackScreen() {
    }

    /**
     * Called when the state of the flow changed.
     */
    open fun refreshViews() {
    }

    /**
     * Called when the flow moves on to a PIN page, once what the PIN was sent to is known.
     */
    open fun resetPin() {
    }

    open fun flowFragment(): FlowFragment? = parentFragment as? FlowFragment
}
