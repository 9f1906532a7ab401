/*
 * Declares the store billing operations IdentityManagementHelper relies on; an UNKNOWN
 * subscription type makes it treat the user as having no store subscription, and
 * getPaymentProcessError supplies error text for cancelled free-trial analytics.
 */
package uk.co.tellelio.kindlefire.identity;

import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.util.Dictionary;

import java.util.List;

import uk.co.tellelio.kindlefire.prefs.user.UserType;
import uk.co.tellelio.kindlefire.ui.components.dialogs.benefits.ProgressBarCallback;

/**
 * Interface providing generic functionality for implementations which integrate with a
 * particular store (e.g. Amazon)
 */
public interface IStoreSubscriptionHelper {

    Authorisation getAuthorisation();
    List<Authorisation> getLegacyAuthorisations();

    String getPaymentProcessError(Dictionary paramaters);

    void subscribeWithProgressBar(ProgressBarCallback callback);
    void subscribe();

    void fetchPrice();
    String getPrice();

    UserType getSubscriptionType();
}
