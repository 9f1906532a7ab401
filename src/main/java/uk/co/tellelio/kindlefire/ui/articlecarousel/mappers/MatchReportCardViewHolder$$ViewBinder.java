/*
 * Binds the match report card's seven views into a MatchReportCardViewHolder by resource id, after
 * the parent binder has bound its own fields. On unbind it clears the same seven fields. bind
 * looks up each view with findRequiredView, which fails with the quoted field name if source lacks
 * the id. castView then converts the view to the field's declared type. unbind runs the parent's
 * unbind first, then nulls each field so the holder no longer references the views.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class MatchReportCardViewHolder$$ViewBinder<T extends MatchReportCardViewHolder>
        extends CardViewWithTopSeparatorHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binder fills its own fields before these, so inherited views are bound before
    // any of the holder's own fields.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.team_1_name, "field 'firstTeamName'");
    target.firstTeamName = finder.castView(view, R.id.team_1_name, "field 'firstTeamName'");
    view = finder.findRequiredView(source, R.id.team_1_score, "field 'firstTeamScore'");
    target.firstTeamScore = finder.castView(view, R.id.team_1_score, "field 'firstTeamScore'");
    view = finder.findRequiredView(source, R.id.team_2_name, "field 'secondTeamName'");
    target.secondTeamName = finder.castView(view, R.id.team_2_name, "field 'secondTeamName'");
    view = finder.findRequiredView(source, R.id.team_2_score, "field 'secondTeamScore'");
    target.secondTeamScore = finder.castView(view, R.id.team_2_score, "field 'secondTeamScore'");
    view = finder.findRequiredView(source, R.id.match_report_image, "field 'matchImage'");
    target.matchImage = finder.castView(view, R.id.match_report_image, "field 'matchImage'");
    // The layout's body id feeds matchDescription, the text view that the holder shows in place of
    // the image in body mode.
    view = finder.findRequiredView(source, R.id.body, "field 'matchDescription'");
    target.matchDescription = finder.castView(view, R.id.body, "field 'matchDescription'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.headline = null;
    target.firstTeamName = null;
    target.firstTeamScore = null;
    target.secondTeamName = null;
    target.secondTeamScore = null;
    target.matchImage = null;
    target.matchDescription = null;
  }
}
