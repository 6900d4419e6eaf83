package com.sellerex.id.style

import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import com.sellerex.id.R
import com.sellerex.id.util.Dimens
import com.sellerex.id.util.marginLayoutParams

/**
 * Look of the rows of the community lists.
 */
object RowStyle {
    enum class Position { TOP, MIDDLE, BOTTOM, SINGLE }
}

/**
 * Dividers between rows in the middle of a section start at the text, the others span the row.
 */
fun View.applyCommunityStyle(position: RowStyle.Position) {
    setBackgroundColor(ContextCompat.getColor(context, R.color.gray91))
    marginLayoutParams()?.let {
        MarginLayoutParamsCompat.setMarginStart(it, if (position == RowStyle.Position.MIDDLE) (16 * Dimens.density).toInt() else 0)
        layoutParams = it
    }
}
