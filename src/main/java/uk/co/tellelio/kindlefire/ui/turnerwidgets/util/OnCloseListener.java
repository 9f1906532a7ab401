/*
 * Declares a single callback method, onClose, which takes no arguments.
 */
package uk.co.tellelio.kindlefire.ui.turnerwidgets.util;

public interface OnCloseListener
{
    void onClose();
}
