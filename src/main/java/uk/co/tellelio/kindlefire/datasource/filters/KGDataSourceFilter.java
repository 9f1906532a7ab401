/*
 * Filters a source by a predicate and builds view models for the kept pages. The constructor only
 * fills the filtered list; setOrginalToFilteredPageNumbers and generateAtomEntryModels must be
 * called afterwards, as DataFilter does, before any reverse lookup or model read.
 * parseAtomEntryModels then maps each Entry off the calling thread into a CachedEntry, which
 * replaces it in place, and a CardModel, which is collected. On completion the cards are numbered,
 * areModelsParsed turns true and an AtomEntryParseCompletedEvent is posted.
 */
package uk.co.tellelio.kindlefire.datasource.filters;

import android.util.SparseIntArray;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.AtomFeedDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import uk.co.tellelio.kindlefire.model.CachedEntry;
import uk.co.tellelio.kindlefire.model.Entry;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardsModelList;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class KGDataSourceFilter extends AbstractDataSourceFilter {
	
	/**
	 * Wrapped as synchronized because the mapping thread replaces items in it with set. Its index
	 * equals the filtered page number.
	 */
	private List<Entry> atomEntryModels = Collections.synchronizedList(new ArrayList<Entry>());
	private CardsModelList cardModels = new CardsModelList();
	private Subscription subscription;
	
	private boolean modelsParsed = false;
	private static final TurnerLog logger = TurnerLog.getLogger(KGDataSourceFilter.class);

	public KGDataSourceFilter(AtomFeedDataSource source, Predicate<AtomEntry> predicate) {
		mSource = source;

		mFilteredToOriginalPageNumbers = new ArrayList<Integer>(mSource.numberOfPages());
		// Source pages are tested in order, so the filtered list ascends with no repeats until a
		// subclass inserts pages.
		for (int index = 0; index < mSource.numberOfPages(); index++) {
						
			if (predicate.apply(mSource.entryForPageNumber(index))) {
				mFilteredToOriginalPageNumbers.add(index);
			}
		}
	}
	
	public static Boolean entryExists(Entry entry) {
		return isNotNull(entry);
	}
	
	private void subscribeToModelMapping() {
		// The copy fixes the list at subscription time, and the flatMap to just passes each entry
		// through unchanged. Order is kept through map and observeOn, so cards are added in model
		// order. On an error the completion step never runs, so areModelsParsed stays false and no
		// event is posted.
		this.subscription = Observable.from(new ArrayList<Entry>(atomEntryModels))
			.flatMap(new Func1<Entry, Observable<Entry>>() {
			    @Override public Observable<Entry> call(Entry entry) {
			    		return Observable.just(entry);
			    }
		})
		.filter(entry -> entryExists(entry))
		.map(entry -> mapEntryPair(entry))
		.subscribeOn(Schedulers.computation())					
		.observeOn(Schedulers.computation())
		.doOnCompleted(() -> onParsingFinished(this))
		.subscribe(modelPair -> onModelMapped(this, modelPair), throwable -> onMappingError(throwable));
	}
	
	//Set section data
	private void applySectionInfo(int pNumberInSection, int pSectionPageNumber, int color, ArrayList<Entry> pModelsToUpdate){
		// A section with no counted articles changes nothing.
		if(pNumberInSection > 0)
		{
			for(Entry model : pModelsToUpdate){
				model.setTotalCountInSection(pNumberInSection);
				model.setSectionPageNumber(pSectionPageNumber);
				model.setColor(color);
			}
		}
	}
	

	public static void onMappingError(Throwable throwable) {
		logMappingError(throwable);
	}

	public static void startModelMapping(KGDataSourceFilter dataSourceFilter) {
		dataSourceFilter.subscribeToModelMapping();
	}
	public static void onModelMapped(KGDataSourceFilter dataSourceFilter, Object[] modelPairs) {
		dataSourceFilter.addMappedModels(modelPairs);
	}
	
	private void addMappedModels(Object[] modelPair) {
		if(modelPair != null) {
			
			CachedEntry cacheEntry = (CachedEntry)modelPair[0];
			logger.w("[Rx - CachedEntry] Mapped entry " + cacheEntry.getPosition());
			// Position was set in generateAtomEntryModels to the model's index, so the cached
			// entry takes the original model's slot.
			atomEntryModels.set(cacheEntry.getPosition(), cacheEntry);
			
			// Placeholder pages get no card, and cards flagged as hidden are dropped.
			if(!"interstitial_ad_placeholder".equals(cacheEntry.getPageType())) {
				// panel model
				CardModel card = (CardModel)modelPair[1];
				logger.w("[Rx - CardModel] Mapped model " + card.getPageNumber());
				if(!card.shouldHideCard()) {
					cardModels.add(card);
				}
			}
		}
	}
	
	private void finishParsing(){		
		// Each card gets the total card count and its own index; for example, 3 cards get
		// positions 0, 1 and 2 and a page count of 3.
		for(int i = 0;i< cardModels.size(); i++) {
			cardModels.get(i).setPageCount(cardModels.size());
			cardModels.get(i).setPositionInList(i);
		}
		
		logger.w("[Rx] Parsing atom entries complete!");
		modelsParsed = true;
		RxEventBus.post(new AtomEntryParseCompletedEvent());
	}

	private static void logMappingError(Throwable throwable) {
		logger.w("[Rx] Error occurred in the mapping process: " + throwable.getMessage());
	}
	
	public static void onParsingFinished(KGDataSourceFilter dataSourceFilter) {
		dataSourceFilter.finishParsing();
	}
	
	public static Object[] mapEntryPair(Entry entry) {
		return createEntryPair(entry);
	}

	private static Object[] createEntryPair(Entry entry) {
		CachedEntry cachedModel = CachedEntry.Mapper.createFromEntry(entry);
		CardModel cardModel = CardModel.Mapper.createFromEntry(entry);
		return new Object[] { cachedModel, cardModel };
	}

	private static Boolean isNotNull(Entry entry) {
		return entry != null;
	}
	
	public boolean areModelsParsed(){
		return modelsParsed;
	}
	
	public void generateAtomEntryModels(){
		
		//Generate models for items based on content
		int numberOfItems = mFilteredToOriginalPageNumbers.size();
		
		ArrayList<Entry> sectionEntryModels = new ArrayList<Entry>();
		
		//Accumulators for objects of a common section
		int countInSection = 0; 
		int pageNumberInSection = 0;
		int sectionColor = 0;
		
		//Iterate through all articles
		for(int index = 0; index < numberOfItems; index++){
			
			//Get the Atom entry data for this item
			AtomEntry entry = mSource.entryForPageNumber( mFilteredToOriginalPageNumbers.get(index));
			
			//Map and add this item to the collection
			Entry model 				= Entry.Mapper.createFromAtomEntry(entry);															
			model.setFilteredPageNumber(index);
			model.setOriginalPageNumber(mFilteredToOriginalPageNumbers.get(index));
			// This equals the index only when the list starts empty, because each call appends a
			// fresh set of models.
			model.setPosition(atomEntryModels.size());	
						
			//Check if this is the start of a new section, if so, apply section data to previous articles
			if("section".equals(model.getPageType())) {
				
				//Apply accumulated data
				applySectionInfo(countInSection, pageNumberInSection, sectionColor, sectionEntryModels);
				
				//Clear list
				sectionEntryModels.clear(); 

				sectionColor = model.getColor();
				pageNumberInSection = index;
				countInSection = 0;
				
				
			//If this item is an Article, then add it to our collection and increment count
			} else if(model.getLevel() == Entry.ARTICLE_LEVEL) {
				
				// Placeholders are still saved as models but do not count toward their section.
				if(!"interstitial_ad_placeholder".equals(model.getPageType())){			
					countInSection++;
					model.setNumberInSection(countInSection);
					sectionEntryModels.add(model);
				}
				
			}
			
			//Save to model collection regardless of it type
			atomEntryModels.add(model);
		}
		
		//Finish up, apply data for the last category
		applySectionInfo(countInSection, pageNumberInSection, sectionColor, sectionEntryModels);
	}
	
	public Entry getAtomEntryModelForPage(int pageNumber){
		return atomEntryModels.get(pageNumber);
	}

	public List<Entry> getAtomEntryModels(){
		return atomEntryModels;
	}
	
	public int getCardIndexForPageNumber(int pageNumber){
		for(CardModel model : cardModels){
			if(model.getPageNumber() == pageNumber){
				return cardModels.indexOf(model);
			}
		}
		
		// A page with no card also gives 0, the same result as the first card.
		return 0;
	}
	
	public CardsModelList getCardModelList(){
		return cardModels;
	}
	
	public void onDestroy(){
		// The subscription is set on the thread started by parseAtomEntryModels, so before then
		// this does nothing.
		if (subscription != null){
			subscription.unsubscribe();
		}
	}

	public void parseAtomEntryModels(){
		// The thread only subscribes; mapping and result handling run on the computation
		// scheduler.
		new Thread(() -> startModelMapping(this), "rx-thread").start();
	}

	protected void setOrginalToFilteredPageNumbers(){
		int pageCount = mFilteredToOriginalPageNumbers.size();
		mOriginalToFilteredPageNumbers = new SparseIntArray(pageCount);
		for (int index = 0; index < pageCount; index++)
		{
			int originalPageNumber = mFilteredToOriginalPageNumbers.get(index);
			// put overwrites, so an original page listed twice, such as an inserted ad
			// placeholder, maps to its last filtered index.
			mOriginalToFilteredPageNumbers.put(originalPageNumber, index);
		}
	}
}
