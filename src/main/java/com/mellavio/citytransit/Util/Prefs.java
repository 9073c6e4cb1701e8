/*
 * Stores and reads app settings in the default SharedPreferences, using each PrefKey constant's
 * name as the key. Typed getters fall back to false, an empty string or 0 when a key is missing,
 * unless the caller gives a default. Setters write through an editor with apply(), so later reads
 * in the process see the value at once while the disk write happens in the background. The agency
 * save methods write a group of keys in one editor batch and share putAgencyTwitter and
 * putAgencyMaps. That keeps the maps JSON, the first map name and the availability flags
 * consistent, and getAgencyMapsByKey reads that JSON back.
 */
package com.mellavio.citytransit.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellavio.citytransit.App;
import com.mellavio.transitprediction.Model.Agency;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.List;

public class Prefs {

    /**
     * Each constant's toString() is its declared name, and that name is the stored key. Renaming a
     * constant therefore stops it from finding values already saved under the old name.
     */
    public enum PrefKey {
        LOCAL_DATABASE_EXIST,
        DATABASE_EXIST,
        DATABASE_VERSION,
        AGENCY,
        AGENCY_TITLE,
        AGENCY_CITY,
        AGENCY_REGION,
        LAST_LATITUDE,
        LAST_LONGITUDE,
        NEW_AGENCY,
        CHANGE_CITY,
        NEW_VERSION_AVAILABLE,
        NEW_VERSION_DIALOG,
        VERSION_CHECK_DATE,
        TWITTER_ID,
        TWITTER_AVAILABLE,
        WEATHER_CITY,
        MAPS_JSON,
        OFFLINE_AGENCY_LIST,
        TEMPERATURE,
        REFRESH_TRANSIT_DATA,
        CHECK_VERSION,
        AUTO_REFRESH_DATABASE,
        MAPS_NOT_AVAILABLE,
        FIRST_MAP_NAME,
        FORCE_UPDATE,
        IS_PREMIUM,
        IS_PREMIUM_START,
        COUNTER,
        COUNTER_PREDICTION,
        ALARM_TONE,
        GROUP_NEARBY,
        AUTO_REFRESH_INTERVAL,
        SHOW_ALL_DEPARTURE,
        LOCAL_DATABASE_MIGRATE_1,
        CODE_ALLOWED,
        ICODE,
        DEVICE_ID,
        INSTALLS,
        IS_PREMIUM_INVITE,
        ALARM_VOICE_COUNTDOWN,
        INVITE_USER_TYPE,
        HELP_FAVORITE,
        HELP_PREDICTION,
        HELP_BUS_LOCATION,
        APP_RATED,
        LOCAL_DATABASE_MIGRATE_2,
        NEXT_RELOAD_TRANSIT_DATA,
        X_CHAVI
    }

    /**
     * Returns false when the key has never been written. Use the three-argument overload when a
     * missing key should mean true.
     */
    public static boolean getBoolean(Context context, PrefKey prefKey) {
        return getFlag(context, prefKey.toString());
    }

    public static boolean getFlag(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, PrefKey prefKey, boolean value) {
        return getBooleanByKeyOrDefault(context, prefKey.toString(), value);
    }

