package com.linkedin.audiencenetwork

import android.util.Base64
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import stubs.AdvertisingIdClientStandIn
import stubs.AndroidKeyStoreStandIn
import stubs.SdkServerStandIn
import java.security.Security

/**
 * The start: an app that initializes the SDK, reads its bidder token and shuts it down. Robolectric
 * stands in for the phone; the server, keystore and advertising-ID stand-ins for what a phone and
 * the SDK's server would give. Run it with `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = [AdvertisingIdClientStandIn::class])
class Example {
    @Test
    fun run() {
        val server = SdkServerStandIn(setOf("example-secret")).start()
        Security.addProvider(AndroidKeyStoreStandIn())
        AdvertisingIdClientStandIn.advertisingId = "00000000-0000-0000-0000-000000000001"
        try {
            val app = RuntimeEnvironment.getApplication()
            val initialized = awaitCallback { LinkedInAudienceNetwork.initialize(app, "1.0", "example-secret", it) }
            check(initialized) { "initialize failed" }
            println("initialized: ${LinkedInAudienceNetwork.isInitialized()}")
            println("SDK version: ${LinkedInAudienceNetwork.getVersion()}")
            val bidderToken = LinkedInAudienceNetwork.bidderToken
            println("bidder token: $bidderToken")
            println("which decodes to: ${String(Base64.decode(bidderToken, Base64.NO_WRAP))}")
            val shutDown = awaitCallback { LinkedInAudienceNetwork.shutdown(app, it) }
            check(shutDown) { "shutdown failed" }
            println("shut down: $shutDown")
        } finally {
            Security.removeProvider(AndroidKeyStoreStandIn.NAME)
            server.stop()
        }
    }
}
