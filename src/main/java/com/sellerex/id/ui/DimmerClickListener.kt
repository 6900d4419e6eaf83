package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

/**
 * A tap outside the panel closes the window.
 */
internal object DimmerClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.dismiss()
    }
}
