/*
 * Renders section cards. onMap first resets the top separator and name container to fixed resource
 * colours, and colours the section name and separator strip with the card's section colour. It
 * then switches on the card type to choose which of three cover image views is shown and which
 * text style, size and caps setting the section name gets. The regular and business image views
 * are filled from the card's IMAGE entry through setCmsImage, while the comment card shows a
 * bundled drawable. Each type case sets the visibility of all three image views, because a
 * recycled holder may still show the views chosen for a previous card.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.images.FadeInCardImageView;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardsUtil;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util.TurnerTextStyle;
import uk.co.tellelio.kindlefire.util.TextViewResizer;

public class SectionCardViewHolder extends CardViewWithTopSeparatorHolder {

    @Bind(R.id.section_name_container)
    LinearLayout sectionNameContainer;

    @Bind(R.id.section_title_image)
    TextView sectionNameHeadline;

    @Bind(R.id.section_separator)
    View sectionSeparator;

    @Bind(R.id.main_section_image)
    CardImageView sectionMainImage;

    /**
     * Used instead of sectionMainImage for business and Sunday cards.
     */
    @Bind(R.id.business_main_section_image)
    CardImageView businessSectionMainImage;

    /**
     * Shown only for comment cards, holding a bundled drawable rather than an image from the card
     * model.
     */
    @Bind(R.id.comment_main_section_image)
    FadeInCardImageView commentSectionMainImage;

    public SectionCardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Style the section's name.
     *
     * @param context
     * @param style
     * @param textSize
     * @param isBoldChar
     */
    private void styleSectionName(Context context, TurnerTextStyle style, int textSize, boolean isBoldChar, boolean includeFontPadding) {
        sectionNameHeadline.setTypeface(style.getTypeface(context));
        // textSize comes from an integer resource and is applied as scaled pixels, so it follows
        // the user's font scale.
        sectionNameHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        sectionNameHeadline.setAllCaps(isBoldChar);
        // Resizing comes after the typeface, size and caps are applied, so the view it works on
        // already carries the new style. isBoldChar drives both setAllCaps and the resizer.
        fitTextToCard(sectionNameHeadline, isBoldChar);
        sectionNameHeadline.setIncludeFontPadding(includeFontPadding);
    }

    /**
     * Fit the section's name to the width.
     *
     * @param sectionNameHeadline
     * @param isBoldChar
     */
    private void fitTextToCard(TextView sectionNameHeadline, boolean isBoldChar) {
        // Passes the card content width from CardsUtil as the width the section name must fit.
        TextViewResizer.resizeTextToWidth(sectionNameHeadline, CardsUtil.getCardContentWidth(itemView.getContext()), isBoldChar);
    }

    /**
     * Bind the section's cover image
     *
     * @param isBusiness
     * @param card
     */
    private void bindMainImage(boolean isBusiness, final CardModel card) {
        commentSectionMainImage.setVisibility(View.GONE);
        sectionMainImage.setVisibility(isBusiness ? View.GONE : View.VISIBLE);
        businessSectionMainImage.setVisibility(isBusiness ? View.VISIBLE : View.GONE);

        // With no IMAGE entry both views become INVISIBLE rather than GONE, so they keep their
        // layout space and the card keeps its shape with a blank cover. For example, a features
        // card without an image has sectionMainImage made visible just above, then hidden here.
        if (card.contains(CardXmlScheme.IMAGE)) {
            // Only the view made visible above gets the image; setCmsImage is not called on the
            // hidden one.
            setCmsImage(isBusiness ? businessSectionMainImage : sectionMainImage, CardXmlScheme.IMAGE, card);
        } else {
            //leave empty cover image
            sectionMainImage.setVisibility(View.INVISIBLE);
            businessSectionMainImage.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Show the Comment Card image
     */
    private void showCommentImage() {
        commentSectionMainImage.setVisibility(View.VISIBLE);
        sectionMainImage.setVisibility(View.GONE);
        businessSectionMainImage.setVisibility(View.GONE);
    }

    private void loadCommentPlaceholder() {
        // The drawable is decoded from resources each time a comment card is mapped; the card
        // model supplies no image for this case.
        Bitmap bitmap = BitmapFactory.decodeResource(TurnerApplication.getInstance().getResources(), R.drawable.section_comment_card_img);
        commentSectionMainImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onMap(final CardModel card) {
        // Separator colours come from fixed resources, unlike review cards, which use the section
        // colour.
        customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.TurnerWhite);
        sectionNameHeadline.setText(card.getAsString(CardXmlScheme.HEADING));
        sectionNameHeadline.setTextColor(card.getAsColor(CardXmlScheme.SECTION_COLOR).intValue());
        sectionSeparator.setBackgroundColor(card.getAsColor(CardXmlScheme.SECTION_COLOR));
        Resources resources = TurnerApplication.getInstance().getResources();
        // Reset to white on every bind because the Sunday case replaces it; without the reset, a
        // recycled holder would keep the Sunday background on other section cards.
        sectionNameContainer.setBackgroundColor(resources.getColor(R.color.TurnerWhite));
        final Context context = itemView.getContext();
        // Each case pairs an image mode with a text style and an integer size resource. Only
        // features and Saturday names are set in caps, and only Saturday turns on font padding.
        switch (card.getCardType()) {
            case BUSINESS_SECTION:
                bindMainImage(true, card);
                styleSectionName(context, TurnerTextStyle.CARD_SECTION_BUSINESS,
                        resources.getInteger(R.integer.card_section_business), false, false);
                break;
            case FEATURES_SECTION:
                bindMainImage(false, card);
                styleSectionName(context, TurnerTextStyle.CARD_SECTION_FEATURES,
                        resources.getInteger(R.integer.card_section_features), true, false);
                break;
            case COMMENT_SECTION:
                showCommentImage();
                // These two calls replace bindMainImage, so comment cards never use an IMAGE entry
                // even when the card has one.
                loadCommentPlaceholder();
                styleSectionName(context, TurnerTextStyle.CARD_SECTION_COMMENT,
                        resources.getInteger(R.integer.card_section_comment), false, false);
                break;
            case GENERIC_SECTION:
                bindMainImage(false, card);
                styleSectionName(context, TurnerTextStyle.CARD_SECTION_GENERIC,
                        resources.getInteger(R.integer.card_section_generic), false, false);
                break;

            case OBITUARIES_SECTION:
                bindMainImage(false, card);
                styleSectionName(context, TurnerTextStyle.CARD_SECTION_OBITUARIES,
                        resources.getInteger(R.integer.card_section_obituaries), false, false);
                break;
            case SPORT_SECTION:
                bindMainImage(false, card);
                styleSectionName(context, TurnerTextStyle.CARD_SECTION_SPORT,
                        resources.getInteger(R.integer.card_section_sport), false, false);
                break;
            case SATURDAY_SECTION:
                bindMainImage(false, card);
                //Saturday section includes font padding
                styleSectionName(context, TurnerTextStyle.CARD_SECTION_SATURDAY_SUPPLEMENT,
                        resources.getInteger(R.integer.card_section_saturday_supplement), true, true);
                // Set after styleSectionName so it replaces the section colour applied earlier in
                // onMap; Saturday names always use this resource colour.
                sectionNameHeadline.setTextColor(resources.getColor(R.color.section_feature_color));
                break;
            case SUNDAY_SECTION:
                // Runs after the white reset above, so the Sunday background wins; Sunday cards
                // also use the business image view.
                sectionNameContainer.setBackgroundColor(resources.getColor(R.color.section_sunday_background_color));
                bindMainImage(true, card);
                styleSectionName(context, TurnerTextStyle.CARD_SECTION_SUNDAY_SUPPLEMENT,
                        resources.getInteger(R.integer.card_section_sunday_supplement), false, false);
                break;
            // Other card types get only the name text and colours set above; the image views and
            // name style stay as the previous bind left them.
            default:
                break;
        }
    }
}
