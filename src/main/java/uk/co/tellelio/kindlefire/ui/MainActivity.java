/*
 * Acts as a short-lived entry point that starts an edition download and closes. When launched with
 * the auto_download_flag extra, it records analytics actions and asks the application delegate to
 * refresh documents and download. Any exception is reported to analytics and the log.
 * getStartIntent builds the intent that sets this flag.
 */
package uk.co.tellelio.kindlefire.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.StandardViewController;

import java.util.HashMap;

import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

public class MainActivity extends StandardViewController {

    private static final TurnerLog log = TurnerLog.getLogger(MainActivity.class);

    public static Intent getStartIntent(Context context, boolean forceReloadAfterAuth) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets callers start this from a non-activity context, and MULTIPLE_TASK with it
        // permits a fresh task even if one already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("auto_download_flag", true);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            if(intent.getBooleanExtra("auto_download_flag", false)) {
                final String beginDownload = "newsstand.autoDownload.downloadStarted";
                final String error = "newsstand.autoDownload.error";
                final String errorMessage = "newsstand.autoDownload.error.message";

                AdobeAnalyticsHelper.trackAction("newsstand.autoDownload.notificationReceived");

                // Exceptions from the delegate cast or from the download call are caught, so the
                // activity still reaches finish.
                try {
                    AdobeAnalyticsHelper.trackAction(beginDownload);

                    AppDelegate app = (AppDelegate) Application.delegate();
                    app.refreshDocumentsAndDownload(true);
                }catch (Exception ex) {
                    HashMap<String, Object> contextData = new HashMap<>();
                    contextData.put(errorMessage, ex.getMessage());

                    AdobeAnalyticsHelper.trackAction(error, contextData);
                    log.e("Error occurred trying to download the latest edition: " + ex.getMessage());
                }
            }
        }
        // Runs whether or not the flag was set, so this activity does not remain on screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