    public static boolean getBooleanByKeyOrDefault(Context context, String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, value);
    }

    /**
     * Rebuilds the list that putAgencyMaps serialised with Gson. The TypeToken keeps the element
     * type, so items come back as Agency.AgencyMap rather than generic maps. It returns null only
     * when the key is absent.
     */
    public static List<Agency.AgencyMap> getAgencyMapsByKey(Context context, PrefKey prefKey) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String gson = preferences.getString(prefKey.toString(), null);
        // putAgencyMaps stores "" when an agency has no maps. That value is not null, so it is
        // still passed to Gson here.
        if(gson != null) {
            return new Gson().fromJson(gson, new TypeToken<List<Agency.AgencyMap>>() {}.getType());
        }
        return null;
    }

    public static String getString(Context context, PrefKey prefKey) {
        return getStringByKey(context, prefKey.toString());
    }

    /**
     * A missing key gives "", not null, so callers cannot tell an unset key from a stored empty
     * string.
     */
    public static String getStringByKey(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "");
    }

    public static String getStringByKeyOrDefault(Context context, PrefKey prefKey, String defaultValue) {
        return getStringByKeyOrDefault(context, prefKey.toString(), defaultValue);
    }

    public static String getStringByKeyOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    public static void putBoolean(Context context, PrefKey prefKey, boolean value) {
        putFlag(context, prefKey.toString(), value);
    }

    public static void putFlag(Context context, String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Clears all three update flags in one batch so the app stops showing the update dialog and
     * the forced-update state together.
     */
    public static void resetForNewVersion(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PrefKey.NEW_VERSION_AVAILABLE.toString(), false);
        editor.putBoolean(PrefKey.FORCE_UPDATE.toString(), false);
        editor.putBoolean(PrefKey.NEW_VERSION_DIALOG.toString(), false);
        editor.apply();
    }

    /*
        Save all agency details and mark the database as existing.
     */
    public static boolean saveAgency(Context context, Agency agency) {
        // Starts true and becomes false only if a step below throws. The other two save methods
        // work the other way, starting false and becoming true after apply().
        boolean isSaved = true;

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();

            // Writes the full agency record, including its tag, position, weather city and
            // database version. saveAgencyBasics and updateAgency write only part of this set.
            editor.putString(PrefKey.AGENCY.toString(), agency.getTag());
            editor.putString(PrefKey.AGENCY_CITY.toString(), agency.getCity());
            editor.putString(PrefKey.AGENCY_REGION.toString(), agency.getRegionTitle());
            editor.putString(PrefKey.AGENCY_TITLE.toString(), agency.getTitle());
            editor.putString(PrefKey.LAST_LATITUDE.toString(), agency.getLat());
            editor.putString(PrefKey.LAST_LONGITUDE.toString(), agency.getLon());
            editor.putString(PrefKey.WEATHER_CITY.toString(), agency.getWeatherCity());
            // Every full save resets the alarm tone to the fixed system notification sound URI,
            // replacing any earlier choice.
            editor.putString(PrefKey.ALARM_TONE.toString(), "content://settings/system/notification_sound");
            editor.putInt(PrefKey.DATABASE_VERSION.toString(), agency.getDbVersion());

            putAgencyTwitter(agency, editor);
            putAgencyMaps(agency, editor);

            // Sets the next version check to three days from now, in epoch milliseconds. For
            // example, a save made on day D at 10:00 stores the timestamp for D+3 at 10:00.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 3);
            editor.putLong(PrefKey.VERSION_CHECK_DATE.toString(), cal.getTime().getTime());
            // Also updates the in-memory agency tag held by App, alongside the stored AGENCY key.
            App.setAgencyTag(agency.getTag());

            // DATABASE_EXIST is set only by this full save, so the basic and update paths do not
            // mark the database as present.
            editor.putBoolean(PrefKey.DATABASE_EXIST.toString(), true);

            editor.apply();
        }
        catch(Exception ex) {
            isSaved = false;
        }

        return isSaved;
    }

    /*
        Save only basic agency details.
    */
    public static boolean saveAgencyBasics(Context context, Agency agency) {
        boolean isSaved = false;

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();

            // AGENCY, WEATHER_CITY, DATABASE_VERSION and the version check date are not touched
            // here, so the current agency tag stays as it was.
            editor.putString(PrefKey.AGENCY_CITY.toString(), agency.getCity());
            editor.putString(PrefKey.AGENCY_REGION.toString(), agency.getRegionTitle());
            editor.putString(PrefKey.AGENCY_TITLE.toString(), agency.getTitle());
            editor.putString(PrefKey.LAST_LATITUDE.toString(), agency.getLat());
            editor.putString(PrefKey.LAST_LONGITUDE.toString(), agency.getLon());

            putAgencyTwitter(agency, editor);
            putAgencyMaps(agency, editor);

            editor.apply();
            isSaved = true;
        }
        catch(Exception ex) {}

        return isSaved;
    }

    /**
     * Replaces the agency's tag, names, Twitter and map keys but keeps the stored latitude,
     * longitude, weather city and database version.
     */
    public static boolean updateAgency(Context context, Agency agency) {
        boolean isSaved = false;

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.AGENCY.toString(), agency.getTag());
            editor.putString(PrefKey.AGENCY_CITY.toString(), agency.getCity());
            editor.putString(PrefKey.AGENCY_REGION.toString(), agency.getRegionTitle());
            editor.putString(PrefKey.AGENCY_TITLE.toString(), agency.getTitle());

            putAgencyTwitter(agency, editor);
            putAgencyMaps(agency, editor);

            editor.apply();
            isSaved = true;
        }
        catch(Exception ex) {}

        return isSaved;
    }

    private static void putAgencyMaps(Agency agency, SharedPreferences.Editor editor) {
        // A null or empty maps list takes the else branch, which clears the JSON and first-map
        // name and sets MAPS_NOT_AVAILABLE. Readers can then rely on that flag instead of parsing
        // the JSON.
        if(agency.getMaps() != null && agency.getMaps().size() > 0) {
            Gson gson = new Gson();
            editor.putString(PrefKey.MAPS_JSON.toString(), gson.toJson(agency.getMaps()));
            // The first map's name is stored separately so it can be read without deserialising
            // the whole list.
            editor.putString(PrefKey.FIRST_MAP_NAME.toString(), agency.getMaps().get(0).getName());
            editor.putBoolean(PrefKey.MAPS_NOT_AVAILABLE.toString(), false);
        }
        else {
            editor.putBoolean(PrefKey.MAPS_NOT_AVAILABLE.toString(), true);
            editor.putString(PrefKey.FIRST_MAP_NAME.toString(), "");
            editor.putString(PrefKey.MAPS_JSON.toString(), "");
        }
    }

    private static void putAgencyTwitter(Agency agency, SharedPreferences.Editor editor) {
        // Without a Twitter id only the availability flag is cleared. Any TWITTER_ID stored
        // earlier stays in place, so readers should check TWITTER_AVAILABLE first.
        if(agency.getTwitterId() != null && agency.getTwitterId().length() > 0) {
            editor.putString(PrefKey.TWITTER_ID.toString(), agency.getTwitterId());
            editor.putBoolean(PrefKey.TWITTER_AVAILABLE.toString(), true);
        }
        else {
            editor.putBoolean(PrefKey.TWITTER_AVAILABLE.toString(), false);
        }
    }

    public static void putString(Context context, PrefKey key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key.toString(), value);
        editor.apply();
    }

    public static int getInt(Context context, PrefKey key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key.toString(), 0);
    }

    /**
     * Reads the current value, adds one, stores it and returns the new value. A missing key counts
     * as 0, so the first call returns 1.
     */
    public static int incrementIntByKey(Context context, PrefKey key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        int prefValue = preferences.getInt(key.toString(), 0);
        prefValue++;

        editor.putInt(key.toString(), prefValue);
        editor.apply();

        return prefValue;
    }

    public static void putInt(Context context, PrefKey key, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(key.toString(), value);
        editor.apply();
    }

    public static long getLong(Context context, PrefKey key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key.toString(), 0);
    }

    public static void putLong(Context context, PrefKey key, long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(key.toString(), value);
        editor.apply();
    }
}
