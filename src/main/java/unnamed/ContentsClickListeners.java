package unnamed;

import android.view.View;

import uk.co.tellelio.kindlefire.rxbus.ContentsButtonClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;

/**
 * Click listener of the toolbar's contents button: posts a new ContentsButtonClickedEvent on the event bus.
 */
public final class ContentsClickListeners {
    private ContentsClickListeners() {
    }

    public static View.OnClickListener create() {
        return view -> RxEventBus.post(new ContentsButtonClickedEvent());
    }
}
