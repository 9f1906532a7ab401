package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardsUtil;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.TextViewResizer;

/**
 * Card review view holder
 */
public class ReviewCardViewHolder extends CardViewWithTopSeparatorHolder {
    @Bind(R.id.topic)
    TextView topic;

    @Bind(R.id.headline)
    TextView headline;

    @Bind(R.id.rating_selected)
    TextView ratingBarSelected;

    @Bind(R.id.rating_unselected)
    TextView ratingBarUnselected;

    @Bind(R.id.sponsor_text)
    TextView sponsorText;

    @Bind(R.id.sponsor_image)
    CardImageView sponsorImage;

    @Bind(R.id.review_image)
    CardImageView reviewImage;

    @Bind(R.id.body)
    TextView body;

    @Bind(R.id.sponsored_content)
    RelativeLayout sponsoredContentContainer;
    TextViewResizer textResizer = new TextViewResizer();

    public ReviewCardViewHolder(View itemView) {
        super(itemView);
        // Taken before any resize so it holds the layout's own size. onMap calls
        // restoreInitialTextSize before binding each card.
        saveInitialTextSize(topic);
    }

    /**
     * Bind the body text of a review card without sponsor.
     */
    private void updateContentDescription(CardModel cardModel) {
        //Hide the image, show the body
        reviewImage.setVisibility(View.GONE);
        body.setVisibility(View.VISIBLE);
        body.setText(cardModel.getAsString(CardXmlScheme.BODY));
        //Sponsored by container
        sponsoredContentContainer.setVisibility(View.GONE);
    }

    /**
     * Bind the rating of the review.
     * The selected stars are built with the section color, the remaining
     * stars up to 5 are set on the unselected rating view.
     *
     * @param card
     * @param rating
     */
    private void bindRating(final CardModel card, int rating) {
        // Both views use the section color. For example, rating 3 gives three stars on the
        // selected view and two on the unselected one, and rating 0 gives none and five. A rating
        // above 5 makes the second count negative, so the unselected view gets no stars.
        ratingBarSelected.setText(buildRatingStars(card.getAsColor(CardXmlScheme.SECTION_COLOR), rating));
        ratingBarUnselected.setText(buildRatingStars(card.getAsColor(CardXmlScheme.SECTION_COLOR), 5 - rating));
    }

    /**
     * Fit the passed {@link TextView}'s text to the size.
     *
     * @param textTarget
     * @param isBoldChar
     */
    private void fitTextToCard(TextView textTarget, boolean isBoldChar) {
        textResizer.resizeTextToWidth(textTarget, CardsUtil.getCardContentWidth(itemView.getContext()), isBoldChar);
    }

