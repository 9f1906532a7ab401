/*
 * Builds a new list of five React packages for this build target in a fixed order, ZalroVikPackage
 * last. Each call creates fresh package instances, so callers do not share package objects between
 * lists.
 */
package com.mirolio;

import com.adobe.marketing.mobile.reactnative.RCTAEPCorePackage;
import com.adobe.marketing.mobile.reactnative.edge.RCTAEPEdgePackage;
import com.adobe.marketing.mobile.reactnative.edgeidentity.RCTAEPEdgeIdentityPackage;
import com.appsflyer.reactnative.RNAppsFlyerPackage;
import com.facebook.react.ReactPackage;
import com.zalrovik.ZalroVikPackage;

import java.util.ArrayList;
import java.util.List;

public class TargetSpecificPackages {
    public static List<ReactPackage> getTargetSpecificPackages() {
        List<ReactPackage> result = new ArrayList<>();

        result.add(new RCTAEPCorePackage());
        result.add(new RCTAEPEdgePackage());
        result.add(new RCTAEPEdgeIdentityPackage());
        result.add(new RNAppsFlyerPackage());
        result.add(new ZalroVikPackage());

        return result;
    }
}
