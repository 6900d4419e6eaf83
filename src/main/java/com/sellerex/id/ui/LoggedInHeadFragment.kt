/*
 * Shows the signed-in header and keeps its nickname label in step with the shared profile. A
 * NicknameBinder is registered on the profile in onAttach and unregistered in onDetach. Because
 * the view does not exist yet at attach time, onViewCreated calls the binder once with the current
 * profile value to fill the label straight away.
 */
package com.sellerex.id.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId

open class LoggedInHeadFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_head_logged_in, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bind profile to nickname
        profileListener(SupercellId.sharedServices.profile.value)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered at attach and removed at detach, so profile changes only reach the binder
        // while the fragment is attached.
        SupercellId.sharedServices.profile.addListener(profileListener)
    }

    override fun onDetach() {
        SupercellId.sharedServices.profile.removeListener(profileListener)

        super.onDetach()
    }

    /**
     * Created once with the fragment, so the same instance that is added in onAttach is later
     * removed in onDetach.
     */
    private val profileListener = NicknameBinder(this)
}
