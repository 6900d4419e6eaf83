/*
 * Second step of the register text chain. It receives the localized description and requests the
 * button label, passing itself on so RegisterButtonHandler can reach textReference and, through
 * it, the fragment.
 */
package com.sellerex.id.ui.authentication

import android.widget.TextView
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

internal class RegisterDescriptionHandler(
        val fragment: AuthenticationFragment,
        val textReference: WeakReference<TextView>)
    : (String) -> Unit {

    override fun invoke(descriptionText: String) {
        SupercellId.sharedServices.localizer.get("start_register_btn", RegisterButtonHandler(this, descriptionText))
    }
}
