/*
 * Holds an ad unit id, a format id and optional custom targeting, built from a React Native bridge
 * map through fromReadableMap. That factory reads the two ids and converts the nested
 * customTargeting map into key-to-list-of-strings form only when that key is present; otherwise
 * targeting stays null. Values are fixed at construction and read back through getters.
 */
package com.zalrovik.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdUnitRequest {
    private final String adUnitId;
    private final String formatId;
    private final Map<String, List<String>> customTargeting;

    public AdUnitRequest(@NonNull final String adUnitId, @NonNull final String formatId, @Nullable Map<String, List<String>> customTargeting) {
        this.adUnitId = adUnitId;
        this.formatId = formatId;
        this.customTargeting = customTargeting;
    }

    public AdUnitRequest(@NonNull final String adUnitId, @NonNull final String formatId) {
        this(adUnitId, formatId, null);
    }

    /**
     * An absent customTargeting key gives null targeting through the two-argument constructor. A
     * present key whose value resolves to a null map also ends with null targeting, because the
     * converter returns null for it.
     */
    public static AdUnitRequest fromReadableMap(@NonNull ReadableMap requestMap) {
        String propertyAdUnitId = requestMap.getString("adUnitId");
        String propertyFormatId = requestMap.getString("formatId");
        if (!requestMap.hasKey("customTargeting")) {
            return new AdUnitRequest(propertyAdUnitId, propertyFormatId);
        }

        Map<String, List<String>> customTargeting = getCustomTargetingFromReadableMap(requestMap.getMap("customTargeting"));
        return new AdUnitRequest(propertyAdUnitId, propertyFormatId, customTargeting);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getFormatId() {
        return formatId;
    }

    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    /**
     * Array values become lists of each element's String.valueOf text, and string values become
     * one-element lists; entries of any other type are dropped. An empty input map gives an empty
     * map rather than null. For example, {pos: ["top", "side"], section: "news"} becomes pos→[top,
     * side] and section→[news].
     */
    @Nullable
    private static Map<String, List<String>> getCustomTargetingFromReadableMap(@Nullable ReadableMap customTargetingReadableMap) {
        if (customTargetingReadableMap == null) {
            return null;
        }

        Map<String, List<String>> customTargetingMap = new HashMap<String, List<String>>();

        // Keys are taken from a HashMap copy, so the order of keys in the result carries no
        // meaning.
        for (final String key : customTargetingReadableMap.toHashMap().keySet()) {
            final ReadableType customTargetingType = customTargetingReadableMap.getType(key);
            if (customTargetingType == ReadableType.Array) {
                List<String> customTargetingList = new ArrayList<>();
                for (final Object value : Arguments.toList(customTargetingReadableMap.getArray(key))) {
                    customTargetingList.add(String.valueOf(value));
                }
                customTargetingMap.put(key, customTargetingList);
            } else if (customTargetingType == ReadableType.String) {
                String value = customTargetingReadableMap.getString(key);
                customTargetingMap.put(key, Collections.singletonList(value));
            }
        }

        return customTargetingMap;
    }
}
