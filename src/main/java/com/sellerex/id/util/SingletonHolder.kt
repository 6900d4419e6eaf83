/*
 * Lazily builds one T using double-checked locking, then drops the factory.
 */
package com.sellerex.id.util

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    @Volatile
    private var instance: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T {
        val checkInstance = instance
        if (checkInstance != null) {
            return checkInstance
        }

        return synchronized(this) {
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                // Only the first argument is ever used: getInstance(a) followed by getInstance(b)
                // returns the object built from a.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
