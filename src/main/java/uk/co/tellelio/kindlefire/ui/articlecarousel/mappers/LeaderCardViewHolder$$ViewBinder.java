/*
 * Binds the three headline text views, the two rule views between them and the logo of the leader
 * card, after the parent binder has bound the top-separator views. Unbinding clears the parent's
 * fields first and then all six of these. Every id is required in the layout.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class LeaderCardViewHolder$$ViewBinder<T extends LeaderCardViewHolder> extends CardViewWithTopSeparatorHolder$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.first_headline, "field 'firstHeadline'");
        target.firstHeadline = finder.castView(view, R.id.first_headline, "field 'firstHeadline'");
        view = finder.findRequiredView(source, R.id.second_headline, "field 'secondHeadline'");
        target.secondHeadline = finder.castView(view, R.id.second_headline, "field 'secondHeadline'");
        view = finder.findRequiredView(source, R.id.third_headline, "field 'thirdHeadline'");
        target.thirdHeadline = finder.castView(view, R.id.third_headline, "field 'thirdHeadline'");
        view = finder.findRequiredView(source, R.id.first_rule, "field 'firstRule'");
        // Both rule fields are plain Views, so the found views are assigned without a cast.
        target.firstRule = view;
        view = finder.findRequiredView(source, R.id.second_rule, "field 'secondRule'");
        target.secondRule = view;
        view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
        target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    }

    @Override
    public void unbind(T target) {
        // Parent fields are cleared before this holder's six, mirroring the order used in bind.
        super.unbind(target);

        target.firstHeadline = null;
        target.secondHeadline = null;
        target.thirdHeadline = null;
        target.firstRule = null;
        target.secondRule = null;
        target.logo = null;
    }
}
