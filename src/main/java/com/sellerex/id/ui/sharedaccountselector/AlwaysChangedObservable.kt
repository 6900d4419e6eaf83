package com.sellerex.id.ui.sharedaccountselector

import java.util.Observable

/**
 * Observable that dispatches changed messages every time
 * observers are notified.
 */
internal class AlwaysChangedObservable : Observable() {
    override fun notifyObservers() {
        // Observable notifies nobody unless the changed flag is set, so set it first.
        setChanged()
        super.notifyObservers()
    }
}
