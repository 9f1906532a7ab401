/*
 * Static helpers that report user identity, screen states, actions and timed actions to the Adobe
 * Mobile SDK. Identity calls send the user's PID under one key to Visitor.syncIdentifiers with an
 * authentication state chosen from the user data or fixed by the caller. Most tracking calls first
 * pass their context map through the inherited setContextVariables or setTutorialContextVariables,
 * then hand the same map to Analytics; trackAutoLoginOutcome and trackProcessCompletedEvent skip
 * that step. State and composed action names can come from a TrackState annotation on a screen
 * class, and timed actions are matched by the name given to start, update and end.
 */
package uk.co.tellelio.kindlefire.util.analytics;

import android.os.Build;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.adobe.mobile.VisitorID;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.AuthErrorConverter;

import java.util.HashMap;
import java.util.Map;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.prefs.AdsPreference;
import uk.co.tellelio.kindlefire.prefs.user.UserData;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class AdobeAnalyticsHelper extends AnalyticsHelper {

    private static final TurnerLog logger = TurnerLog.getLogger(AdobeAnalyticsHelper.class);

    /**
     * Key under which every identity sync in this class sends the PID.
     */
    public static final String ADOBE_PID_VALUE = "tmgPID";
    // Action Names
    public static final String DOCUMENT_ID_KEY = "newsstand.documentId";
    public static final String SHARE_ACTION_PROVIDER_KEY = "newsstand.shareprovider";
    public static final String EDITION_DOWNLOAD_TIME_ACTION = "newsstand.downloadAction";
    public static final String FIRST_SECTION_DOWNLOAD_TIME_ACTION = "newsstand.firstSectionDownloadAction";
    public static final String FONT_SIZE_CHANGED_ACTION_NAME = "newsstand.fontSizeChanged";
    public static final String OFFLINE_ADVERT_CLICKED_ACTION = "newsstand.offlineAdvertCllicked";
    public static final String OFFLINE_ADVERT_ID_KEY = "newsstand.offlineAdvertId";
    public static final String SHARE_ACTION = "newsstand.share";
    public static final String SHARE_ATTEMPT_ACTION = "newsstand.share.attempt";
    public static final String TUTORIAL_SHOWN = "newsstand.tutorialShown";
    public static final String PAGE_NUMBER_KEY = "newsstand.pageNumber";
    public static final String ARTICLE_CARDS_CAROUSEL = "Contents Navigation";
    public static final String EDITION_CAROUSEL_STATE_AND_CONTENT = "Edition Carousel";
    public static final String OVERFLOW_MENU_STATE_AND_CONTENT = "menu open";
    public static final String SETTINGS_STATE_AND_CONTENT = "Settings Menu";
    public static final String AUTOMATIC_DOWNLOAD_STARTED_ACTION = "newsstand.autoDownload.downloadStarted";
    public static final String AUTOMATIC_DOWNLOAD_ERROR_ACTION = "newsstand.autoDownload.error";
    public static final String AUTOMATIC_DOWNLOAD_ERROR_MESSAGE_KEY = "newsstand.autoDownload.error.message";
    public static final String AUTOMATIC_DOWNLOAD_NOTIFICATION_RECEIVED_ACTION = "newsstand.autoDownload.notificationReceived";
    public static final String TUTORIAL_PAGE = "Tutorial - page ";
    public static final String TIME_ARTICLE = "time.article";
    public static final String ARTICLE_VIEW = "articleView";
    public static final String AUTO_LOGIN_UPGRADE_KEY = "newsstand.autoLoginUpgrade";
    public static final String AUTO_LOGIN_UPGRADE_OUTCOME_CONTEXT_KEY = "newsstand.autoLoginUpgrade.Outcome";
    public static final String AUTO_LOGIN_UPGRADE_OUTCOME_SUCCESSFUL = "successful";

    // Advert states and events
    public static final String ADVERT_VIEWED_ACTION_NAME = "newsstand.advertViewed";
    public static final String ADVERT_TYPE_INTERSTITIAL = "Interstitial";
    public static final String ADVERT_TYPE_NULL = "";
    public static final String ADVERT_INTERSTITIAL_ID_ONLINE = "interstitialAdvert";

    // Account, onboarding and feedback screens
    public static final String NOT_ENOUGH_STORAGE_STATE_NAME = "notEnoughStorage";
    public static final String NOT_ENOUGH_STORAGE_OK_ACTION = "newsstand.notEnoughStorage.ok";
    public static final String NOT_ENOUGH_STORAGE_MANAGE_EDITIONS_ACTION = "newsstand.notEnoughStorage.manageEditions";
    public static final String BENEFITS_SCREEN_CHANNEL = "onboarding";
    public static final String BENEFITS_SCREEN_DISPLAY_STATE = "newsstand.benefit-screen-display";
    public static final String BENEFITS_SCREEN_TRY_CTA_ACTION = "newsstand.benefit-cta-try";
    public static final String BENEFITS_SCREEN_CTA_LOGIN_ACTION = "newsstand.benefit-cta-login";
    public static final String WELCOME_UPGRADE_STATE_NAME = "welcomeUpgrade";
    public static final String WELCOME_UPGRADE_GET_STARTED_ACTION = "newsstand.welcomeUpgrade.getStarted";
    public static final String FORGOT_PASSWORD_STATE_NAME = "forgotPassword";
    public static final String FORGOT_PASSWORD_RESET_PASSWORD_ACTION = "newsstand.forgotPassword.resetPassword";
    public static final String FORGOT_PASSWORD_HELP_EMAIL_ACTION = "newsstand.forgotPassword.helpEmail";
    public static final String CHECK_EMAIL_STATE_NAME = "checkEmailAfterPasswordReset";
    public static final String CHECK_EMAIL_PROCEED_TO_LOGIN_ACTION = "newsstand.checkEmailAfterPasswordReset.proceedToLogin";
    public static final String CHECK_EMAIL_HELP_EMAIL_ACTION = "newsstand.checkEmailAfterPasswordReset.helpEmail";
    public static final String FREE_TRIAL_STATE_NAME = "freeTrial";
    public static final String FREE_TRIAL_START_ACTION = "newsstand.freeTrial.start";
    public static final String FREE_TRIAL_ALREADY_SUBSCRIBER_ACTION = "newsstand.freeTrial.alreadySubscriber";
    public static final String DIGITAL_SUBSCRIBER_STATE_NAME = "digitalSubscriber";
    public static final String DIGITAL_SUBSCRIBER_HELP_EMAIL_ACTION = "newsstand.digitalSubscriber.helpEmail";
    public static final String DIGITAL_SUBSCRIBER_FORGOT_PASSWORD_ACTION = "newsstand.digitalSubscriber.forgotPassword";
    public static final String DIGITAL_SUBSCRIBER_LOGIN_ACTION = "newsstand.digitalSubscriber.login";
    public static final String PRINT_SUBSCRIBER_STATE_NAME = "printSubscriber";
    public static final String PRINT_SUBSCRIBER_LOGIN_ACTION = "newsstand.printSubscriber.login";
    public static final String PRINT_SUBSCRIBER_FIND_TS_NUMBER_ACTION = "newsstand.printSubscriber.findTSNumber";
    public static final String PRINT_SUBSCRIBER_HELP_EMAIL_ACTION = "newsstand.printSubscriber.helpEmail";
    public static final String FIND_TS_NUMBER_STATE_NAME = "findTSNumber";
    public static final String FIND_TS_NUMBER_RETURN_TO_PREVIOUS_PAGE_ACTION = "newsstand.findTSNumber.back";
    public static final String FIND_TS_NUMBER_HELP_EMAIL_ACTION = "newsstand.findTSNumber.helpEmail";
    public static final String MANAGE_ACCOUNT_ACTIVE_STATE_NAME = "manageActiveAccount";
    public static final String MANAGE_ACCOUNT_ACTIVE_LOGOUT_ACTION = "newsstand.manageActiveAccount.logout";
    public static final String HELP_RECOVER_SUBS_STATE_NAME = "helpRecoverSubscription";
    public static final String HELP_RECOVER_SUBS_EMAIL_ACTION = "newsstand.helpRecoverSubscription.email";
    public static final String HELP_RECOVER_SUBS_HELP_EMAIL_ACTION = "newsstand.helpRecoverSubscription.helpEmail";
    public static final String HELP_RECOVER_SUBS_EMAIL_RETURN = "newsstand.helpRecoverSubscription.return";
    public static final String HELP_RECOVER_SUBS_PHONE_NO_INSIDE_UK_ACTION = "newsstand.helpRecoverSubscription.phoneNoInsideUk";
    public static final String HELP_RECOVER_SUBS_PHONE_NO_OUTSIDE_UK_ACTION = "newsstand.helpRecoverSubscription.phoneNoOutsideUk";
    public static final String MANAGE_ACCOUNT_INACTIVE_STATE_NAME = "manageInactiveAccount";
    public static final String MANAGE_ACCOUNT_INACTIVE_PRINT_SUBSCRIBER_ACTION = "newsstand.manageInactiveAccount.printSubscriber";
    public static final String MANAGE_ACCOUNT_INACTIVE_DIGITAL_SUBSCRIBER_ACTION = "newsstand.manageInactiveAccount.digitalSubscriber";
    public static final String SUBSCRIPTION_NOW_ACTIVE_STATE_NAME = "activeSubscriber";
    public static final String SUBSCRIPTION_NOW_ACTIVE_CONTINUE_ACTION = "newsstand.activeSubscriber.continue";
    public static final String NO_ACTIVE_SUBSCRIPTION_STATE_NAME = "noActiveSubscription";
    public static final String NO_ACTIVE_SUBSCRIPTION_NO_INSIDE_UK_ACTION = "newsstand.noActiveSubscription.phoneNoInsideUk";
    public static final String NO_ACTIVE_SUBSCRIPTION_NO_OUTSIDE_UK_ACTION = "newsstand.noActiveSubscription.phoneNoOutsideUk";
    public static final String NO_ACTIVE_SUBSCRIPTION_HELP_EMAIL_ACTION = "newsstand.noActiveSubscription.helpEmail";
    public static final String NO_ACTIVE_SUBSCRIPTION_RETURN_ACTION = "newsstand.noActiveSubscription.return";
    public static final String BENEFITS_SCREEN_FREE_TRIAL_COMPLETE_ACTION = "newsstand.freeTrialProcessComplete";
    public static final String BENEFITS_SCREEN_FREE_TRIAL_CANCELLED_ACTION = "newsstand.freeTrialProcessCancelled";
    public static final String FEEDBACK_HAPPY_ACTION = "newsstand.giveFeedback.happyFeedback";
    public static final String FEEDBACK_SAD_ACTION = "newsstand.giveFeedback.sadFeedback";
    public static final String FEEDBACK_SAD_EMAIL_ACTION = "newsstand.sendEmail.sadEmailFeedback";

    public static final String COMPOSABLE_BACK_ACTION = "back";

    /**
     * Sends the PID with an unknown authentication state; with null user data nothing is sent at
     * all, not even an empty map.
     */
    public static void initialProvideDataForAAM(UserData userData) {
        Map<String, String> ids = new HashMap<>();
        if (userData != null) {
            ids.put(ADOBE_PID_VALUE, userData.getPid());
            Visitor.syncIdentifiers(ids, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_UNKNOWN);
        }
    }

    /**
     * Digital or print users count as authenticated; unknown users and every other case map to
     * logged out, so the two non-authenticated branches give the same value. userData must not be
     * null.
     */
    private static VisitorID.VisitorIDAuthenticationState resolveAuthState(UserData userData) {
        VisitorID.VisitorIDAuthenticationState visitorIDAuthenticationState;
        if (userData.isDigital() || userData.isPrint()) {
            visitorIDAuthenticationState =
                    VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED;
        } else if (userData.isUnknown()) {
            visitorIDAuthenticationState =
                    VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT;
        } else {
            visitorIDAuthenticationState =
                    VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT;
        }

        return visitorIDAuthenticationState;
    }

    /**
     * userData is dereferenced directly, so unlike initialProvideDataForAAM a null argument
     * throws.
     */
    public static void provideUserAuthStateToAdobe(UserData userData) {
        Map<String, String> ids = new HashMap<>();
        ids.put(ADOBE_PID_VALUE, userData.getPid());
        Visitor.syncIdentifiers(ids, resolveAuthState(userData));
    }

    /**
     * Sends the supplied pid, not the one stored in userData, and always marks it authenticated
     * whatever the stored subscription state.
     */
    public static void provideUserAuthStateToAdobeLogIn(UserData userData, String pid) {
        Map<String, String> ids = new HashMap<>();
        ids.put(ADOBE_PID_VALUE, pid);
        Visitor.syncIdentifiers(ids, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
    }

    /**
     * Track action only
     *
     * @param actionName
     */
    public static void trackAction(String actionName) {
        // A fresh empty map is passed so the context step can fill it without touching any shared
        // map.
        trackAction(actionName, new HashMap<String, Object>());
    }

    /**
     * Track an action together with a collection of parameters
     *
     * @param actionKey the key of the action to be tagged
     * @param params    a map of key / values to be tracked along with the action
     */
    public static void trackAction(String actionKey, HashMap<String, Object> params) {
        // The caller's map is changed in place: setContextVariables adds its entries to params
        // before the map is sent, so a map reused across calls keeps them.
        setContextVariables(params);
        Analytics.trackAction(actionKey, params);
    }

    /**
     * The value is stored under newsstand.adverttype, for example ADVERT_TYPE_INTERSTITIAL, and
     * then goes through trackAction, so the usual context entries are added too.
     */
    public static void trackAdTypeViewed(String value) {
        HashMap<String, Object> context = new HashMap<>();
        context.put("newsstand.adverttype", value);
        trackAction(ADVERT_VIEWED_ACTION_NAME, context);
    }

    /**
     * A null result counts as success and sends successful; an error with code -1 sends nothing;
     * any other code is converted by AuthErrorConverter. Both sends call Analytics directly, so no
     * context variables are added.
     */
    public static void trackAutoLoginOutcome(AuthError result) {
        HashMap<String, Object> context = new HashMap<>();
        if (result != null) {
            int errorCode = result.code();
            if (errorCode != -1) {
                context.put(AUTO_LOGIN_UPGRADE_OUTCOME_CONTEXT_KEY, AuthErrorConverter.fromAuthError(errorCode));
                Analytics.trackAction(AUTO_LOGIN_UPGRADE_KEY, context);
            }
        } else {
            context.put(AUTO_LOGIN_UPGRADE_OUTCOME_CONTEXT_KEY, AUTO_LOGIN_UPGRADE_OUTCOME_SUCCESSFUL);
            Analytics.trackAction(AUTO_LOGIN_UPGRADE_KEY, context);
        }
    }

    /**
     * Builds the action key from the screen's annotation, for example stateName freeTrial with
     * action start gives newsstand.freeTrial.start, the same string as FREE_TRIAL_START_ACTION. A
     * class without TrackState sends nothing.
     */
    public static void trackComposedAction(Class<?> screen, String strActionName) {
        if (screen.isAnnotationPresent(TrackState.class)) {
            TrackState annotatedState = screen.getAnnotation(TrackState.class);
            HashMap<String, Object> context = new HashMap<>();
            trackAction("newsstand." + annotatedState.stateName() + "." + strActionName, context);
        }
    }

    /**
     * Channel and content type are both onboarding, since lowercasing does not change it, and the
     * page name equals the state key being tracked.
     */
    public static void trackDisplayBenefitsScrenState() {
        HashMap<String, Object> context = new HashMap<>();
        context.put("newsstand.channel", BENEFITS_SCREEN_CHANNEL);
        context.put("newsstand.contenttype", BENEFITS_SCREEN_CHANNEL.toLowerCase());
        context.put("newsstand.pagename", BENEFITS_SCREEN_DISPLAY_STATE);

        trackState(BENEFITS_SCREEN_DISPLAY_STATE, context);
    }

    /**
     * Skips setContextVariables and adds device details directly to the caller's map: Android
     * release, an SDK string such as publisher-sdk-a-v28 for API level 28, a fixed app version
     * number and the advertising id read from AdsPreference on the application instance.
     */
    public static void trackProcessCompletedEvent(String actionKey, HashMap<String, Object> params) {
        AdsPreference adsPreference = new AdsPreference(TurnerApplication.getInstance());
        params.put("osversion", Build.VERSION.RELEASE);
        params.put("sdkversion", "publisher-sdk-a-v" + Build.VERSION.SDK_INT);
        params.put("appversion", 12122);
        params.put("adid", adsPreference.getAdInfoDataAdId());
        Analytics.trackAction(actionKey, params);
    }

    /**
     * Content type is the annotation's state name in lower case, and newsstand.adverttype is put
     * with a null value, which HashMap allows. A class without TrackState sends nothing.
     */
    public static void trackState(Class<?> screen) {
        if (screen.isAnnotationPresent(TrackState.class)) {
            TrackState annotatedState = screen.getAnnotation(TrackState.class);
            HashMap<String, Object> context = new HashMap<>();
            context.put("newsstand.contenttype", annotatedState.stateName().toLowerCase());
            context.put("newsstand.adverttype", null);
            trackState(annotatedState.stateName(), context);
        }
    }

    /**
     * Same context as the annotation variant but from a plain key, for example Settings Menu gives
     * content type settings menu. stateKey must not be null because it is lowercased.
     */
    public static void trackState(String stateKey) {
        HashMap<String, Object> context = new HashMap<>();
        context.put("newsstand.contenttype", stateKey.toLowerCase());
        context.put("newsstand.adverttype", null);
        trackState(stateKey, context);
    }

    /**
     * Every trackState overload ends here, so each state gets the context entries before it is
     * sent.
     */
    public static void trackState(String stateKey, HashMap<String, Object> params) {
        setContextVariables(params);
        Analytics.trackState(stateKey, params);
    }

    /**
     * The block returns true for every call and leaves contextData unchanged, so the timed action
     * ends with whatever context it already holds.
     */
    public static void trackTimedActionEnd(String strTimedAction) {
        Analytics.trackTimedActionEnd(strTimedAction, new Analytics.TimedActionBlock<Boolean>() {
            @Override
            public Boolean call(long inAppDuration, long totalDuration, Map<String, Object> contextData) {
                return true;
            }
        });
    }

    public static void trackTimedActionStart(String strTimedAction, String publicationUuid) {
        // Starts with an empty map so only context variables and the edition date are sent.
        trackTimedActionStart(strTimedAction, new HashMap<String, Object>(), publicationUuid);
    }

    /**
     * The edition date is put after setContextVariables, so it replaces any value that step may
     * have set under the same key. The name given here must match the later update and end calls.
     */
    public static void trackTimedActionStart(String strTimedAction, HashMap<String, Object> params, String publicationUuid) {
        setContextVariables(params);
        params.put("newsstand.editionDate", getEditionDateByUuid(publicationUuid));
        Analytics.trackTimedActionStart(strTimedAction, params);
    }

    public static void trackTimedActionUpdate(String strTimedAction, String publicationUuid) {
        // Starts with an empty map so only context variables and the edition date are sent with
        // the update.
        trackTimedActionUpdate(strTimedAction, new HashMap<String, Object>(), publicationUuid);
    }

    /**
     * Same order as the start method: context variables first, then the edition date looked up
     * from the publication UUID, which wins on a shared key.
     */
    public static void trackTimedActionUpdate(String strTimedAction, HashMap<String, Object> params, String publicationUuid) {
        setContextVariables(params);
        params.put("newsstand.editionDate", getEditionDateByUuid(publicationUuid));
        Analytics.trackTimedActionUpdate(strTimedAction, params);
    }

    /**
     * Uses the tutorial context variables instead of the general ones and adds no edition date.
     */
    public static void trackTimedArticleEventStart(String strTimedAction, HashMap<String, Object> params) {
        setTutorialContextVariables(params);
        Analytics.trackTimedActionStart(strTimedAction, params);
    }

    /**
     * Passes no completion block, unlike trackTimedActionEnd, which supplies one that always
     * returns true.
     */
    public static void trackTimedArticleEventStop(String strTimedAction) {
        Analytics.trackTimedActionEnd(strTimedAction, null);
    }

    /**
     * Sends the action with only tutorial context variables, bypassing trackAction and
     * setContextVariables.
     */
    public static void trackTutorialAction(String strKey) {
        HashMap<String, Object> params = new HashMap<>();
        setTutorialContextVariables(params);
        Analytics.trackAction(strKey, params);
    }

    /**
     * Sends the state with only tutorial context variables, bypassing trackState and
     * setContextVariables.
     */
    public static void trackTutorialState(String strKey) {
        HashMap<String, Object> params = new HashMap<>();
        setTutorialContextVariables(params);
        Analytics.trackState(strKey, params);
    }

    /**
     * Joins the parts with a slash, for example Settings Menu and Fonts give Settings Menu/Fonts;
     * one part is returned as is, and a null or empty array gives an empty string. A null element
     * is appended as the text null.
     */
    public static String createStateName(String... arra_strParts) {
        StringBuilder sbBuilder = new StringBuilder();
        if (arra_strParts != null && arra_strParts.length > 0) {
            sbBuilder.append(arra_strParts[0]);
            if (arra_strParts.length > 1) {
                for (int nPart = 1; nPart < arra_strParts.length; nPart++) {
                    sbBuilder.append("/").append(arra_strParts[nPart]);
                }
            }
        }

        return sbBuilder.toString();
    }

}
