/*
 * Builds the shared fields of an analytics context map: a caller passes in a HashMap, and
 * setContextVariables or setTutorialContextVariables fills it with the edition date, user
 * identifier, subscription type and orientation. The full variant also adds device type and app
 * version. Both variants then call sendFontSizeAnalytics to add the font size and installation id.
 * User fields come from the current UserData of the UserDataManager singleton, and the edition
 * date comes from the document that DocumentManager reports as being read. The string constants
 * hold key names for fields that callers add on their own.
 */
package uk.co.tellelio.kindlefire.util.analytics;

import com.altero.pugpig.net.DocumentManager;

import java.util.HashMap;

import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.prefs.user.FontDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.util.DateUtils;
import uk.co.tellelio.kindlefire.util.Util;

/**
 * Common methods used for analytics on different screens are available under this class
 * 
 */
public class AnalyticsHelper {

    /**
     * EDITION_DATE_KEY holds the same text that both context methods write as a literal key, so a
     * value put under either one lands on the same map entry.
     */
    protected static final String EDITION_DATE_KEY = "newsstand.editionDate";
    protected static final String ENTITLEMENT_FULL_APPLICATION = "Full_Application";
    public static final String PAGE_NAME_KEY = "newsstand.pagename";

    public static final String CHANNEL_KEY = "newsstand.channel";

    public static final String SECTION_NAME_KEY = "newsstand.section";

    public static final String CONTENT_TYPE_KEY = "newsstand.contenttype";

    public static final String ADVERT_TYPE_KEY = "newsstand.adverttype";

    public static final String SPONSORED_KEY = "sponsored";

    public static final String SPONSORED_ARTICLE_URL = "sponsoredArticleUrl";

    public static final String NAVIGATION_TYPE_KEY = "newsstand.navigatedBy";

    public static final String NAVIGATION_TYPE_SWIPE = "swipe";

    public static final String NAVIGATION_TYPE_CLICK = "tap";

    public static final String NAVIGATION_TYPE_BACK_BUTTON = "backButton";

    public static final String NAVIGATION_TYPE_STARTED_READING = "startedReading";

    public static final String ARTICLE_HEADING = "headline";

    public static final String CAMPAIGN_ID_KEY = "campaignID";

    protected static final String ENTITLEMENT_KEY = "newsstand.entitlement";

    public static final String PAYMENT_PROCESS_ERROR_KEY = "newsstand.paymentProcessError";

    public static final String LIMIT_AD_TRACKING_STATUS = "lat";

    public static final String ANDROID_ADVERTISING_IDENTIFIER = "adid";

    public static final String ANDROID_OS_VERSION = "osversion";

    public static final String MY_ANDROID_APP_VERSION = "appversion";

    public static final String VERSION_OF_YOUR_SDK = "sdkversion";

    /**
     * This method is used to get edition date for the current read document
     */
    protected static String getEditionDate() {
        // Formats the issue date with DateUtils only when a document is being read and that
        // document has an issue date; otherwise returns the empty string.
        return ((DocumentManager.sharedManager().currentlyReadingDocument() != null) && ((DocumentManager
                .sharedManager().currentlyReadingDocument().issueDate() != null))) ? DateUtils
                .getEditionAnalyticsFormattedDate(DocumentManager.sharedManager()
                        .currentlyReadingDocument().issueDate()) : "";

    }

    /**
     * This method is used to get edition date for the document passed in.
     */
    protected static String getEditionDateByUuid(String docUuid) {
        // Looks the document up by UUID and formats its issue date, and returns the empty string
        // when no document has that UUID.
        return ((DocumentManager.sharedManager().documentWithUuid(docUuid) != null) && ((DocumentManager
                .sharedManager().documentWithUuid(docUuid) != null))) ? DateUtils
                .getEditionAnalyticsFormattedDate(DocumentManager.sharedManager()
                        .documentWithUuid(docUuid).issueDate()) : "";

    }

    /**
     * Method to get the subscription type
     * 
     * @param userData
     *            UserData
     * @return subscriptionType
     */
    protected static String getSubscriptionType(final UserData userData) {
        final UserType userType = userData.getType();
        String subscriptionType = "";
        // A known user's own subscription type wins. Only unknown users fall through to the store
        // checks and then to the fresh-install check, so an unknown Amazon user reports
        // AmazonStore even on a fresh install. An unknown user matching none of these gets the
        // empty string.
        if (!userData.isUnknown()) {
            subscriptionType = userData.getSubscriptionType();
        } else if (UserType.GOOGLE_PLAY == userType) {
            subscriptionType = "GooglePlayStore";
        } else if (UserType.AMAZON == userType) {
            subscriptionType = "AmazonStore";
        } else if (StatesManager.getInstance().isFreshInstall()) {
            subscriptionType = "Fresh Install";
        }

        return subscriptionType;
    }

