/*
 * Connects the two buttons in NotEnoughStorageDialog's layout to its single onClick method when
 * ButterKnife.bind runs in the dialog's onCreateView, so both clicks reach one handler that tells
 * them apart by view id.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import uk.co.tellelio.kindlefire.R;

public class NotEnoughStorageDialog$$ViewBinder<T extends NotEnoughStorageDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if this id is missing from the inflated layout, and the string only
    // names the binding in that error. DebouncingOnClickListener filters out rapid repeated
    // clicks.
    view = finder.findRequiredView(source, R.id.manage_editions_primary_action, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_secondary_action, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Empty because bind sets only click listeners and stores no references on the target.
   */
  @Override public void unbind(T target) {
  }
}
