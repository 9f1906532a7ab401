/*
 * Reports a completed in-app purchase to AppsFlyer as a single named event, using the application
 * instance as context and sending no event values.
 */
package uk.co.tellelio.kindlefire.util.analytics;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import uk.co.tellelio.kindlefire.TurnerApplication;

public class AppsflyerHelper {

    private static String inAppPurchaseEventName = "inapppurchase-freetrialstart";

    /**
     * Fire event when app is purchased
     */
    public static void inAppPurchaseCompleted() {
        final Map<String, Object> eventValue = null;
        AppsFlyerLib.getInstance().trackEvent(TurnerApplication.getInstance(),
                inAppPurchaseEventName, eventValue);
    }
}
