package com.linkedin.audiencenetwork.core.internal.networking

import java.net.HttpURLConnection

/**
 * A wrapper that ensures the [HttpURLConnection] being used is closed when the [block] is finished executing.
 */
internal object HttpURLConnectionExtensions {
    inline fun HttpURLConnection.use(block: (HttpURLConnection) -> Unit) {
        try {
            block(this)
        } finally {
            // disconnect() runs in finally, so the connection is released even when block throws.
            disconnect()
        }
    }
}
