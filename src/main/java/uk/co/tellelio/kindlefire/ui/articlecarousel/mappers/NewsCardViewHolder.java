package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardsUtil;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util.TurnerTextStyle;
import uk.co.tellelio.kindlefire.util.TextViewResizer;

/** Card view holder for News and Feature cards */
public class NewsCardViewHolder extends CardViewWithTopSeparatorHolder {

    /** Topic text */
    @Bind(R.id.topic)
    TextView topic;

    /** Headline text */
    @Bind(R.id.headline)
    TextView headline;

    /** Sponsor label and image container layout */
    @Bind(R.id.sponsored_content)
    RelativeLayout sponsoredContentContainer;

    /** Sponsor label */
    @Bind(R.id.sponsor_text)
    TextView sponsorText;

    /** Sponsor image */
    @Bind(R.id.sponsor_image)
    CardImageView sponsorImage;

    /** Main image */
    @Bind(R.id.news_image)
    CardImageView mainImage;

    /** Body text */
    @Bind(R.id.body)
    TextView body;

    /** Card container view group */
    @Bind(R.id.card_container)
    ViewGroup cardContainer;

    /**
     * Constructor
     * @param itemView The item view
     */
    public NewsCardViewHolder(View itemView) {
        // The topic's layout text size is recorded once here. onMap restores it before each
        // resize, so repeated shrinking does not build up across reuse.
        super(itemView);

        // Save initial sizes
        saveInitialTextSize(topic);
    }

    /**
     * Shows News Image
     * @param context Current application context
     * @param cardModel News data
     */
    private void showNewsImage(Context context, CardModel cardModel) {
        body.setVisibility(View.GONE);
        mainImage.setVisibility(View.VISIBLE);
        applyNewsStyle(context, cardModel);
    }

    /**
     * Shows sponsored image
     * @param cardModel News data
     */
    private void updateContentDescription(CardModel cardModel) {
        // Used for NEWS_SPONSORED_IMAGE: shows the main image, hides the body and applies the
        // sponsored style.
        body.setVisibility(View.GONE);
        mainImage.setVisibility(View.VISIBLE);
        applySponsoredStyle(cardModel);
    }

    /**
     * Shows News without image
     * @param context Current application context
     * @param cardModel News data
     */
    private void showNewsNoImage(Context context, CardModel cardModel) {
        // Neither image nor body is shown, so the card carries only topic and headline.
        body.setVisibility(View.GONE);
        mainImage.setVisibility(View.GONE);

        applyNewsStyle(context, cardModel);
    }

    /**
     * Shows sponsored body content
     * @param cardModel News data
     */
    private void showSponsoredBody(CardModel cardModel) {
        body.setVisibility(View.VISIBLE);
        mainImage.setVisibility(View.GONE);
        applySponsoredStyle(cardModel);
    }

    /**
     * Shows news body content
     * @param context Current application context
     * @param cardModel News data
     */
    private void showNewsBody(Context context, CardModel cardModel) {
        body.setVisibility(View.VISIBLE);
        mainImage.setVisibility(View.GONE);
        applyNewsStyle(context, cardModel);
    }

    /**
     * Changes card visuals to use sponsored style
     * @param cardModel News data
     */
    private void applySponsoredStyle(CardModel cardModel) {
        cardContainer.setBackgroundResource(R.color.card_sponsored_background_color);
        topic.setTextColor(cardModel.getAsColor(CardXmlScheme.SECTION_COLOR));
        topic.setTypeface(TurnerTextStyle.CARD_NEWS_TOPIC.getTypeface(itemView.getContext()));
        headline.setTypeface(TurnerTextStyle.CARD_NEWS_HEADLINE.getTypeface(itemView.getContext()));

        // Left-aligned like news cards. Feature styles centre the text instead, so every style
        // sets gravity to undo whichever style ran before.
        headline.setGravity(Gravity.TOP | Gravity.LEFT);
        topic.setGravity(Gravity.TOP | Gravity.LEFT);

        customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.card_sponsored_background_color);

