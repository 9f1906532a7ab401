/*
 * Carries the FragmentManager given at construction in a public final field, and the class is
 * final.
 */
package uk.co.tellelio.kindlefire.rxbus;

import android.app.FragmentManager;

public final class OrientationChangeEvent {

    public final FragmentManager fragmentManager;

    public OrientationChangeEvent(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
