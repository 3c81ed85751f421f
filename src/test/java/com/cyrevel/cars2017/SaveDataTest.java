/*
 * Checks SaveData round trips through preferences and raw bytes, and checks its fallbacks.
 * In-memory counters carry DrDrivingActivity.sessionSeed on top of the stored value, so most
 * assertions subtract the current seed. Encrypted saves are built or altered through SaveCipher to
 * test version and missing-key handling. The locale tests rebuild the activity under new
 * qualifiers, so defaults come from the country in effect.
 */
package com.cyrevel.cars2017;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrevel.cars2017.crypto.SaveCipher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest
{
    private DrDrivingActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(DrDrivingActivity.class).setup().get();
        preferences = activity.getSharedPreferences("test", Context.MODE_PRIVATE);
        // This runs after setup because onCreate overwrites sessionSeed with a random value, and
        // every fresh() save then starts its counters at 500.
        DrDrivingActivity.sessionSeed = 500;
    }

    private SaveData fresh()
    {
        // No "absent" entry exists, so the defaults load, and coins equals the seed alone.
        return new SaveData(activity, preferences, "absent");
    }

    @Test
    public void progressComesBackUnderAnotherSeedFromPreferencesAndBytes()
    {
        SaveData saved = fresh();
        saved.coins += 1200;
        saved.gold += 30;
        saved.wins += 7;
        saved.rating += 1650;
        saved.upgradeLevels[3] = new int[] { 1, 15, 0, 7, 2, 9 };
        for (int i = 0; i < 9; i++)
            saved.records[i] = 100 * i + 1;
        saved.carRent[5] = 2500;
        saved.achievements[31] = true;
        saved.hasCar[4] = true;
        saved.saveToPreferences(preferences, "save");

        String stored = preferences.getString("save", null);
        // The stored text is Base64 cipher text, so no field name such as "iCoin" shows in it.
        assertFalse(stored.contains("iCoin"));

        // Changing the seed before loading proves the seed is not saved: 500 + 1200 in memory is
        // saved as 1200 and reloads as 90000 + 1200.
        DrDrivingActivity.sessionSeed = 90000;
        for (SaveData loaded : new SaveData[] {
                new SaveData(activity, preferences, "save"), new SaveData(activity, stored.getBytes()) })
        {
            assertEquals(1200, loaded.coins - 90000);
            assertEquals(30, loaded.gold - 90000);
            assertEquals(7, loaded.wins - 90000);
            assertEquals(1650, loaded.getRating());
            assertArrayEquals(new int[] { 1, 15, 0, 7, 2, 9 }, loaded.upgradeLevels[3]);
            assertArrayEquals(saved.records, loaded.records);
            assertEquals(2500, loaded.carRent[5]);
            assertTrue(loaded.achievements[31]);
            assertTrue(loaded.hasCar[4]);
        }
    }

    @Test
    public void corruptedMissingOrNullSavesKeepDefaults()
    {
        SaveData saved = fresh();
        saved.coins += 1200;
        String stored = saved.toString();
        // With a 12-byte IV, the first 16 Base64 characters hold the IV, so index 20 alters cipher
        // text and GCM's tag check fails. The ternary makes sure the character really changes.
        char flipped = stored.charAt(20) == 'A' ? 'B' : 'A';
        String tampered = stored.substring(0, 20) + flipped + stored.substring(21);
        preferences.edit().putString("tampered", tampered).putString("garbage", "not a save").commit();

        for (String key : new String[] { "tampered", "garbage", "absent" })
        {
            SaveData loaded = new SaveData(activity, preferences, key);
            assertTrue(loaded.hasCar[0]);
            assertEquals(0, loaded.coins - DrDrivingActivity.sessionSeed);
        }

        SaveData noData = new SaveData(activity, (byte[]) null);
        assertTrue(noData.hasCar[0]);
        assertEquals(0, noData.coins - DrDrivingActivity.sessionSeed);
        assertEquals(0, noData.getRating());
    }

    @Test
    public void loadCapsRecordsAndRentsAndRejectsOtherVersionsAndKeepsWhatPrecedesAMissingKey() throws Exception
    {
        SaveData saved = fresh();
        saved.coins += 1200;
        saved.parkingRewarded = true;
        for (int i = 0; i < 9; i++)
            saved.records[i] = 15000;
        saved.carRent[1] = -5;
        saved.carRent[2] = 30001;
        saved.carRent[3] = 30000;
        saved.wheelSensitivity = 9;
        String stored = saved.toString();
        // toString clamps wheelSensitivity in place, from 9 down to 4.
        assertEquals(4, saved.wheelSensitivity);

        SaveData loaded = new SaveData(activity, stored.getBytes());
        // With every record at 15000, the test expects indexes 0, 1, 2 and 5 capped at 10000,
        // indexes 3, 4 and 6 at 12000, and indexes 7 and 8 kept.
        assertArrayEquals(new int[] { 10000, 10000, 10000, 12000, 12000, 10000, 12000, 15000, 15000 }, loaded.records);
        // Rents outside 0 to 30000 reset to 0, while exactly 30000 stays.
        assertArrayEquals(new int[] { 0, 0, 30000 }, new int[] { loaded.carRent[1], loaded.carRent[2], loaded.carRent[3] });
        assertEquals(4, loaded.wheelSensitivity);

        SaveData low = fresh();
        low.wheelSensitivity = -9;
        assertEquals(-4, new SaveData(activity, low.toString().getBytes()).wheelSensitivity);

        JSONObject json = new JSONObject(SaveCipher.decrypt("6034", stored));
        json.put("version", "2.0");
        SaveData otherVersion = new SaveData(activity, SaveCipher.encrypt("6034", json.toString()).getBytes());
        // A version other than "1.0" discards the whole save, even though it decrypts.
        assertEquals(0, otherVersion.coins - DrDrivingActivity.sessionSeed);
        assertEquals(0, otherVersion.records[0]);

        json.put("version", "1.0");
        // Without "iWin" the load stops partway: coins and records[0] arrive, but records[7] and
        // parkingRewarded keep their defaults.
        json.remove("iWin");
        SaveData partial = new SaveData(activity, SaveCipher.encrypt("6034", json.toString()).getBytes());
        assertEquals(1200, partial.coins - DrDrivingActivity.sessionSeed);
        assertEquals(10000, partial.records[0]);
        assertEquals(0, partial.records[7]);
        assertFalse(partial.parkingRewarded);
    }

    private SaveData loadIn(String qualifiers, String stored)
    {
        // The qualifiers must be set before the activity is built so that its locale sets the
        // country defaults.
        RuntimeEnvironment.setQualifiers(qualifiers);
        DrDrivingActivity local = Robolectric.buildActivity(DrDrivingActivity.class).setup().get();
        SharedPreferences none = local.getSharedPreferences("none", Context.MODE_PRIVATE);
        return stored == null ? new SaveData(local, none, "absent") : new SaveData(local, stored.getBytes());
    }

    @Test
    public void drivingSideAndYardFollowTheCountry()
    {
        SaveData britain = loadIn("en-rGB", null);
        assertTrue(britain.rightHandDrive);
        assertTrue(britain.showYard);
        britain.rightHandDrive = false;
        britain.showYard = false;
        String stored = britain.toString();

        SaveData korea = loadIn("ko-rKR", null);
        assertFalse(korea.rightHandDrive);
        assertFalse(korea.showYard);

        SaveData states = loadIn("en-rUS", null);
        assertFalse(states.rightHandDrive);
        assertTrue(states.showYard);

        SaveData sameCountry = loadIn("en-rGB", stored);
        assertFalse(sameCountry.rightHandDrive);
        assertFalse(sameCountry.showYard);
        // The stored showYard false holds under the same country, but under en-rUS it comes back
        // true.
        assertTrue(loadIn("en-rUS", stored).showYard);
    }

    @Test
    public void copyAndCloneCarrySoundDisabledAlone()
    {
        SaveData original = fresh();
        original.soundDisabled = true;
        original.musicDisabled = true;
        original.coins += 40;

        for (SaveData copy : new SaveData[] { original.copy(), (SaveData) original.clone() })
        {
            assertTrue(copy.soundDisabled);
            assertFalse(copy.musicDisabled);
            // The copy keeps only soundDisabled. Its coins field is 0 outright, with no seed
            // offset added.
            assertEquals(0, copy.coins);
        }
    }
}
