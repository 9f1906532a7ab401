package com.altero.pugpig.panemanagement;

/**
 * Called as a page's snapshot is scheduled (done false) and taken (done true).
 */
public interface SnapshotProgressCallback {
    void run(int paneNumber, boolean done);
}
