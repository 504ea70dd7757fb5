// Stand-in for Google Mobile Ads, which is not served here: a banner that serves no ads. It loads
// through the stand-in InterstitialAd, so each load fails with no fill, as with no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final InterstitialAd ad;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ad = new InterstitialAd(context);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        ad.loadAd(adRequest);
    }

    /**
     * Does nothing here; the library's destroy frees the banner.
     */
    public void destroy() {
    }
}
