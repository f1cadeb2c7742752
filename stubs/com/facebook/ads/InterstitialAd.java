// Stand-in for Facebook's Audience Network SDK, which is not served here: an ad
// service is not rebuilt. Only what the app calls; no ad is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers at once that no ad is available. */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No ad available"));
        }
    }

    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
