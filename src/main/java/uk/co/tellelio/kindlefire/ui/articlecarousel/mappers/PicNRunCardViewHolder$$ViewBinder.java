/*
 * Binds the topic, headline and image views into a PicNRunCardViewHolder after the parent binder's
 * fields, and nulls them after the parent's unbind. A missing id makes findRequiredView fail with
 * the quoted field name.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class PicNRunCardViewHolder$$ViewBinder<T extends PicNRunCardViewHolder>
        extends CardViewWithTopSeparatorHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.topic, "field 'topic'");
    target.topic = finder.castView(view, R.id.topic, "field 'topic'");
    view = finder.findRequiredView(source, R.id.headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.headline, "field 'headline'");
    // The image id is cast to the holder's CardImageView field, so the view in the layout must be
    // of that type for castView to succeed.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.topic = null;
    target.headline = null;
    target.image = null;
  }
}
