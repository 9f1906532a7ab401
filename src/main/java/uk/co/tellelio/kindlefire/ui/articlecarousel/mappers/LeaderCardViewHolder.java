/*
 * Shows up to three headlines on a leader card, with a rule between each pair. The second and
 * third headlines are fitted to the card's content width, starting each time from the text sizes
 * saved when the holder was built. Visibility is then set from which headline keys the model
 * contains: a missing second headline hides it and the first rule, and a missing third headline
 * hides it and the second rule. The first headline is never resized or hidden.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardsUtil;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.TextViewResizer;

public class LeaderCardViewHolder extends CardViewWithTopSeparatorHolder {
    @Bind(R.id.first_headline)
    TextView firstHeadline;
    @Bind(R.id.second_headline)
    TextView secondHeadline;
    @Bind(R.id.third_headline)
    TextView thirdHeadline;
    @Bind(R.id.first_rule)
    View firstRule;
    @Bind(R.id.second_rule)
    View secondRule;
    @Bind(R.id.logo)
    ImageView logo;

    public LeaderCardViewHolder(View itemView) {
        super(itemView);

        // Only the second and third headlines have their starting sizes saved, because they are
        // the only headlines resized later.
        saveInitialTextSize(secondHeadline, thirdHeadline);
    }

    private void resizeHeadline(TextView headline) {
        // Fits the given headline to the card's content width, shrinking its text from its current
        // size as needed.
        float contentMaxWidth = CardsUtil.getCardContentWidth(itemView.getContext());
        TextViewResizer.resizeTextToWidth(headline, contentMaxWidth);
    }

    @Override
    protected void onMap(final CardModel data) {
        customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.card_leader_background);

        firstHeadline.setText(data.getAsString(CardXmlScheme.HEADLINE));
        secondHeadline.setText(data.getAsString(CardXmlScheme.HEADLINE2));
        thirdHeadline.setText(data.getAsString(CardXmlScheme.HEADLINE3));

        // Restoring after the new text is set and before resizing means each fit starts from the
        // original size rather than from a size shrunk for an earlier card.
        restoreInitialTextSize();

        // Both headlines are resized even when their keys are missing. The visibility checks below
        // then hide any that are absent.
        resizeHeadline(thirdHeadline);
        resizeHeadline(secondHeadline);

        // Each headline is tied to the rule above it. With only the first headline present, both
        // later headlines and both rules are hidden.
        if (!data.contains(CardXmlScheme.HEADLINE2)) {
            secondHeadline.setVisibility(View.GONE);
            firstRule.setVisibility(View.GONE);
        } else {
            secondHeadline.setVisibility(View.VISIBLE);
            firstRule.setVisibility(View.VISIBLE);
        }

        if (!data.contains(CardXmlScheme.HEADLINE3)) {
            thirdHeadline.setVisibility(View.GONE);
            secondRule.setVisibility(View.GONE);
        } else {
            thirdHeadline.setVisibility(View.VISIBLE);
            secondRule.setVisibility(View.VISIBLE);
        }
    }
}
