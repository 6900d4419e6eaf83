/*
 * Reports whether the configured locale lays text out right to left, as Arabic or Hebrew do.
 */
package com.sellerex.id

import android.view.View
import androidx.core.text.TextUtilsCompat

internal class IsRtlLocale(private val configuration: IdConfiguration) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return TextUtilsCompat.getLayoutDirectionFromLocale(configuration.locale) == View.LAYOUT_DIRECTION_RTL
    }
}
