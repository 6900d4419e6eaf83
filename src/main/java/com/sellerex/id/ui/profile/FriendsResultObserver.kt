package com.sellerex.id.ui.profile

import com.sellerex.id.model.FriendsAndRequests
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RequestResult

/**
 * Passes the friends result on to the friends pages of the profile's pager.
 */
internal class FriendsResultObserver(private val fragment: ProfileFragment) : (RequestResult<FriendsAndRequests, NormalizedError>?) -> Unit {
    override fun invoke(result: RequestResult<FriendsAndRequests, NormalizedError>?) {
        // Called between onAttach and onDetach only; the pages exist once the pager has an adapter.
        if (!fragment.isAdded) return
        fragment.childFragmentManager.fragments
            .filterIsInstance<FriendsFragment>()
            .forEach { it.showResult(result) }
    }
}
