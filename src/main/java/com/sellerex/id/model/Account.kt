package com.sellerex.id.model

import com.sellerex.id.IdAccount

/**
 * The account the session observes.
 */
typealias Account = IdAccount
