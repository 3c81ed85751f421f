/*
 * Runs the activity through two lifetimes in one test, so progress saved on pause must come back
 * in the next onCreate, and checks the ad load result.
 */
package com.cyrevel.cars2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrDrivingActivityTest
{
    @Test
    public void progressSurvivesARestartAndTheAdLoads()
    {
        ActivityController<DrDrivingActivity> first = Robolectric.buildActivity(DrDrivingActivity.class).setup();
        SaveData progress = first.get().saveData;
        progress.coins += 750;
        progress.records[6] = 4321;
        // Pausing runs saveToPreferences, and the second build reads the same preferences in its
        // onCreate.
        first.pause().stop().destroy();

        DrDrivingActivity again = Robolectric.buildActivity(DrDrivingActivity.class).setup().get();
        // The new onCreate draws a fresh sessionSeed, so that offset is subtracted before
        // comparing.
        assertEquals(750, again.saveData.coins - DrDrivingActivity.sessionSeed);
        assertEquals(4321, again.saveData.records[6]);
        assertTrue(again.saveData.hasCar[0]);
        assertTrue(again.adListener.loaded);
        assertEquals(-1, again.adListener.errorCode);
    }
}
