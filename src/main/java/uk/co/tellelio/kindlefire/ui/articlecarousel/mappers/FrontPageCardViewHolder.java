/*
 * Shows the cover image of the document currently being read on a front-page card. The cover is
 * wrapped in a drawable once, when the holder is built, and every mapping reuses that same
 * drawable. A holder therefore keeps showing the cover it read at construction.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.altero.pugpig.net.DocumentManager;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;

public class FrontPageCardViewHolder extends CardViewHolder {
    @Bind(R.id.snapshot)
    ImageView snapshot;
    private BitmapDrawable coverDrawable;

    public FrontPageCardViewHolder(View itemView) {
        super(itemView);

        TurnerApplication application = TurnerApplication.getInstance();
        // Uses the application's resources to build the drawable, so it is not tied to the context
        // of the item view.
        coverDrawable = new BitmapDrawable(application.getResources(),
                DocumentManager.sharedManager().currentlyReadingDocument().coverImage());
    }

    @Override
    protected void onMap(CardModel data) {
        snapshot.setImageDrawable(coverDrawable);
    }
}
