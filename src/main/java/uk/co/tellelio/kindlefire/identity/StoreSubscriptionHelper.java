/*
 * Wraps Google Play subscription checks in one lazily created shared instance: one authorisation
 * for the current monthly product, plus three older monthly products that still count as
 * subscribed. Every authorisation validates receipts at the remote-config micro-service URL plus
 * "/receiptValidation/googleplay". fetchPrice stores the store price in AppDataManager, and
 * getPrice reads it back from there. getSubscriptionType checks the current product first, then
 * the legacy ones. subscribe and subscribeWithProgressBar always purchase the current product,
 * never a legacy one.
 */
package uk.co.tellelio.kindlefire.identity;

import android.text.TextUtils;

import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.google.GoogleSubscriptionAuthorisation;
import com.altero.pugpig.net.auth.google.IabResult;
import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;
import java.util.List;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.ui.components.dialogs.benefits.ProgressBarCallback;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class StoreSubscriptionHelper implements IStoreSubscriptionHelper {

    private final static TurnerLog logger = TurnerLog.getLogger(StoreSubscriptionHelper.class);
    private static IStoreSubscriptionHelper instance;

    private final GoogleSubscriptionAuthorisation subscriptionAuthorisation;
    /**
     * Holds only GoogleSubscriptionAuthorisation instances, which getSubscriptionType relies on
     * when it casts each element.
     */
    private final List<Authorisation> legacyAuthorisations;
    private ProgressBarCallback progressBarCallback;

    /**
     * Sets the class-wide public key before any authorisation is built. Each authorisation reads
     * remote config, so the app's remote config must be available when getInstance first runs.
     */
    private StoreSubscriptionHelper() {
        logger.d("Creating GooglePlay auth!");
        GoogleSubscriptionAuthorisation.setPublicKey("YOUR_GOOGLE_PLAY_PUBLIC_KEY");
        subscriptionAuthorisation = new GoogleSubscriptionAuthorisation(
                TurnerApplication.remoteConfig().getMicroServicePugPigUrl()
                        + "/receiptValidation/googleplay",
                "co.uk.telegraph.subscription.monthly.2599", null);
        // Older subscription products that still grant access
        legacyAuthorisations = new ArrayList<Authorisation>() {{
            add(new GoogleSubscriptionAuthorisation(
                    TurnerApplication.remoteConfig().getMicroServicePugPigUrl()
                            + "/receiptValidation/googleplay",
                    "co.uk.telegraph.subscription.monthly.1699", null));
            add(new GoogleSubscriptionAuthorisation(
                    TurnerApplication.remoteConfig().getMicroServicePugPigUrl()
                            + "/receiptValidation/googleplay",
                    "co.uk.telegraph.subscription.monthly.1999", null));
            add(new GoogleSubscriptionAuthorisation(
                    TurnerApplication.remoteConfig().getMicroServicePugPigUrl()
                            + "/receiptValidation/googleplay",
                    "co.uk.telegraph.subscription.monthly", null));
        }};
    }

    /**
     * Creates the helper on the first call; later calls return the same object, so the legacy list
     * and the stored callback persist for the process lifetime.
     */
    public static IStoreSubscriptionHelper getInstance() {
        if (instance == null) {
            instance = new StoreSubscriptionHelper();
        }
        return instance;
    }

    @Override
    public void fetchPrice() {
        // A null or empty price leaves the stored price unchanged. Any Throwable from the lookup
        // is swallowed, so callers get no failure signal.
        try {
            String price = subscriptionAuthorisation.price();
            if (!TextUtils.isEmpty(price)) {
                AppDataManager.getInstance().updateSubscriptionPrice(price);
            }
        } catch (Throwable throwable) {
            // Price lookup failures are ignored; the stored price is kept
        }
    }

    @Override
    public Authorisation getAuthorisation() {
        return subscriptionAuthorisation;
    }

    @Override
    public String getPaymentProcessError(Dictionary errorParams) {
        // Returns null when the dictionary has no "google_iab_result" entry. An entry of another
        // type makes the cast throw ClassCastException.
        IabResult iabResult = (IabResult) errorParams.objectForKey("google_iab_result");
        return iabResult != null ? iabResult.getMessage() : null;
    }

    @Override
    public String getPrice() {
        // Returns only what the last successful fetchPrice stored; it never queries the store
        // itself.
        return AppDataManager.getInstance().getSubscriptionPrice();
    }

    @Override
    public UserType getSubscriptionType() {
        // Any one active product, current or legacy, gives GOOGLE_PLAY. For example, a user
        // holding only the oldest unsuffixed product fails the first check and the first two
        // legacy checks, then matches the third.
        if (subscriptionAuthorisation.isSubscribed()) {
            return UserType.GOOGLE_PLAY;
        } else {
            for (Authorisation legacyAuthorisation : legacyAuthorisations) {
                final GoogleSubscriptionAuthorisation legacySubscription = (GoogleSubscriptionAuthorisation) legacyAuthorisation;
                if (legacySubscription.isSubscribed()) {
                    return UserType.GOOGLE_PLAY;
                }
            }
            return UserType.UNKNOWN;
        }
    }

    @Override
    public void subscribe() {
        subscriptionAuthorisation.subscribe();
    }

    @Override
    public void subscribeWithProgressBar(ProgressBarCallback progressBarCallback) {
        // Keeps the callback, starts the purchase, and hides the progress bar as soon as
        // subscribe() returns.
        this.progressBarCallback = progressBarCallback;
        subscriptionAuthorisation.subscribe();
        progressBarCallback.hideProgressBar();
    }

    @Override
    public List<Authorisation> getLegacyAuthorisations() {
        // Returns the live list rather than a copy, so anything added by a caller must also be a
        // GoogleSubscriptionAuthorisation or getSubscriptionType will fail its cast.
        return legacyAuthorisations;
    }
}
