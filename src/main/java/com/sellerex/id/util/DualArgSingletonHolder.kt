/*
 * Stores a private factory that takes two arguments and returns T.
 */
package com.sellerex.id.util

open class DualArgSingletonHolder<out T : Any, in A, in B>(private var creator: (A, B) -> T)
