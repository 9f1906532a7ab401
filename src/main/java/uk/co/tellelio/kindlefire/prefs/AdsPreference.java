/*
 * Stores an advertising ID in its own SecurePreferences file and hands it to callers through
 * AdIDValue. A caller asking before a value exists is told the value is unavailable and kept as
 * the single static pending callback. The next setAdInfoDataAdId stores the value and delivers it
 * to that callback. Every method locks on AdsPreference.class, so all instances share that lock
 * and the pending callback.
 */
package uk.co.tellelio.kindlefire.prefs;

import android.content.Context;
import android.support.annotation.NonNull;

import uk.co.tellelio.kindlefire.util.SecurePreferences;

public class AdsPreference {

    private static String preferencesName = "AD_INFO_DATA";
    private static String adIdKey = "Ad_INFO_DATA_AD_ADID";
    private static AdIDValue pendingCallback = null;

    public interface AdIDValue {
        public void provideValidADIDValueAdobe(String adid);
        public void unableToProvideADIDValueAdobe();
    }

    private final SecurePreferences preferences;

    public AdsPreference(Context context) {
        preferences = new SecurePreferences(context, preferencesName, true);
    }

    public String getAdInfoDataAdId(){
        synchronized(AdsPreference.class){

            return preferences.getString(adIdKey, "NON_VALUE");
        } // synchronized
    } // getAdInfoDataAdId

    public void getAdInfoDataAdId(@NonNull AdIDValue adIDValue){
        synchronized (AdsPreference.class){
            String value = preferences.getString(adIdKey, "NON_VALUE");
            // "NON_VALUE" marks a missing key, and a stored value equal to it counts as missing
            // too. A second early request replaces the earlier pending callback. Callbacks run
            // while the class lock is held.
            if (value.contentEquals("NON_VALUE")){
                pendingCallback = adIDValue;
                adIDValue.unableToProvideADIDValueAdobe();
            } else {
                adIDValue.provideValidADIDValueAdobe(value);
            } // if .... else
        } // synchronized
    } // getAdInfoDataAdId

    public void setAdInfoDataAdId(String value){
        synchronized (AdsPreference.class){
            preferences.put(adIdKey,  value);
            if (pendingCallback != null){
                pendingCallback.provideValidADIDValueAdobe(value);
                pendingCallback = null;
            } // if
        } // synchronized
    } // setAdInfoDataAdId

}
