/*
 * Connects FindTsNumberFragment's two click handlers to views in its layout. Each view is looked
 * up as required, and clicks on it are forwarded through a debouncing listener to the matching
 * method.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class FindTsNumberFragment$$ViewBinder<T extends uk.co.tellelio.kindlefire.ui.prefs.FindTsNumberFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, uk.co.tellelio.kindlefire.R.id.help_email_view, "method 'onHelpEmailClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onHelpEmailClicked();
      }
    });
    view = finder.findRequiredView(source, uk.co.tellelio.kindlefire.R.id.return_to_previous_screen_button, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // Only this handler gets the clicked view, since onBackClicked takes one and
        // onHelpEmailClicked does not.
        target.onBackClicked(p0);
      }
    });
  }

  /**
   * Empty because bind assigns no fields, so there are no references to clear.
   */
  @Override public void unbind(T target) {
  }
}
