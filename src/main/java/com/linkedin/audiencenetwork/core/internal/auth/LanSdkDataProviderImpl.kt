package com.linkedin.audiencenetwork.core.internal.auth

import android.os.Build
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkClient
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.data.LanSdkDevice
import com.linkedin.audiencenetwork.core.data.LanSdkPublisher
import com.linkedin.audiencenetwork.core.data.MobilePublisher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/**
 * This class implements the interfaces of LanSdkDataProvider interface.
 * It is used to return the LanSdk Client, Client Device and Publisher.
 */
@Singleton
internal class LanSdkDataProviderImpl @Inject constructor(
    @SdkProperty("CLIENT_APPLICATION_ID")
    private val clientAppId: String,
    @SdkProperty("CLIENT_VERSION")
    private val clientVersion: String,
    @SdkProperty("LAN_SDK_VERSION")
    private val lanSdkVersion: String,
    private val authenticationService: AuthenticationService,

    ) : LanSdkDataProvider {
    /**
    * This function returns the LanSdkClient data model
    **/
    override fun getLanSdkClient(): LanSdkClient {
        // Each call rebuilds the device and publisher models and reads the current session UUID.
        return LanSdkClient(
            authenticationService.clientSessionUUID,
            getLanSdkDevice(),
            getLanSdkPublisher()
        )
    }

    /*
     * This function returns the Client Response in JSON string format.
     */
    override fun getLanSdkClientInJSONFormat(): String {
        val lanSdkClient = getLanSdkClient()
        return Json.encodeToString(LanSdkClient.serializer(), lanSdkClient)
    }

    /**
     * This function returns the Client Device Data Model.
     */
    override fun getLanSdkDevice(): LanSdkDevice {
        val platform = "ANDROID"
        val platform_version = Build.VERSION.SDK_INT.toString()
        val operating_system = "Android OS"

        // Change the model name to brand1 model1. So Android Studio Emulators are correctly
        // shown by their brand names. i.e. Google Pixel 6 instead of just Pixel 6.
        var model = "unknown"
        val device_model = Build.MODEL
        // The model stays "unknown" when either Build.MODEL or Build.BRAND is the platform's
        // Build.UNKNOWN placeholder.
        if (device_model != Build.UNKNOWN) {
            val device_brand = Build.BRAND
            if (device_brand != Build.UNKNOWN) {
                // With brand "google" and model "Pixel 6" the result is "Google Pixel 6". With
                // brand "samsung" and model "Samsung SM-G991" the model already starts with the
                // brand ignoring case, so it is kept as is.
                model = if (device_model.startsWith(device_brand, ignoreCase = true))
                    device_model
                else
                    "${device_brand.replaceFirstChar { it.titlecase() } } $device_model"
            }
        }
        // Arguments are positional (version, platform, OS, model); their order must match
        // LanSdkDevice's constructor.
        return LanSdkDevice(
            platform_version, platform, operating_system, model
        )
    }

    /**
     * This function returns the Publisher DataModel.
     */
    override fun getLanSdkPublisher(): LanSdkPublisher {
        return LanSdkPublisher(getMobilePublisher())
    }

    /**
     * This function returns the MobilePublisher Object
     */
    override fun getMobilePublisher(): MobilePublisher {
        // Keeps only the text before the first hyphen: "1.4.0-beta" gives "1.4.0". A version
        // without a hyphen is kept whole.
        val lanSdkVersion = lanSdkVersion.split("-")[0]
        return MobilePublisher(clientVersion, lanSdkVersion, clientAppId)
    }
}
