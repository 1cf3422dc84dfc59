package com.linkedin.audiencenetwork.core

import java.lang.annotation.Documented
import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention

/**
 * Qualifier for the number of permits to put into the semaphore
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
@Documented
annotation class SemaphorePermits(
    val value: Int = 1
)
