// Stand-in for the Google Play in-app billing service (the store app's IInAppBillingService, API 3):
// there is no store here, so nothing is owned, nothing has a price and every purchase is refused.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The billing calls the reader library makes; answers are Bundles with "RESPONSE_CODE" (0 OK,
 * 3 billing unavailable) and the lists of the real service's keys.
 */
public interface IInAppBillingService {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    /** Reaches the service of this device. */
    class Connection {
        /** Package-private: only a test in this package may put another service in its place. */
        static IInAppBillingService service = new NoStore();

        public static IInAppBillingService service() { return service; }
    }

    /** Owns nothing, prices nothing and answers a purchase with "billing unavailable". */
    class NoStore implements IInAppBillingService {
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 3);
            return answer;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }
    }
}
