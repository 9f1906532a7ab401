/*
 * Wraps a CMPManager from the consent SDK so Java callers can use it without Kotlin function
 * types. Each asynchronous call passes the SDK a Kotlin lambda that receives the raw result, posts
 * a task to the main thread's Looper, and there hands the caller a JavaFriendlyResult built from
 * that result. The only state is the CMPManager fixed at construction and the last WebView given
 * to setWebView. Instances come only from getInstance, and every other method forwards through the
 * package-private cmpManagerInternal, so classes in this package can reach the same manager.
 */
package net.norrorel.java;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kotlin.Unit;

import net.norrorel.cm_sdk_android_v3.CMPManager;
import net.norrorel.cm_sdk_android_v3.CMPManagerDelegate;
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig;
import net.norrorel.cm_sdk_android_v3.ConsentStatus;
import net.norrorel.cm_sdk_android_v3.JavaFriendlyResult;
import net.norrorel.cm_sdk_android_v3.OnClickLinkCallback;
import net.norrorel.cm_sdk_android_v3.UrlConfig;
import net.norrorel.cm_sdk_android_v3.UserConsentStatus;

public class JavaCMPManager {

    /**
     * Last WebView passed to setWebView; the same view is forwarded to the SDK manager in that
     * call.
     */
    private WebView webView;
    /**
     * Set once by the private constructor; every API method below routes to this manager.
     */
    private final CMPManager cmpManager;
    /**
     * Private, so a wrapper can only be obtained through getInstance.
     */
    private JavaCMPManager(CMPManager cmpManager) {
        this.cmpManager = cmpManager;
    }


    /**
     * Any Context is accepted despite the parameter name. Each call returns a new wrapper around
     * whatever CMPManager.Companion.getInstance yields for these arguments.
     */
    public static JavaCMPManager getInstance(Context activity, UrlConfig urlconfig, ConsentLayerUIConfig consentLayerUIConfig, CMPManagerDelegate delegate) {
        CMPManager cmpManager =  CMPManager.Companion.getInstance(activity, urlconfig, consentLayerUIConfig, delegate);
        return new JavaCMPManager(cmpManager);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
        // Guards the forward in case the companion returned null; the WebView is still remembered
        // locally either way.
        if (this.cmpManager != null) {
          this.cmpManager.setWebView(webView);
        }
    }

    public void setActivity(Activity activity) {
        cmpManagerInternal().setActivity(activity);
    }

    // MARK: - API

    public UserConsentStatus getUserStatus() {
        // Synchronous query, answered on the caller's thread straight from the SDK manager.
        return cmpManagerInternal().getUserStatus();
    }

    /**
     * The purpose ID string is passed through unchanged; no lookup or validation happens here.
     */
    public ConsentStatus getStatusForPurpose(String purposeId) {
        return cmpManagerInternal().getStatusForPurpose(purposeId);
    }

    public ConsentStatus getStatusForVendor(String vendorId) {
        return cmpManagerInternal().getStatusForVendor(vendorId);
    }

    public String exportCMPInfo() {
        return cmpManagerInternal().exportCMPInfo();
    }

    public void resetConsentManagementData() {
        cmpManagerInternal().resetConsentManagementData();
    }

    /**
     * The Java-facing name differs from the SDK method it calls, getGoogleConsentModeStatus.
     */
    public Map<String, String> getGoogleConsentModeSettings() {
        return cmpManagerInternal().getGoogleConsentModeStatus();
    }


    // MARK: - Public

    public void checkAndOpen(Function<JavaFriendlyResult<Unit>, Void> completion) {
        // Convenience overload that passes false for ignoreConsentLayerDelay.
        checkAndOpen(false, completion);
    }

    /**
     * The SDK calls the Kotlin lambda, which posts to a new Handler on the main Looper and returns
     * at once. The caller's completion runs later on the UI thread with the result wrapped in
     * JavaFriendlyResult, and whatever the Function returns (normally null for Void) is discarded.
     */
    public void checkAndOpen(boolean ignoreConsentLayerDelay, Function<JavaFriendlyResult<Unit>, Void> completion) {
        cmpManagerInternal().checkAndOpen(ignoreConsentLayerDelay, result -> {
            // Posting happens even when the SDK already calls back on the main thread. That defers
            // completion to a later loop pass, so it never runs inside the SDK's own callback.
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            // The Kotlin function type returns Unit, so a Java lambda must return Unit.INSTANCE
            // explicitly.
            return Unit.INSTANCE;
        });
    }

