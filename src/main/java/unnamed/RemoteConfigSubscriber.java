/*
 * Wraps a static AppDelegate callback as an RxJava Action1 bound to one delegate, so a stream of
 * ConfigurationData values can be subscribed with a single object.
 */
package unnamed;

import rx.functions.Action1;

import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.services.ConfigurationData;

/**
 * The delegate's remote-config subscriber: hands each refreshed configuration to the delegate.
 */
public final class RemoteConfigSubscriber implements Action1<ConfigurationData> {
    /**
     * Fixed at construction, so every call goes to this same delegate.
     */
    private final AppDelegate appDelegate;

    private RemoteConfigSubscriber(AppDelegate appDelegate) {
        this.appDelegate = appDelegate;
    }

    public static Action1<ConfigurationData> create(AppDelegate appDelegate) {
        return new RemoteConfigSubscriber(appDelegate);
    }

    @Override
    public void call(ConfigurationData configurationData) {
        // The delegate is passed in because onRemoteConfig is static; the configuration goes on
        // exactly as received.
        AppDelegate.onRemoteConfig(appDelegate, configurationData);
    }
}
