/*
 * Holds string constants used as Intent action names, each under the app's package-based prefix,
 * so that senders and receivers of internal screen-opening requests share one value. Receivers
 * match on the exact string value, not on the constant's name, so changing a value breaks any
 * filter that still uses the old one.
 */
package uk.co.tellelio.kindlefire.communication.internal;

public class TurnerAction {

    public static final String OPEN_PRIVACY_OPEN_TURNER_BROWSER        = "uk.co.tellelio.kindlefire.action.OPEN_PRIVACY_POLICY";

    /**
     * Account-management actions: the base screen, several login variants, and follow-on screens
     * for recovery, password, email check and inactive subscriptions.
     */
    public static final String SETTINGS_OPEN_MANAGE_ACCOUNT            = "uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT";
    public static final String SETTINGS_OPEN_MANAGE_ACCOUNT_LOGIN_OPTION = "uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT_LOGIN_OPTION";
    public static final String SETTINGS_OPEN_MANAGE_ACCOUNT_LOGIN_STORE  = "uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT_LOGIN_STORE";
    public static final String SETTINGS_OPEN_MANAGE_ACCOUNT_LOGIN_TELEGRAPH  = "uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT_LOGIN_TELEGRAPH";
    public static final String SETTINGS_OPEN_MANAGE_ACCOUNT_LOGIN_PRINT  = "uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT_LOGIN_PRINT";
    public static final String SETTINGS_OPEN_FIND_TS_NUMBER_SCREEN     = "uk.co.tellelio.kindlefire.action.OPEN_FIND_TS_NUMBER_SCREEN";
    public static final String SETTINGS_OPEN_FORGOT_PASSWORD_SCREEN    = "uk.co.tellelio.kindlefire.action.OPEN_OPEN_FORGOT_PASSWORD_SCREEN";
    public static final String SETTINGS_OPEN_CHECK_EMAIL_SCREEN        = "uk.co.tellelio.kindlefire.action.OPEN_OPEN_CHECK_EMAIL_SCREEN";
    public static final String SETTINGS_OPEN_HELP_RECOVER_SUBSCRIPTION_SCREEN = "uk.co.tellelio.kindlefire.action.OPEN_HELP_RECOVER_SUBSCRIPTION_SCREEN";
    public static final String SETTINGS_OPEN_SUBSCRIPTION_INACTIVE_SCREEN = "uk.co.tellelio.kindlefire.action.OPEN_SUBSCRIPTION_INACTIVE_SCREEN";

}
