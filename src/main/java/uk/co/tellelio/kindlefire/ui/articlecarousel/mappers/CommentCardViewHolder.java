/*
 * Fills a comment card from a card model, picking one of four looks (news or feature, each plain
 * or sponsored) from the model's card type. The type-specific method sets backgrounds, separator
 * colours and byline typography, and the sponsored variants also show the sponsor block. After
 * that, onMap sets the shared content: headline, topic, a headline line limit that depends on
 * which optional keys are present, a byline converted from HTML, and the byline image. The topic
 * text size saved at construction is restored at the start of every mapping, before any
 * width-based resizing.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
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

public class CommentCardViewHolder extends CardViewWithTopSeparatorHolder {
    @Bind(R.id.card_container)
    ViewGroup cardContainer;
    @Bind(R.id.topic)
    TextView topic;
    @Bind(R.id.headline)
    TextView headline;
    @Bind(R.id.middle_line)
    View middleLine;
    @Bind(R.id.byline)
    TextView byline;
    @Bind(R.id.image)
    CardImageView byImage;
    @Bind(R.id.sponsor_text)
    TextView sponsorText;
    @Bind(R.id.sponsor_image)
    CardImageView sponsorImage;
    @Bind(R.id.sponsored_content)
    RelativeLayout sponsoredContentContainer;

    public CommentCardViewHolder(View itemView) {
        super(itemView);

        // Records the topic's starting text size so onMap can restore it; topic must already be
        // bound at this point or this call has nothing to read.
        saveInitialTextSize(topic);
    }

    /**
     * News look: white card, resource-coloured middle line and separator, and a section-coloured
     * all-caps byline. Each of the four style methods sets the same set of properties, so a reused
     * holder keeps none of an earlier card's look.
     */
    private void applyNewsStyle(Context context, final CardModel data) {
        cardContainer.setBackgroundResource(R.color.TurnerWhite);
        middleLine.setBackgroundResource(R.color.card_comment_middle_line);

        customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.TurnerWhite);

        topic.setTypeface(TurnerTextStyle.CARD_COMMENT_TOPIC_NEWS.getTypeface(context));
        headline.setTypeface(TurnerTextStyle.CARD_COMMENT_TOPIC_NEWS.getTypeface(context));
        byline.setTypeface(TurnerTextStyle.CARD_COMMENT_BYLINE_NEWS.getTypeface(context));
        // The integer resource is read as a size in sp, so a value of 14 gives a 14sp byline.
        byline.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                itemView.getResources().getInteger(R.integer.card_comment_byline_news));
        byline.setTextColor(data.getAsColor(CardXmlScheme.SECTION_COLOR));
        byline.setAllCaps(true);
    }

    /**
     * Feature look: the section colour drives the middle line and separator background, while the
     * byline gets a fixed resource colour in mixed case.
     */
    private void applyFeatureStyle(Context context, final CardModel data) {
        cardContainer.setBackgroundResource(R.color.card_featured_comment_background);
        middleLine.setBackgroundColor(data.getAsColor(CardXmlScheme.SECTION_COLOR));

        customizeTopSeparatorLineWithResourceColors(false, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithSectionColors(data.getAsColor(CardXmlScheme.SECTION_COLOR));

        topic.setTypeface(TurnerTextStyle.FEATURE_HEADLINE.getTypeface(context));
        headline.setTypeface(TurnerTextStyle.FEATURE_HEADLINE.getTypeface(context));
        byline.setTypeface(TurnerTextStyle.CARD_COMMENT_BYLINE_FEATURE.getTypeface(context));
        byline.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                itemView.getResources().getInteger(R.integer.card_comment_byline_feature));
        byline.setTextColor(itemView.getResources().getColor(R.color.card_comment_byline_feature));
        byline.setAllCaps(false);
    }

    /**
     * Same as the news look on a sponsored background, plus the sponsor block made visible and
     * filled with the sponsor logo and label from the model.
     */
    private void applySponsoredNewsStyle(Context context, final CardModel data) {
        cardContainer.setBackgroundResource(R.color.card_sponsored_background_color);
        middleLine.setBackgroundResource(R.color.card_comment_middle_line);

        customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.card_sponsored_background_color);

        topic.setTypeface(TurnerTextStyle.CARD_COMMENT_TOPIC_NEWS.getTypeface(context));
        headline.setTypeface(TurnerTextStyle.CARD_COMMENT_TOPIC_NEWS.getTypeface(context));
        byline.setTypeface(TurnerTextStyle.CARD_COMMENT_BYLINE_NEWS.getTypeface(context));
        byline.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                itemView.getResources().getInteger(R.integer.card_comment_byline_news));
        byline.setTextColor(data.getAsColor(CardXmlScheme.SECTION_COLOR));
        byline.setAllCaps(true);

        sponsoredContentContainer.setVisibility(View.VISIBLE);
        setCmsImage(sponsorImage, CardXmlScheme.SPONSORED_BY_LOGO, data);
        sponsorText.setText(data.getAsString(CardXmlScheme.SPONSORED_BY_LABEL));
    }

    /**
     * Same as the feature look on a sponsored background, plus the visible sponsor block with logo
     * and label.
     */
    private void applySponsoredFeatureStyle(Context context, final CardModel data) {
        cardContainer.setBackgroundResource(R.color.card_sponsored_background_color);
        middleLine.setBackgroundColor(data.getAsColor(CardXmlScheme.SECTION_COLOR));

        customizeTopSeparatorLineWithResourceColors(false, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithSectionColors(data.getAsColor(CardXmlScheme.SECTION_COLOR));

        topic.setTypeface(TurnerTextStyle.FEATURE_HEADLINE.getTypeface(context));
        headline.setTypeface(TurnerTextStyle.FEATURE_HEADLINE.getTypeface(context));
        byline.setTypeface(TurnerTextStyle.CARD_COMMENT_BYLINE_FEATURE.getTypeface(context));
        byline.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                itemView.getResources().getInteger(R.integer.card_comment_byline_feature));
        byline.setTextColor(itemView.getResources().getColor(R.color.card_comment_byline_feature));
        byline.setAllCaps(false);

        sponsoredContentContainer.setVisibility(View.VISIBLE);
        setCmsImage(sponsorImage, CardXmlScheme.SPONSORED_BY_LOGO, data);
        sponsorText.setText(data.getAsString(CardXmlScheme.SPONSORED_BY_LABEL));
    }

    @Override
    protected void onMap(final CardModel data) {
        // Resets topic to its saved size first, so a size shrunk to fit an earlier card does not
        // carry over into this one.
        restoreInitialTextSize();

        Context context = itemView.getContext();
        // Unsponsored cases hide the sponsor block themselves, since their style methods never
        // touch it. An unlisted card type applies no style and leaves the backgrounds and sponsor
        // block as they were.
        switch (data.getCardType()) {
            case COMMENT_NEWS:
                applyNewsStyle(context, data);
                sponsoredContentContainer.setVisibility(View.GONE);
                break;
            case COMMENT_SPONSORED_NEWS:
                applySponsoredNewsStyle(context, data);
                break;
            case COMMENT_FEATURE:
                applyFeatureStyle(context, data);
                sponsoredContentContainer.setVisibility(View.GONE);
                break;
            case COMMENT_SPONSORED_FEATURE:
                applySponsoredFeatureStyle(context, data);
                break;
            default:
                break;
        }

        headline.setText(data.getAsString(CardXmlScheme.HEADLINE));
        topic.setTextColor(data.getAsColor(CardXmlScheme.SECTION_COLOR));
        // The headline line limit balances against the topic and sponsor label. Topic and label
        // gives 3 lines, topic only gives 4, label only gives 4, and neither gives 5.
        if (data.contains(CardXmlScheme.TOPIC)) {
            topic.setVisibility(View.VISIBLE);
            topic.setText(data.getAsString(CardXmlScheme.TOPIC));
            // Shrinks the topic text to fit the card's content width, starting from the size
            // restored above.
            TextViewResizer.resizeTextToWidth(topic, CardsUtil.getCardContentWidth(itemView.getContext()));
            headline.setMaxLines(data.contains(CardXmlScheme.SPONSORED_BY_LABEL) ? 3 : 4);
        } else {
            topic.setVisibility(View.GONE);
            headline.setMaxLines(!data.contains(CardXmlScheme.SPONSORED_BY_LABEL) ? 5 : 4);
        }

        String bylineText = data.getAsString(CardXmlScheme.BYLINE);
        // Converts HTML markup in the byline to plain text. A null or empty byline is passed to
        // the view unchanged.
        final String byHtml = !TextUtils.isEmpty(bylineText) ? Html.fromHtml(bylineText).toString() : bylineText;
        byline.setText(byHtml);

        setCmsImage(byImage, CardXmlScheme.BYLINE_IMAGE, data);
    }
}
