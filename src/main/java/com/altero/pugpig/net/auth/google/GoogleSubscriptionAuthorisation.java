package com.altero.pugpig.net.auth.google;

import android.app.PendingIntent;
import android.os.Bundle;
import android.util.Base64;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.auth.AuthCompletionHandler;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.PugpigAuthorisation;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * A Google Play subscription to one product, asked of the store's billing service. A purchase
 * counts only when the store signed it with the key given to setPublicKey. A subscription covers
 * every edition; its credentials come from the receipt validation URL, which is sent the purchase
 * and its signature and answers as the subscription service does (see PugpigAuthorisation).
 * Failures post AuthChangeNotification with provider "Google Play", type error and the store's
 * IabResult under "google_iab_result".
 */
public class GoogleSubscriptionAuthorisation implements Authorisation {
    public static final String ProviderName = "Google Play";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_SUBS = "subs";

    private static String publicKey;

    private final String validationURL;
    private final String productIdentifier;
    private final String developerPayload;

    /**
     * developerPayload is handed to the store with a purchase; it may be null.
     */
    public GoogleSubscriptionAuthorisation(String validationURL, String productIdentifier, String developerPayload) {
        this.validationURL = validationURL;
        this.productIdentifier = productIdentifier;
        this.developerPayload = developerPayload;
    }

    /** The app's base64 RSA public key from the store's console. */
    public static void setPublicKey(String key) { publicKey = key; }

    public String key() { return productIdentifier; }

    public boolean isSubscribed() { return purchase() != null; }

    public boolean hasPurchasedProductIdentifier(String productIdentifier) { return isSubscribed(); }

    /**
     * The product's price as the store shows it, or null when the store gives none.
     */
    public String price() {
        Bundle skus = new Bundle();
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(productIdentifier);
        skus.putStringArrayList("ITEM_ID_LIST", ids);
        Bundle answer = IInAppBillingService.Connection.service().getSkuDetails(API_VERSION, packageName(), ITEM_TYPE_SUBS, skus);
        ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
        if (answer.getInt("RESPONSE_CODE") != 0 || details == null)
            return null;
        for (String detail : details) {
            try {
                JSONObject json = new JSONObject(detail);
                if (productIdentifier.equals(json.optString("productId")))
                    return json.optString("price", null);
            } catch (JSONException e) {
                // not a product's details
            }
        }
        return null;
    }

    /**
     * Opens the store's purchase screen; a store that refuses posts the error.
     */
    public void subscribe() {
        Bundle answer = IInAppBillingService.Connection.service().getBuyIntent(API_VERSION, packageName(),
                productIdentifier, ITEM_TYPE_SUBS, developerPayload);
        int response = answer.getInt("RESPONSE_CODE");
        PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
        if (response != 0 || buyIntent == null) {
            postError(new IabResult(response, "Unable to buy item"));
            return;
        }
        try {
            buyIntent.send();
        } catch (PendingIntent.CanceledException e) {
            postError(new IabResult(6, "Purchase screen cancelled"));
        }
    }

    public void requestCredentialsForProductIdentifier(String productIdentifier, final AuthCompletionHandler handler) {
        String[] purchase = purchase();
        if (purchase == null) {
            handler.run(null, new AuthError(-4, null, null, false));
            return;
        }
        PugpigAuthorisation.requestCredentials(validationURL + "?receipt=%s", PugpigAuthorisation.encode(purchase[0])
                + "&signature=" + PugpigAuthorisation.encode(purchase[1]), handler);
    }

    /**
     * The store's purchase data and signature of this product, when the store lists it and the
     * signature holds; else null.
     */
    private String[] purchase() {
        Bundle owned = IInAppBillingService.Connection.service().getPurchases(API_VERSION, packageName(), ITEM_TYPE_SUBS, null);
        ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (owned.getInt("RESPONSE_CODE") != 0 || items == null || data == null || signatures == null)
            return null;
        for (int i = 0; i < items.size(); i++) {
            if (productIdentifier.equals(items.get(i)) && verify(data.get(i), signatures.get(i)))
                return new String[] { data.get(i), signatures.get(i) };
        }
        return null;
    }

    static boolean verify(String data, String signature) {
        if (publicKey == null || signature == null)
            return false;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private void postError(IabResult result) {
        Dictionary userInfo = new Dictionary();
        userInfo.setObject(ProviderName, "provider");
        userInfo.setObject(ChangeType.error, "type");
        userInfo.setObject(result, "google_iab_result");
        NotificationCenter.postNotification(AuthChangeNotification, this, userInfo);
    }

    private static String packageName() { return Application.context().getPackageName(); }
}
