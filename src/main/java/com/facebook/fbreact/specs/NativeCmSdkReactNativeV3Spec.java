/*
 * Declares the abstract contract of a React Native native module named CmSdkReactNativeV3, which a
 * concrete subclass must implement for consent, vendor, purpose and Firebase consent operations.
 * Every operation is a void @ReactMethod, so JavaScript calls run asynchronously. All except
 * addListener and removeListeners return their outcome through a trailing Promise argument.
 * Arguments use bridge types: ReadableMap for configuration objects, ReadableArray for ID lists
 * and double for any number.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCmSdkReactNativeV3Spec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this value, and the module is registered under it, so it must match the name
   * the JavaScript side requests.
   */
  public static final String NAME = "CmSdkReactNativeV3";

  public NativeCmSdkReactNativeV3Spec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void configureAutomaticFirebaseConsentUpdates(boolean enabled, Promise promise);

  @ReactMethod
  public abstract void setAutomaticFirebaseConsentUpdatesEnabled(boolean enabled, Promise promise);

  @ReactMethod
  public abstract void setAutomaticConsentUpdatesEnabled(boolean enabled, Promise promise);

  @ReactMethod
  public abstract void isAutomaticFirebaseConsentUpdatesEnabled(Promise promise);

  @ReactMethod
  public abstract void isFirebaseAnalyticsAvailable(Promise promise);

  @ReactMethod
  public abstract void updateFirebaseConsent(Promise promise);

  @ReactMethod
  public abstract void importCMPInfo(String cmpInfoFilePath, Promise promise);

  @ReactMethod
  public abstract void exportCMPInfo(Promise promise);

  @ReactMethod
  public abstract void setWebViewConfig(ReadableMap config, Promise promise);

  @ReactMethod
  public abstract void setUrlConfig(ReadableMap urlConfig, Promise promise);

  @ReactMethod
  public abstract void checkAndOpen(boolean acceptAll, Promise promise);

  @ReactMethod
  public abstract void forceOpen(boolean acceptAll, Promise promise);

  /**
   * JavaScript numbers cross the bridge as double, so status arrives as a double even for a
   * whole-number code and must be converted by the implementation.
   */
  @ReactMethod
  public abstract void setATTStatus(double status, Promise promise);

  @ReactMethod
  public abstract void isConsentRequired(Promise promise);

  /**
   * Unlike the other methods, this one and removeListeners take no Promise, so JavaScript gets no
   * result back from either call.
   */
  @ReactMethod
  public abstract void addListener(String eventName);

  /**
   * count is a double for the same numeric-bridging reason as setATTStatus.
   */
  @ReactMethod
  public abstract void removeListeners(double count);

  @ReactMethod
  public abstract void getUserStatus(Promise promise);

  @ReactMethod
  public abstract void getGoogleConsentModeStatus(Promise promise);

  @ReactMethod
  public abstract void acceptVendors(ReadableArray vendorIds, Promise promise);

  @ReactMethod
  public abstract void rejectVendors(ReadableArray vendorIds, Promise promise);

  @ReactMethod
  public abstract void getStatusForVendor(String vendorId, Promise promise);

  /**
   * The purpose IDs arrive as a ReadableArray, not a Java list, and updateLegalBasis is a separate
   * flag passed alongside them, as it also is for rejectPurposes.
   */
  @ReactMethod
  public abstract void acceptPurposes(ReadableArray purposeIds, boolean updateLegalBasis, Promise promise);

  @ReactMethod
  public abstract void rejectPurposes(ReadableArray purposeIds, boolean updateLegalBasis, Promise promise);

  @ReactMethod
  public abstract void getStatusForPurpose(String purposeId, Promise promise);

  @ReactMethod
  public abstract void acceptAll(Promise promise);

  @ReactMethod
  public abstract void rejectAll(Promise promise);

  @ReactMethod
  public abstract void updateThirdPartyConsent(Promise promise);

  @ReactMethod
  public abstract void resetConsentManagementData(Promise promise);
}
