package com.sellerex.id

import kotlinx.coroutines.delay

internal class OnReceiveDelayedAction(private val receiver: RequestSharedDataReceiver) {

    // Completes the pending request with an empty result if no reply arrived within a second.
    suspend operator fun invoke() {
        // complete returns false if a reply already arrived, so that reply is kept.
        delay(1000)
        if (receiver.jsonPromise.complete("")) {
            receiver.packageName
        }
    }
}
