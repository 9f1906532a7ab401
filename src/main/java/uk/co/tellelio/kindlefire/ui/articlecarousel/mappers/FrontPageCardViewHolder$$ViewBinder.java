/*
 * Binds the single snapshot image view of the front-page card and clears it on unbind; the id is
 * required to be in the layout.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;

public class FrontPageCardViewHolder$$ViewBinder<T extends FrontPageCardViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.snapshot, "field 'snapshot'");
        target.snapshot = finder.castView(view, R.id.snapshot, "field 'snapshot'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the reference leaves the holder with no hold on the view once it is unbound.
        target.snapshot = null;
    }
}
