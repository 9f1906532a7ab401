/*
 * Binds the button's icon and text fields to their child views by id and clears them on unbind;
 * ButterKnife uses the field-name strings in its error when a required view is missing or has the
 * wrong type.
 */
package uk.co.tellelio.kindlefire.ui.components;

import android.view.View;

import butterknife.ButterKnife;

public class EditionCarouselButton$$ViewBinder<T extends uk.co.tellelio.kindlefire.ui.components.EditionCarouselButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, uk.co.tellelio.kindlefire.R.id.action_icon, "field 'actionIcon'");
    target.actionIcon = finder.castView(view, uk.co.tellelio.kindlefire.R.id.action_icon, "field 'actionIcon'");
    view = finder.findRequiredView(source, uk.co.tellelio.kindlefire.R.id.action_text, "field 'actionText'");
    target.actionText = finder.castView(view, uk.co.tellelio.kindlefire.R.id.action_text, "field 'actionText'");
  }

  /**
   * Nulls both fields so the button no longer holds its child views.
   */
  @Override public void unbind(T target) {
    target.actionIcon = null;
    target.actionText = null;
  }
}
