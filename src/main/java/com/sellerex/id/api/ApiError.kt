package com.sellerex.id.api

/**
 * A failure the server (or the client in its place) reports by code, e.g. "generic" or
 * "social_feature_disabled". The message is the code.
 */
class ApiError(val code: String) : Exception(code)
