package com.zalrovik;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the ads module and its view manager with React Native. Both share one module per
 * React context, so views show the ads that module preloaded.
 */
public class ZalroVikPackage implements ReactPackage {
    private ReactApplicationContext moduleContext;
    private ZalroVikModule module;

    private synchronized ZalroVikModule getModule(ReactApplicationContext context) {
        if (module == null || moduleContext != context) {
            module = new ZalroVikModule(context);
            moduleContext = context;
        }
        return module;
    }

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext context) {
        return Collections.singletonList(getModule(context));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext context) {
        return Collections.singletonList(new ZalroVikViewManager(context, getModule(context)));
    }
}
