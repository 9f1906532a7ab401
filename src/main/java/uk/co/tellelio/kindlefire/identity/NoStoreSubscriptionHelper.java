/*
 * Implements IStoreSubscriptionHelper with no store behind it: its authorisation never reports a
 * purchase, subscribe and fetchPrice do nothing, and getSubscriptionType returns UNKNOWN, so
 * IdentityManagementHelper treats the user as having no store subscription.
 */
package uk.co.tellelio.kindlefire.identity;

import com.altero.pugpig.net.auth.AuthCompletionHandler;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;
import java.util.List;

import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.ui.components.dialogs.benefits.ProgressBarCallback;

/**
 * No-op implementation of {@link IStoreSubscriptionHelper}.
 */
public class NoStoreSubscriptionHelper implements IStoreSubscriptionHelper {

    private ProgressBarCallback progressBarCallback;
    /**
     * The same list is returned on every call and nothing here adds to it, so it stays empty
     * unless a caller modifies it.
     */
    private final List<Authorisation> legacyAuthorisations = new ArrayList<>();

    @Override
    public Authorisation getAuthorisation() {
        // A new anonymous Authorisation is made per call; credential requests never invoke the
        // handler and key() returns null.
        return new Authorisation() {

            @Override
            public void requestCredentialsForProductIdentifier(String productIdentifier,
                                                               AuthCompletionHandler handler) {

            }

            @Override
            public boolean hasPurchasedProductIdentifier(String productIdentifier) {
                return false;
            }

            @Override
            public String key() {
                return null;
            }
        };
    }

    @Override
    public List<Authorisation> getLegacyAuthorisations() {
        return legacyAuthorisations;
    }

    @Override
    public String getPaymentProcessError(Dictionary paramaters) {
        // Null means trackOnboardingEvent adds no error field to analytics.
        return null;
    }

    @Override
    public void subscribeWithProgressBar(ProgressBarCallback callback) {
        // The callback is kept and its progress bar hidden at once, since no purchase will follow;
        // a null callback throws NullPointerException.
        progressBarCallback = callback;
        progressBarCallback.hideProgressBar();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void fetchPrice() {

    }

    @Override
    public String getPrice() {
        // Because fetchPrice does nothing, this is the price already stored in AppDataManager.
        return AppDataManager.getInstance().getSubscriptionPrice();
    }

    @Override
    public UserType getSubscriptionType() {
        return UserType.UNKNOWN;
    }
}
