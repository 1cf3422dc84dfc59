// Stand-in for the device's advertising-ID service (Google Play services): a Robolectric shadow of
// the real AdvertisingIdClient that answers the ID and limit-ad-tracking flag it was set to.
// Enable it with `@Config(shadows = [AdvertisingIdClientStandIn::class])`.
package stubs

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AdvertisingIdClient::class)
class AdvertisingIdClientStandIn {
    companion object {
        @Volatile
        var advertisingId: String? = null

        @Volatile
        var limitAdTracking: Boolean = false

        @JvmStatic
        @Implementation
        fun getAdvertisingIdInfo(context: Context): AdvertisingIdClient.Info =
            AdvertisingIdClient.Info(advertisingId, limitAdTracking)
    }
}
