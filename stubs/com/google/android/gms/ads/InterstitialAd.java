// Stand-in for the ads SDK's InterstitialAd, which the registries here do not serve. It fetches
// no ad: loadAd reports a loaded ad when an ad unit id was set, else an invalid request.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request)
    {
        if (adListener == null)
            return;

        // Answers at once; the SDK answers later.
        if (adUnitId != null)
            adListener.onAdLoaded();
        else
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
    }
}
