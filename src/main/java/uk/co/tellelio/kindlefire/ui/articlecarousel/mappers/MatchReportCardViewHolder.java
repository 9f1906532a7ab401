/*
 * Fills a match report card from a CardModel. onMap first picks image mode or body mode from the
 * card type. It then sets the headline, both team names and scores, and the separator colours. The
 * two mode helpers set opposite visibilities, so after either one runs, exactly one of matchImage
 * and matchDescription is shown.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

/**
 * Card view holder for Sport Match Report.
 */
public class MatchReportCardViewHolder extends CardViewWithTopSeparatorHolder {

    /** Headline */
    @Bind(R.id.headline)
    TextView headline;

    /** Team one name */
    @Bind(R.id.team_1_name)
    TextView firstTeamName;

    /** Team one score */
    @Bind(R.id.team_1_score)
    TextView firstTeamScore;

    /** Team two name */
    @Bind(R.id.team_2_name)
    TextView secondTeamName;

    /** Team two score */
    @Bind(R.id.team_2_score)
    TextView secondTeamScore;

    /** Match report image */
    @Bind(R.id.match_report_image)
    CardImageView matchImage;

    /** Match report content description */
    @Bind(R.id.body)
    TextView matchDescription;


    /**
     *  Constructor
     * @param itemView The item view
     */
    public MatchReportCardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Updates the content description
     * @param cardModel Match Report data
     */
    private void updateContentDescription(CardModel cardModel) {
        // Both visibilities are set here, so the result does not depend on what an earlier call
        // left behind. Body text is only loaded in this mode.
        matchImage.setVisibility(View.GONE);
        matchDescription.setVisibility(View.VISIBLE);
        matchDescription.setText(cardModel.getAsString(CardXmlScheme.BODY));
    }

    /**
     * Shows Match Report image
     * @param cardModel Match Report data
     */
    private void showImage(CardModel cardModel) {
        matchImage.setVisibility(View.VISIBLE);
        matchDescription.setVisibility(View.GONE);
        // The image is only requested in image mode. In body mode, matchImage is hidden and
        // receives no new image.
        setCmsImage(matchImage, CardXmlScheme.IMAGE, cardModel);
    }

    @Override
    protected void onMap(CardModel cardModel) {
        switch (cardModel.getCardType()) {
            case MATCH_REPORT_IMAGE:
                showImage(cardModel);
                break;
            case MATCH_REPORT_BODY:
                updateContentDescription(cardModel);
                break;
            // Any other card type leaves both views' visibility and contents as they were, while
            // the shared fields below are still set.
            default:
        }

        headline.setText(cardModel.getAsString(CardXmlScheme.HEADLINE));

        firstTeamName.setText(cardModel.getAsString(CardXmlScheme.MATCH_TEAM_ONE_NAME));
        firstTeamScore.setText(cardModel.getAsString(CardXmlScheme.MATCH_TEAM_ONE_SCORE));
        // Both scores read SECTION_COLOR, so on any one card the two scores always share the
        // section's colour, while the team names keep their own styling.
        firstTeamScore.setTextColor(cardModel.getAsColor(CardXmlScheme.SECTION_COLOR));

        secondTeamName.setText(cardModel.getAsString(CardXmlScheme.MATCH_TEAM_TWO_NAME));
        secondTeamScore.setText(cardModel.getAsString(CardXmlScheme.MATCH_TEAM_TWO_SCORE));
        secondTeamScore.setTextColor(cardModel.getAsColor(CardXmlScheme.SECTION_COLOR));

        customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.TurnerWhite);
    }
}
