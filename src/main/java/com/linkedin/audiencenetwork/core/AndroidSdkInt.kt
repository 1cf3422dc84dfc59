package com.linkedin.audiencenetwork.core

import androidx.annotation.IntRange
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Annotation to denote an integer is an Android SDK version.
 */
@IntRange(from = 1L, to = 34L)
@Retention(AnnotationRetention.SOURCE)
annotation class AndroidSdkInt
