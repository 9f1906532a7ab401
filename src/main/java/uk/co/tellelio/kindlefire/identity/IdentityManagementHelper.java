/*
 * Keeps the locally stored user data and app state in step with the Pugpig authorisation layer. A
 * single instance is created by initialize(), which immediately retries stored credentials when
 * the app state is an upgrade; getInstance() throws until then. Logins go through the shared
 * PugpigAuthorisationTurner, and authorisationChangeNotification dispatches Google Play, Amazon
 * and Pugpig changes to update the user data, the StatesManager state, the expired flag and
 * analytics. After each change to user data, updateAccountStatusPrefs rewrites the account status
 * and type held in default shared preferences and the crash logger.
 */
package uk.co.tellelio.kindlefire.identity;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.PugpigAuthorisation;
import com.altero.pugpig.net.auth.PugpigAuthorisationTurner;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Notification;

import java.util.HashMap;

import uk.co.tellelio.appstates.States;
import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UnknownUserData;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.util.CrashLogger;
import uk.co.tellelio.kindlefire.util.TurnerJWTokenHelper;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.AppsflyerHelper;

public class IdentityManagementHelper {
    private static final TurnerLog log = TurnerLog.getLogger(IdentityManagementHelper.class);

    /**
     * Assigned once by initialize(); a second initialize() throws, and getInstance() throws while
     * this is null.
     */
    private static IdentityManagementHelper instance;

    private final PugpigAuthorisationTurner turner;
    private final UserDataManager userDataManager;

    /**
     * Refreshes the account preferences straight away so settings reflect the persisted user data
     * before any login attempt runs.
     */
    private IdentityManagementHelper(final PugpigAuthorisationTurner authorisation) {
        turner = authorisation;
        userDataManager = UserDataManager.getInstance();
        updateAccountStatusPrefs();
    }

    /**
     * Opens the edition carousel only when the type is "subscribe" (compared case-insensitively on
     * its string form) and the store now reports a type other than UNKNOWN; callers run it after
     * updateSubscriptionState so the user data already matches.
     */
    private void handleSubscribeMessage(Dictionary userInfo) {
        Object typeObj = userInfo.objectForKey("type");
        if (typeObj != null && typeObj.toString().equalsIgnoreCase("subscribe")
                && StoreSubscriptionHelper.getInstance().getSubscriptionType() != UserType.UNKNOWN) {
            EditionCarouselActivity.start(TurnerApplication.getInstance(), false);
        }
    }

    /**
     * The raw "type" value is compared with the ChangeType constants: subscribe records a
     * completed free-trial event and an Appsflyer purchase, error records a cancelled event with
     * the supplied message, and any other type tracks nothing.
     */
    private void handleChangeType(Dictionary userInfo, String errorMessage) {
        if (userInfo.objectForKey("type").equals(Authorisation.ChangeType.subscribe)) {
            trackOnboardingEvent("newsstand.freeTrialProcessComplete", null, true);
            AppsflyerHelper.inAppPurchaseCompleted();
        }
        else if (userInfo.objectForKey("type").equals(Authorisation.ChangeType.error)) {
            trackOnboardingEvent("newsstand.freeTrialProcessCancelled", errorMessage, false);
        }
    }

