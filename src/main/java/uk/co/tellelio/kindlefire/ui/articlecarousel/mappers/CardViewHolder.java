package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.Iterator;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.rxbus.GoToPageEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

/**
 * Base {@link android.support.v7.widget.RecyclerView.ViewHolder} to be used when starting the processing of a new card.
 * This ViewHolder will store the received {@link CardModel} and provide the following features:
 * <ul>
 *  <li>Integration with ButterKnife for view injection</li>
 *  <li>Safe storing and retrieval of initial text view sizes - See {@link #saveInitialTextSize(TextView...)} for details</li>
 *  <li>Utility method to load images from CMS in ImageViews - {@link #setCmsImage(CardImageView, CardXmlScheme, CardModel)}</li>
 * </ul>
 *
 */
public abstract class CardViewHolder extends RecyclerView.ViewHolder {

	/**
	 * The current card model
	 */
	private CardModel model;

	/**
	 * The initial text sizes of certain views belonging to extension subclasses, so they can be restored later.
	 */
	private ArrayMap<TextView, Float> textSizes;

	/**
	 * Main Constructor
	 *
	 * @param view the inflated view of the card
	 */
	protected CardViewHolder(View view) {
		super(view);
		// Binding runs inside the base constructor, so subclass @Bind fields are filled before
		// subclass constructors run. Field initializers on them would overwrite the bound views.
		ButterKnife.bind(this, view);
		view.setClickable(true);
		// Clicks rely on map() having set the model, because postGoToPage reads its page number.
		view.setOnClickListener(clicked -> handleClick(this, clicked));
	}

	/**
	 * Posts a {@link uk.co.tellelio.kindlefire.rxbus.GoToPageEvent} to the event bus to take the user to the current card page
	 */
	private void postGoToPage(View view) {
		// Navigates by the card's page number, not its position in the list.
		RxEventBus.post(new GoToPageEvent(model.getPageNumber()));
	}

	/**
	 * Builds the spoken text: optional selected prefix, title, page info, optional selected
	 * suffix. With positionInList 0 and pageCount 12, the pages string gets 1 and 12.
	 */
	private void updateContentDescription(CardModel model) {
		StringBuilder builder = new StringBuilder();

		// Update the position to be humanly readable. Now the first page is 1, not 0
		int position = model.getPositionInList() + 1;

		if (model.isHighlighted()) {
			builder.append(itemView.getContext().getString(R.string.accessibility_carousel_card_selected_start));
		}

		switch (model.getCardType()) {
			case FRONT_PAGE_SECTION:
				builder.append(itemView.getContext().getString(R.string.accessibility_carousel_frontpage));
				break;

			default:
				/**
				 * For other cards, we will use the heading if there is one, otherwise the headline
				 */
				if (model.contains(CardXmlScheme.HEADING)) {
					// If we have the heading, just send it...
					builder.append(model.getAsString(CardXmlScheme.HEADING));
					break;
				}
				// HEADING takes precedence over HEADLINE. With neither, only the page info and
				// selection text are spoken.
				if (model.contains(CardXmlScheme.HEADLINE)) {
					// If we have the headline, send it!
					builder.append(model.getAsString(CardXmlScheme.HEADLINE));
				}
				break;
		}

		// Also append page  info...
		builder.append(itemView.getContext().getString(R.string.accessibility_carousel_pages, position, model.getPageCount()));

		if (model.isHighlighted()) {
			builder.append(itemView.getContext().getString(R.string.accessibility_carousel_card_selected_end));
		}

		itemView.setContentDescription(builder.toString());
	}

	/**
	 * We will process this click only at the carousel view holder level. All carousel cards will forward
	 * clicks to this method to generate a carousel navigation event.
	 *
	 * @param holder the current card that has been clicked
	 * @param button the view that initiated this event.
	 */
	public static void handleClick(CardViewHolder holder, View button) {
		holder.postGoToPage(button);
	}

	/**
	 * [Template Method] Called when data is set to {@link CardViewHolder#map(CardModel)}
	 *
	 * @param model the model of card to be mapped.
	 */
	protected abstract void onMap(CardModel model);

	/**
	 * Initializes the {@link CardViewHolder} with a {@link CardModel} and calls
	 * {@link CardViewHolder#onMap(CardModel)} to be processed.
	 *
	 * @param model the model of card to be mapped.
	 */
	public void map(CardModel model) {
		this.model = model;
		onMap(model);

		// Runs after onMap and on every rebind, so a recycled holder never keeps the previous
		// card's description.
		updateContentDescription(model);
	}

	/**
	 * Restore the initial text size of each TextView
	 */
	protected void restoreInitialTextSize() {
		// Call only after saveInitialTextSize; until then textSizes is null.
		TextView textView;
		for (Iterator<TextView> it = textSizes.keySet().iterator(); it.hasNext();) {
			textView = it.next();
			if (textSizes.containsKey(textView)){
				// getTextSize returns pixels, hence COMPLEX_UNIT_PX. Restoring in sp would rescale
				// the text.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizes.get(textView));
			}
		}
	}

	/**
	 * Stores the initial text size of the given text views in the {@link CardViewHolder#textSizes} map.<br/>
	 * If the provided TextView is already stored in the map, this method does nothing.
	 *
	 * @param textViews the text views which initial sizes we want to keep.
	 */
	protected void saveInitialTextSize(TextView... textViews) {
		if (textSizes == null){
			textSizes = new ArrayMap<>();
		}
		for (TextView view : textViews) {
			// The first saved size wins. Calling this on every rebind keeps the original size even
			// after a subclass has shrunk the text.
			if (!textSizes.containsKey(view)) {
				textSizes.put(view, view.getTextSize());
			}
		}
	}

	/**
	 * Set the url from a <code>CardXmlScheme</code> category from a specific <code>CardModel</code> to a
	 * specific <code>CardImageView</code>.
	 * @param imageView the <code>CardImageView</code> which will be receive the url from the <code>CardModel</code>
	 * @param xmlScheme key for obtain the attribute
	 * @param model the <code>CardModel</code> which will be retrieve the url.
	 */
	protected void setCmsImage(CardImageView imageView, CardXmlScheme xmlScheme, CardModel model) {
		// When the scheme is absent the view is left untouched, so it may still show the image
		// from a previous card.
		if (model.contains(xmlScheme)) {
			imageView.setImageUrl(model.getAsImageUrlString(xmlScheme));
		}
	}

}
