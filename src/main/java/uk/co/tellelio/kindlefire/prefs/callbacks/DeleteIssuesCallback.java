/*
 * Preference action that calls EditionManager.removeAllEditions() and then starts the edition
 * carousel with true as its flag; parameters are ignored.
 */
package uk.co.tellelio.kindlefire.prefs.callbacks;

import android.content.Context;

import uk.co.tellelio.kindlefire.prefs.EditionManager;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;

public class DeleteIssuesCallback implements PreferenceCallback {

    @Override
    public void execute(Context context, Object... parameter) {
        EditionManager.removeAllEditions();
        // Runs only after removeAllEditions() has returned.
        EditionCarouselActivity.start(context, true);
    }
}
