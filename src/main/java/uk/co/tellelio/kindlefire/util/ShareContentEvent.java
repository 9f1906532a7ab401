package uk.co.tellelio.kindlefire.util;

/**
 * Generic share article interface
 */
public interface ShareContentEvent {

    /**
     * Implementers do the sharing themselves; the call takes no arguments and returns nothing.
     */
    void shareData();
}
