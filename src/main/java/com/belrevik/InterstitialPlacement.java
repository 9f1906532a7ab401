package com.belrevik;

/**
 * An interstitial to show after the page with the given position index (a page number counted
 * from 1).
 */
public class InterstitialPlacement {
    private final String id;
    private final int positionIndex;

    public InterstitialPlacement(String id, int positionIndex) {
        this.id = id;
        this.positionIndex = positionIndex;
    }

    public String getId() {
        return id;
    }

    public int getPositionIndex() {
        return positionIndex;
    }
}
