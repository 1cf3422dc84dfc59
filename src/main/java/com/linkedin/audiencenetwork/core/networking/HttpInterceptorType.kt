package com.linkedin.audiencenetwork.core.networking

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention

/**
 * This is a qualifier which is used to get the right [HttpInterceptor]
 */
@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class HttpInterceptorType(val value: String) {
  companion object {
    /**
     * Bindings and injection points must use this same string for the qualifier to match.
     */
    const val AUTHENTICATED = "AUTHENTICATED"
  }
}
