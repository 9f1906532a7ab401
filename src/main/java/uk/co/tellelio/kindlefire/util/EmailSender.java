/*
 * Opens a chooser for a prefilled support email. The recipient and subject come from string
 * resources. The body leaves three blank lines for the user's message above a separator, followed
 * by the username and environment details.
 */
package uk.co.tellelio.kindlefire.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;

public class EmailSender {

    public static void sendSupportEmail(Context context) {
        StringBuilder bodyBuilder = new StringBuilder();
        // For an unknown user, the address from Util.getUserEmailAddress is shown instead of the
        // stored identifier. The environment info follows the username directly, with no separator
        // added here.
        bodyBuilder.append(Constants.EMPTY_STRING).append("\n")
                .append(Constants.EMPTY_STRING).append("\n")
                .append(Constants.EMPTY_STRING).append("\n")
                .append("----------------------").append("\n")
                .append("Username: ")
                .append(UserDataManager.getInstance().getUserData().isUnknown() ? Util.getUserEmailAddress() : UserDataManager.getInstance().getUserData().getIdentifier())
                .append(Util.getEnvironmentInfo(context));

        // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", context.getString(R.string.default_email_recipient), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.help_support_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyBuilder.toString());
        context.startActivity(Intent.createChooser(emailIntent, Constants.EMPTY_STRING));
    }
}
