package com.linkedin.audiencenetwork

/**
 * File-private, so only code in this file can read this name.
 */
private val SDK_NAME = "LinkedInAudienceNetwork"
