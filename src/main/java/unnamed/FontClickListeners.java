package unnamed;

import android.view.View;

import uk.co.tellelio.kindlefire.rxbus.FontButtonClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;

/**
 * Click listener of the toolbar's font button: posts a new FontButtonClickedEvent on the event bus.
 */
public final class FontClickListeners {
    private FontClickListeners() {
    }

    public static View.OnClickListener create() {
        return view -> RxEventBus.post(new FontButtonClickedEvent());
    }
}
