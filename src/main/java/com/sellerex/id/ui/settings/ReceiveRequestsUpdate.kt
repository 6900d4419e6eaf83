/*
 * Starts a profile update that passes null for the first three arguments and !enabled as the
 * fourth, so enabled true sends false.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import kotlinx.coroutines.Deferred

internal class ReceiveRequestsUpdate internal constructor(private val enabled: Boolean) : () -> Deferred<IdProfile> {

    override fun invoke(): Deferred<IdProfile> {
        return SupercellId.sharedServices.profile.update(null, null, null, !enabled)
    }
}
