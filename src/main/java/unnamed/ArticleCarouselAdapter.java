/*
 * A RecyclerView adapter over a card model list: a card's view type is the ordinal of its type's
 * taxonomy, which picks the view holder, and binding hands the card model to that holder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardsTaxonomy;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardsModelList;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.CardViewHolder;

/**
 * The contents carousel's cards: each card is shown by the layout and view holder of its type's
 * taxonomy.
 */
public class ArticleCarouselAdapter extends RecyclerView.Adapter<CardViewHolder> {
    private final CardsModelList cardModels;

    public ArticleCarouselAdapter(CardsModelList cardModels) {
        this.cardModels = cardModels;
    }

    @Override
    public int getItemViewType(int position) {
        return cardModels.get(position).getCardType().getTaxonomy().ordinal();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is turned back into its taxonomy by ordinal through values(), matching
        // getItemViewType; for example, view type 0 gives the first constant.
        return CardsTaxonomy.values()[viewType].createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.map(cardModels.get(position));
    }

    @Override
    public int getItemCount() {
        return cardModels.size();
    }
}
