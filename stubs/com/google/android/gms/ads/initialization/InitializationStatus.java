// Stand-in for Google's ads SDK (com.google.android.gms.ads.initialization.InitializationStatus): nothing is read from it.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
