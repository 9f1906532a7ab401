/*
 * Holder whose onMap ignores the card model, leaving its views exactly as inflated whatever card
 * is mapped.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;

public class UnknownCardViewHolder extends CardViewHolder {
    public UnknownCardViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onMap(CardModel cardModel) {
        //Nothing to do here
    }
}
