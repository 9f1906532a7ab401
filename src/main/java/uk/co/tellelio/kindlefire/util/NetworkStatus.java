/*
 * Answers connectivity queries using the system ConnectivityManager and logs each answer through
 * the given logger.
 */
package uk.co.tellelio.kindlefire.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStatus {
    private final Context context;
    private final TurnerLog logger;

    public NetworkStatus(Context context, TurnerLog logger) {
        this.context = context;
        this.logger = logger;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected. No active network gives null,
        // and so false.
        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        logger.d("connected-to-network: " + connected);
        return connected;
    }

    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks the Wi-Fi network whether or not it is the active one. A null result gives false.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        logger.d("connected-to-wifi : " + connected);
        return connected;
    }
}
