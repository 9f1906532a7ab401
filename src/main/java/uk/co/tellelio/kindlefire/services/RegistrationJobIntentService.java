/*
 * Background job that reads the current Firebase instance ID token and gives it to the Adobe
 * Mobile SDK as the push identifier.
 */
package uk.co.tellelio.kindlefire.services;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.adobe.mobile.Config;
import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationJobIntentService  extends JobIntentService {

    public static final int REGISTRATION_PUSH_NOTIFICATION_ID_WORK = 1973;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Config.setPushIdentifier(token);
        // Only whether a token was present is logged, never the token itself.
        Log.d("PNM", "DEVICE PUSH TOKEN " + (token != null ? "received" : "missing"));
    }
}
