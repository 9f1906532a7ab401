// Stand-in for Google's ads SDK (com.google.android.gms.ads.AdInspectorError): why the ad inspector closed with an error.
package com.google.android.gms.ads;

public final class AdInspectorError {
    private final String domain;
    private final String message;

    public AdInspectorError(String domain, String message) {
        this.domain = domain;
        this.message = message;
    }

    public String getDomain() {
        return domain;
    }

    public String getMessage() {
        return message;
    }
}
