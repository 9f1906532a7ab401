package uk.co.tellelio.kindlefire.prefs.callbacks;

import android.content.Context;
import android.content.Intent;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.TurnerSpecificsBrowserActivity;

/**
 * Simple callback implementation that opens the support FAQ page inside a browser within the app
 */
public class ReadOnlineFAQCallback implements PreferenceCallback {

    /**
     * Opens the FAQ page using the given context rather than the application instance.
     */
    @Override
    public void execute(Context context, Object... parameter) {
        Intent intent = TurnerSpecificsBrowserActivity.openSupportBrowser(R.string.faq_page_title,
                R.string.support_type_faq, context);
        // Starts the browser from the caller's context.
        context.startActivity(intent);
    }
}
