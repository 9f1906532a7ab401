package unnamed;

import android.view.View;

import uk.co.tellelio.kindlefire.rxbus.LogoClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;

/**
 * Click listener of the toolbar's logo: posts a new LogoClickedEvent on the event bus.
 */
public final class LogoClickListeners {
    private LogoClickListeners() {
    }

    public static View.OnClickListener create() {
        return view -> RxEventBus.post(new LogoClickedEvent());
    }
}
