/*
 * Holds a banner request's ad unit id, its ad size as an unread bridge map, and optional custom
 * targeting, built from a React Native map by fromReadableMap. The factory returns null when the
 * id or the size is missing, and converts targeting only when its key is present. Values are fixed
 * at construction and read back through getters.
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

public class BannerAdUnitRequest {
    private static final String TAG = "BannerAdUnitRequest";
    private final String adUnitId;
    /**
     * Kept as the raw bridge map; none of its keys are read or checked in this class.
     */
    private final ReadableMap adSize;
    private final Map<String, List<String>> customTargeting;

    public BannerAdUnitRequest(@NonNull final String adUnitId, @NonNull final ReadableMap adSize, @Nullable Map<String, List<String>> customTargeting) {
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.customTargeting = customTargeting;
    }

    public BannerAdUnitRequest(@NonNull final String adUnitId, @NonNull final ReadableMap adSize) {
        this(adUnitId, adSize, null);
    }

    public static BannerAdUnitRequest fromReadableMap(@NonNull ReadableMap requestMap) {
        String propertyAdUnitId = requestMap.getString("adUnitId");
        ReadableMap propertyAdSize = requestMap.getMap("adSize");

        // Callers of fromReadableMap must handle a null result: a request with no ad unit id
        // string or no ad size map produces no object at all.
        if (propertyAdUnitId == null || propertyAdSize == null) {
            return null;
        }

        // When the key is absent, targeting stays null rather than becoming an empty map.
        if (!requestMap.hasKey("customTargeting")) {
            return new BannerAdUnitRequest(propertyAdUnitId, propertyAdSize);
        }

        Map<String, List<String>> customTargeting = getCustomTargetingFromReadableMap(requestMap.getMap("customTargeting"));
        return new BannerAdUnitRequest(propertyAdUnitId, propertyAdSize, customTargeting);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ReadableMap getAdSize() {
        return adSize;
    }

    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    /**
     * Arrays become lists of each element's String.valueOf text, strings become one-element lists,
     * other value types are skipped, and null input gives null. For example, a value ["a", "b"]
     * stays a two-item list, while a boolean value is dropped from the result.
     */
    @Nullable
    private static Map<String, List<String>> getCustomTargetingFromReadableMap(@Nullable ReadableMap customTargetingReadableMap) {
        if(customTargetingReadableMap == null) {
            return null;
        }

        Map<String, List<String>> customTargetingMap = new HashMap<String, List<String>>();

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
