/*
 * Checks that the Google subscription authorisation accepts a store purchase only when the
 * purchase's signature verifies against the public key set on the authorisation. PaidStore signs
 * fixed purchase JSON with SHA1withRSA and returns it in a purchases bundle. The test installs
 * PaidStore as the static billing service twice: first signed with the private half of the key
 * pair whose public half was set, then signed with an unrelated key. tearDown puts back a NoStore
 * so no later test sees the purchase.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.net.auth.google.GoogleSubscriptionAuthorisation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A store that lists a subscription as bought (set here, among the tests alone): it counts only
 * when the store signed it with the app's public key.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedPurchaseTest {
    static final String PRODUCT = "co.uk.telegraph.subscription.monthly.2599";

    /** Lists PRODUCT as bought, with its purchase data signed by the given key. */
    static class PaidStore extends IInAppBillingService.NoStore {
        /**
         * The signature covers exactly these UTF-8 bytes, and the same string is returned in the
         * data list, so both must come from this one field.
         */
        final String data = "{\"productId\":\"" + PRODUCT + "\",\"purchaseState\":0}";
        final String signature;

        PaidStore(PrivateKey key) throws Exception {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives the signature as a single line of Base64 with no line breaks.
            signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        }

        /**
         * Returns response code 0 and three one-element lists (item, data and signature), which
         * are matched by their index.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList(PRODUCT)));
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(data)));
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList(signature)));
            return answer;
        }
    }

    @After
    public void tearDown() {
        // Connection.service is static, so without this reset the last PaidStore would stay
        // installed for other tests in the same process.
        IInAppBillingService.Connection.service = new IInAppBillingService.NoStore();
    }

    @Test
    public void purchaseCountsOnlyWhenSignedWithTheAppsKey() throws Exception {
        ReaderTestSupport.initialise();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair appKey = generator.generateKeyPair();
        // The public key is passed as Base64 of its X.509 encoding, which is what getEncoded
        // returns for an RSA public key.
        GoogleSubscriptionAuthorisation.setPublicKey(Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP));
        GoogleSubscriptionAuthorisation subscription = new GoogleSubscriptionAuthorisation("http://127.0.0.1:1/validate", PRODUCT, null);

        IInAppBillingService.Connection.service = new PaidStore(appKey.getPrivate());
        assertTrue(subscription.isSubscribed());

        // The same subscription object is asked again, so its answer must follow the store now
        // installed; data signed by the new key fails verification against the app key.
        IInAppBillingService.Connection.service = new PaidStore(generator.generateKeyPair().getPrivate());
        assertFalse(subscription.isSubscribed());
    }
}
