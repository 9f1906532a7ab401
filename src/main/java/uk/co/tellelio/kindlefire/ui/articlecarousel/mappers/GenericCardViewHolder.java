/*
 * Fills a generic card with a headline coloured by the model's section colour and an image read
 * from the model's image key. The top separator always gets the fixed separator colour on a white
 * background, whatever the model holds. Every field is set on each mapping, so a reused holder
 * shows nothing from a previous card.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class GenericCardViewHolder extends CardViewWithTopSeparatorHolder {
    @Bind(R.id.headline)
    TextView headline;
    @Bind(R.id.image)
    CardImageView image;

    public GenericCardViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onMap(final CardModel data) {
        headline.setText(data.getAsString(CardXmlScheme.HEADLINE));
        headline.setTextColor(data.getAsColor(CardXmlScheme.SECTION_COLOR));

        customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.TurnerWhite);

        // Hands the image view, the model key and the model to the shared helper, which loads the
        // image for that key.
        setCmsImage(image, CardXmlScheme.IMAGE, data);
    }
}
