/*
 * Maps page positions to interstitial views for the InterstitialsProvider queries. Views arrive in
 * an ordered list and placements as a list of page position and id. Each change to either list
 * rebuilds the page-to-view map through recomputePairing. That keeps the provider getters in step
 * with the latest views and placements.
 */
package com.belrevik;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pdfviewer.interstitials.InterstitialsProvider;

public class RCTInterstitialManager implements InterstitialsProvider {
    private static final String IDENTITY_PREFIX = "twipe-interstitial:";

    /**
     * Insertion order matters, because it decides the pairing when no view carries an id.
     */
    private final List<View> allInterstitialViewsInOrder = new ArrayList<>();
    private List<InterstitialPlacement> placements = new ArrayList<>();
    /**
     * Keyed by placement position index and cleared on every recompute, so it only ever holds the
     * current pairing.
     */
    private final Map<Integer, View> matchedInterstitials = new HashMap<>();
    /**
     * Built from placements alone, so an id is returned for a page even when no view matched it.
     */
    private final Map<Integer, String> positionToIdMap = new HashMap<>();

    @Override
    public int getNbOfInterstitials() {
        // Counts only the paired views, not every view that was added.
        return matchedInterstitials.size();
    }

    @Override
    public View getInterstitialAfterPageIndex(int pageIndex) {
        return matchedInterstitials.get(pageIndex);
    }

    @Override
    public List<Integer> getSortedPageNumbersAfterWhichIsAnInterstitial() {
        List<Integer> keys = new ArrayList<>(matchedInterstitials.keySet());
        Collections.sort(keys);
        return keys;
    }

    @Override
    public String getImpressionIntentAction() {
        return "interstitial-in-view";
    }

    @Override
    public String getImpressionIntentViewIdKey() {
        return "id";
    }

    public void addInterstitialView(View view, int index) {
        // The index is clamped to the list bounds. With 3 views, an index of 7 appends at 3 and an
        // index of -2 inserts at 0.
        int safeIndex = Math.max(0, Math.min(index, allInterstitialViewsInOrder.size()));
        allInterstitialViewsInOrder.add(safeIndex, view);
        recomputePairing();
    }

    public void setInterstitialPlacements(List<InterstitialPlacement> newPlacements) {
        // Copied so that later changes to the caller's list do not reach the pairing.
        placements = new ArrayList<>(newPlacements);
        positionToIdMap.clear();
        for (InterstitialPlacement placement : placements) {
            // If two placements share a position, the later one's id wins.
            positionToIdMap.put(placement.getPositionIndex(), placement.getId());
        }
        recomputePairing();
    }

    @Override
    public String getInterstitialIdForPageIndex(int pageIndex) {
        return positionToIdMap.get(pageIndex);
    }

    public int getInterstitialViewCount() {
        return allInterstitialViewsInOrder.size();
    }

    public View getInterstitialViewAt(int index) {
        if (index < 0 || index >= allInterstitialViewsInOrder.size()) {
            return null;
        }
        return allInterstitialViewsInOrder.get(index);
    }

    public void removeInterstitialView(View view) {
        if (allInterstitialViewsInOrder.remove(view)) {
            recomputePairing();
        }
    }

    public void removeInterstitialViewAt(int index) {
        if (index < 0 || index >= allInterstitialViewsInOrder.size()) {
            return;
        }
        allInterstitialViewsInOrder.remove(index);
        recomputePairing();
    }

    // Pairs views with placements by interstitial id when any view carries one, otherwise by order.
    private void recomputePairing() {
        matchedInterstitials.clear();

        Map<String, View> idToView = new HashMap<>();
        for (View v : allInterstitialViewsInOrder) {
            String id = getInterstitialId(v);
            if (id != null) {
                idToView.put(id, v);
            }
        }

        for (int i = 0; i < placements.size(); i++) {
            InterstitialPlacement placement = placements.get(i);
            View v = null;
            // If even one view carries an id, order pairing is skipped for every placement. Views
            // without an id then stay unpaired.
            if (!idToView.isEmpty()) {
                v = idToView.get(placement.getId());
            } else if (i < allInterstitialViewsInOrder.size()) {
                v = allInterstitialViewsInOrder.get(i);
            }
            if (v != null) {
                // If two placements share a position, the later matched view wins.
                matchedInterstitials.put(placement.getPositionIndex(), v);
            }
        }
    }

    protected String getInterstitialId(View view) {
        Object tagValue = view.getTag(com.facebook.react.R.id.view_tag_native_id);
        String id = tagValue instanceof String ? (String) tagValue : null;
        // A tag of "twipe-interstitial:abc" yields "abc". A missing tag, a tag that is not a
        // String, or one without the prefix yields null.
        if (id != null && id.startsWith(IDENTITY_PREFIX)) {
            return id.substring(IDENTITY_PREFIX.length());
        }
        return null;
    }
}
