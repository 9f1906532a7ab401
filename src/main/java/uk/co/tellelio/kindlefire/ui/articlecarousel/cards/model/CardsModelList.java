package uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class to hold a list of CardModels. This defines an interface to be called whenever a
 * CardModel addition occurs
 */
public class CardsModelList extends ArrayList<CardModel> {

	/**
	 * Defines an interface to listen to {@link CardsModelList} events
	 */
	public interface ModelListener {
		/**
		 * This method will be called when an item is added to a {@link CardsModelList}
		 * @param model the model that has been added
		 */
		void itemAdded(CardModel model);
	}

	/**
	 * Only one listener at a time. Setting a new one replaces the old.
	 */
	private ModelListener listener;

	/**
	 * Default constructor
	 */
	public CardsModelList() {
		super();
	}

	/**
	 * Constructor that copies the given list.
	 *
	 * @param cardsList the list to add
	 */
	public CardsModelList(ArrayList<CardModel> cardsList) {
		// Copies through the ArrayList constructor, which bypasses add(), so copied items produce
		// no notifications.
		super(cardsList);
	}

	/**
	 * Notifies the attached {@link ModelListener}, if any, of the given {@link CardModel}
	 * @param cardModel the model to include in the notification
	 */
	private void notifyListener(CardModel cardModel) {
		if (listener != null) {
			listener.itemAdded(cardModel);
		}
	}

	/**
	 * Only add at the end of the list
	 */
	@Override
	public void add(int index, CardModel object) {
		// Items can only be appended. Together with the disabled removals, an item's index never
		// changes once added.
		throw new UnsupportedOperationException();
	}

	/**
	 * Synchronized add so this method is thread safe
	 */
	@Override
	public boolean add(CardModel object) {
		synchronized (CardsModelList.this) {
			// The listener runs on the adding thread while this list's lock is held. It is told
			// only about adds that succeeded.
			boolean success = super.add(object);
			if(success) {
				notifyListener(object);
			}
			return success;
		}
	}

	/**
	 * Don't add more than one each time
	 */
	@Override
	public boolean addAll(int index, Collection<? extends CardModel> collection) {
		throw new UnsupportedOperationException();
	}

	/**
	 *	 Don't add more than one each time
	 */
	@Override
	public boolean addAll(Collection<? extends CardModel> collection) {
		// Bulk adds are refused so every item goes through add(CardModel) and triggers exactly one
		// notification.
		throw new UnsupportedOperationException();
	}

	/**
	 * Synchronized getter, so it does not run while an item is being added.
	 * @param index the index of the element desired.
	 *
	 */
	@Override
	public CardModel get(int index) {
		//This needs to be synchronized too.
		synchronized (CardsModelList.this) {
			return super.get(index);
		}
	}

	/**
	 * Remove disabled. Not supported in this list.
	 */
	@Override
	public CardModel remove(int index) {
		// Removal is refused so indexes already handed out stay valid.
		throw new UnsupportedOperationException();
	}

	/**
	 * Remove disabled. Not supported in this list.
	 */
	@Override
	public boolean remove(Object object) {
		throw new UnsupportedOperationException();
	}

	/**
	 * removeAll disabled. Not supported in this list.
	 */
	@Override
	public boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Call to remove the modellistener, if any
	 */
	public void removeModelListener() {
		listener = null;
	}

	/**
	 * RemoveRange disabled. Not supported in this list.
	 */
	@Override
	protected void removeRange(int start, int end) {
		throw new UnsupportedOperationException();
	}

	/**
	 * retainAll disabled. Not supported in this list.
	 */
	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the ModelListener to get notified of {@link CardModel} additions to the list
	 * @param listener the listener to notify
	 */
	public void setModelListener(ModelListener listener) {
		this.listener = listener;
	}

}
