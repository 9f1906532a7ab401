/*
 * Binds the obituary card's image, headline, body and date views into an ObituaryCardViewHolder
 * after the parent binder runs. findRequiredView fails with the field name if any id is missing.
 * On unbind it nulls the same four fields after the parent's unbind.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class ObituaryCardViewHolder$$ViewBinder<T extends ObituaryCardViewHolder>
        extends CardViewWithTopSeparatorHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    target.body = finder.castView(view, R.id.body, "field 'body'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
  }

  /**
   * The superclass fields are released first, then these four. Neither step changes the views
   * themselves.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.image = null;
    target.headline = null;
    target.body = null;
    target.date = null;
  }
}
