package com.sellerex.id

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SharedDataReceiverBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The package name comes from the data URI's authority and the key from its query. If
        // either is missing, the result is dropped.
        val packageName = intent.data?.authority ?: return
        val key = intent.data?.query ?: return
        // An absent result completes the request with an empty string.
        val value = intent.getStringExtra("result") ?: ""

        SharedDataCache.complete(key, packageName, value)
    }
}
