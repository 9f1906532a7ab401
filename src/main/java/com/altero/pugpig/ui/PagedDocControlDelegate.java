package com.altero.pugpig.ui;

import java.net.URL;

/**
 * Told by a PagedDocControl about link clicks and pugpig:// commands from its pages.
 */
public interface PagedDocControlDelegate {
    /**
     * Returns true when the delegate handled the link; otherwise the control moves to the page
     * the link names, if it is in the document.
     */
    boolean documentDidClickLink(PagedDocControl control, URL url);
    void documentDidExecuteCommand(PagedDocControl control, URL url);
}
