/*
 * Holds a value and notifies weakly referenced listeners each time update runs. The listener from
 * setListener is called synchronously on the updating thread, inside the lock. The listeners from
 * addListener are called in a block posted to MainThread. Collected references are pruned during
 * notification, so a caller must keep its own strong reference to a lambda for it to keep firing.
 */
package com.sellerex.id.util

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal abstract class ObservableValue<T> {
    var value: T? = null
        private set

    internal val listeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()

    internal val mainThreadListeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()

    private val description = toString()

    /**
     * A new listener gets the current value once on the main thread, even if update has never run.
     */
    fun addListener(listener: (T?) -> Unit) {
        MainThread.post {
            listener(value)
        }

        synchronized(mainThreadListeners) {
            mainThreadListeners[WeakReference(listener)] = 0
        }
    }

    /**
     * Makes the listener the only one called directly on the updating thread. It is held weakly
     * like the others.
     */
    fun setListener(listener: (T?) -> Unit) {
        synchronized(listeners) {
            listeners.clear()
            listeners[WeakReference(listener)] = 0
        }
    }

    fun removeListener(listener: (T?) -> Unit) {
        synchronized(listeners) {
            with(listeners.iterator()) {
                while (hasNext()) {
                    val ref = next().key
                    // Matching uses equality of the function object, so the same lambda instance
                    // given to addListener or setListener must be passed here.
                    if (ref.get() == listener) {
                        remove()
                        break
                    }
                }
            }
        }

        synchronized(mainThreadListeners) {
            with(mainThreadListeners.iterator()) {
                while (hasNext()) {
                    val ref = next().key
                    if (ref.get() == listener) {
                        remove()
                        break
                    }
                }
            }
        }
    }

    fun update(action: ValueAction<T?>) {
        synchronized(listeners) {
            // The new value is computed from the old one while the lock is held, so concurrent
            // updates apply one after another.
            value = action(value)

            with(listeners.iterator()) {
                while (hasNext()) {
                    val ref = next().key
                    val listener = ref.get()

                    if (listener == null) {
                        remove()
                    } else {
                        listener(value)
                    }
                }
            }
        }

        // The posted block reads value when it runs, so main-thread listeners see whatever value
        // is current then, which may already include a later update.
        MainThread.post {
            synchronized(mainThreadListeners) {
                with(mainThreadListeners.iterator()) {
                    while (hasNext()) {
                        val ref = next().key
                        val listener = ref.get()

                        if (listener == null) {
                            remove()
                        } else {
                            listener(value)
                        }
                    }
                }
            }
        }
    }
}