    /**
     * Method to get tcode
     * 
     * @return tcode
     */
    protected static String getTCode(final UserData userData) {

        return userData.getTCode();
    }

    protected static String getUserIdentifier(final UserData userData) {
        String userIdentifier = "";
        final UserType userType = userData.getType();
        // This follows the same order as getSubscriptionType: a known user's pid is used, an
        // unknown user is labelled by store, and any other unknown user stays empty.
        if (!userData.isUnknown()) {
            userIdentifier = userData.getPid();
            // Convert "unknown" to ""
            if (userIdentifier.equalsIgnoreCase("unknown")) {
                userIdentifier = "";
            }
        } else if (UserType.GOOGLE_PLAY == userType) {
            userIdentifier = "GooglePlayStoreSubscriber";
        } else if (UserType.AMAZON == userType) {
            userIdentifier = "AmazonStoreSubscriber";
        }

        return userIdentifier;
    }

    /**
     * Method to send font size analytics Send Font size analytics
     */
    protected static void sendFontSizeAnalytics(final HashMap<String, Object> hashmap) {
        final float currentFontSize = FontDataManager.getInstance().getCurrentFontSize();
        // An exact size of 1.0 is stored as the Integer 1 rather than as a Float, so it reads 1
        // instead of 1.0. Any other size, for example 1.25f, goes in as a Float.
        if (currentFontSize == 1.0f) {
            hashmap.put("newsstand.currentFontSize", 1);
        } else {
            hashmap.put("newsstand.currentFontSize", currentFontSize);
        }

        // The installation id is added here, so every call of this method, including both context
        // methods, also puts it in the map.
        hashmap.put("newsstand.appinstallationid", AppDataManager.getInstance()
                .getAppInstallationId());
    }

    /**
     * This method will set globals and defaults that need to be added to all analytics context
     */
    protected static void setContextVariables(final HashMap<String, Object> hashmap) {
        String appVersion = "";
        appVersion = Util.getApplicationVersionNo();

        String deviceType = "";
        // Only two device types are reported; any device that Util does not class as a tablet is
        // reported as Phone.
        if (Util.isTabletDevice()) {
            deviceType = "Tablet";
        } else {
            deviceType = "Phone";
        }

        final String appOrientation = Util.getCurrentOrientationAsString(TurnerApplication
                .getInstance());

        String userIdentifier = "";
        String subscriptionType = "";
        final UserDataManager i_userManager = UserDataManager.getInstance();
        // When the manager or its user data is missing, both user fields stay as empty strings
        // instead of being skipped, so their keys are still written.
        if ((i_userManager != null) && (i_userManager.getUserData() != null)) {
            final UserData userData = i_userManager.getUserData();
            userIdentifier = getUserIdentifier(userData);
            subscriptionType = getSubscriptionType(userData);
        }

        // Add values to hashmap
        hashmap.put("newsstand.editionDate", getEditionDate());
        hashmap.put("newsstand.useridentifier", userIdentifier);
        hashmap.put("newsstand.subscriptiontype", subscriptionType);
        hashmap.put("newsstand.devicetype", deviceType);
        hashmap.put("newsstand.appversion", appVersion);
        hashmap.put("newsstand.orientation", appOrientation);

        // Runs after the context keys and writes the font size and installation id into the same
        // map.
        sendFontSizeAnalytics(hashmap);
    }

    /**
     * This method will set globals and defaults that need to be added to all analytics context for Tutorial Screens
     */
    protected static void setTutorialContextVariables(final HashMap<String, Object> hashmap) {

        // Works the same as setContextVariables but leaves out device type and app version; the
        // keys it does write use the same names and are filled the same way.
        final String appOrientation = Util.getCurrentOrientationAsString(TurnerApplication
                .getInstance());

        String userIdentifier = "";
        String subscriptionType = "";
        final UserDataManager i_userManager = UserDataManager.getInstance();
        if ((i_userManager != null) && (i_userManager.getUserData() != null)) {
            final UserData userData = i_userManager.getUserData();
            userIdentifier = getUserIdentifier(userData);
            subscriptionType = getSubscriptionType(userData);
        }

        // Add values to hashmap
        hashmap.put("newsstand.editionDate", getEditionDate());
        hashmap.put("newsstand.useridentifier", userIdentifier);
        hashmap.put("newsstand.subscriptiontype", subscriptionType);
        hashmap.put("newsstand.orientation", appOrientation);

        sendFontSizeAnalytics(hashmap);
    }
}
