package com.sellerex.id.ui.assets

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.localization.LocalizedText
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * A view inflated with a string tag shows the asset it names: a text view the text of that key
 * (an input field as its hint), an image view the image of that name.
 */
internal class AssetViewInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view
        val key = view?.tag as? String
        if (!key.isNullOrEmpty()) {
            when (view) {
                is ImageView -> LocalizedText.setImage(view, key)
                is EditText -> SupercellId.sharedServices.localizer.get(key) { view.hint = it }
                is TextView -> LocalizedText.setText(view, key)
            }
        }
        return result
    }
}
