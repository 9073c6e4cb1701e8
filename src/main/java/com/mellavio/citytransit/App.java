package com.mellavio.citytransit;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mellavio.citytransit.Util.Prefs;
import com.mellavio.citytransit.database.DatabaseHelper;
import com.mellavio.citytransit.database.TransitDatabase;

/**
 * Holds the agency in use, the premium state and the two databases for the whole app.
 */
public class App extends Application {

    /**
     * The tag as the server gives it: a single tag unquoted, a list as saved.
     */
    public static String agencyTag = "";

    /**
     * The saved tag, a quoted SQL list such as 'ttc'.
     */
    public static String agencies = "";

    /**
     * The tag without any quotes, for URLs and name checks.
     */
    public static String agency = "";

    public static boolean isPremium = false;

    public static boolean adFree = false;

    public static DatabaseHelper dbHelper;

    public static TransitDatabase transitDb;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        setAgencyTag(Prefs.getString(this, Prefs.PrefKey.AGENCY));
        setPremium(Prefs.getBoolean(this, Prefs.PrefKey.IS_PREMIUM) || Prefs.getBoolean(this, Prefs.PrefKey.IS_PREMIUM_INVITE)
                || Prefs.getBoolean(this, Prefs.PrefKey.IS_PREMIUM_START));
        openDatabase();
        Prefs.incrementIntByKey(this, Prefs.PrefKey.COUNTER);
    }

    /**
     * Takes the tag as saved: 'abc' for one agency, or a list such as 'a','b'.
     */
    public static void setAgencyTag(final String tag) {
        agencies = tag;
        agency = tag.replace("'", "");
        agencyTag = tag.contains(",") ? tag : agency;
    }

    public static void setPremium(final boolean premium) {
        isPremium = premium;
        adFree = premium;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-TRACKING-ID");
        }
        return tracker;
    }

    public void openDatabase() {
        dbHelper = new DatabaseHelper(this);
        transitDb = new TransitDatabase(this);
    }

    public void closeDatabase() {
        if (dbHelper != null)
            dbHelper.close();
        if (transitDb != null)
            transitDb.close();
    }
}
