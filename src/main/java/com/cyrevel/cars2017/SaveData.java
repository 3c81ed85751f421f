/*
 * Holds a player's progress and settings and converts them to and from an encrypted JSON string
 * kept in SharedPreferences. loadFromJson first calls resetDefaults, then decrypts with
 * SaveCipher, parses the JSON and copies each key into a field, stopping at the first missing key
 * or bad value; toString does the reverse and caches its result in encodedSave. Coins, gold, wins,
 * losses and rating live in memory offset by DrDrivingActivity.sessionSeed, which is added on load
 * and subtracted on save, so the seed must stay the same between loading and saving. When an
 * activity is attached, its locale country picks the right-hand-drive and yard defaults and is
 * written into each save.
 */
package com.cyrevel.cars2017;

import android.content.SharedPreferences;

import com.cyrevel.cars2017.crypto.SaveCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveData
{
    public String country;
    public boolean notFirstRun = false;
    public boolean musicDisabled = false;
    public boolean soundDisabled = false;
    public boolean leftWheel = false;
    public boolean rightHandDrive = false;
    /**
     * Defaults to true, both here and in resetDefaults.
     */
    public boolean accelDisabled = true;
    public boolean showYard = false;
    public boolean rateRewarded = false;
    public boolean parkingRewarded = false;
    public boolean rewardDriving2 = false;
    public boolean reward2048 = false;
    public boolean rewardDominoes = false;

    /**
     * Per-car arrays share one index 0–31, and each save key appends that index, e.g. bHasCar5,
     * iCarDamage5, iUpgrade5, iCarRent5; car 0 is forced owned on every load and save.
     */
    public boolean[] hasCar = new boolean[32];
    public boolean[] achievements = new boolean[32];
    /**
     * Six levels per car, each stored in 4 bits of one iUpgrade int, so only values 0–15 survive a
     * save.
     */
    public int[][] upgradeLevels = new int[32][6];
    public int[] carDamage = new int[32];

    /**
     * Loaded values below 0 or above 30000 are replaced with 0 rather than clamped to the nearest
     * bound.
     */
    public int[] carRent = new int[32];

    /**
     * Nine slots shared with missionClears; slots 0–5 are read early in loadFromJson and 6–8 near
     * the end, and some record slots are capped on load.
     */
    public int[] records = new int[9];
    public int[] missionClears = new int[9];

    public int driverLevel = 0;
    public int driverExp = 0;
    /**
     * toString clamps this field itself to -4..4 before writing, e.g. 7 becomes 4.
     */
    public int wheelSensitivity = 0;

    // In-memory counters are kept offset by the session seed
    public int coins = 0;
    public int gold = 0;
    /**
     * Raw iCoin and iGold values from the last load, without the session offset; toString writes
     * from coins and gold, not from these.
     */
    public int savedCoins = 0;
    public int savedGold = 0;
    public int boughtGold = 0;

    public int travelDistance = 0;
    public int driftDistance = 0;
    public int accidentCount = 0;
    public int missionsClearCount = 0;
    public int travelSeconds = 0;
    public int maxSpeed = 0;
    public int perfectTurns = 0;
    public int subMission = 0;
    public int carSelection = 0;

    public int wins = 0;
    public int losses = 0;
    public int rating = 0;
    public int bonusBalance = 0;

    /**
     * Source of the locale country; when null, the country rules in resetDefaults and loadFromJson
     * are skipped and no strCountry is saved.
     */
    DrDrivingActivity activity = null;
    public static boolean debugMode = false;

    /**
     * Last encrypted string produced by toString.
     */
    public String encodedSave = null;

    /**
     * Removes the session offset, e.g. with seed 100 an in-memory rating of 1150 gives 1050.
     */
    public int getRating() { return rating - DrDrivingActivity.sessionSeed; }

    /**
     * Leaves every field at its initializer; resetDefaults is not called here.
     */
    public SaveData() { activity = null; }

    /**
     * A missing key yields the empty string, which loadFromJson treats as no save.
     */
    public SaveData(DrDrivingActivity activity, SharedPreferences preferences, String key)
    {
        this.activity = activity;
        loadFromJson(preferences.getString(key, ""));
    }

    /**
     * The bytes are decoded with the platform default charset before parsing.
     */
    public SaveData(DrDrivingActivity activity, byte[] data)
    {
        this.activity = activity;
        // Null data is treated like having no save, so resetDefaults still runs.
        loadFromJson(data != null ? new String(data) : null);
    }

    /**
     * apply() writes in the background without blocking; the stored value is the encrypted
     * toString output, so toString's side effects also happen on every save.
     */
    public void saveToPreferences(SharedPreferences preferences, String key)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, toString());
        editor.apply();
    }

    /**
     * Every exit leaves at least the resetDefaults values: empty input, a failed decrypt, empty
     * plaintext or invalid JSON return early, and any exception while reading keys stops the copy,
     * so fields read before the failing key keep loaded values while later ones keep their
     * previous values.
     */
    public void loadFromJson(String value)
    {
        resetDefaults();

        if (value == null || value.trim().equals(""))
        {
            return;
        }

        String data;
        // Decrypt exceptions are swallowed and treated as no save.
        try { data = SaveCipher.decrypt("6034", value); } catch (Exception e) { return; }
        if (data == null || data.trim().equals(""))
            return;

        JSONObject savedInfo;
        try { savedInfo = new JSONObject(data); } catch (JSONException e) { return; }

        try {
            String savedVersion = savedInfo.getString("version"); // Must exist
            // The throw lands in the catch at the end, so a save of another format loads as
            // defaults.
            if (!savedVersion.equals("1.0"))
                throw new RuntimeException("Unexpected save format " + savedVersion);

            // Read even without an activity, so a save lacking strCountry stops here.
            String savedCountry = savedInfo.getString("strCountry"); // Must exist
            notFirstRun = savedInfo.getBoolean("bNotFirst"); // Must exist
            musicDisabled = savedInfo.getBoolean("musicDisabled"); // Must exist
            soundDisabled = savedInfo.getBoolean("soundDisabled"); // Must exist

            leftWheel = savedInfo.getBoolean("bLeftWheel"); // Must exist

            // Right-hand drive and yard choices are restored only when the device country matches
            // the saved one, e.g. a gb save opened on a us device keeps the locale defaults.
            if (activity != null) {
                country = activity.getResources().getConfiguration().locale.getCountry();
                if (country.equalsIgnoreCase(savedCountry)) {
                    rightHandDrive = savedInfo.getBoolean("bRightDriver");
                    showYard = savedInfo.getBoolean("bShowYard");
                }
            }

            rateRewarded = savedInfo.getBoolean("bRateRewarded");
            driverLevel = savedInfo.getInt("iDriverLevel"); // Must exist
            driverExp = savedInfo.getInt("iDriverExp"); // Must exist
            wheelSensitivity = savedInfo.getInt("iWheelSensitivity"); // Must exist
            savedCoins = savedInfo.getInt("iCoin"); // Must exist
            savedGold = savedInfo.getInt("iGold"); // Must exist
            // Example: sessionSeed 100 and iCoin 50 give coins 150; toString writes 150 - 100 = 50
            // back.
            coins = savedCoins + DrDrivingActivity.sessionSeed;
            gold = savedGold + DrDrivingActivity.sessionSeed;
            boughtGold = savedInfo.getInt("iBoughtGold"); // Must exist
            travelDistance = savedInfo.getInt("iTravelDistance"); // Must exist
            driftDistance = savedInfo.getInt("iDriftDistance"); // Must exist
            accidentCount = savedInfo.getInt("iAccidentNo"); // Must exist
            missionsClearCount = savedInfo.getInt("iMissionsClearCount"); // Must exist
            travelSeconds = savedInfo.getInt("iTravelSecond"); // Must exist
            maxSpeed = savedInfo.getInt("iMaxSpeed"); // Must exist
            perfectTurns = savedInfo.getInt("iPerfectTurn"); // Must exist
            subMission = savedInfo.getInt("iSubMission"); // Must exist
            carSelection = savedInfo.getInt("iCS"); // Must exist

            // Only slots 0–5 are read here; 6–8 are read after iMB.
            for (int i = 0; i < 6; i++)
            {
                records[i] = savedInfo.getInt("iRecord" + i); // Must exist
                missionClears[i] = savedInfo.getInt("iMissionClear" + i); // Must exist
            }

            // Records above their caps are cut down: 10000 for slots 0, 1, 2 and 5, 12000 for
            // slots 3, 4 and 6; slots 7 and 8 have no cap.
            if (records[0] > 10000)
                records[0] = 10000;

            if (records[1] > 10000)
                records[1] = 10000;

            if (records[2] > 10000)
                records[2] = 10000;

            if (records[3] > 12000)
                records[3] = 12000;

            if (records[4] > 12000)
                records[4] = 12000;

            if (records[5] > 10000)
                records[5] = 10000;

            for (int i = 0; i < achievements.length; i++)
                achievements[i] = savedInfo.getBoolean("bAchievement" + i); // Must exist

            for (int i = 0; i < hasCar.length; i++)
            {
                hasCar[i] = savedInfo.getBoolean("bHasCar" + i);
                carDamage[i] = savedInfo.getInt("iCarDamage" + i);
                // Example: iUpgrade 19 is 0x13, giving level 3 in slot 0, level 1 in slot 1 and 0
                // in the rest.
                int upgrades = savedInfo.getInt("iUpgrade" + i);

                // Each upgrade level is packed into 4 bits
                for (int j = 0; j < 6; j++)
                    upgradeLevels[i][j] = ((upgrades & (0xF << (4*j))) >> (4*j));
            }

            // Car 0 stays owned even if the save says otherwise.
            hasCar[0] = true;

            accelDisabled = savedInfo.getBoolean("bAccelDisabled"); // Must exist

            wins = savedInfo.getInt("iWin"); // Must exist
            losses = savedInfo.getInt("iLose"); // Must exist
            rating = savedInfo.getInt("iRating"); // Must exist
            // Same session offset as coins and gold; toString subtracts it again.
            wins += DrDrivingActivity.sessionSeed;
            losses += DrDrivingActivity.sessionSeed;
            rating += DrDrivingActivity.sessionSeed;

            for (int i = 0; i < carRent.length; i++)
            {
                carRent[i] = savedInfo.getInt("iCarRent" + i);
                if (carRent[i] < 0)
                    carRent[i] = 0;

                if (carRent[i] > 30000)
                    carRent[i] = 0;
            }

            bonusBalance = savedInfo.getInt("iMB");

            // Slots 6–8 are read last, so a save missing these keys still keeps every field read
            // above.
            for (int i = 6; i <= 8; i++)
            {
                records[i] = savedInfo.getInt("iRecord" + i);
                missionClears[i] = savedInfo.getInt("iMissionClear" + i);
            }

            if (records[6] > 12000)
                records[6] = 12000;

            parkingRewarded = savedInfo.getBoolean("bParkingRewarded");
            rewardDriving2 = savedInfo.getBoolean("bRewardDriving2");
            reward2048 = savedInfo.getBoolean("bReward2048");
            rewardDominoes = savedInfo.getBoolean("bRewardDominoes");
        }
        catch (Exception e)
        {
            // Parse error
        }
    }

    public SaveData copy()
    {
        SaveData result = new SaveData();
        result.soundDisabled = soundDisabled;
        return result;
    }

    /**
     * Resets the sound and music flags, four reward flags, accelDisabled, the offset counters and
     * hasCar[0], plus the country-based fields when an activity is set; other fields keep their
     * current values.
     */
    public void resetDefaults()
    {
        soundDisabled = false;
        musicDisabled = false;
        parkingRewarded = false;
        rewardDriving2 = false;
        reward2048 = false;
        rewardDominoes = false;
        accelDisabled = true;

        // Counters start at the seed so that their saved value is 0.
        coins = DrDrivingActivity.sessionSeed;
        gold = DrDrivingActivity.sessionSeed;
        wins = DrDrivingActivity.sessionSeed;
        losses = DrDrivingActivity.sessionSeed;
        rating = DrDrivingActivity.sessionSeed;

        hasCar[0] = true;

        if (activity != null)
        {
            country = activity.getResources().getConfiguration().locale.getCountry();
            // For kr both fields are forced false; for any other country they are only ever set to
            // true here, so a value already true is not cleared.
            if (country.equalsIgnoreCase("kr"))
            {
                rightHandDrive = false;
                showYard = false;
            }
            else
            {
                // Countries in this list switch rightHandDrive on; outside it the field keeps its
                // prior value.
                if (country.equalsIgnoreCase("ai") ||
                        country.equalsIgnoreCase("ag") ||
                        country.equalsIgnoreCase("au") ||
                        country.equalsIgnoreCase("bs") ||
                        country.equalsIgnoreCase("bd") ||
                        country.equalsIgnoreCase("bb") ||
                        country.equalsIgnoreCase("bm") ||
                        country.equalsIgnoreCase("bt") ||
                        country.equalsIgnoreCase("bw") ||
                        country.equalsIgnoreCase("bn") ||
                        country.equalsIgnoreCase("ky") ||
                        country.equalsIgnoreCase("cx") ||
                        country.equalsIgnoreCase("ck") ||
                        country.equalsIgnoreCase("cy") ||
                        country.equalsIgnoreCase("dm") ||
                        country.equalsIgnoreCase("fk") ||
                        country.equalsIgnoreCase("fj") ||
                        country.equalsIgnoreCase("gd") ||
                        country.equalsIgnoreCase("gy") ||
                        country.equalsIgnoreCase("hk") ||
                        country.equalsIgnoreCase("in") ||
                        country.equalsIgnoreCase("id") ||
                        country.equalsIgnoreCase("ie") ||
                        country.equalsIgnoreCase("jm") ||
                        country.equalsIgnoreCase("jp") ||
                        country.equalsIgnoreCase("je") ||
                        country.equalsIgnoreCase("ke") ||
                        country.equalsIgnoreCase("ki") ||
                        country.equalsIgnoreCase("ls") ||
                        country.equalsIgnoreCase("mo") ||
                        country.equalsIgnoreCase("mw") ||
                        country.equalsIgnoreCase("my") ||
                        country.equalsIgnoreCase("mv") ||
                        country.equalsIgnoreCase("mt") ||
                        country.equalsIgnoreCase("mu") ||
                        country.equalsIgnoreCase("ms") ||
                        country.equalsIgnoreCase("mz") ||
                        country.equalsIgnoreCase("np") ||
                        country.equalsIgnoreCase("nz") ||
                        country.equalsIgnoreCase("pk") ||
                        country.equalsIgnoreCase("pg") ||
                        country.equalsIgnoreCase("sg") ||
                        country.equalsIgnoreCase("sb") ||
                        country.equalsIgnoreCase("za") ||
                        country.equalsIgnoreCase("lk") ||
                        country.equalsIgnoreCase("th") ||
                        country.equalsIgnoreCase("tt") ||
                        country.equalsIgnoreCase("ug") ||
                        country.equalsIgnoreCase("gb") ||
                        country.equalsIgnoreCase("zm") ||
                        country.equalsIgnoreCase("zw"))
                    rightHandDrive = true;
            }

            // Checked for every country after the branch above, so gb gets both right-hand drive
            // and the yard.
            if (country.equalsIgnoreCase("gb") ||
                country.equalsIgnoreCase("us"))
                showYard = true;
        }
    }

    public Object clone() { return copy(); }

    /**
     * Builds the save string and has side effects: it clamps wheelSensitivity, sets hasCar[0] and
     * stores the result in encodedSave. Any failure is rethrown as a RuntimeException, so callers
     * such as saveToPreferences never receive a partial string.
     */
    public String toString()
    {
        try
        {
            JSONObject result = new JSONObject();
            result.put("version", "1.0");

            // Written only with an activity; loadFromJson reads this key before any setting, so a
            // save without it loads as defaults.
            if (activity != null)
                result.put("strCountry", activity.getResources().getConfiguration().locale.getCountry());

            result.put("bNotFirst", notFirstRun);
            result.put("musicDisabled", musicDisabled);
            result.put("soundDisabled", soundDisabled);
            result.put("bLeftWheel", leftWheel);
            result.put("bAccelDisabled", accelDisabled);
            result.put("bRightDriver", rightHandDrive);
            result.put("bShowYard", showYard);
            result.put("bRateRewarded", rateRewarded);
            result.put("iDriverLevel", driverLevel);
            result.put("iDriverExp", driverExp);

            if (wheelSensitivity < -4)
                wheelSensitivity = -4;

            if (wheelSensitivity > 4)
                wheelSensitivity = 4;

            result.put("iWheelSensitivity", wheelSensitivity);
            result.put("iCoin", coins - DrDrivingActivity.sessionSeed);
            result.put("iGold", gold - DrDrivingActivity.sessionSeed);
            result.put("iBoughtGold", boughtGold);
            hasCar[0] = true;

            for (int i = 0; i < hasCar.length; i++)
            {
                result.put("bHasCar" + i, hasCar[i]);
                result.put("iCarDamage" + i, carDamage[i]);

                // Inverse of the unpacking in loadFromJson: each level is masked to 4 bits and
                // shifted into its slot, e.g. levels 3 and 1 give 3 + (1 << 4) = 19.
                int upgrades = 0;
                for (int j = 0; j < 6; j++)
                    upgrades += (upgradeLevels[i][j] & 0xF) << (4*j);

                result.put("iUpgrade" + i, upgrades);
                result.put("iCarRent" + i, carRent[i]);
            }

            // All nine slots are written, matching both read loops in loadFromJson.
            for (int i = 0; i < records.length; i++) {
                result.put("iRecord" + i, records[i]);
                result.put("iMissionClear" + i, missionClears[i]);
            }

            result.put("iTravelDistance", travelDistance);
            result.put("iDriftDistance", driftDistance);
            result.put("iAccidentNo", accidentCount);
            result.put("iMissionsClearCount", missionsClearCount);
            result.put("iTravelSecond", travelSeconds);
            result.put("iMaxSpeed", maxSpeed);
            result.put("iPerfectTurn", perfectTurns);
            result.put("iSubMission", subMission);

            for (int i = 0; i < achievements.length; i++)
                result.put("bAchievement" + i, achievements[i]);

            result.put("iCS", carSelection);
            result.put("iWin", wins - DrDrivingActivity.sessionSeed);
            result.put("iLose", losses - DrDrivingActivity.sessionSeed);
            // Each offset counter is written without the seed, mirroring the additions made on
            // load.
            result.put("iRating", rating - DrDrivingActivity.sessionSeed);
            result.put("iMB", bonusBalance);

            result.put("bParkingRewarded", parkingRewarded);
            result.put("bRewardDriving2", rewardDriving2);
            result.put("bReward2048", reward2048);
            result.put("bRewardDominoes", rewardDominoes);

            // Uses the same key argument as the decrypt call in loadFromJson.
            encodedSave = SaveCipher.encrypt("6034", result.toString());
            return encodedSave;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }
}
