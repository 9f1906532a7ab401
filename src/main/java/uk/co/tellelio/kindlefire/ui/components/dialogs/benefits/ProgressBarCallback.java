/*
 * Lets code that runs a subscription hide the calling screen's progress bar without knowing its
 * type.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs.benefits;

public interface ProgressBarCallback {

    void hideProgressBar();

}
