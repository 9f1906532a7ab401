/*
 * Serves the app's settings from Firebase Remote Config: each getter reads one key from the held
 * FirebaseRemoteConfig, so values come from the last activated fetch or, before any fetch, from
 * the XML defaults that init registers. init must run before any getter or refresh, because they
 * all dereference the field it assigns. refresh fetches new values asynchronously, activates them
 * and emits this same object, so callers keep reading through the same getters after activation.
 */
package uk.co.tellelio.kindlefire.services.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.services.ConfigurationData;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class FBRemoteConfig implements ConfigurationData {

    final TurnerLog log = TurnerLog.getLogger(getClass());

    /**
     * Null until init runs. After each successful fetch, refresh replaces it with the instance
     * returned by getInstance.
     */
    FirebaseRemoteConfig remoteConfig;

    @Override
    public int getBenefitsScreenNumberOfArticles() {
        // getLong is narrowed to int, so a configured value outside the int range wraps instead of
        // failing. The same holds for the other int getters.
        return (int) remoteConfig.getLong("benefitsScreenNumberOfArticles");
    }

    @Override
    public String getCoreApiAppKey() {
        return remoteConfig.getString("coreAPI_appKey");
    }

    @Override
    public String getCoreApiBaseUrl() {
        return remoteConfig.getString("coreAPI_baseURL");
    }

    @Override
    public String getCoreAppId() {
        return remoteConfig.getString("coreAPI_appId");
    }

    @Override
    public String getCreditsUrl() {
        return remoteConfig.getString("CreditsURL");
    }

    @Override
    public int getDayToShowFeedbackNudgeAfterUpdate() {
        return (int) remoteConfig.getLong("dayToShowFeedbackNudgeAfterUpdate");
    }

    @Override
    public String getFaqUrl() {
        return remoteConfig.getString("FAQsURL");
    }

    @Override
    public int getFirstInterstitialAdArticleViews() {
        return (int) remoteConfig.getLong("ad_swipeToFirstAd");
    }

    @Override
    public String getMicroServicePugPigUrl() {
        return remoteConfig.getString("microService_pugPigURL");
    }

    @Override
    public int getNextInterstitialAdArticleViews() {
        return (int) remoteConfig.getLong("ad_swipeToNextAd");
    }

    @Override
    public String getOfflineAdRequestUrl() {
        return remoteConfig.getString("ad_offlineRequestURL");
    }

    @Override
    public Set<String> getPageTypesWithoutNudges() {
        // The split trims nothing: "a,b" gives {"a","b"}, "a, b" gives {"a"," b"}, and an empty
        // value gives a set holding one empty string, so only exact page-type matches count.
        String pageTypesWithoutNudgesCSV = remoteConfig.getString("noNudgesOnPageTypes");
        return new HashSet<>(Arrays.asList(pageTypesWithoutNudgesCSV.split(",")));
    }

    @Override
    public Set<String> getPageTypesWithoutShareButton() {
        String pageTypesWithoutShareCsv = remoteConfig.getString("noShareOnPageTypes");
        return new HashSet<>(Arrays.asList(pageTypesWithoutShareCsv.split(",")));
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return remoteConfig.getString("PrivacyPolicyURL");
    }

    @Override
    public String getTermsOfUseUrl() {
        return remoteConfig.getString("TermsOfUseURL");
    }

    /**
     * Developer mode is switched off here, and refresh reads that setting back to choose the
     * TTL-based cache expiry. Defaults are registered so the getters have values before the first
     * fetch completes.
     */
    public final void init() {
        //instance
        remoteConfig = FirebaseRemoteConfig.getInstance();

        log.d("value of firebase value false");

        //set firebase config settings
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        //set default xml
        remoteConfig.setDefaults(R.xml.firebase_remote_defaults);
    }

    @Override
    public boolean isShowFeedbackNudgeEnabled() {
        return remoteConfig.getBoolean("showFeedbackNudgeEnabled");
    }

    /**
     * Whether interstitial ads should be turned on.
     */
    @Override
    public boolean isTurnOnInterstitialAds() {
        return remoteConfig.getBoolean("ad_turnOnInterstitialAd");
    }

    /**
     * Whether fractional ads should be turned on.
     */
    @Override
    public boolean isTurnOnFractionalAds() {
        return remoteConfig.getBoolean("ad_turnOnFractionalAd");
    }

    /**
     * Unlike the int getters, the long is returned as is, without narrowing.
     */
    public long maxTopicNumber() {
        return remoteConfig.getLong("maxTopicNumber");
    }

    /**
     * Nothing is fetched until subscription, and each subscription starts a new fetch. On success
     * the values are activated and this object is emitted once before completion. On failure the
     * error is only logged and the stream completes with no item and no onError.
     */
    public Observable<ConfigurationData> refresh() {
        return Observable.create(subscriber -> {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Zero treats cached values as stale and forces a server fetch. It stays zero only
            // when developer mode is on.
            long cacheExpiration = 0L;

            // Reads the settings through the field, so init must have run. Because init disables
            // developer mode, this normally takes the TTL path.
            boolean developerMode = this.remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

            if (!developerMode) {
                cacheExpiration = getCacheTtlSeconds();
            }

            log.d("Remote Config, cache expiration: " + cacheExpiration);

            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    // The field is swapped only after activation, so the getters then read the
                    // newly activated set.
                    this.remoteConfig = remoteConfig;

                    subscriber.onNext(FBRemoteConfig.this);
                    subscriber.onCompleted();
                } else {
                    log.e("Unable to fetch remote config. Ex: " + task.getException().getMessage());
                    subscriber.onCompleted();
                }
            });
        });
    }

    /**
     * TTL_Config is in hours. For example, 6 becomes 6 * 3600 = 21600 seconds, the unit fetch
     * expects. The currently active value is read, so a newly activated TTL applies from the next
     * refresh.
     */
    final long getCacheTtlSeconds() {
        int hour = 60 * 60;
        return remoteConfig.getLong("TTL_Config") * hour;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
