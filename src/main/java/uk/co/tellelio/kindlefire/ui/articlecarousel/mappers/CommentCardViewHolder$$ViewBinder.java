/*
 * Binds each view that the comment-card holder needs from the inflated card layout into the
 * holder's fields, and clears those fields again on unbind. The parent binder runs first in both
 * directions, so the top-separator views it handles are set before this binder's own fields and
 * cleared before them. Every lookup is required, so the layout must contain all nine ids.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class CommentCardViewHolder$$ViewBinder<T extends CommentCardViewHolder> extends CardViewWithTopSeparatorHolder$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Runs the parent binder first so the top-separator fields declared on the parent holder
        // are set before the comment-specific ones.
        super.bind(finder, target, source);

        View view;
        // The finder requires each id to exist; the quoted field description is what it reports
        // when a lookup or cast fails.
        view = finder.findRequiredView(source, R.id.card_container, "field 'cardContainer'");
        target.cardContainer = finder.castView(view, R.id.card_container, "field 'cardContainer'");
        view = finder.findRequiredView(source, R.id.topic, "field 'topic'");
        target.topic = finder.castView(view, R.id.topic, "field 'topic'");
        view = finder.findRequiredView(source, R.id.headline, "field 'headline'");
        target.headline = finder.castView(view, R.id.headline, "field 'headline'");
        view = finder.findRequiredView(source, R.id.middle_line, "field 'middleLine'");
        // No cast step here because the middle line field is a plain View, so the found view can
        // be assigned directly.
        target.middleLine = view;
        view = finder.findRequiredView(source, R.id.byline, "field 'byline'");
        target.byline = finder.castView(view, R.id.byline, "field 'byline'");
        view = finder.findRequiredView(source, R.id.image, "field 'byImage'");
        target.byImage = finder.castView(view, R.id.image, "field 'byImage'");
        view = finder.findRequiredView(source, R.id.sponsor_text, "field 'sponsorText'");
        target.sponsorText = finder.castView(view, R.id.sponsor_text, "field 'sponsorText'");
        view = finder.findRequiredView(source, R.id.sponsor_image, "field 'sponsorImage'");
        target.sponsorImage = finder.castView(view, R.id.sponsor_image, "field 'sponsorImage'");
        view = finder.findRequiredView(source, R.id.sponsored_content, "field 'sponsoredContentContainer'");
        target.sponsoredContentContainer = finder.castView(view, R.id.sponsored_content, "field 'sponsoredContentContainer'");
    }

    @Override
    public void unbind(T target) {
        // The parent's fields are cleared first, then every field this binder set, so the holder
        // holds no view references after unbinding.
        super.unbind(target);

        target.cardContainer = null;
        target.topic = null;
        target.headline = null;
        target.middleLine = null;
        target.byline = null;
        target.byImage = null;
        target.sponsorText = null;
        target.sponsorImage = null;
        target.sponsoredContentContainer = null;
    }
}
