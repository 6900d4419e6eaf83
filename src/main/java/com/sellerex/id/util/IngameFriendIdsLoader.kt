/*
 * Fetches in-game friend profiles through the session's social API client and maps them to ids.
 * This is the loader behind the session's ingameFriendIds cache.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred

internal object IngameFriendIdsLoader : () -> Deferred<List<String>> {

    override fun invoke(): Deferred<List<String>> {
        return SupercellId.sharedServices.socialApiClient
            .getIngameFriendProfiles()
            .map(FriendIdsMapper)
    }
}
