package com.sellerex.id.util

import io.a.a.a.c
import io.a.a.a.d

internal object RequestHeaderInterceptor : d {

    override fun a(chain: d.a): c {
        val request = chain.a(chain.a())
        return request.a().a(ApiRequests.rewrite(request.a)).a()
    }
}
