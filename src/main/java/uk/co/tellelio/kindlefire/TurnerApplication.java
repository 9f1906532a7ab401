package uk.co.tellelio.kindlefire;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.TurnerFileURLCache;

import javax.inject.Inject;

import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.ads.offline.FractionalOfflineAdsRequestManager;
import uk.co.tellelio.kindlefire.dagger.AppComponents;
import uk.co.tellelio.kindlefire.dagger.AppModule;
import uk.co.tellelio.kindlefire.dagger.DaggerAppComponents;
import uk.co.tellelio.kindlefire.identity.nitro.NitroManager;
import uk.co.tellelio.kindlefire.prefs.AdsPreference;
import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.prefs.user.Session;
import uk.co.tellelio.kindlefire.services.CloudServices;
import uk.co.tellelio.kindlefire.services.ConfigurationData;
import uk.co.tellelio.kindlefire.services.RegistrationJobIntentService;
import uk.co.tellelio.kindlefire.ui.components.DialogManager;
import uk.co.tellelio.kindlefire.util.BuildTypeApplication;
import uk.co.tellelio.kindlefire.util.NetworkStatus;
import uk.co.tellelio.kindlefire.util.TurnerLog;

/**
 * The app's Application: builds the Dagger graph, starts the remote config and the app's
 * singletons, and gives the app-wide objects to the rest of the code through static accessors.
 */
public class TurnerApplication extends Application {
    private static final TurnerLog log = TurnerLog.getLogger(TurnerApplication.class);

    private static TurnerApplication instance;
    /**
     * The singletons below throw when initialised twice, so they are set up once per process,
     * by the first application created in it.
     */
    private static boolean singletonsInitialised;

    @Inject
    CloudServices cloudServices;

    private AppComponents components;
    private NetworkStatus network;
    private GlobalDocumentStateObserver globalDocumentStateObserver;

    public static TurnerApplication getInstance() {
        return instance;
    }

    public static AppComponents components() {
        return instance.components;
    }

    public static NetworkStatus network() {
        return instance.network;
    }

    public static ConfigurationData remoteConfig() {
        return instance.cloudServices.configurationData();
    }

    public GlobalDocumentStateObserver getGlobalDocumentStateObserver() {
        return globalDocumentStateObserver;
    }

    public String getAdvertisingId() {
        return new AdsPreference(this).getAdInfoDataAdId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The app casts the documents' cache to TurnerFileURLCache, so it is set before the first
        // DocumentManager.sharedManager().
        DocumentManager.setCacheClass(TurnerFileURLCache.class);

        components = DaggerAppComponents.builder().appModule(new AppModule(this)).build();
        components.inject(this);
        network = new NetworkStatus(this, log);
        globalDocumentStateObserver = new GlobalDocumentStateObserver();
        // Remote config defaults are loaded here, before anything reads remoteConfig().
        cloudServices.init();

        if (!singletonsInitialised) {
            singletonsInitialised = true;
            StatesManager.initialize(this);
            Session.initialize();
            FractionalOfflineAdsRequestManager.initialize();
            NitroManager.init(this);
            DialogManager.initialize();
        }
        AppDataManager.getInstance().triggerAppStartModeCallbacks(this);
        JobIntentService.enqueueWork(this, RegistrationJobIntentService.class, RegistrationJobIntentService.REGISTRATION_PUSH_NOTIFICATION_ID_WORK, new Intent());
        BuildTypeApplication.onCreate(this);
    }
}
