/*
 * Implements AppComponents by wiring AppModule's factories into member injectors. Builder requires
 * an AppModule, and build then creates the component, whose initialize method makes each provider
 * once and hands it to the injectors. Each inject method forwards its target to the matching
 * injector. Usage: DaggerAppComponents.builder().appModule(new AppModule(app)).build(), then
 * inject(target).
 */
package uk.co.tellelio.kindlefire.dagger;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.AppDelegate_MembersInjector;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.TurnerApplication_MembersInjector;
import uk.co.tellelio.kindlefire.environment.Environment;
import uk.co.tellelio.kindlefire.services.CloudServices;
import uk.co.tellelio.kindlefire.services.firebase.FirebasePushReceiver;
import uk.co.tellelio.kindlefire.services.firebase.FirebasePushReceiver_MembersInjector;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity_MembersInjector;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity_MembersInjector;

public final class DaggerAppComponents implements AppComponents {
    private MembersInjector<TurnerApplication> turnerApplicationInjector;
    /**
     * Shared by four injectors, so the application, the delegate and both edition activities
     * receive the same CloudServices instance.
     */
    private Provider<CloudServices> cloudServicesProvider;
    private Provider<Environment> environmentProvider;
    private MembersInjector<AppDelegate> appDelegateInjector;
    private MembersInjector<EditionCarouselActivity> editionCarouselInjector;
    private MembersInjector<EditionReaderActivity> editionReaderInjector;
    private Provider<NotificationManager> notificationManagerProvider;
    private Provider<NotificationCompat.Builder> notificationBuilderProvider;
    private MembersInjector<FirebasePushReceiver> firebasePushReceiverInjector;

    /**
     * Only Builder.build calls this, after checking that the module is set.
     */
    private DaggerAppComponents(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void inject(AppDelegate arg0) {
        // Each inject call sets the target's injected fields again; repeated calls reuse the same
        // singleton instances.
        appDelegateInjector.injectMembers(arg0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void inject(TurnerApplication arg0) {
        turnerApplicationInjector.injectMembers(arg0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void inject(FirebasePushReceiver arg0) {
        firebasePushReceiverInjector.injectMembers(arg0);
    }

    @Override
    public void inject(EditionCarouselActivity object) {
        editionCarouselInjector.injectMembers(object);
    }

    @Override
    public void inject(EditionReaderActivity editionReaderActivity) {
        editionReaderInjector.injectMembers(editionReaderActivity);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // DoubleCheck caches the first value the factory returns and hands it back, thread-safely,
        // on later get calls, which gives the @Singleton scope.
        this.cloudServicesProvider =
                DoubleCheck.provider(AppModule_ProvideCloudServicesFactory.create(builder.appModule));
        this.turnerApplicationInjector =
                TurnerApplication_MembersInjector.create(cloudServicesProvider);
        this.environmentProvider =
                DoubleCheck.provider(AppModule_ProvideEnvironmentFactory.create(builder.appModule));
        this.appDelegateInjector =
                AppDelegate_MembersInjector.create(cloudServicesProvider, environmentProvider);
        this.editionCarouselInjector =
                EditionCarouselActivity_MembersInjector.create(cloudServicesProvider, environmentProvider);
        this.editionReaderInjector =
                EditionReaderActivity_MembersInjector.create(cloudServicesProvider, environmentProvider);

        // These two providers are used only by FirebasePushReceiver's injector.
        this.notificationManagerProvider =
                DoubleCheck.provider(
                        AppModule_ProvideNotificationServiceFactory.create(builder.appModule));
        this.notificationBuilderProvider =
                DoubleCheck.provider(
                        AppModule_ProvideNotificationBuilderFactory.create(builder.appModule));
        this.firebasePushReceiverInjector =
                FirebasePushReceiver_MembersInjector.create(
                        notificationManagerProvider, notificationBuilderProvider);

    }

    public static final class Builder {
        /**
         * Stays null until appModule is called; build checks it.
         */
        private AppModule appModule;

        private Builder() {}

        /**
         * Each build call yields a separate component whose singletons are not shared with other
         * components.
         */
        public AppComponents build() {
            // Building without appModule throws IllegalStateException naming AppModule;
            // appModule(null) already throws NullPointerException through checkNotNull.
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponents(this);
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
