/*
 * Preference action that records an analytics action, logs out through IdentityManagementHelper
 * and then starts the edition carousel with false as its flag.
 */
package uk.co.tellelio.kindlefire.prefs.callbacks;

import android.content.Context;

import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

public class LogoutCallback implements PreferenceCallback {

    @Override
    public void execute(Context context, Object... parameter) {
        AdobeAnalyticsHelper.trackAction("newsstand.manageActiveAccount.logout");

        // The returned instance is discarded; logout() below is called statically.
        IdentityManagementHelper.getInstance();
        IdentityManagementHelper.logout();

        EditionCarouselActivity.start(context, false);
    }
}
