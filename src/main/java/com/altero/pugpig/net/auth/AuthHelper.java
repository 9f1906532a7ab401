/*
 * Turns an AuthError into a localized message, may show it in an alert, and then logs the result.
 * The error code picks a localized string with an English fallback. Code -1 builds its text from
 * the custom message or else from the wrapped exception. Before an alert is shown, the shared
 * DocumentManager is asked through reflection whether to display it.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.ui.AlertView;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AuthHelper {

    public static void displayAuthError(AuthError authError) {

        String errorMessage = null;
        String title = null;

        // Codes -3 and -7, and any code not listed, leave errorMessage null. No alert is shown
        // then, and the log holds only the error's own message.
        if (authError.code() == -2) {
            errorMessage = StringUtils.getLocalizedString("pugpig_autherror_networkfailure", "We were unable to connect to the network.");
        }
        else if (authError.code() == -4) {
            errorMessage = StringUtils.getLocalizedString("pugpig_autherror_subscriptionexpired", "Your subscription has expired.");
        }
        else if (authError.code() == -5) {
            errorMessage = StringUtils.getLocalizedString("pugpig_autherror_productunavailable", "This item is not yet available for purchase.");
        }
        else if (authError.code() == -6) {
            errorMessage = StringUtils.getLocalizedString("pugpig_autherror_productaccessexpired", "You do not have access to this item.");
        }
        else if (authError.code() == -8) {
            errorMessage = StringUtils.getLocalizedString("pugpig_autherror_purchasingdisabled", "In-App purchasing has been disabled.");
        }
        else if (authError.code() == -9) {
            errorMessage = StringUtils.getLocalizedString("pugpig_error_no_internet_connection", "No internet connection available. Please connect to a Wi-Fi or mobile data network.");
        }
        else if (authError.code() == -1) {
            // Prefer the custom message, then the original exception's message
            String exceptionMessage = authError.customMessage();
            if (exceptionMessage == null) {
                Exception originalError = authError.originalError();
                if (originalError != null) {
                    exceptionMessage = originalError.getLocalizedMessage();
                }
            }

            // Example: an exception message "timeout" gives "There was a problem with the
            // authorisation service: timeout" with the default format.
            if (exceptionMessage == null) {
                errorMessage = StringUtils.getLocalizedString("pugpig_autherror_unknown", "There was a problem with the authorisation service.");
            }
            else {
                String errorFormatString = StringUtils.getLocalizedString("pugpig_autherror_unknown_detailed", "There was a problem with the authorisation service: %s");
                errorMessage = String.format(errorFormatString, exceptionMessage);
            }
        }

        // Suppression is checked only here, so title stays null when nothing is displayed; the
        // final log depends on that.
        if (!authError.shouldSuppressDisplay() && errorMessage != null) {
            title = StringUtils.getLocalizedString("pugpig_title_authorisation_failed", "Authorisation Failed");
            // Starts as true, so the alert still shows if the hook is absent or its call fails.
            boolean shouldDisplayError = true;
            try {
                Method dispatch;
                DocumentManager manager = DocumentManager.sharedManager();
                // getDeclaredMethod looks only on the manager's runtime class. setAccessible lets
                // the call reach a hook that is not public.
                dispatch = manager.getClass().getDeclaredMethod("shouldDisplayError", Exception.class, String.class, String.class);
                dispatch.setAccessible(true);
                shouldDisplayError = (boolean)dispatch.invoke(manager, authError, title, errorMessage);
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }

            if (shouldDisplayError) {
                final AlertView errorAlertView = new AlertView(title,
                        errorMessage,
                        null,
                        StringUtils.getLocalizedString("pugpig_button_ok", "OK"));

                errorAlertView.show();
            }
        }

        // Example: a displayed expiry error logs "[Authorisation Failed, Your subscription has
        // expired.]". When display was suppressed, the brackets hold only the message, or nothing
        // if there was no message.
        Helper.Log("Authorisation error: %s, [%s%s%s]",
                authError.getLocalizedMessage(),
                title == null ? "" : title,
                title == null ? "" : ", ",
                errorMessage == null ? "" : errorMessage);
    }
}
