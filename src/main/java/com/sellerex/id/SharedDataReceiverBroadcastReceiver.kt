package com.sellerex.id

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SharedDataReceiverBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The key comes from the data URI's authority and the package name from its query. If
        // either is missing, the result is dropped.
        val key = intent.data?.authority ?: return
        val packageName = intent.data?.query ?: return
        // An absent result completes the request with an empty string.
        val value = intent.getStringExtra("result") ?: ""

        SharedDataCache.complete(packageName, key, value)
    }
}
