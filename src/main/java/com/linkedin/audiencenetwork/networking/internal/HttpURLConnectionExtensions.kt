package com.linkedin.audiencenetwork.networking.internal

import java.net.HttpURLConnection

internal object HttpURLConnectionExtensions {

    /**
     * Executes the given lambda function with this [HttpURLConnection] as its receiver and then disconnects it.
     *
     * [HttpURLConnection] has no close() method; disconnect() is used to release its resources.
     *
     * @param block the lambda to use the connection in
     */
    inline fun HttpURLConnection.use(block: (HttpURLConnection) -> Unit) {
        // disconnect() runs even when block throws, and the exception still propagates afterwards.
        try {
            block(this)
        } finally {
            disconnect()
        }
    }
}
