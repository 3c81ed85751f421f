package com.cyrevel.cars2017;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * The app's start: loads the player's progress, starts loading an interstitial ad and saves the
 * progress again when paused. The renderer and engine are not part of this code.
 */
public class DrDrivingActivity extends Activity
{
    static final String SAVE_KEY = "SaveData";
    // The ads SDK's published test unit; the stand-in in stubs/ fetches nothing.
    static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Offset added to the in-memory counters. Kept below a million so that they can't overflow.
     */
    public static int sessionSeed;

    public SaveData saveData;
    public AdLoadListener adListener;
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A new offset on every launch, 0 to 999999. Set it before SaveData is built, since the
        // counters it loads include the offset.
        sessionSeed = new Random().nextInt(1000000);
        saveData = new SaveData(this, getPreferences(MODE_PRIVATE), SAVE_KEY);

        adListener = new AdLoadListener();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saved on every pause, so a restart after a pause finds the progress. No other callback
        // here saves.
        saveData.saveToPreferences(getPreferences(MODE_PRIVATE), SAVE_KEY);
    }
}
