/*
 * Preference action that asks EmailSender to send a support email from the given context, then
 * writes a debug log entry; parameters are ignored.
 */
package uk.co.tellelio.kindlefire.prefs.callbacks;

import android.content.Context;

import uk.co.tellelio.kindlefire.util.EmailSender;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class EmailSupportTeamCallback implements PreferenceCallback {

    @Override
    public void execute(Context context, Object... parameter) {
        EmailSender.sendSupportEmail(context);
        TurnerLog.getLogger(EmailSupportTeamCallback.class).d("Email the Support Team!");
    }
}
