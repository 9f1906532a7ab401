/*
 * LinearLayout for ad views whose layout requests can be switched off: while layoutEnabled is
 * false, requestLayout is dropped, and forceRequestLayout requests layout whatever the flag says.
 */
package uk.co.tellelio.kindlefire.ui.editionreader.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import uk.co.tellelio.kindlefire.util.TurnerLog;

public class AdContainer extends LinearLayout {

  protected TurnerLog logger = TurnerLog.getLogger(AdContainer.class);
  /**
   * Starts true, so layout requests pass through until setLayoutEnabled(false) is called.
   */
  private  boolean layoutEnabled = true;


  public AdContainer(Context context) {
    super(context);
  }

  public AdContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @TargetApi(21)
  public AdContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }


  /**
   * Goes straight to the LinearLayout implementation and skips this class's layoutEnabled check.
   */
  public void forceRequestLayout() {
    super.requestLayout();
  }

  @Override
  public void requestLayout() {
    if (layoutEnabled) {
      super.requestLayout();
    }

  }


  public void setLayoutEnabled(boolean layoutEnabled) {
    this.layoutEnabled = layoutEnabled;
  }

}
