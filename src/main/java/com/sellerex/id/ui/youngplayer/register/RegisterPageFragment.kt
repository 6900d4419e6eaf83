/*
 * Base class for registration flow pages; it gives each page its hosting registration flow and
 * that flow's email.
 */
package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.ui.FlowPageFragment

abstract class RegisterPageFragment : FlowPageFragment() {
    val flowFragment: YoungPlayerRegisterFlowFragment?
        get() {
            // Null when there is no parent or the parent is of another type, which also makes
            // email null.
            return parentFragment as? YoungPlayerRegisterFlowFragment
        }

    val email: String?
        get() = flowFragment?.email
}
