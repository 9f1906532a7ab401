/*
 * Extends the separator binder so that a cartoon card gets its separator views first and then its
 * logo and cartoon image as CardImageView fields; unbind clears them in the same order.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;

public class CartoonCardViewHolder$$ViewBinder<T extends CartoonCardViewHolder> extends CardViewWithTopSeparatorHolder$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The parent call fills topSeparator and topSeparatorLine, which CartoonCardViewHolder.onMap
    // styles along with the two images.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.cartoon_logo, "field 'cartoonLogo'");
    // castView turns the plain View into the CardImageView type that setCmsImage needs.
    target.cartoonLogo = (CardImageView) finder.castView(view, R.id.cartoon_logo, "field 'cartoonLogo'");
    view = finder.findRequiredView(source, R.id.cartoon_image, "field 'cartoonImage'");
    target.cartoonImage = (CardImageView) finder.castView(view, R.id.cartoon_image, "field 'cartoonImage'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.cartoonLogo = null;
    target.cartoonImage = null;
  }
}
