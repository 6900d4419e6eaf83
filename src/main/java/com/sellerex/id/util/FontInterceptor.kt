/*
 * Hooks into view inflation through ViewPump: each inflated view passes through rewrite, which
 * gives a text view the assets API's font while keeping its bold or italic style.
 */
package com.sellerex.id.util

import android.view.View
import android.widget.TextView
import com.sellerex.id.SupercellId
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

internal object FontInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // Normal inflation runs first, so rewrite sees the finished view.
        val result = chain.proceed(chain.request())
        return result.toBuilder().view(rewrite(result.view)).build()
    }

    /**
     * Text views get the store's font, keeping their style; without one the system font stays.
     */
    private fun rewrite(view: View?): View? {
        if (view is TextView) {
            SupercellId.sharedServices.assetsApi.typeface()?.let { typeface ->
                view.setTypeface(typeface, view.typeface?.style ?: 0)
            }
        }
        return view
    }
}
