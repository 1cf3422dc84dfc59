/*
 * End-to-end tests of the public LinkedInAudienceNetwork entry point, using SdkRule with
 * initialize = false so each test decides when initialize runs. The initialize and shutdown
 * helpers block through awaitCallback, idling the main looper until the SDK's callback fires.
 * decodedBidderToken base64-decodes the bidder token and parses it as JSON. The tests check state
 * before and after initialize, the body of the token request the server received, the fields of
 * the bidder token, and that shutdown clears state and the key-value store so a later initialize
 * starts fresh.
 */
package com.linkedin.audiencenetwork

import android.util.Base64
import com.linkedin.audiencenetwork.core.CoreServiceProvider
import com.linkedin.audiencenetwork.core.internal.ServiceUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import stubs.AdvertisingIdClientStandIn

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LinkedInAudienceNetworkTest {
    /**
     * With initialize = false the rule only registers the keystore provider and starts the server;
     * its after() still calls shutdown.
     */
    @get:Rule
    val sdk = SdkRule(initialize = false)

    private fun initialize(secret: String = SECRET) =
        awaitCallback { LinkedInAudienceNetwork.initialize(sdk.app, "1.0", secret, it) }

    private fun shutdown() = awaitCallback { LinkedInAudienceNetwork.shutdown(sdk.app, it) }

    /**
     * Fails with a parse or decode exception if the token is not base64 of a JSON object.
     */
    private fun decodedBidderToken() =
        JSONObject(String(Base64.decode(LinkedInAudienceNetwork.bidderToken, Base64.NO_WRAP)))

    @Test
    fun initializeGetsATokenAndReportsState() {
        assertFalse(LinkedInAudienceNetwork.isInitialized())
        assertNull(CoreServiceProvider.getService())

        assertTrue(initialize())

        assertTrue(LinkedInAudienceNetwork.isInitialized())
        assertEquals("0.0.5", LinkedInAudienceNetwork.getVersion())
        // The token is fetched beside the core service's initialization, which alone reports.
        waitUntil { sdk.component.authenticationService().isInitialized() }
        // single() fails on zero or on more than one issued token, so this also checks that
        // initialize made exactly one token request.
        val issued = sdk.server.issuedTokens.single()
        val authentication = sdk.component.authenticationService()
        assertEquals(issued.token, authentication.accessToken?.token)
        assertEquals(authentication.clientSessionUUID, issued.lanSdkClient.getString("clientSessionUUID"))
        val publisher = issued.lanSdkClient.getJSONObject("publisher").getJSONObject("mobilePublisher")
        assertEquals(sdk.app.packageName, publisher.getString("bundleId"))
        assertEquals("0.0.5", publisher.getString("sdkVersion"))
        assertEquals("1.0", publisher.getString("appVersion"))
        assertEquals("35", issued.lanSdkClient.getJSONObject("device").getString("osVersion"))
        // A repeated initialize still reports true but requests no new token, so the count stays
        // at 1.
        assertTrue(initialize())
        assertEquals(1, sdk.server.issuedTokens.size)
    }

    @Test
    fun initializeWithAnUnknownSecretHoldsNoToken() {
        // initialize reports true even though the server refuses the secret; the refusal shows
        // only as a 401 answer on the token path.
        assertTrue(initialize("wrong-secret"))

        waitUntil { ("/lanSdkAccessTokens" to 401) in sdk.server.answered }
        assertTrue(sdk.server.issuedTokens.isEmpty())
        assertNull(sdk.component.authenticationService().accessToken)
    }

    @Test
    @Config(shadows = [AdvertisingIdClientStandIn::class])
    fun theBidderTokenCarriesTheAdvertisingId() {
        AdvertisingIdClientStandIn.advertisingId = "ad-id-1"
        AdvertisingIdClientStandIn.limitAdTracking = true

        assertTrue(initialize())

        val token = decodedBidderToken()
        assertEquals("v3", token.getString("ver"))
        assertEquals("ad-id-1", token.getString("ifa"))
        // lmt is compared as the string "true", so the token carries it as text rather than as a
        // JSON boolean.
        assertEquals("true", token.getString("lmt"))
        // The telemetry event reaches the server asynchronously, so the test waits for it instead
        // of asserting at once.
        waitUntil { sdk.server.telemetryEvents.any { it.getString("type") == "BIDDER_TOKEN_GENERATION_COMPLETE" } }
    }

    @Test
    fun withoutPlayServicesTheBidderTokenHasNoAdvertisingId() {
        // No advertising-ID shadow is configured here, so ifa is expected to be JSON null and lmt
        // "false".
        assertTrue(initialize())

        val token = decodedBidderToken()
        assertTrue(token.isNull("ifa"))
        assertEquals("false", token.getString("lmt"))
    }

    @Test
    fun shutdownStopsTheServicesAndEmptiesTheStore() {
        assertTrue(initialize())
        waitUntil { sdk.component.authenticationService().isInitialized() }
        val authentication = sdk.component.authenticationService()
        awaitSuspend {
            sdk.component.keyValueStore().put("plain", "1")
            sdk.component.keyValueStore().put("encrypted", "2", encrypt = true)
            // A 2 MB value is used so that the store also writes to a file, which makes shutdown's
            // cleanup cover files as well as preferences.
            sdk.component.keyValueStore().put("file", ByteArray(2 * 1024 * 1024))
        }

        assertTrue(shutdown())

        assertFalse(LinkedInAudienceNetwork.isInitialized())
        assertNull(CoreServiceProvider.component)
        // The token is cleared asynchronously after the shutdown callback, so the test polls for
        // it.
        waitUntil { authentication.accessToken == null }
        // Re-initializing provides a component to inspect, and it is expected to request a second
        // token.
        assertTrue(initialize())
        for (key in listOf("plain", "encrypted", "file")) {
            assertFalse(awaitSuspend { sdk.component.keyValueStore().contains(key) }!!)
        }
        waitUntil { sdk.server.issuedTokens.size == 2 }
    }

    @Test
    fun shutdownBeforeInitializeInitializesForShutdownOnly() {
        // Shutdown before any initialize still reports true, leaves no shutdown-only state behind
        // and sends no token request.
        assertTrue(shutdown())

        assertFalse(LinkedInAudienceNetwork.isInitialized())
        assertFalse(ServiceUtils.isInitializedForShutdown(sdk.app))
        assertTrue(sdk.server.answered.none { it.first == "/lanSdkAccessTokens" })
    }
}
