package unnamed;

import android.view.View;

import uk.co.tellelio.kindlefire.rxbus.SectionLabelClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;

/**
 * Click listener of the toolbar's section label: posts a new SectionLabelClickedEvent on the event bus.
 */
public final class SectionLabelClickListeners {
    private SectionLabelClickListeners() {
    }

    public static View.OnClickListener create() {
        return view -> RxEventBus.post(new SectionLabelClickedEvent());
    }
}
