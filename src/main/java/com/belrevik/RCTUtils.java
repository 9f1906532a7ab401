/*
 * Bridges the replica reader and React Native. It turns a JavaScript array of placement maps into
 * InterstitialPlacement objects, and sends the view events that the listener classes build back to
 * JavaScript.
 */
package com.belrevik;

import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds static helpers only; the private constructor prevents instances.
 */
public final class RCTUtils {
    private static final String placementIdKey = "id";
    private static final String placementPositionIndexKey = "positionIndex";

    private RCTUtils() {
    }

    /**
     * Reads [{id, positionIndex}, ...]. A null array gives no placements; entries without an id
     * are skipped.
     */
    public static List<InterstitialPlacement> readableArrayToListOfPlacements(ReadableArray placements) {
        List<InterstitialPlacement> result = new ArrayList<>();
        if (placements == null) {
            return result;
        }
        for (int i = 0; i < placements.size(); i++) {
            ReadableMap placement = placements.getMap(i);
            // Both keys must be present. Null entries and maps that lack either key are skipped,
            // and the rest of the list is still read.
            if (placement != null && placement.hasKey(placementIdKey) && placement.hasKey(placementPositionIndexKey)) {
                // Placements keep the order of the input array.
                result.add(new InterstitialPlacement(placement.getString(placementIdKey), placement.getInt(placementPositionIndexKey)));
            }
        }
        return result;
    }

    /**
     * Sends a direct event of the view to JavaScript.
     */
    static void sendEvent(View view, String eventName, WritableMap payload) {
        ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), eventName, payload);
    }
}
