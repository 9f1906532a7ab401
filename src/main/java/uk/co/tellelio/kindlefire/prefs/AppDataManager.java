/*
 * Lazily created singleton for app-wide data kept in a SecurePreferences file: a once-generated
 * installation ID, the subscription price, the last update time and a snapshots-cleared flag.
 * Static helpers track editions read in the default SharedPreferences. A separate benefits-screen
 * file tracks viewed articles and Google Play expiry. The constructor sets the StatesManager state
 * from legacy preference files. triggerAppStartModeCallbacks separately compares the stored
 * version code with the installed one, and on a fresh install or upgrade it records the update
 * time and resets the feedback-interaction flag.
 */
package uk.co.tellelio.kindlefire.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import uk.co.tellelio.appstates.States;
import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.util.DateUtils;
import uk.co.tellelio.kindlefire.util.SecurePreferences;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.Util;

public final class AppDataManager {

    // ======================================= APP START MODES =====================================

    private static final int START_MODE_FRESH_APP_INSTALL = 100;
    private static final int START_MODE_UPGRADE = 101;
    private static final int START_MODE_NORMAL = 103;

    // ==================================== PREFERENCES KEYS =======================================

    private static final String PREFKEY_APPLICATION_ID = "applicationId";
    /**
     * Changing any of these key strings makes values already stored under the old keys
     * unreachable.
     */
    private static final String PREFKEY_SUBSCRIPTION_PRICE = "subscription_price";
    private static final String PREFKEY_LAST_UPDATE_TIME = "last_update_time_key";
    private static final String PREFKEY_CURRENT_APP_VERSION = "current_app_version_key";
    private static final String PREFKEY_SNAPSHOTS_CLEARED = "snanpshots_cleared_key";

    // ==================================== OTHER CONSTANTS ========================================

    private static final String APP_DATA_PREFS_FILE = "app_data";

    // ================================= BENEFITS SCREEN PREFS =====================================

    private static final String BENEFITS_SCREEN_PREF_FILE = "benefitsScreenPref";
    private static final String PREF_GPLAY_SUSCRIPTION_EXPIRED = "gplay_subscription_expired";
    /**
     * The edition keys live in the default SharedPreferences. The other two keys live in the
     * benefits-screen file.
     */
    private static final String EDITIONS_READ_UUID_LIST = "editions read";
    private static final String MOST_RECENT_EDITION_UUID_READ = "most_recent_edition_read";

    /**
     * Returns "" when no edition has been recorded yet.
     */
    static String getMostRecentEdition(){
        return PreferenceManager.getDefaultSharedPreferences(TurnerApplication.getInstance()).getString(MOST_RECENT_EDITION_UUID_READ, "");
    } //getMostRecentEdition

