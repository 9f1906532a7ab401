/*
 * Preference action that opens the dialer prefilled with a phone number, and does nothing when the
 * device's SIM is not ready.
 */
package uk.co.tellelio.kindlefire.prefs.callbacks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import uk.co.tellelio.kindlefire.TurnerApplication;

public class PhoneNumberCallback implements PreferenceCallback {

    /**
     * False when the telephony service is absent or the SIM state is anything other than
     * SIM_STATE_READY.
     */
    private boolean isSimReady() {
        TelephonyManager telMgr =
                (TelephonyManager) TurnerApplication.getInstance().getSystemService
                        (Context.TELEPHONY_SERVICE);

        return telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public void execute(Context context, Object... parameter) {
        if (isSimReady()) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // Needed because the activity is started from the application context rather than from
            // an activity.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // parameter[0] must be present, or this throws; its string form follows "tel:", so
            // 0123 gives tel:0123.
            callIntent.setData(Uri.parse("tel:" + parameter[0]));
            TurnerApplication.getInstance().startActivity(callIntent);
        }

    }
}
