/*
 * Declares the injection entry points of one singleton-scoped object graph built from AppModule.
 * Calling inject on a target fills its injected fields from that graph, and singleton bindings are
 * shared across every inject call on the same component.
 */
package uk.co.tellelio.kindlefire.dagger;

import dagger.Component;

import javax.inject.Singleton;

import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.services.firebase.FirebasePushReceiver;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;

@Singleton
@Component(
        modules = {
                AppModule.class
        }
)
public interface AppComponents {
    void inject(AppDelegate object);
    void inject(TurnerApplication object);
    void inject(FirebasePushReceiver object);
    void inject(EditionCarouselActivity object);
    void inject(EditionReaderActivity editionReaderActivity);
}
