/*
 * Binds the headline text view and the image view of the generic card after the parent binder has
 * bound the top-separator views. Unbinding reverses this, clearing the parent's fields first and
 * then these two. Both ids are required in the layout.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class GenericCardViewHolder$$ViewBinder<T extends GenericCardViewHolder> extends CardViewWithTopSeparatorHolder$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first so its separator fields are ready before this holder's own
        // fields.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.headline, "field 'headline'");
        target.headline = finder.castView(view, R.id.headline, "field 'headline'");
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.headline = null;
        target.image = null;
    }
}
