package com.sellerex.id.ui

import com.sellerex.id.SupercellId
import com.sellerex.id.util.RemoteConfig

/**
 * The remote switches the window follows.
 */
class RemoteDataProvider(private val activity: MainActivity) {
    val configuration: RemoteConfig
        get() = SupercellId.remoteConfiguration
}
