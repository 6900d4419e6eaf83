/*
 * Forwards avatar image bytes, size and id to the delegate, tagged with this callback's app id.
 */
package com.sellerex.id

private class AvatarImageCallback(private val appId: String) : Function4<ByteArray, Int, Int, Int, Unit> {

    override fun invoke(imageData: ByteArray, width: Int, height: Int, uuid: Int) {
        SupercellId.delegate?.avatarImageData(imageData, width, height, uuid, appId)
    }
}
