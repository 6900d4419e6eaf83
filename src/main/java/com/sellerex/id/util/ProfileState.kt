/*
 * Pairs a base profile, taken from the server or from persistent storage, with an optional locally
 * edited copy that overrides it.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdProfile

/**
 * [IdProfile] received from the server [IdProfile] stored to the persistent storage, and [IdProfile] edited locally
 */
internal sealed class ProfileState {
    data class FromServer(val fromServer: IdProfile, val local: IdProfile? = null)
        : ProfileState()

    data class FromPersistentStorage(val fromPersistentStorage: IdProfile, val local: IdProfile? = null)
        : ProfileState()

    /**
     * The local edit wins when present; otherwise the base profile is used.
     */
    val effectiveProfile: IdProfile
        get() = when (this) {
        is FromServer -> local ?: fromServer
        is FromPersistentStorage -> local ?: fromPersistentStorage
    }

    fun getLocalProfile(): IdProfile? = when (this) {
        is FromServer -> local
        is FromPersistentStorage -> local
    }

    /**
     * Keeps the same base and source; passing null drops the local edits.
     */
    fun withLocalProfile(profile: IdProfile?): ProfileState = when (this) {
        is FromServer -> FromServer(fromServer, profile)
        is FromPersistentStorage -> FromPersistentStorage(fromPersistentStorage, profile)
    }
}
