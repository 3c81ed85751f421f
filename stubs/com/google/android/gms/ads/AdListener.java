// Stand-in for the ads SDK's AdListener, which the registries here do not serve; no ad service
// is reached. Only the callbacks that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdLeftApplication() { }

    public void onAdLoaded() { }

    public void onAdOpened() { }
}
