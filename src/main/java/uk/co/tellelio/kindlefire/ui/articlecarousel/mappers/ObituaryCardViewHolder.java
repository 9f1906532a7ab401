/*
 * Fills an obituary card from a CardModel. onMap chooses image mode or body mode by card type. It
 * then always sets the separator colours, the headline, and the date, which is coloured by
 * section. The two mode helpers set opposite visibilities on image and body, so after either one
 * runs, exactly one of them is shown.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

/** Card view holder for Obituary Cards */
public class ObituaryCardViewHolder extends CardViewWithTopSeparatorHolder {

    /** Image */
    @Bind(R.id.image)
    CardImageView image;

    /** Headline */
    @Bind(R.id.headline)
    TextView headline;

    /** Body Text */
    @Bind(R.id.body)
    TextView body;

    /** Obituary Date Text */
    @Bind(R.id.date)
    TextView date;

    /**
     * Constructor
     * @param itemView The item view
     */
    public ObituaryCardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Changes content description value
     * @param cardModel Obituary data
     */
    private void updateContentDescription(CardModel cardModel) {
        image.setVisibility(View.GONE);
        body.setVisibility(View.VISIBLE);
        // Body text is set only in body mode. In image mode, body keeps whatever text it had
        // before, but stays hidden.
        body.setText(cardModel.getAsString(CardXmlScheme.BODY));
    }

    /**
     * Shows Obituary Image
     * @param cardModel Obituary data
     */
    private void showObituaryImage(CardModel cardModel) {
        image.setVisibility(View.VISIBLE);
        body.setVisibility(View.GONE);
        setCmsImage(image, CardXmlScheme.IMAGE, cardModel);
    }

    @Override
    protected void onMap(CardModel cardModel) {
        switch (cardModel.getCardType()) {
            case OBITUARY_IMAGE:
                showObituaryImage(cardModel);
                break;
            case OBITUARY_BODY:
                updateContentDescription(cardModel);
                break;
            // Other card types change neither visibility nor the image, but the separator,
            // headline and date below still apply.
            default:
        }

        customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.TurnerWhite);

        headline.setText(cardModel.getAsString(CardXmlScheme.HEADLINE));
        date.setText(cardModel.getAsString(CardXmlScheme.OBITUARY_DATE));
        // The date takes its colour from the model's section colour, so it can differ from card to
        // card.
        date.setTextColor(cardModel.getAsColor(CardXmlScheme.SECTION_COLOR));
    }
}
