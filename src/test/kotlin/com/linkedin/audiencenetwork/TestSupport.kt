package com.linkedin.audiencenetwork

import android.os.Looper
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreStandIn
import java.security.Security
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs [start] and idles the main looper (where the SDK delivers its callbacks) until the callback
 * it was handed has been called, then returns what the callback got.
 */
fun <T> awaitCallback(timeoutMs: Long = 30_000, start: ((T) -> Unit) -> Unit): T {
    val result = AtomicReference<Any?>(NOT_YET)
    start { result.set(it) }
    waitUntil(timeoutMs) { result.get() !== NOT_YET }
    @Suppress("UNCHECKED_CAST")
    return result.get() as T
}

/** Idles the main looper until [condition] holds; fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

private val NOT_YET = Any()

/** Registers the device keystore stand-in for the length of a test. */
class KeyStoreRule : ExternalResource() {
    override fun before() {
        Security.addProvider(AndroidKeyStoreStandIn())
    }

    override fun after() {
        Security.removeProvider(AndroidKeyStoreStandIn.NAME)
    }
}
