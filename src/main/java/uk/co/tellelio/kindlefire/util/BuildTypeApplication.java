/*
 * A static startup hook that takes a Context. Its body is empty, so calling it does nothing.
 */
package uk.co.tellelio.kindlefire.util;

import android.content.Context;

public class BuildTypeApplication {

    public static void onCreate(Context context) {
    }
}
