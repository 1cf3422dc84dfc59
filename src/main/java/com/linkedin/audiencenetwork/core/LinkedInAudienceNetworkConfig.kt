package com.linkedin.audiencenetwork.core

/**
 * Process-wide mutable flags; both stay false unless a caller sets them.
 */
object LinkedInAudienceNetworkConfig {

    /**
     * Flag for using HTTP URL connection for network calls. Default is disabled.
     */
    var httpURLConnectionEnabled = false

    /**
     * Flag for enabling federated learning. Default is disabled.
     */
    var federatedLearningEnabled = false
}