    public static void addEditionUuidToReadList(String uuid) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TurnerApplication.getInstance());
        SharedPreferences.Editor editor = preferences.edit();
        // The stored set is copied before adding, because the set from getStringSet must not be
        // modified. Writing a new instance also makes the change persist. A duplicate uuid leaves
        // the set unchanged.
        Set<String> uuids = new HashSet<>(preferences.getStringSet(EDITIONS_READ_UUID_LIST, new HashSet<String>()));
        uuids.add(uuid);
        editor.putStringSet(EDITIONS_READ_UUID_LIST, uuids).apply();
    } // addEditionUuidToReadList

    public static Set<String> getEditionsUuidReadList(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TurnerApplication.getInstance());
        // When present, this is the preferences' own set, so callers must copy it before changing
        // it.
        return preferences.getStringSet(EDITIONS_READ_UUID_LIST, new HashSet<String>());
    } //getEditionsUuidReadList

    public static void setMostRecentEditionRead(String uuid) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TurnerApplication.getInstance());
        SharedPreferences.Editor editor = preferences.edit();
        String savedUUID = preferences.getString(MOST_RECENT_EDITION_UUID_READ, null);
        // The first uuid is stored unconditionally. After that, a uuid replaces the saved one only
        // when DateUtils.compareEditionDates(savedUUID, uuid) returns true.
        if (TextUtils.isEmpty(savedUUID)) {
            editor.putString(MOST_RECENT_EDITION_UUID_READ, uuid).apply();
        } else {
            if (DateUtils.compareEditionDates(savedUUID, uuid)) {
                editor.putString(MOST_RECENT_EDITION_UUID_READ, uuid).apply();
            } //if
        } //if (TextUtils.isEmpty(savedUUID))
    } //setMostRecentEditionRead

    private static final String ARTICLE_IDS = "viewed_articles_ids"; // save the actual articles ids here

    private static final TurnerLog log = TurnerLog.getLogger(AppDataManager.class);

    /**
     * Created on the first getInstance call and then reused.
     */
    private static AppDataManager instance;
    private final SecurePreferences preferences;
    private final String installationId;
    
    private String subscriptionPrice;

    private AppDataManager(Context context) {

        // preferences must be assigned before loadInstallationId, which reads and writes it.
        preferences = new SecurePreferences(context, APP_DATA_PREFS_FILE, true);
        installationId = loadInstallationId();
        subscriptionPrice = context.getString(R.string.default_subscription_price);

        // The resource price is written only when no price is stored, so a value saved by
        // updateSubscriptionPrice survives restarts.
        if (!preferences.containsKey(PREFKEY_SUBSCRIPTION_PRICE)) {
            preferences.put(PREFKEY_SUBSCRIPTION_PRICE, subscriptionPrice);
        }

        // initialize the app state if it is not known yet
        if (StatesManager.getInstance().isUnknown()) {
            // Runs only while the state is unknown, so constructing the manager never overwrites a
            // state already set.
            determineAppState(context);
        }
    }

    private boolean hasPreviousInstall(Context context) {
        // Either key in these legacy files counts as evidence of a previous install.
        SharedPreferences prefBaobab = context.getSharedPreferences("baobab", Context.MODE_PRIVATE);
        SharedPreferences prefApp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        return prefBaobab.contains("app.version") || prefApp.contains("readerId");
    }

    private int getStoredAppVersion(Context context) {
        SharedPreferences prefBaobab = context.getSharedPreferences("baobab", Context.MODE_PRIVATE);
        // A missing app.version defaults to the current app_version resource. An install found
        // only through readerId therefore compares as equal and is marked UPGRADE.
        return prefBaobab.getInt("app.version", context.getResources().getInteger(R.integer.app_version));
    }

    private String loadInstallationId() {
        // The ID is generated once and persisted, so it stays the same until this preferences file
        // is cleared.
        String id = preferences.getString(PREFKEY_APPLICATION_ID, null);
        if (id == null) {
            // app installed for first time => generate unique id
            id = UUID.randomUUID().toString();
            preferences.put(PREFKEY_APPLICATION_ID, id);
        }
        return id;
    }

    /**
     * Single place for handling fresh app install callbacks
     */
    private void handleFreshInstall() {
        log.d("App# App has just been installed!");
        preferences.put(PREFKEY_LAST_UPDATE_TIME, System.currentTimeMillis());
        HideableComponentsDataManager.getInstance().setUserInteractedWithFeedback(false);
    }

    /**
     * Sets the app state from traces of a previous install
     */
    private void determineAppState(Context context) {
        if (hasPreviousInstall(context)) {
            // For example, stored 40 with current 42 sets UPGRADE. Stored 43 with current 42 sets
            // nothing, and the state stays unknown.
            if (getStoredAppVersion(context) <= context.getResources().getInteger(R.integer.app_version)) {
                StatesManager.getInstance().setState(States.UPGRADE);
            }
        } else {
            StatesManager.getInstance().setState(States.FRESH_INSTALL);
        }
    }

    /**
     * Single place for determining app start mode
     */
    private int resolveStartMode(Context context) {
        // If the version code lookup throws, the result stays NORMAL and the stored version is not
        // updated, because the put comes after getVersionCode inside the try.
        int result = START_MODE_NORMAL;
        try {
                // determining app start mode (fresh install, upgrade or normal)
                int currentAppVersion = preferences.getInt(PREFKEY_CURRENT_APP_VERSION, -1);
                int actualAppVersion = Util.getVersionCode(context);
                log.d("App# currentAppVersion => " + currentAppVersion + ";\t actualAppVersion => " + actualAppVersion);
                // -1 means no version was stored yet. Stored 41 with actual 42 gives UPGRADE.
                // Stored 42 or 43 with actual 42 gives NORMAL, so a downgrade runs no callbacks.
                if (currentAppVersion == -1) {
                    result = START_MODE_FRESH_APP_INSTALL;
                } else if (currentAppVersion < actualAppVersion) {
                    result = START_MODE_UPGRADE;
                } else {
                    result = START_MODE_NORMAL;
                }
            // persist actual app version as current
            preferences.put(PREFKEY_CURRENT_APP_VERSION, actualAppVersion);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Single place for triggering app start mode callbacks
     */
    public void triggerAppStartModeCallbacks(Context context) {
        // resolveStartMode saves the installed version, so a second call in the same install
        // returns NORMAL. Each handler therefore runs once per fresh install or upgrade.
        switch(resolveStartMode(context)) {
            case START_MODE_FRESH_APP_INSTALL:
                handleFreshInstall();
                break;
            case START_MODE_UPGRADE:
                handleUpgrade();
                break;
        }
    }

    /**
     * Single place for handling update callbacks
     */
    private void handleUpgrade() {
        log.d("App# App has just upgraded!");
        preferences.put(PREFKEY_LAST_UPDATE_TIME, System.currentTimeMillis());
        HideableComponentsDataManager.getInstance().setUserInteractedWithFeedback(false);
    }

    //----------------- HELPERS -------------------
    private int getBenefitsArticlesRemaining() {
        // An expired Google Play subscription forces 0. Otherwise the result is the remote-config
        // article count minus the IDs viewed: a count of 5 with 3 viewed gives 2, and with 7
        // viewed gives -2.
        return  isGplaySubscriptionExpired() ?
                0:
                TurnerApplication.remoteConfig().getBenefitsScreenNumberOfArticles() - getViewedArticleIds().size();
    }

    private boolean isGplaySubscriptionExpired() {
        SharedPreferences prefs = TurnerApplication.getInstance().getSharedPreferences(BENEFITS_SCREEN_PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_GPLAY_SUSCRIPTION_EXPIRED, false);
    }

    private Set<String> getViewedArticleIds() {
        SharedPreferences prefs = TurnerApplication.getInstance().getSharedPreferences(BENEFITS_SCREEN_PREF_FILE, Context.MODE_PRIVATE);
        // This returns the stored set itself when present, so callers must copy it before
        // modifying it, as addArticleToViewedList does.
        Set<String> articleIds = prefs.getStringSet(ARTICLE_IDS, new HashSet<String>());
        return articleIds;
    }

    //----------------- PUBLIC API ------------------

    public static AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager(TurnerApplication.getInstance());
        }
        return instance;
    }

    public void addArticleToViewedList(String articleId) {
        SharedPreferences prefs = TurnerApplication.getInstance().getSharedPreferences(BENEFITS_SCREEN_PREF_FILE, Context.MODE_PRIVATE);
        // Create new set from viewed articles IDs (getStringSet() documentation ...)
        Set<String> articleIds = new HashSet<>(getViewedArticleIds());
        // Adding an ID that is already viewed leaves the set unchanged, so a repeated view does
        // not lower the remaining count.
        articleIds.add(articleId);
        prefs.edit().putStringSet(ARTICLE_IDS, articleIds).apply();
    }

    public String getAppInstallationId() {
        return installationId;
    }

    public long getLastSavedUpdateTime() {
        // Returns 0 when no fresh install or upgrade has been recorded.
        return preferences.getLong(PREFKEY_LAST_UPDATE_TIME, 0L);
    }

    public String getSubscriptionPrice() {
        // The in-memory default applies only if the key is missing, which the constructor prevents
        // unless the key is removed later.
        return preferences.getString(PREFKEY_SUBSCRIPTION_PRICE, subscriptionPrice);
    }

    public boolean isArticleInViewedList(String articleId) {
        Set<String> articleIds = getViewedArticleIds();
        return articleIds.contains(articleId);
    }

    public void setSnapshotsCleared() {
        // This flag is only ever set to true here, so once set it stays set.
        preferences.put(PREFKEY_SNAPSHOTS_CLEARED, true);
    }

    public void setSubscriptionExpired(boolean isExpired) {
        SharedPreferences prefs = TurnerApplication.getInstance().getSharedPreferences(BENEFITS_SCREEN_PREF_FILE, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_GPLAY_SUSCRIPTION_EXPIRED, isExpired).apply();
    }

    public boolean shouldDisplayBenefitsScreen() {
        int articlesRemaining = getBenefitsArticlesRemaining();
        boolean isSubscriptionValid = StatesManager.getInstance().isSubscriptionValid();

        // For example, 0 or fewer articles remaining without a valid subscription shows the
        // screen. A valid subscription from StatesManager always suppresses it.
        return articlesRemaining <= 0 && !isSubscriptionValid;
    }

    public boolean snapshotsWereCleared() {
        return preferences.getBoolean(PREFKEY_SNAPSHOTS_CLEARED, false);
    }

    public void updateSubscriptionPrice(String price) {
        preferences.put(PREFKEY_SUBSCRIPTION_PRICE, price);
    }
}