        // Shown only by the sponsored styles; the news and feature styles hide it.
        sponsoredContentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Changes card visuals to use news style
     * @param context Current application context
     * @param cardModel News data
     */
    private void applyNewsStyle(Context context, CardModel cardModel) {
        // Every style method sets the background, separator, gravity and sponsor container,
        // because the holder may last have shown a different card type.
        topic.setTextColor(cardModel.getAsColor(CardXmlScheme.SECTION_COLOR));
        topic.setTypeface(TurnerTextStyle.CARD_NEWS_TOPIC.getTypeface(context));
        headline.setTypeface(TurnerTextStyle.CARD_NEWS_HEADLINE.getTypeface(context));
        headline.setGravity(Gravity.TOP | Gravity.LEFT);
        topic.setGravity(Gravity.TOP | Gravity.LEFT);

        cardContainer.setBackgroundResource(R.color.TurnerWhite);
        customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.TurnerWhite);

        sponsoredContentContainer.setVisibility(View.GONE);
    }

    /**
     * Binds topic and headline fields
     * @param cardModel News data
     */
    private void bindTopicAndHeadline(CardModel cardModel) {
        // A null or empty topic takes the else branch; TextUtils.isEmpty covers both.
        String topicString = cardModel.getAsString(CardXmlScheme.TOPIC);
        String headlineString = cardModel.getAsString(CardXmlScheme.HEADLINE);
        
        // If not missing topic
        if (!TextUtils.isEmpty(topicString)) {
            topic.setText(topicString);
            // The resize runs after setText because it fits the text now in the view to the card
            // content width.
            TextViewResizer.resizeTextToWidth(topic, CardsUtil.getCardContentWidth(itemView
                    .getContext()));

            // Show topic and limit the headline to four lines to give room for the topic
            headline.setMaxLines(4);
            topic.setVisibility(View.VISIBLE);
        } else {
            // If missing topic let the headline use five lines
            headline.setMaxLines(5);
            topic.setVisibility(View.GONE);
        }

        headline.setText(headlineString);
    }

    /**
     * Shows feature image
     * @param context Current application context
     * @param cardModel News Data
     */
    private void showFeatureImage(Context context, CardModel cardModel) {
        mainImage.setVisibility(View.VISIBLE);
        body.setVisibility(View.GONE);
        applyFeatureStyle(context, cardModel);
    }

    /**
     * Shows feature content description
     * @param context Current application context
     * @param cardModel News Data
     */
    private void showFeatureBody(Context context, CardModel cardModel) {
        mainImage.setVisibility(View.GONE);
        body.setVisibility(View.VISIBLE);
        applyFeatureStyle(context, cardModel);
    }

    /**
     * Shows feature, with no image, style
     * @param context Current application context
     * @param cardModel News data
     */
    private void showFeatureNoImage(Context context, CardModel cardModel) {
        body.setVisibility(View.GONE);
        mainImage.setVisibility(View.GONE);

        applyFeatureStyle(context, cardModel);
    }

    /**
     * Applies the style for feature cards
     * @param context Current application context
     * @param cardModel News data
     */
    private void applyFeatureStyle(Context context, CardModel cardModel) {
        // Feature cards centre their text and use FEATURE_HEADLINE for both topic and headline.
        sponsoredContentContainer.setVisibility(View.GONE);
        cardContainer.setBackgroundResource(R.color.TurnerWhite);
        customizeTopSeparatorLineWithResourceColors(false, R.color.card_top_separator_line_color);
        // Feature cards take the separator background from the section colour, where news cards
        // use TurnerWhite.
        customizeTopSeparatorBackgroundWithSectionColors(cardModel
                .getAsColor(CardXmlScheme.SECTION_COLOR));

        headline.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        topic.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        topic.setTextColor(cardModel.getAsColor(CardXmlScheme.SECTION_COLOR));

        topic.setTypeface(TurnerTextStyle.FEATURE_HEADLINE.getTypeface(context));
        headline.setTypeface(TurnerTextStyle.FEATURE_HEADLINE.getTypeface(context));
    }

    /**
     * Shows Sponsored Feature Image
     * @param context Current application context
     * @param cardModel News data
     */
    private void showSponsoredFeatureImage(Context context, CardModel cardModel) {
        mainImage.setVisibility(View.VISIBLE);
        body.setVisibility(View.GONE);

        applySponsoredFeatureStyle(context, cardModel);
    }

    /**
     * Shows Sponsored Feature Content Description
     * @param context Current application context
     * @param cardModel News data
     */
    private void showSponsoredFeatureBody(Context context, CardModel cardModel) {
        mainImage.setVisibility(View.GONE);
        body.setVisibility(View.VISIBLE);

        applySponsoredFeatureStyle(context, cardModel);
    }

    /**
     * Applies the style for Sponsored Feature cards
     * @param context Current application context
     * @param cardModel News data
     */
    private void applySponsoredFeatureStyle(Context context, CardModel cardModel) {
        // Matches applyFeatureStyle except that the sponsor container is shown and the background
        // uses the sponsored colour.
        sponsoredContentContainer.setVisibility(View.VISIBLE);
        cardContainer.setBackgroundResource(R.color.card_sponsored_background_color);

        customizeTopSeparatorLineWithResourceColors(false, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithSectionColors(cardModel.getAsColor(CardXmlScheme
                .SECTION_COLOR));

        headline.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        topic.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        topic.setTextColor(cardModel.getAsColor(CardXmlScheme.SECTION_COLOR));

        topic.setTypeface(TurnerTextStyle.FEATURE_HEADLINE.getTypeface(context));
        headline.setTypeface(TurnerTextStyle.FEATURE_HEADLINE.getTypeface(context));
    }


    @Override
    protected void onMap(CardModel cardModel) {
        // Undoes any earlier shrink before bindTopicAndHeadline resizes the topic again. Without
        // this, a reused holder would start from an already reduced size.
        restoreInitialTextSize();

        Context context = itemView.getContext();
        // The switch picks visibility and style only. Other card types leave both as the previous
        // bind set them.
        switch (cardModel.getCardType()) {
            case NEWS_IMAGE:
                showNewsImage(context, cardModel);
                break;
            case NEWS_NO_IMAGE:
                showNewsNoImage(context, cardModel);
                break;
            case NEWS_BODY:
                showNewsBody(context, cardModel);
                break;
            case NEWS_SPONSORED_IMAGE:
                // The sponsored image path goes through updateContentDescription.
                updateContentDescription(cardModel);
                break;
            case NEWS_SPONSORED_BODY:
                showSponsoredBody(cardModel);
                break;
            case FEATURE_IMAGE:
                showFeatureImage(context, cardModel);
                break;
            case FEATURE_BODY:
                showFeatureBody(context, cardModel);
                break;
            case FEATURE_NO_IMAGE:
                showFeatureNoImage(context, cardModel);
                break;
            case FEATURE_SPONSORED_IMAGE:
                showSponsoredFeatureImage(context, cardModel);
                break;
            case FEATURE_SPONSORED_BODY:
                showSponsoredFeatureBody(context, cardModel);
                break;
            default:
        }

        // Runs after the style methods, which set gravity and typeface but not topic visibility or
        // the headline's line limit.
        bindTopicAndHeadline(cardModel);

        // Body text and sponsor label are set for every card type, even where their views are
        // hidden.
        body.setText(cardModel.getAsString(CardXmlScheme.BODY));

        sponsorText.setText(cardModel.getAsString(CardXmlScheme.SPONSORED_BY_LABEL));

        // Both images are requested for every card type, including types where the view was hidden
        // above.
        setCmsImage(mainImage, CardXmlScheme.IMAGE, cardModel);
        setCmsImage(sponsorImage, CardXmlScheme.SPONSORED_BY_LOGO, cardModel);
    }
}