    /**
     * Listener-based variant; the work is handed to JavaCMPManagerIsConsentRequired together with
     * this wrapper.
     */
    public void isConsentRequired(ConsentRequiredListener consentRequiredListener) {
        JavaCMPManagerIsConsentRequired.run(this, consentRequiredListener);
    }

    @Deprecated
    public void isConsentRequired(Function<JavaFriendlyResult<Boolean>, Void> completion) {
        // Same main-thread posting pattern as checkAndOpen, but the wrapped result carries a
        // Boolean instead of Unit.
        cmpManagerInternal().isConsentRequired(result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Package-private accessor that every forwarding method uses, so there is a single place where
     * the wrapped manager is read.
     */
    CMPManager cmpManagerInternal() {
        return cmpManager;
    }

    /**
     * Unlike checkAndOpen, forceOpen has no overload that defaults the delay flag, so callers must
     * pass it.
     */
    public void forceOpen(boolean ignoreConsentLayerDelay, Function<JavaFriendlyResult<Unit>, Void> completion) {
        cmpManagerInternal().forceOpen(ignoreConsentLayerDelay, result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            return Unit.INSTANCE;
        });
    }

    // MARK: - Helper
    public void importCMPInfo(String base64CMPInfo, Function<JavaFriendlyResult<Unit>, Void> completion) {
        // The string goes to the SDK exactly as given; no base64 decoding or checking happens in
        // this wrapper.
        cmpManagerInternal().importCMPInfo(base64CMPInfo, result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * The vendor list is handed over as is, and the completion is delivered on the main thread
     * like the others.
     */
    public void acceptVendors(List<String> vendors, Function<JavaFriendlyResult<Unit>, Void> completion) {
        cmpManagerInternal().acceptVendors(vendors, result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            return Unit.INSTANCE;
        });
    }

    public void rejectVendors(List<String> vendors, Function<JavaFriendlyResult<Unit>, Void> completion) {
        cmpManagerInternal().rejectVendors(vendors, result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            return Unit.INSTANCE;
        });
    }

    public void acceptPurposes(List<String> purposes, boolean appliesTo, Function<JavaFriendlyResult<Unit>, Void> completion) {
        // appliesTo is forwarded untouched alongside the purpose list.
        cmpManagerInternal().acceptPurposes(purposes, appliesTo, result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            return Unit.INSTANCE;
        });
    }

    public void rejectPurposes(List<String> purposes, boolean appliesTo, Function<JavaFriendlyResult<Unit>, Void> completion) {
        cmpManagerInternal().rejectPurposes(purposes, appliesTo, result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            return Unit.INSTANCE;
        });
    }

    public void rejectAll(Function<JavaFriendlyResult<Unit>, Void> completion) {
        // The completion is the only argument; its result is posted to the main thread.
        cmpManagerInternal().rejectAll(result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            return Unit.INSTANCE;
        });
    }

    public void acceptAll(Function<JavaFriendlyResult<Unit>, Void> completion) {
        cmpManagerInternal().acceptAll(result -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.apply(new JavaFriendlyResult<>(result));
            });
            return Unit.INSTANCE;
        });
    }

    public void onApplicationPause() {
        // The lifecycle hooks below only forward; the wrapper keeps no lifecycle state of its own.
        cmpManagerInternal().onApplicationPause();
    }

    public void onApplicationResume() {
        cmpManagerInternal().onApplicationResume();
    }

    public void onActivityDestroyed() {
        cmpManagerInternal().onActivityDestroyed();
    }

    public void setOnClickLinkCallback(OnClickLinkCallback onClickLinkCallback) {
        // The callback is stored by the SDK manager, not here; the getter below reads it back from
        // there.
        cmpManagerInternal().setOnClickLinkCallback(onClickLinkCallback);
    }

    public OnClickLinkCallback getOnClickLinkCallback() {
        return cmpManagerInternal().getOnClickLinkCallback();
    }
}
