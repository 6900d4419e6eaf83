/*
 * Pushes the effective profile's name and avatar image to SupercellId, passing nulls when the
 * state or its effective profile is absent.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId

internal object ProfileUpdater : (ProfileState?) -> Unit {

    override fun invoke(state: ProfileState?) {
        SupercellId.setProfile(state?.effectiveProfile?.name, state?.effectiveProfile?.avatarImage)
    }
}
