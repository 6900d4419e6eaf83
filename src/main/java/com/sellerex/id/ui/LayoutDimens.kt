package com.sellerex.id.ui

import com.sellerex.id.R
import com.sellerex.id.SupercellId

/**
 * Sizes of the head and of the panel offsets, in px, read from the dimens.
 */
object LayoutDimens {
    val headHeight: Float
        get() = dimension(R.dimen.head_height)

    val landscapeHeadHeight: Float
        get() = dimension(R.dimen.landscape_head_height)

    val landscapeOffset: Float
        get() = dimension(R.dimen.landscape_offset)

    val portraitOffset: Float
        get() = dimension(R.dimen.portrait_offset)

    private fun dimension(id: Int): Float = SupercellId.sharedServices.context.resources.getDimension(id)
}
