/*
 * Responds to the application lifecycle callbacks of ApplicationDelegate. On launch it injects its
 * dependencies, registers subscription authorisations with the shared DocumentManager and starts a
 * document refresh; on returning to the foreground it refreshes remote config and documents and
 * prunes old editions. Each refresh loads the edition feed and queues the next one.
 * handleDocumentsRefreshed, reached through the static onDocumentsRefreshed, clears the loading
 * flag, updates the edition carousel when it is on top and can download the newest document.
 */
package uk.co.tellelio.kindlefire;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ApplicationDelegate;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.PugpigAuthorisationTurner;
import com.altero.pugpig.net.newsstand.LibraryHelper;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import uk.co.tellelio.kindlefire.ads.offline.FractionalOfflineAdsRequestManager;
import uk.co.tellelio.kindlefire.appversions.AppVersions;
import uk.co.tellelio.kindlefire.environment.Environment;
import uk.co.tellelio.kindlefire.identity.IStoreSubscriptionHelper;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.identity.StoreSubscriptionHelper;
import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.prefs.EditionManager;
import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.prefs.user.Session;
import uk.co.tellelio.kindlefire.services.CloudServices;
import uk.co.tellelio.kindlefire.services.ConfigurationData;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

import unnamed.RemoteConfigSubscriber;
import unnamed.DocumentsRefreshedCallback;

public class AppDelegate implements ApplicationDelegate {
    @Inject
    CloudServices cloudServices;
    @Inject
    Environment environment;
    private final TurnerLog log = TurnerLog.getLogger(this.getClass());
    /**
     * True from launch while no documents are known, and set false once a refresh result is
     * handled.
     */
    private boolean loading;
    private boolean downloadSchedulingEnabled = false;
    private String topPrioritySection = null;
    private String sectionKey = null;
    private Set<String> pendingDownloads;
    private PugpigAuthorisationTurner authorisationTurner;

    private PugpigAuthorisationTurner getAuthorisationTurner () {
        return authorisationTurner;
    }
    public AppDelegate() {
    }

    @Override
    public void willResignActive()
    {
    }

    @Override
    public void didEnterBackground() {

    }

    @Override
    public void willEnterForeground() {
        this.cloudServices.refreshConfigFromCloud().subscribe(RemoteConfigSubscriber.create(this));
        this.refreshDocuments();

        EditionManager.removeEditionsOlderThanSelectedPeriod(TurnerApplication.getInstance());
        EditionManager.shouldOpenTodaysEdition();
    }

    @Override
    public void didBecomeActive()
    {
    }

    /**
     * Static entry points that forward to the private handlers, so code holding an AppDelegate can
     * deliver feed and config results.
     */
    public static void onDocumentsRefreshed(final AppDelegate appDelegate, final boolean download, final Integer index) {
        appDelegate.handleDocumentsRefreshed(download, index);
    }

    public static void onRemoteConfig(final AppDelegate appDelegate, final ConfigurationData configurationData) {
        appDelegate.handleRemoteConfig(configurationData);
    }

    private void handleRemoteConfig(final ConfigurationData configurationData) {
        this.log.d("Got new remote config from cloud");
    }

    private void handleDocumentsRefreshed(final boolean download, final Integer index) {
        this.loading = false;
        final ViewController viewController = Application.topViewController();
        // The carousel's document picker and the offline ads cache are refreshed only when that
        // screen is on top.
        if ((viewController != null) && (viewController instanceof EditionCarouselActivity)) {
            ((EditionCarouselActivity)viewController).refreshDocumentPicker();
            FractionalOfflineAdsRequestManager.getInstance().initializeAdsCache();
        }
        if (download) {
            try {
                final DocumentManager documentManager = DocumentManager.sharedManager();
                documentManager.downloadMostRecentDocument();
                // Takes the first entry of the document list after asking for the download; an
                // empty list skips the observation.
                final Document document = (documentManager.documents().size() == 0) ? null : documentManager.documents().get(0);
                if (document != null) {
                    TurnerApplication.getInstance().getGlobalDocumentStateObserver().observeDocument(document);
                }
            }
            catch (Exception e) {
                final HashMap<String, Object> eventData = new HashMap<String, Object>();
                eventData.put("newsstand.autoDownload.error.message", e.getMessage());
                AdobeAnalyticsHelper.trackAction("newsstand.autoDownload.error", eventData);
                this.log.e("Problems downloading latest edition", e);
            }
        }
    }