    /**
     * Build a {@link Spanned} containing the stars of the rating.
     *
     * @param populatedStarsColor The color of the stars
     * @param ratingCount         The number of stars
     * @return The built {@link Spanned}
     */
    private Spanned buildRatingStars(int populatedStarsColor, int ratingCount) {
        // A ratingCount of zero or less leaves the builder empty, so the template is rendered with
        // no stars.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ratingCount; i++) {
            builder.append("&#9733");
        }
        // The color and the star entities are formatted into card_review_rating, then parsed as
        // HTML so the entities become characters.
        return Html.fromHtml(TurnerApplication.getInstance().getString(R.string.card_review_rating,
                populatedStarsColor, builder.toString()));
    }

    /**
     * Bind the image of the review.
     *
     * @param cardModel
     */
    private void bindImage(CardModel cardModel) {
        //Show the image
        reviewImage.setVisibility(View.VISIBLE);
        body.setVisibility(View.GONE);
        sponsoredContentContainer.setVisibility(View.GONE);
        setCmsImage(reviewImage, CardXmlScheme.IMAGE, cardModel);
    }

    /**
     * Create a set of layout params for the headline view with the provided
     * top margin, using the width and height of the view
     *
     * @param marginTop Top margin to set to the layout params
     * @return A set of layout params
     */
    private RelativeLayout.LayoutParams createHeadlineParams(int marginTop) {
        // Only width and height are copied from the headline's current params. Its other margins
        // and RelativeLayout rules are not carried over.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                headline.getLayoutParams().width, headline.getLayoutParams().height);

        // marginTop is already in pixels, so it is applied as is, whatever the display density.
        layoutParams.setMargins(0, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX, marginTop,
                        TurnerApplication.getInstance().getResources().getDisplayMetrics()),
                0, 0);
        return layoutParams;
    }

    /**
     * Bind the sponsored by logo and label of a body review card.
     *
     * @param model
     */
    private void bindSponsoredBody(CardModel model) {
        reviewImage.setVisibility(View.GONE);
        body.setVisibility(View.VISIBLE);
        body.setText(model.getAsString(CardXmlScheme.BODY));
        sponsoredContentContainer.setVisibility(View.VISIBLE);
        setCmsImage(sponsorImage, CardXmlScheme.SPONSORED_BY_LOGO, model);
        sponsorText.setText(model.getAsString(CardXmlScheme.SPONSORED_BY_LABEL));
    }

    /**
     * Bind the image with the sponsored by logo and label of a review card.
     *
     * @param model
     */
    private void bindSponsoredImage(CardModel model) {
        reviewImage.setVisibility(View.VISIBLE);
        body.setVisibility(View.GONE);
        setCmsImage(reviewImage, CardXmlScheme.IMAGE, model);
        sponsoredContentContainer.setVisibility(View.VISIBLE);
        setCmsImage(sponsorImage, CardXmlScheme.SPONSORED_BY_LOGO, model);
        sponsorText.setText(model.getAsString(CardXmlScheme.SPONSORED_BY_LABEL));
    }

    @Override
    protected void onMap(final CardModel cardModel) {
        // Runs first so the topic starts from its saved size before fitTextToCard can shrink it
        // again below.
        restoreInitialTextSize();
        // Each branch sets body, image and sponsor visibility itself. The default branch leaves
        // them as the previous binding left them.
        switch (cardModel.getCardType()) {
            case REVIEW_IMAGE:
                bindImage(cardModel);
                break;
            case REVIEW_SPONSORED_IMAGE:
                bindSponsoredImage(cardModel);
                break;
            case REVIEW_BODY:
                updateContentDescription(cardModel);
                break;
            case REVIEW_SPONSORED_BODY:
                bindSponsoredBody(cardModel);
                break;
            default:
                break;
        }

        //Setup the topic
        topic.setAllCaps(true);
        topic.setTextColor(cardModel.getAsColor(CardXmlScheme.SECTION_COLOR).intValue());
        customizeTopSeparatorLineWithSectionColors(true, cardModel.getAsColor(CardXmlScheme.SECTION_COLOR));
        customizeTopSeparatorBackgroundWithSectionColors(cardModel.getAsColor(CardXmlScheme.SECTION_COLOR));

        //And headline
        topic.setText(cardModel.getAsString(CardXmlScheme.TOPIC));
        // Sponsored cards get 2 headline lines when a sponsor label is present, otherwise 3.
        headline.setMaxLines(cardModel.contains(CardXmlScheme.SPONSORED_BY_LABEL) ? 2 : 3);
        headline.setText(cardModel.getAsString(CardXmlScheme.HEADLINE));

        //Setup rating
        int rating = cardModel.contains(CardXmlScheme.REVIEW_RATING)
                ? cardModel.getAsNumber(CardXmlScheme.REVIEW_RATING).intValue() : 0;
        // A missing rating counts as 0, which shows five unselected stars.
        bindRating(cardModel, rating);

        // Without a topic the headline moves up to the card top margin. With a topic it sits below
        // it, and the topic is fitted to the card width.
        if (!cardModel.contains(CardXmlScheme.TOPIC)) {
            topic.setVisibility(View.GONE);
            headline.setLayoutParams(createHeadlineParams(TurnerApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.review_cards_top_margin)));
        } else {
            topic.setVisibility(View.VISIBLE);
            headline.setLayoutParams(createHeadlineParams(TurnerApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.review_cards_headline_top_margin)));
            // Runs after setText and setAllCaps above, so the resize measures the final text.
            fitTextToCard(topic, true);
        }
    }
}
