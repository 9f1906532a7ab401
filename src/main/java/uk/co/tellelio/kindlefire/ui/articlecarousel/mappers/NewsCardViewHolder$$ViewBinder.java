/*
 * Binds the news card's eight views into a NewsCardViewHolder, after the parent binder has bound
 * its own fields. On unbind it nulls the same eight fields, after the parent's unbind. Each lookup
 * uses findRequiredView, so a layout missing any of these ids fails when bind runs, and the
 * message carries the quoted field name. castView then converts each view to the field's declared
 * type, such as ViewGroup for cardContainer or RelativeLayout for sponsoredContentContainer.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class NewsCardViewHolder$$ViewBinder<T extends NewsCardViewHolder>
        extends CardViewWithTopSeparatorHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.card_container, "field 'cardContainer'");
    target.cardContainer = finder.castView(view, R.id.card_container, "field 'cardContainer'");
    view = finder.findRequiredView(source, R.id.topic, "field 'topic'");
    target.topic = finder.castView(view, R.id.topic, "field 'topic'");
    view = finder.findRequiredView(source, R.id.headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.sponsored_content, "field 'sponsoredContentContainer'");
    target.sponsoredContentContainer = finder.castView(view, R.id.sponsored_content, "field 'sponsoredContentContainer'");
    view = finder.findRequiredView(source, R.id.sponsor_text, "field 'sponsorText'");
    target.sponsorText = finder.castView(view, R.id.sponsor_text, "field 'sponsorText'");
    view = finder.findRequiredView(source, R.id.sponsor_image, "field 'sponsorImage'");
    target.sponsorImage = finder.castView(view, R.id.sponsor_image, "field 'sponsorImage'");
    // The news_image id goes to the field mainImage, so id and field name differ. Renaming the id
    // in the layout means changing this lookup and the holder's annotation together.
    view = finder.findRequiredView(source, R.id.news_image, "field 'mainImage'");
    target.mainImage = finder.castView(view, R.id.news_image, "field 'mainImage'");
    view = finder.findRequiredView(source, R.id.body, "field 'body'");
    target.body = finder.castView(view, R.id.body, "field 'body'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.cardContainer = null;
    target.topic = null;
    target.headline = null;
    target.sponsoredContentContainer = null;
    target.sponsorText = null;
    target.sponsorImage = null;
    target.mainImage = null;
    target.body = null;
  }
}
