/*
 * Read-only view of app configuration: ad counts and switches, service URLs, page types that hide
 * the share button or nudges, core API identifiers, and feedback nudge timing. CloudServices hands
 * out its FBRemoteConfig through this type.
 */
package uk.co.tellelio.kindlefire.services;

import java.util.Set;

public interface ConfigurationData {
    int getBenefitsScreenNumberOfArticles();

    int getFirstInterstitialAdArticleViews();

    int getNextInterstitialAdArticleViews();

    String getMicroServicePugPigUrl();

    String getOfflineAdRequestUrl();

    boolean isTurnOnInterstitialAds();

    boolean isTurnOnFractionalAds();

    Set<String> getPageTypesWithoutShareButton();

    Set<String> getPageTypesWithoutNudges();

    String getFaqUrl();

    String getPrivacyPolicyUrl();

    String getTermsOfUseUrl();

    String getCreditsUrl();

    String getCoreApiAppKey();

    String getCoreApiBaseUrl();

    String getCoreAppId();

    boolean isShowFeedbackNudgeEnabled();

    int getDayToShowFeedbackNudgeAfterUpdate();
}
