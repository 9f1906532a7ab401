/*
 * Connects the continue button in SubscriptionNowActiveDialog's layout to its onClick method when
 * ButterKnife.bind runs in that dialog's onCreateView.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import uk.co.tellelio.kindlefire.R;

public class SubscriptionNowActiveDialog$$ViewBinder<T extends SubscriptionNowActiveDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.continue_primary_action, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nothing to release, since bind kept no references on the target.
   */
  @Override public void unbind(T target) {
  }
}
