/*
 * Binds and releases the view fields of ReviewCardViewHolder. bind looks up each required child
 * view by resource id in source, casts it to the field's declared type and stores it on the
 * target. unbind clears the same fields. Both methods first hand off to the
 * CardViewWithTopSeparatorHolder binder, so the inherited fields are handled there and this class
 * covers only the nine review-card fields.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class ReviewCardViewHolder$$ViewBinder<T extends uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.ReviewCardViewHolder> extends uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.CardViewWithTopSeparatorHolder$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first so the fields declared in CardViewWithTopSeparatorHolder are
    // set before this class's own lookups; skipping it would leave them null.
    super.bind(finder, target, source);
    View view;
    // findRequiredView throws when the id is absent from source, and its message names the quoted
    // field. A layout missing any of these ids therefore fails at bind time rather than later on a
    // null field.
    view = finder.findRequiredView(source, R.id.topic, "field 'topic'");
    target.topic = (TextView) finder.castView(view, R.id.topic, "field 'topic'");
    view = finder.findRequiredView(source, R.id.headline, "field 'headline'");
    target.headline = (TextView) finder.castView(view, R.id.headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.rating_selected, "field 'ratingBarSelected'");
    // Both rating ids must resolve to the styled TextView, since the holder writes star text into
    // them with setText rather than using a rating widget.
    target.ratingBarSelected = (TextView) finder.castView(view, R.id.rating_selected, "field 'ratingBarSelected'");
    view = finder.findRequiredView(source, R.id.rating_unselected, "field 'ratingBarUnselected'");
    target.ratingBarUnselected = (TextView) finder.castView(view, R.id.rating_unselected, "field 'ratingBarUnselected'");
    view = finder.findRequiredView(source, R.id.sponsor_text, "field 'sponsorText'");
    target.sponsorText = (TextView) finder.castView(view, R.id.sponsor_text, "field 'sponsorText'");
    view = finder.findRequiredView(source, R.id.sponsor_image, "field 'sponsorImage'");
    target.sponsorImage = (CardImageView) finder.castView(view, R.id.sponsor_image, "field 'sponsorImage'");
    view = finder.findRequiredView(source, R.id.review_image, "field 'reviewImage'");
    target.reviewImage = (CardImageView) finder.castView(view, R.id.review_image, "field 'reviewImage'");
    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    target.body = (TextView) finder.castView(view, R.id.body, "field 'body'");
    view = finder.findRequiredView(source, R.id.sponsored_content, "field 'sponsoredContentContainer'");
    target.sponsoredContentContainer = (RelativeLayout) finder.castView(view, R.id.sponsored_content, "field 'sponsoredContentContainer'");
  }

  @Override
  public void unbind(T target) {
    // The parent's fields are cleared first, then this class's own, so the target holds no view
    // references afterwards; the fields must not be used until bind runs again.
    super.unbind(target);
    target.topic = null;
    target.headline = null;
    target.ratingBarSelected = null;
    target.ratingBarUnselected = null;
    target.sponsorText = null;
    target.sponsorImage = null;
    target.reviewImage = null;
    target.body = null;
    target.sponsoredContentContainer = null;
  }
}
