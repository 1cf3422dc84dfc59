package com.linkedin.audiencenetwork

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LinkedInAudienceNetworkTest {
    @get:Rule
    val sdk = SdkRule(initialize = false)

    @Test
    fun initializeGetsATokenAndReportsState() {
        assertTrue(awaitCallback { LinkedInAudienceNetwork.initialize(sdk.app, "1.0", SECRET, it) })

        assertTrue(LinkedInAudienceNetwork.isInitialized())
        assertEquals("0.0.5", LinkedInAudienceNetwork.getVersion())
        // The token is fetched beside the core service's initialization, which alone reports.
        waitUntil { sdk.component.authenticationService().isInitialized() }
        val issued = sdk.server.issuedTokens.single()
        val authentication = sdk.component.authenticationService()
        assertEquals(issued.token, authentication.accessToken?.token)
        assertEquals(authentication.clientSessionUUID, issued.lanSdkClient.getString("clientSessionUUID"))
        val publisher = issued.lanSdkClient.getJSONObject("publisher").getJSONObject("mobilePublisher")
        assertEquals(sdk.app.packageName, publisher.getString("bundleId"))
        assertEquals("0.0.5", publisher.getString("sdkVersion"))
        assertEquals("1.0", publisher.getString("appVersion"))
        assertEquals("35", issued.lanSdkClient.getJSONObject("device").getString("osVersion"))
    }

    @Test
    fun initializeWithAnUnknownSecretHoldsNoToken() {
        assertTrue(awaitCallback { LinkedInAudienceNetwork.initialize(sdk.app, "1.0", "wrong-secret", it) })

        waitUntil { ("/lanSdkAccessTokens" to 401) in sdk.server.answered }
        assertTrue(sdk.server.issuedTokens.isEmpty())
        assertNull(sdk.component.authenticationService().accessToken)
    }
}
