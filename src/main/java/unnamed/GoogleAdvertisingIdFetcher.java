/*
 * Looks up the advertising id through Google Play services and keeps the last result in a static
 * field that getAdvertisingId reads.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class GoogleAdvertisingIdFetcher implements AdvertisingIdFetcher {

    private static String advertisingId = null;

    static String getAdvertisingId() {
        return advertisingId;
    }

    @Override
    public String fetchAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // With limited ad tracking on, the fixed marker "OptedOut" is stored and returned
            // instead of the id.
            if (adInfo.isLimitAdTrackingEnabled())
                advertisingId = "OptedOut";
            else
                advertisingId = adInfo.getId();
            return advertisingId;
        } catch(Throwable t) {
            SdkLogger.log(SdkLogger.LogLevel.INFO, "Error getting Google Ad id: ", t);
        }
        // Any failure is logged and yields null without touching the cached value.
        return null;
    }
}
