// Stand-in for Google Mobile Ads' banner AdView (play-services-ads is not served here): no ad
// network is here, so nothing loads; it is an empty view that keeps the banner's size, as the
// real one does while it has no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        // The real loadAd throws without an ad size or unit id; this one never does.
        this.adUnitId = adUnitId;
    }

    /** No ad network: the request goes nowhere and the view stays empty. */
    public void loadAd(AdRequest request) {
    }

    /** Nothing has loaded, so there is nothing to free. */
    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = adSize == null ? 0 : Math.round(adSize.width * density);
        int h = adSize == null ? 0 : Math.round(adSize.height * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
