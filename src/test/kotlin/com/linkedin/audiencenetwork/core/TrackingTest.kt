/*
 * Sends one tracking event through the SDK's tracking service and checks the JSON that the rule's
 * server receives. It then checks the failure result when the server is unreachable, on both
 * network services. PageView is a minimal TrackingEvent whose headers keep their defaults, and
 * TrackingEventWrapper pairs it with its event info and serializer so the service can encode it.
 */
package com.linkedin.audiencenetwork.core

import com.linkedin.audiencenetwork.LinkedInAudienceNetwork
import com.linkedin.audiencenetwork.SECRET
import com.linkedin.audiencenetwork.SdkRule
import com.linkedin.audiencenetwork.awaitCallback
import com.linkedin.audiencenetwork.awaitSuspend
import com.linkedin.audiencenetwork.core.data.ResultWrapper
import com.linkedin.audiencenetwork.core.tracking.EventHeader
import com.linkedin.audiencenetwork.core.tracking.EventInfo
import com.linkedin.audiencenetwork.core.tracking.MobileHeader
import com.linkedin.audiencenetwork.core.tracking.RequestHeader
import com.linkedin.audiencenetwork.core.tracking.TrackingEvent
import com.linkedin.audiencenetwork.core.tracking.TrackingEventWrapper
import kotlinx.serialization.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/**
 * Only page is set by the test, so the sent headers show the defaults of the header types, apart
 * from the header's fixed timestamp of 1000 ms.
 */
@Serializable
data class PageView(
    val page: String,
    override val topic: String = "PageViewEvent",
    override val header: EventHeader = EventHeader(timestampInMillis = 1_000),
    override val mobileHeader: MobileHeader = MobileHeader(),
    override val requestHeader: RequestHeader = RequestHeader(),
) : TrackingEvent

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class TrackingTest {
    @get:Rule
    val sdk = SdkRule()

    /**
     * Uses nothing from the rule, since property initializers run when the test class is
     * constructed, before the rule's setup.
     */
    private val wrapper = TrackingEventWrapper(
        PageView("home"),
        EventInfo(eventName = "PageView", topicName = "PageViewEvent"),
        PageView.serializer(),
    )

    @Test
    fun anEventReachesTheTrackingServerWithItsDefaults() {
        val result = awaitSuspend { sdk.component.trackingService().send(wrapper) }

        assertEquals(ResultWrapper.SuccessWithoutData, result)
        val sent = sdk.server.trackingEvents.single()
        val body = sent.getJSONObject("eventBody")
        assertEquals("home", body.getString("page"))
        // The header's timestampInMillis is sent under the key time.
        assertEquals(1_000, body.getJSONObject("header").getLong("time"))
        assertEquals("Android", body.getJSONObject("mobileHeader").getString("osName"))
        assertEquals("UNKNOWN", body.getJSONObject("requestHeader").getString("pageKey"))
        val info = sent.getJSONObject("eventInfo")
        // appId is filled in by the SDK; the EventInfo given above sets only the event and topic
        // names.
        assertEquals("com.linkedin.android.LinkedinAudienceNetwork", info.getString("appId"))
        assertEquals("PageView", info.getString("eventName"))
    }

    @Test
    fun anUnreachableServerGivesAFailureWithTheReasonOnEitherNetworkService() {
        // One round per network service: false selects Volley and true selects HttpURLConnection,
        // as NetworkServiceTest asserts.
        for (httpURLConnection in listOf(false, true)) {
            // The SDK is shut down before the flag changes and initialized again after it, so the
            // new service choice takes effect.
            awaitCallback<Boolean> { LinkedInAudienceNetwork.shutdown(sdk.app, it) }
            LinkedInAudienceNetworkConfig.httpURLConnectionEnabled = httpURLConnection
            check(awaitCallback { LinkedInAudienceNetwork.initialize(sdk.app, "1.0", SECRET, it) })
            sdk.server.stop()

            val result = awaitSuspend { sdk.component.trackingService().send(wrapper) }

            // Both services must pass the underlying connection error text through in
            // Failure.errorMsg.
            assertTrue((result as ResultWrapper.Failure).errorMsg.contains("Connection refused"))
            // Restarted so the next round, and anything after the loop, finds the server up.
            sdk.server.start()
        }
    }
}
