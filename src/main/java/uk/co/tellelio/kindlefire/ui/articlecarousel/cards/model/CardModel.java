package uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model;

import com.altero.pugpig.container.AtomEntry;

import java.io.Serializable;
import java.util.HashMap;

import uk.co.tellelio.kindlefire.model.Entry;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardType;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.util.TurnerLog;

/**
 * Object representing the data for a single card. These should be built using data from an {@link Entry} using
 * {@link Mapper#createFromEntry(Entry)}. Fragments can then retrieve the data they require using their XML schemes using form
 * such as {@link #getAsColor(CardXmlScheme)} or {@link #getAsString(CardXmlScheme)}
 */
public class CardModel implements Serializable {

	/**
	 * The logger
	 */
	private final static TurnerLog logger = TurnerLog.getLogger(CardModel.class);

	/**
	 * The current card type
	 */
	private CardType cardType;

	/**
	 * The page number of this card(the frontpage page number, not positionInList)
	 */
	private final int pageNumber;

	/**
	 * If this page is a section frontpage.
	 */
	private boolean section;

	/**
	 * The position of this page in the results list. 
	 */
	private int positionInList;
	
	/**
	 * If this page is highlighted
	 */
	private boolean highlighted;

	/**
	 * The values of this card, keyed by their scheme
	 */
	private HashMap<CardXmlScheme, Object> attributes;

	/**
	 * Stays 0 until setPageCount is called. The card's spoken description reports it as the total
	 * page count.
	 */
	private int pageCount;

	/**
	 * Default constructor, builds a card that is not a section page
	 * 
	 * @param cardType the cardType to build.
	 * @param pageNumber the cardType page number
	 */
	public CardModel(CardType cardType, int pageNumber) {
		this(cardType,pageNumber,false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param cardType the cardType to build.
	 * @param pageNumber the cardType page number
	 * @param section true if it is a section page, false if not
	 */
	public CardModel(CardType cardType, int pageNumber,boolean section) {
		super();
		this.cardType = cardType;
		this.pageNumber = pageNumber;
		this.section=section;
		attributes = new HashMap<CardXmlScheme, Object>();
	}
	
	public boolean contains(CardXmlScheme scheme) {
		return attributes.containsKey(scheme);
	}

	/**
	 * Returns null when the scheme was never stored. Throws ClassCastException if the stored value
	 * is not an Integer. The same holds for getAsNumber.
	 */
	public Integer getAsColor(CardXmlScheme scheme){
		return (Integer) attributes.get(scheme);
	}

	public String getAsImageUrlString(CardXmlScheme scheme){
		return getAsString(scheme);
	}

	public Integer getAsNumber(CardXmlScheme scheme){
		return (Integer) attributes.get(scheme);
	}

	/**
	 * @param scheme the {@link CardXmlScheme} to pull data from
	 * @return the {@link String} data associated with the given {@link CardXmlScheme} or null if the {@link Entry} doesn't provide a
	 *         Category for it.
	 */
	public String getAsString(CardXmlScheme scheme) {
		return (String) attributes.get(scheme);
	}

	/**
	 * Get the card type
	 * @return the card type
	 */
	public CardType getCardType() {
		return cardType;
	}

	/**
	 *Get the number of pages inside the navigator
	 *
	 * @return the number of pages inside the navigator
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Get the page number of this card(the frontpage page number, not positionInList)
	 * @return the page number
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Get the position of this page in the results list.
	 * @return the position in the results list
	 */
	public int getPositionInList(){
		return positionInList;
	}

	/**
	 * Return true if this item should be highlighted (or if it is the current one)
	 * @return if this item should be highlighted
	 */
	public boolean isHighlighted() {
		return highlighted;
	}
	
	/**
	 * Return true if this item is a section page
	 * @return if this item is a section page
	 */
	public boolean isSection() {
		return section;
	}

	/**
	 * Put a value into the attribute map.
	 *
	 * @param scheme the scheme to put
	 * @param o the object to put.
	 */
	public void put(CardXmlScheme scheme,Object o) {
		attributes.put(scheme,o);
	}

	/**
	 * If this item should be highlighted (or if it is the current one)
	 * @param current if this item should be highlighted
	 */
	public void setHighlighted(boolean current) {
		this.highlighted=current;
	}

	/**
	 * Set the number of pages inside the navigator
	 * @param pageCount the number of pages inside the navigator
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	/**
	 * Set the position of this page in the results list.
	 * @param positionInList the position in the results list
	 */
	public void setPositionInList(int positionInList) {
		this.positionInList=positionInList;
	}
	
	/**
	 * Return if this card should be hidden or show.
	 * @return true if it should be hidden, false if it should be shown
	 */
	public boolean shouldHideCard() {
		Integer shouldHide=getAsNumber(CardXmlScheme.HIDE_CARD);
		// Only the exact value 1 hides the card. An absent or unparseable HIDE_CARD, or any other
		// number such as 0 or 2, leaves it shown.
		return shouldHide!=null?shouldHide==1:false;
	}
	
	/**
	 * Mapper class to map entries to CardModel instances
	 */
	public static class Mapper {

		/**
		 *
		 * @param entry the Entry to create a CardModel from. Must not be null.
		 * @return a CardModel created from the entry provided.
		 */
		public static CardModel createFromEntry(Entry entry) {
			// Reads the type category first so the card type is fixed before any attribute is
			// stored.
			AtomEntry atomEntry = entry.getAtomEntry();
			String cmsCardType = atomEntry.categoryWithScheme((CardXmlScheme.TYPE.getXmlScheme()));
			CardType cT = CardType.fromCmsType(cmsCardType);
			logger.d(cmsCardType+" ---> "+cT);
			// Only a page type of exactly "section" marks a section page. The comparison is
			// case-sensitive.
			boolean section=entry.getPageType().equals("section")?true:false;
			// The card's page number is the entry position, not its index in any list.
			CardModel model = new CardModel(cT, entry.getPosition(),section);
			// Stored even when the label is null, so contains(SECTION_LABEL) is true for every
			// mapped card.
			model.put(CardXmlScheme.SECTION_LABEL,entry.getSectionLabel());
			for (CardXmlScheme scheme : CardXmlScheme.values()) {
				// TYPE lives in cardType, not in the attribute map, so contains(TYPE) stays false.
				if (scheme == CardXmlScheme.TYPE) continue; // worth skipping, this is the one we've already got

				String value = atomEntry.categoryWithScheme(scheme.getXmlScheme());
				// Absent or empty categories are never stored. For those schemes contains() is
				// false and the getters return null.
				if (value != null && value.length() > 0) {
					switch (scheme.getType()) {
						case STRING:
						case IMAGE_URL:
							model.put(scheme,value);
							break;
						case NUMBER:
							try {
								// A value Integer.parseInt rejects, such as "1.5" or " 2", is
								// logged and dropped, leaving the scheme absent.
								model.put(scheme, Integer.parseInt(value));
							} catch (Exception e) {
								logger.e("Error parsing AS INT " + value + " for " + scheme.getXmlScheme() + ": " + e.getMessage());
							}
							break;
						case COLOR:
							// The category text only decides whether a colour is stored. The
							// stored value is always entry.getColor(), so every present COLOR
							// scheme gets the same colour.
							model.put(scheme, entry.getColor());
							break;
						default:
							break;
					}
				}
			}
			return model;
		}
	}

}
