package com.altero.pugpig.sharing;

import android.content.Intent;

import java.util.List;

/**
 * A way of sharing the current page: whether it can share it, and the intents that do.
 */
public interface DocumentSharingDelegate {
    boolean canShare();
    List<Intent> getIntents();
}
