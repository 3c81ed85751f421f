/*
 * Records Google Mobile Ads load results in public fields for polling: loaded turns true on
 * success, and errorCode keeps the last failure code, -1 until one arrives.
 */
package com.cyrevel.cars2017;

import com.google.android.gms.ads.AdListener;

public class AdLoadListener extends AdListener
{
    public boolean loaded = false;
    public int errorCode = -1;

    @Override
    public void onAdClosed() { }

    @Override
    public void onAdFailedToLoad(int errorCode) { this.errorCode = errorCode; }

    @Override
    public void onAdLeftApplication() { }

    @Override
    public void onAdLoaded() { loaded = true; }

    @Override
    public void onAdOpened() { }
}
