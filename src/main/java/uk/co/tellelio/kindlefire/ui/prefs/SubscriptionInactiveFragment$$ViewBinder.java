/*
 * Wires four views in SubscriptionInactiveFragment's layout to its single onClick method through
 * ButterKnife DebouncingOnClickListener instances, which ignore a click that comes straight after
 * another one. Each lookup is required: if an id is missing from the layout, binding fails with
 * the given description. No view fields are kept on the target, so unbind has nothing to clear.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import uk.co.tellelio.kindlefire.R;

public class SubscriptionInactiveFragment$$ViewBinder<T extends SubscriptionInactiveFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only appears in the error raised when this id is not found in the
    // source view.
    view = finder.findRequiredView(source, R.id.phone_number_inside_uk, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.phone_number_outside_uk, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.return_to_first_screen_button, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.help_email_view, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Empty because bind stores no references on the target; the listeners stay with the views.
   */
  @Override public void unbind(T target) {
  }
}
