/*
 * Connects five views in HelpRecoverSubscriptionFragment's layout to its single onClick method.
 * Each one is looked up as required and gets its own debouncing listener, which passes the clicked
 * view on so onClick can tell the sources apart by id.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import uk.co.tellelio.kindlefire.R;

public class HelpRecoverSubscriptionFragment$$ViewBinder<T extends uk.co.tellelio.kindlefire.ui.prefs.HelpRecoverSubscriptionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id here must exist in the layout, or findRequiredView fails and names this method in
    // the message.
    view = finder.findRequiredView(source, R.id.return_to_first_screen_button, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The clicked view is forwarded because the target chooses its action from the view's id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.phone_number_inside_uk, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.phone_number_outside_uk, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.email, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_email_view, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Empty because bind assigns no fields, so there are no references to clear.
   */
  @Override public void unbind(T target) {
  }
}