    @Override
    public void didFinishLaunching()
    {
        // Injection must come first: refreshDocuments below reads environment, and
        // willEnterForeground uses cloudServices.
        TurnerApplication.components().inject(this);
        this.pendingDownloads = new HashSet<>();
        Session.getInstance().removeInt("LAST_VISITED_EDITION_POSITION");
        this.log.d("AppDelegate initialized!");
        final DocumentManager documentManager = DocumentManager.sharedManager();
        LibraryHelper.setActiveConnectionCountLimit(1);
        // With no documents yet, the app reports loading until the first refresh result.
        this.loading = (documentManager.documents().size() == 0);
        if (TurnerApplication.network().isConnected()) {
            HideableComponentsDataManager.getInstance().setShouldDisplayGoOnlineDlg(false);
        }
        final IStoreSubscriptionHelper subscriptionHelper = StoreSubscriptionHelper.getInstance();
        // Legacy authorisations are added first, then the store one, then the one built below from
        // the microservice URL.
        if (subscriptionHelper.getLegacyAuthorisations().size() > 0) {
            for (final Authorisation authorisation : subscriptionHelper.getLegacyAuthorisations()) {
                documentManager.addAuthorisation(authorisation);
            }
        }

        documentManager.addAuthorisation(subscriptionHelper.getAuthorisation());

        String microServiceUrl = TurnerApplication.remoteConfig().getMicroServicePugPigUrl();
        authorisationTurner = new PugpigAuthorisationTurner();

        // In each format string %%s becomes a literal %s, so every endpoint keeps a placeholder,
        // e.g. a base B gives B/subsProxy/renew_token?token=%s.
        authorisationTurner.initWithEndpoints(String.format("%s/subsProxy/sign_in?%%s",microServiceUrl),String.format("%s/subsProxy/renew_token?token=%%s",microServiceUrl),String.format("%s/subsProxy/verify_subscription?token=%%s",microServiceUrl),String.format("%s/subsProxy/edition_credentials?token=%%s",microServiceUrl),true);
        documentManager.addAuthorisation(getAuthorisationTurner());

        // initialize runs before getInstance is used below to register the helper as an observer.
        IdentityManagementHelper.initialize(getAuthorisationTurner());

        TurnerApplication turnerApplication = TurnerApplication.getInstance();
        AppVersions.executeVersionSpecificBehaviourOnStartup(turnerApplication);

        NotificationCenter.addObserver(IdentityManagementHelper.getInstance(), "authorisationChangeNotification", "KGAuthChangeNotification", null);
        documentManager.resumeDownloads();
        this.refreshDocuments();

        EditionManager.removeEditionsOlderThanSelectedPeriod(turnerApplication);

        // Runs last, after the first refresh has been started.
        clearSnapshotsOnce();
    }

    /**
     * Clears only while the persisted flag is unset and sets the flag after clearing, so it
     * happens once across launches; if a step throws, the flag stays unset and the clearing runs
     * again next launch.
     */
    private void clearSnapshotsOnce() {
        if (!AppDataManager.getInstance().snapshotsWereCleared()) {
            DocumentManager.sharedManager().clearRenderState();

            FractionalOfflineAdsRequestManager.getInstance().deleteAds();
            FractionalOfflineAdsRequestManager.getInstance().initializeAdsCache();

            AppDataManager.getInstance().setSnapshotsCleared();
        }
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void refreshDocuments() {
        this.refreshDocumentsAndDownload(false);
    }

    public void refreshDocumentsAndDownload(final boolean download) {
        // The edition endpoint is read from the injected environment on every call.
        final URL feedURL = URLUtils.URLWithString(environment.getProfile().getEditionEndpoint());
        final DocumentManager documentManager = DocumentManager.sharedManager();
        documentManager.resumeDownloads();
        documentManager.addDocumentsFromOPDSFeedURL(feedURL, false, DocumentsRefreshedCallback.create(this, download));
        // A queued refreshDocuments request is cancelled before a new one is queued after a delay
        // of 3600.0; since refreshDocuments calls back into this method, refreshes recur, and an
        // early call restarts the wait.
        Dispatch.cancelPreviousPerformRequestsWithSelector(this, "refreshDocuments", null);
        Dispatch.performSelectorAfterDelay(this, "refreshDocuments", null, 3600.0);
    }

    public void setCurrentSectionLabel(final String newSectionLabel) {
        // A null label, or one equal to the current top-priority section, changes nothing.
        if ((newSectionLabel != null) && (!newSectionLabel.equals(topPrioritySection))) {
            topPrioritySection = newSectionLabel;
            sectionKey = String.format("", topPrioritySection.replaceAll(" ", "").toLowerCase());
            this.log.d("[download_scheduling] Setting top priority section - " + sectionKey);
        }
    }

    public void setDownloadSchedulingEnabled(final boolean enabled) {
        // Only a real change is logged and applied; disabling also clears topPrioritySection, so
        // the next setCurrentSectionLabel accepts a label even if it equals the previous one.
        if (downloadSchedulingEnabled != enabled) {
            this.log.d("[download_scheduling] Download scheduling enabled - " + enabled);
            downloadSchedulingEnabled = enabled;
            if (!downloadSchedulingEnabled) {
                topPrioritySection = null;
            }
        }
    }
}
