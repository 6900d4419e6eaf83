package com.sellerex.id.metrics

/**
 * Holds the session's metrics reporting. No metrics service is reachable from the SDK, so nothing
 * is sent.
 */
internal class MetricsReporter
