/*
 * Gives injected coroutine contexts a string key so a javax.inject container can tell them apart.
 * RUNTIME retention keeps the key readable while injecting.
 */
package com.linkedin.audiencenetwork.core

import java.lang.annotation.Documented
import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Qualifier to qualify type of coroutine context to be injected into a constructor.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
@Target(
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.TYPE,
)
@Documented
annotation class CoroutineContextType(
    val value: String,
) {
    /**
     * Keys are const so they can serve as annotation arguments. Each must stay distinct, or two
     * contexts would share one qualifier.
     */
    companion object {
        const val DEFAULT = "DEFAULT_COROUTINE_CONTEXT"
        const val MAIN = "MAIN_COROUTINE_CONTEXT"
        const val IO = "IO_COROUTINE_CONTEXT"
    }
}
