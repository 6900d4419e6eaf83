package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sellerex.id.R

/**
 * Last page of the login flow. The confirm page closes the window itself, so this page stays
 * empty.
 */
class TokenFragment : LoginPageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_login_token_page, container, false)
}
