package com.linkedin.audiencenetwork.core.internal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.linkedin.audiencenetwork.core.CapabilitiesHelper
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import javax.inject.Inject

/**
 * Implementation of [[CapabilitiesHelper]].
 */
internal class CapabilitiesHelperImpl @Inject constructor(
  private val appContext: Context,
  private val exceptionHandler: LiUncaughtExceptionHandler
) : CapabilitiesHelper {

  @SuppressLint("InlinedApi") // @SuppressLint is to avoid warnings when using constants added in new API versions
  override fun isPermissionGranted(permission: String): Boolean? {
    // Strict check: only values containing "permission" are handled
    if (permission.isNotEmpty() && permission.contains("permission")) {
      // Only non-empty values containing "permission" reach here. Anything else falls through to
      // false.
      return when {
        permission.isNearbyDevicesPermission() -> {
          // A group can't be checked itself. From S the nearby devices group is answered with its
          // Bluetooth scan permission, and before S with the fine location grant that scans needed.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isGrantedSpecial(Manifest.permission.BLUETOOTH_SCAN, Build.VERSION_CODES.S)
          } else {
            isGrantedRegular(Manifest.permission.ACCESS_FINE_LOCATION)
          }
        }
        permission.isAccessBackgroundLocationPermission() ||
          permission.isActivityRecognitionPermission() -> {
          // Below Q these permissions return null rather than false, so callers can tell "not
          // applicable" from "denied".
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isGrantedSpecial(permission, Build.VERSION_CODES.Q)
          } else {
            null
          }
        }
        else -> {
          isGrantedRegular(permission)
        }
      }
    }
    // Input without "permission", including empty strings, returns false and never null.
    return false
  }

  private fun isGrantedRegular(permission: String): Boolean {
    // checkSelfPermission exists only from M. Older versions ask the package manager about this
    // package.
    val permissionState: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      appContext.checkSelfPermission(permission)
    } else {
      appContext.packageManager.checkPermission(permission, appContext.packageName)
    }
    return (permissionState == PackageManager.PERMISSION_GRANTED)
  }

  /**
   * Check if the permission is granted or not for the [[minSdkIntForPermission]].
   * If called on SDKs lower than these, report it and return null.
   */
  @RequiresApi(Build.VERSION_CODES.M)
  private fun isGrantedSpecial(permission: String, minSdkIntForPermission: Int): Boolean? {
    // The callers already check the SDK version, so this guard only fires if a caller skips that
    // check.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
      Build.VERSION.SDK_INT < minSdkIntForPermission) {
      exceptionHandler.reportNonFatalAndThrowInDebug(
        "CapabilitiesHelperImpl", {
        "'$permission.isGrantedSpecial()' method should not be called on SDKs lower than $minSdkIntForPermission"
      })
      // Reached only when the handler does not throw
      return null
    }
    return appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
  }

  private fun String.isAccessBackgroundLocationPermission(): Boolean {
    return this == Manifest.permission.ACCESS_BACKGROUND_LOCATION
  }

  private fun String.isActivityRecognitionPermission(): Boolean {
    return this == Manifest.permission.ACTIVITY_RECOGNITION
  }

  private fun String.isNearbyDevicesPermission(): Boolean {
    // This compares against a permission group name, not a single permission.
    return this == Manifest.permission_group.NEARBY_DEVICES
  }
}