    /**
     * Builds the Adobe context data shared by onboarding events; for example
     * ("newsstand.freeTrialProcessCancelled", "", false) yields channel, contenttype and pagename
     * with no error key, sent through trackAction rather than trackProcessCompletedEvent.
     */
    private void trackOnboardingEvent(String eventName, String errorMessage, boolean completed) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("newsstand.channel", "onboarding");
        data.put("newsstand.contenttype", "onboarding".toLowerCase());
        data.put("newsstand.pagename", eventName);
        if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
            data.put("newsstand.paymentProcessError", errorMessage);
        }

        if(completed) {
            AdobeAnalyticsHelper.trackProcessCompletedEvent(eventName, data);
        }
        else {
            AdobeAnalyticsHelper.trackAction(eventName, data);
        }

    }

    /**
     * The state is set first, then the PID is read before the user data is cleared and passed to
     * clearUserDataPersistPID; only after turner logs out are the preferences refreshed, so they
     * show the cleared data.
     */
    private void logoutWithState(States state) {

        log.d("Logging out");

        StatesManager.getInstance().setState(state);

        final String pid = userDataManager.getUserData().getPid();

        userDataManager.clearUserDataPersistPID(pid);

        turner.logout();
        updateAccountStatusPrefs();
    }

    /**
     * Reconciles local user data with the store's reported type. With UNKNOWN, a store user whose
     * state counts as a valid subscription is replaced by an empty unknown user, sent to
     * FRESH_INSTALL and flagged expired. Otherwise, for example an Amazon change while the stored
     * user is DIGITAL, the data is rebuilt with type AMAZON, the expired flag cleared, an upgrade
     * queues the welcome-update dialog, and the state becomes VALID_SUBSCRIPTION if it was not
     * already valid.
     */
    private void updateSubscriptionState(final UserType userType) {
        StoreSubscriptionHelper.getInstance().fetchPrice();
        final IStoreSubscriptionHelper storeSubscriptionHelper = StoreSubscriptionHelper.getInstance();
        final StatesManager statesManager = StatesManager.getInstance();
        final UserDataManager userDataMgr = UserDataManager.getInstance();

        if (storeSubscriptionHelper.getSubscriptionType() == UserType.UNKNOWN) {
            if (statesManager.isSubscriptionValid() && userDataMgr.getUserData().isStore()) {
                // Log out
                UserData newUserData = UnknownUserData.getBuilder().build();
                userDataMgr.setUserData(newUserData);
                updateAccountStatusPrefs();

                StatesManager.getInstance().setState(States.FRESH_INSTALL);

                AppDataManager.getInstance().setSubscriptionExpired(true);
            }
        } else {
            if (UserDataManager.getInstance().getUserData().getType() != userType) {
                UserData newUserData = UnknownUserData.getBuilder()
                        .userType(userType)
                        .build();
                userDataMgr.setUserData(newUserData);
                updateAccountStatusPrefs();

                AppDataManager.getInstance().setSubscriptionExpired(false);
            }

            if (StatesManager.getInstance().isUpgrade()) {
                final HideableComponentsDataManager hideableComponentsDataManager = HideableComponentsDataManager.getInstance();
                hideableComponentsDataManager.setShouldDisplayWelcomeUpdateDialog();
            }

            if (!StatesManager.getInstance().isSubscriptionValid()) {
                StatesManager.getInstance().setState(States.VALID_SUBSCRIPTION);
            }

        }
    }

    /**
     * Status comes from turner's login and purchase flags while type comes from the stored user
     * data, so a stored AMAZON user with turner not logged in shows the inactive status with the
     * Amazon label. Both are written with apply(), which commits asynchronously, and mirrored to
     * the crash logger as "status:type".
     */
    private void updateAccountStatusPrefs() {
        final Context context = TurnerApplication.getInstance();
        final Resources resources = context.getResources();
        final String status = resources.getString(isLoggedInAndSubscriptionValid() ?
                R.string.settings_account_status_active :
                R.string.settings_account_status_inactive);
        final String type = resources.getString(getSubscriptionTypeResId());
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString(resources.getString(R.string.settings_key_account_status), status)
                .putString(resources.getString(R.string.settings_key_account_subscription_type), type)
                .apply();
        CrashLogger.updateState("login_type", status + ":" + type);
    }

    /**
     * UNKNOWN and any type not listed fall back to the unknown label.
     */
    private int getSubscriptionTypeResId() {
        final int subscriptionTypeResId;
        switch (userDataManager.getUserData().getType()) {
            case DIGITAL:
                subscriptionTypeResId = R.string.settings_subscription_type_digital_pack;
                break;
            case PRINT:
                subscriptionTypeResId = R.string.settings_subscription_type_print;
                break;
            case AMAZON:
                subscriptionTypeResId = R.string.settings_subscription_type_amazon;
                break;
            case GOOGLE_PLAY:
                subscriptionTypeResId = R.string.settings_subscription_type_google_play;
                break;
            case UNKNOWN:
            default:
                subscriptionTypeResId = R.string.settings_subscription_type_unknown;
                break;
        }
        return subscriptionTypeResId;
    }

    /*
     * Logs out a digital or print user whose subscription is no longer purchased,
     * unless the token is currently being renewed.
     */
    private void checkPurchasedSubscription() {
        if (!turner.isStateRenewingToken()) {
            UserType currentUserAccountType = userDataManager.getUserData().getType();
            // Only users whose app state is a valid subscription and whose type is DIGITAL or
            // PRINT are checked; store users are handled by updateSubscriptionState instead.
            if (StatesManager.getInstance().isSubscriptionValid() &&
                    (currentUserAccountType == UserType.DIGITAL || currentUserAccountType == UserType.PRINT) &&
                    !turner.hasPurchasedSubscription()) {
                logoutWithState(States.FRESH_INSTALL);
                // Set after logoutWithState, which has already refreshed the preferences and moved
                // the state to FRESH_INSTALL.
                AppDataManager.getInstance().setSubscriptionExpired(true);
            }
        }
    }

    public static IdentityManagementHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("Call the initialize() method first!");
        }
        return instance;
    }

    /**
     * The instance is assigned before automaticLogin runs because AutoLoginHandler reaches it
     * again through getInstance().
     */
    public static void initialize(final PugpigAuthorisationTurner authorisation) {
        if (instance != null) {
            throw new RuntimeException("This singleton has already be initialized!");
        }
        instance = new IdentityManagementHelper(authorisation);
        instance.automaticLogin();
    }

    /**
     * Returns false before initialize() instead of throwing, and looks only at the stored user
     * type, not at turner's login or purchase state.
     */
    public static boolean isLoggedIn() {
        return instance != null && instance.userDataManager.getUserData().getType() != UserType.UNKNOWN;
    }

    /**
     * Dereferences instance directly, so calling it before initialize() throws
     * NullPointerException.
     */
    public static void logout() {
        instance.logoutWithState(States.FRESH_INSTALL);
    }

    /**
     * First fills in a missing T-code for digital users from the active token (default ""), then
     * dispatches on the "provider" string. Google Play and Amazon both track the change, reconcile
     * through updateSubscriptionState and may open the carousel; only Google Play asks the store
     * helper for a payment error. Pugpig runs checkPurchasedSubscription. A null notification, a
     * non-String provider or any other name leaves just the T-code step.
     */
    public void authorisationChangeNotification(final Notification notification) {

        log.d("Authorisation Changed!" + StoreSubscriptionHelper.getInstance().getPrice());

        UserData currentUserData = UserDataManager.getInstance().getUserData();
        if (currentUserData.isDigital() && TextUtils.isEmpty(currentUserData.getTCode())) {
            UserData newUserData = new UserData.UserDataBuilder(UserDataManager.getInstance().getUserData())
                    .tCode(TurnerJWTokenHelper.getTCodeFromActiveToken(getActiveToken(), ""))
                    .build();
            UserDataManager.getInstance().setUserData(newUserData);
        }

        if (notification != null && notification.userInfo() != null) {
            Dictionary userInfo = notification.userInfo();
            Object providerObj = userInfo.objectForKey("provider");
            if (providerObj != null && providerObj instanceof String) {
                String provider = (String) providerObj;
                switch (provider) {
                    case "Google Play":
                        handleChangeType(userInfo, StoreSubscriptionHelper.getInstance().getPaymentProcessError(userInfo));
                        updateSubscriptionState(UserType.GOOGLE_PLAY);
                        handleSubscribeMessage(userInfo);
                        break;
                    case "Pugpig":
                        checkPurchasedSubscription();
                        break;
                    case "Amazon":
                        handleChangeType(userInfo, null);
                        updateSubscriptionState(UserType.AMAZON);
                        handleSubscribeMessage(userInfo);
                        break;
                }
            }

        }
    }

    /**
     * Runs only in the upgrade state: a stored DIGITAL user replays its credentials through
     * tcukLogin and a PRINT user through printLogin, each completed by an AutoLoginHandler; other
     * types do nothing.
     */
    public void automaticLogin() {
        if (StatesManager.getInstance().isUpgrade()) {
            final UserData data = userDataManager.getUserData();
            switch (data.getType()) {
                case DIGITAL:
                    log.d("Attempting automatic digital login");
                    tcukLogin(data.getIdentifier(), data.getSecret(), new AutoLoginHandler(data));
                    break;
                case PRINT:
                    log.d("Attempting automatic print login");
                    printLogin(data.getIdentifier(), data.getSecret(), new AutoLoginHandler(data));
                    break;
            }
        }
    }

    public String getActiveToken() {
        return turner.getActiveToken();
    }

    public boolean isLoggedInAndSubscriptionValid() {
        // Evaluated before hasLoggedIn, so the purchase flag is queried even when the user is not
        // logged in.
        final boolean hasPurchasedSubscription = turner.hasPurchasedSubscription();
        return turner.hasLoggedIn() && hasPurchasedSubscription;
    }

    /**
     * Both values are upper-cased before sending, so "ab12 3cd" goes out as "AB12 3CD"; a null
     * argument throws NullPointerException.
     */
    public void printLogin(final String tsNumber, final String postcode, final PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler handler) {
        Dictionary detailsDictionary = new Dictionary();
        detailsDictionary.setObject(tsNumber.toUpperCase(), "TSNumber");
        detailsDictionary.setObject(postcode.toUpperCase(), "password");
        turner.loginWithSubscriberData(detailsDictionary, handler);
    }

    /**
     * Stores the data and refreshes the preferences, then derives both the expired flag and the
     * state from turner's purchase flag: false gives expired true and EXPIRED_SUBSCRIPTION.
     */
    public void setLoggedIn(final UserData userData) {
        userDataManager.setUserData(userData);
        updateAccountStatusPrefs();
        final boolean isSubscriptionValid = turner.hasPurchasedSubscription();
        AppDataManager.getInstance().setSubscriptionExpired(!isSubscriptionValid);
        StatesManager.getInstance().setState(isSubscriptionValid ? States.VALID_SUBSCRIPTION : States.EXPIRED_SUBSCRIPTION);
    }
    /**
     * Unlike printLogin, the email and password are passed through unchanged.
     */
    public void tcukLogin(final String emailAddress, final String password, final PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler handler) {
        final Dictionary details = new Dictionary();
        details.setObject(emailAddress, "email");
        details.setObject(password, "password");

        turner.loginWithSubscriberData(details, handler);
    }

    /**
     * Keeps the pre-login user data so its identifier, secret and type can seed the refreshed
     * record once the login completes.
     */
    class AutoLoginHandler implements PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler {
        private UserData userData;

        AutoLoginHandler(UserData userData) {
            this.userData = userData;
        }

        @Override
        public void run(AuthError error) {
            AdobeAnalyticsHelper.trackAutoLoginOutcome(error);
            if (error == null) {
                String pid;
                String subType;
                String tCode;
                // Starts from identifier, secret and type only, so any other stored fields are
                // dropped unless the per-type branch below sets them again.
                UserData.UserDataBuilder userDataBuilder =
                        new UserData.UserDataBuilder(userData.getIdentifier(), userData.getSecret(), userData.getType());

                // DIGITAL reads pid (default "unknown"), subscription type and T-code from the
                // active token; PRINT uses the identifier as pid and "Print" as subscription type.
                switch(userData.getType()) {
                    case DIGITAL:
                        pid = TurnerJWTokenHelper.getUserPidFromActiveToken(IdentityManagementHelper.getInstance().getActiveToken(), "unknown");
                        subType = TurnerJWTokenHelper.getSubscriptionTypeFromActiveToken(IdentityManagementHelper.getInstance().getActiveToken(), "");
                        tCode = TurnerJWTokenHelper.getTCodeFromActiveToken(IdentityManagementHelper.getInstance().getActiveToken(), "");

                        userDataBuilder.pid(pid)
                                .subscriptionType(subType)
                                .tCode(tCode);
                        break;

                    case PRINT:
                        userDataBuilder.pid(userData.getIdentifier())
                                .subscriptionType("Print");
                        break;
                }
                userData = userDataBuilder.build();

                setLoggedIn(userData);

                final HideableComponentsDataManager hideableComponentsDataManager = HideableComponentsDataManager.getInstance();
                hideableComponentsDataManager.setShouldDisplayWelcomeUpdateDialog();

                log.d("Automatic " + userData.getType().toString() + " login successful");

            }
            else {
                log.d("Automatic login error!");

                // Code -4 triggers a full logout to FRESH_INSTALL that keeps the PID; any other
                // error only clears user data, leaving turner and the app state unchanged.
                if (error.code() == -4) {
                    logoutWithState(States.FRESH_INSTALL);
                }
                else{
                    userDataManager.clearUserData();
                    updateAccountStatusPrefs();
                }
            }
        }
    }

}
