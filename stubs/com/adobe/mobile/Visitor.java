// Stand-in for Adobe Mobile visitor service: logs the synced identifiers; nothing is sent anywhere.
package com.adobe.mobile;

import android.util.Log;

import java.util.Map;

public class Visitor {
    public static void syncIdentifiers(Map<String, String> identifiers,
                                       VisitorID.VisitorIDAuthenticationState authenticationState) {
        Log.d("AdobeVisitor", "sync " + identifiers.keySet() + " " + authenticationState);
    }
}
