/*
 * Tests the authorization interceptor and access-token renewal, with SdkRule initializing the SDK
 * and @Before waiting for the first token. authenticatedSubmit posts an empty event list to the
 * telemetry path through authHttpInterceptor, so the server records the Authorization header it
 * received. One test revokes the token on the server and expects a 401 followed by a new token and
 * session. The other drops the token on the client and expects the request to be refused before it
 * is sent.
 */
package com.linkedin.audiencenetwork.core

import com.linkedin.audiencenetwork.SdkRule
import com.linkedin.audiencenetwork.call
import com.linkedin.audiencenetwork.core.internal.networking.HttpRequestGenerator
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AuthenticationTest {
    @get:Rule
    val sdk = SdkRule()

    private val authentication get() = sdk.component.authenticationService()

    /**
     * The rule's initialize callback can fire before the token fetch ends, so each test first
     * waits for the authentication service.
     */
    @Before
    fun waitForToken() {
        waitUntil { authentication.isInitialized() }
    }

    private fun authenticatedSubmit() = sdk.component.networkService().call(
        HttpRequestGenerator.generate(
            method = HttpRequest.Method.POST,
            path = "/lanSdkTelemetryEvents",
            liUncaughtExceptionHandler = sdk.component.liUncaughtExceptionHandler(),
            queryTunnelParameters = mapOf("action" to "submit"),
            jsonBodyPayload = mapOf(
                "lanSdkClient" to sdk.component.lanSdkDataProvider().getLanSdkClientInJSONFormat(),
                "events" to "[]",
            ),
        ),
        JSONObject::class.java,
        listOf(sdk.component.authHttpInterceptor()),
    )

    @Test
    fun requestsCarryTheTokenAndA401RenewsIt() {
        val firstToken = authentication.accessToken!!.token
        val firstSession = authentication.clientSessionUUID

        assertNotNull(authenticatedSubmit().response)
        // authorizedRequests holds the header values the server saw: exactly one, "Bearer "
        // followed by the current token.
        assertEquals(listOf("Bearer $firstToken"), sdk.server.authorizedRequests)

        sdk.server.revoke(firstToken)
        assertEquals(401, authenticatedSubmit().status)

        // Once the server answers 401, a second token is expected. It comes with a new client
        // session UUID, which must match the one sent in the second token request.
        waitUntil { sdk.server.issuedTokens.size == 2 && authentication.accessToken != null }
        assertEquals(sdk.server.issuedTokens[1].token, authentication.accessToken!!.token)
        assertNotEquals(firstSession, authentication.clientSessionUUID)
        assertEquals(authentication.clientSessionUUID, sdk.server.issuedTokens[1].lanSdkClient.getString("clientSessionUUID"))
    }

    @Test
    fun withoutATokenTheRequestIsRefusedAndAFetchStarts() {
        // With no token held, the interceptor refuses the request locally with that reason, the
        // server sees nothing, and a fetch of a second token begins.
        assertTrue(authentication.revokeAccessToken())

        val answer = authenticatedSubmit()

        assertTrue(answer.reason!!.contains("doesn't want to proceed"))
        assertTrue(sdk.server.authorizedRequests.isEmpty())
        waitUntil { sdk.server.issuedTokens.size == 2 && authentication.accessToken != null }
    }
}
