/*
 * Looks up the top separator and its line in a carousel card by their resource ids and stores them
 * in the holder's fields; unbind clears those fields again.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;

public class CardViewWithTopSeparatorHolder$$ViewBinder<T extends CardViewWithTopSeparatorHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_separator_component, "field 'topSeparator'");
    target.topSeparator = view;
    view = finder.findRequiredView(source, R.id.top_separator_line, "field 'topSeparatorLine'");
    target.topSeparatorLine = view;
  }

  /**
   * Nulling both fields means the holder keeps no reference to the card's views once it is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.topSeparator = null;
    target.topSeparatorLine = null;
  }
}
