package com.linkedin.audiencenetwork.core.internal

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.logging.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * This class helps us get a callback when the app goes to the background (all activities have
 * been stopped and the user has left the app).
 *
 * See Android's [[ComponentCallbacks2]] documentation for details.
 */
internal class AppComponentCallback constructor(
  private val callback: () -> Unit,
  private val logger: Logger,
  @CoroutineContextType("DEFAULT_COROUTINE_CONTEXT") private val defaultCoroutineContext: CoroutineContext
) : ComponentCallbacks2 {

  /**
   * SupervisorJob keeps the scope alive when one callback throws, so later background events still
   * launch.
   */
  private val defaultContextScope = CoroutineScope(SupervisorJob() + defaultCoroutineContext)

  override fun onTrimMemory(level: Int) {
    // Only TRIM_MEMORY_UI_HIDDEN counts as going to background. Every other trim level is ignored.
    if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
      logger.debug("AppComponentCallback", {
        "Application went to background."
      })
      // The callback runs in the default context, so onTrimMemory returns without waiting for it.
      defaultContextScope.launch { callback() }
    }
  }

  // Called when the application's configuration changes while it is running, and not in response
  // to an app launch. For instance, when there is a change in screen orientation.
  override fun onConfigurationChanged(newConfig: Configuration) {
    // no-ops
  }

  // Called when the device runs out of memory and all background processes have already been killed
  override fun onLowMemory() {
    // no-ops
  }
}
