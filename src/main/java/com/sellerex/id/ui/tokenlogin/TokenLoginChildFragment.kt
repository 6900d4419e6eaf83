/*
 * Base for token login pages. Each getter reads live from the parent TokenLoginFlowFragment, so
 * pages see the state set by FlowStateUpdateHandler without copying it. Every value falls back to
 * false or null when the page is not nested in that flow. A per-page cache of view lookups is
 * emptied when the view is destroyed.
 */
package com.sellerex.id.ui.tokenlogin

import android.view.View
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

internal abstract class TokenLoginChildFragment: FlowPageFragment() {
    val isLoadingGame: Boolean get() {
        val parentFlow = flowFragment()
        return parentFlow?.bound ?: false
    }

    val connectedSystem: IdConnectedSystem? get() {
        val parentFlow = flowFragment()
        return parentFlow?.system
    }

    val email: String? get() {
        val parentFlow = flowFragment()
        return parentFlow?.email
    }

    val phoneNumber: String? get() {
        val parentFlow = flowFragment()
        return parentFlow?.phone
    }

    override fun flowFragment(): TokenLoginFlowFragment? {
        val parent = parentFragment

        if (parent is TokenLoginFlowFragment)
            return parent

        return null
    }

    private val viewCache: MutableMap<Int, View?> = HashMap()

    override fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) { (view ?: return null).findViewById<View>(viewId) }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
