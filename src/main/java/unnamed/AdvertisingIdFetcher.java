/*
 * Contract for obtaining an advertising identifier string from a Context.
 */
package unnamed;

import android.content.Context;

interface AdvertisingIdFetcher {
    String fetchAdvertisingId(Context context);
}
