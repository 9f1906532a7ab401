package uk.co.tellelio.kindlefire.prefs.callbacks;

import android.content.Context;

public interface PreferenceCallback {

    /**
     * Package name of this interface, e.g. "uk.co.tellelio.kindlefire.prefs.callbacks".
     */
    String CLASS_PATH = PreferenceCallback.class.getPackage().getName();

    void execute(Context context, Object... parameter);
}
