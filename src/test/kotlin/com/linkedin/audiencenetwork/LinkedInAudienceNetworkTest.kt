package com.linkedin.audiencenetwork

import android.app.Application
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LinkedInAudienceNetworkTest {
    @get:Rule
    val keyStore = KeyStoreRule()

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        awaitCallback<Boolean> { LinkedInAudienceNetwork.shutdown(app, it) }
    }

    @Test
    fun initializeCompletesAndReportsState() {
        val initialized = awaitCallback<Boolean> {
            LinkedInAudienceNetwork.initialize(app, "1.0", "secret", it)
        }

        assertTrue(initialized)
        assertTrue(LinkedInAudienceNetwork.isInitialized())
        assertEquals("0.0.5", LinkedInAudienceNetwork.getVersion())
    }
}
