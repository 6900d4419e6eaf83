package com.sellerex.id.util

import android.widget.Button
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

internal class StyleInterceptor : Interceptor {

    /**
     * Buttons show the store's texts as written instead of the theme's upper case.
     */
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        (result.view as? Button)?.isAllCaps = false
        return result
    }
}
