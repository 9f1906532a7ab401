/*
 * Builds the page list shown to the reader. The parent applies the predicate; then, when
 * interstitials are on, one ad placeholder page from the source is inserted into the filtered list
 * after runs of articles, and its positions are recorded. The constructor then builds the reverse
 * map and one Entry model per page, and notes which pages show fractional ads. The order matters:
 * the map and models read the finished list, and the fractional-ad check reads the models by
 * filtered index.
 */
package uk.co.tellelio.kindlefire.datasource.filters;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.AtomFeedDataSource;

import java.util.ArrayList;
import java.util.List;

import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.model.Entry;
import uk.co.tellelio.kindlefire.services.ConfigurationData;
import uk.co.tellelio.kindlefire.util.XmlSchemes;

public class DataFilter extends KGDataSourceFilter implements XmlSchemes {

	private boolean interstitialsEnabled;
	private boolean fractionalAdsEnabled;
	/**
	 * Source page number of the first placeholder page, or -1 when the source has none. It stays 0
	 * when interstitials are disabled, and isThisPageAnAd checks that flag first.
	 */
	private int interstitialPageNumber;
	/**
	 * Filtered indexes that hold the placeholder page. It stays null when interstitials are
	 * disabled.
	 */
	private List<Integer> adPlaceholderPositions;
	private List<Integer> articlePositionsWithAds;

	
	public DataFilter(AtomFeedDataSource source, Predicate<AtomEntry> predicate, boolean interstitialsEnabled, boolean fractionalAdsEnabled) {
		super(source, predicate);
		
		this.fractionalAdsEnabled = fractionalAdsEnabled;
		this.interstitialsEnabled = interstitialsEnabled;
		
		if(interstitialsEnabled) {
			initInterstitials();
			collectAdPlaceholderPositions();
		}
		
		setOrginalToFilteredPageNumbers();
		generateAtomEntryModels();
		collectArticlePositionsWithAds();
	}
		
	private void collectArticlePositionsWithAds() {
		articlePositionsWithAds = new ArrayList<>();
	
		int index = 0;
		for(index = 0; index < mFilteredToOriginalPageNumbers.size(); index++) {
			
			//Remember the positions of the pages that display fractional ads
			if(shouldThisPageDisplayFractionalAds(index)) {
				articlePositionsWithAds.add(index);
			}
		}
	}

	private void insertInterstitialAds(int categoryPageNumber)
	{	
		// Counts articles from the start of this call across section boundaries; section pages do
		// not reset it.
		int interstitialCategoryCount = 0;
		boolean displayInterstitials = true;
		int indexToStartAt = 0;
		
		if (categoryPageNumber < 0) {
			indexToStartAt = 0;
		} else {
			indexToStartAt = categoryPageNumber;
		}
		// Each call inserts at most one ad and then recurses from just past it. For example, with
		// a first count of 3 and a section at 0 followed by articles, the article at index 3 gets
		// the ad at 4, and the next call starts at 5 using the next-ad count. A count below 1
		// never matches, so no ad is inserted.
		for(int index = indexToStartAt; index < this.mFilteredToOriginalPageNumbers.size(); index++)
		{
			AtomEntry atomEntry = mSource.entryForPageNumber(mFilteredToOriginalPageNumbers.get(index));
		
			// Level "1" entries start a section and re-enable ads unless the section's hide
			// category is "1". Any exception while reading that category leaves ads enabled.
			if("1".equals(atomEntry.categoryWithScheme("http://schema.pugpig.com/level")))
			{
				displayInterstitials = true;
				try
				{
					String hideInterstitialsForSection = atomEntry.categoryWithScheme("http://schema.pugpig.com/hide-section-interstitial-advert");
					if ((hideInterstitialsForSection != null) &&
						("1".equals(hideInterstitialsForSection)))
					{
						displayInterstitials = false;
					}
				}
				catch (Throwable e)
				{
					//EXCEPTION : Do nothing
				}
			}
			else
			{
				if (displayInterstitials)
				{
					interstitialCategoryCount++;
					ConfigurationData config = TurnerApplication.remoteConfig();
					int countToCheckFor = (categoryPageNumber < 0)
							? config.getFirstInterstitialAdArticleViews()
							: config.getNextInterstitialAdArticleViews();
					if (interstitialCategoryCount == countToCheckFor)
					{
						mFilteredToOriginalPageNumbers.add(index + 1, interstitialPageNumber);
						int categoryPageNumberToStartAt = index+2;
						insertInterstitialAds(categoryPageNumberToStartAt);
						return;
					}
				}
			}
		}
			
	}
	
	public static boolean isAdPlaceholder(AtomEntry entry){
		return hasPlaceholderPageType(entry);
	}
	
	private void collectAdPlaceholderPositions() {
		adPlaceholderPositions = new ArrayList<>();
		
		for(int index = 0; index < mFilteredToOriginalPageNumbers.size(); index++) {
			// Runs after insertion, so it finds every inserted copy, plus any page with that
			// number that the predicate kept.
			if(mFilteredToOriginalPageNumbers.get(index) == interstitialPageNumber) {
				adPlaceholderPositions.add(index);
			}
		}
	}
	
	private static boolean hasPlaceholderPageType(AtomEntry pEntry)
	{
		String pageType = pEntry.categoryWithScheme("http://schema.pugpig.com/pagetype");
		if(pageType == null)
		{
			return false;
		}
		return pageType.equals("interstitial_ad_placeholder");
	}
	
	private void initInterstitials() {
		
		interstitialPageNumber = findInterstitialPageNumber();
		
		if(interstitialPageNumber >= 0) {
			insertInterstitialAds(-1);
		}
	}
	
	private int findInterstitialPageNumber() {
		// The throwaway filter keeps only placeholder pages, so its page 0 is the first one in the
		// source, or -1 if there is none.
		KGDataSourceFilter filteredSource = new KGDataSourceFilter(mSource, entry -> isAdPlaceholder(entry));
		return filteredSource.getOriginalPageNumber(0); //First placeholder page of the source
	}
	
	public List<Integer> getPositionsForAdPlaceholders() {
		return adPlaceholderPositions;
	}
	
	public List<Integer> getPositionsForArticlesWithAds() {
		return articlePositionsWithAds;
	}

	public boolean isThisPageAnAd(int pageNumber) {
		return (interstitialsEnabled) ? interstitialPageNumber == mFilteredToOriginalPageNumbers.get(pageNumber): false;
	}
	
	public boolean shouldThisPageDisplayFractionalAds(int pageNumber) {
		//If fractional ads are switched off, no ads are required
		if(!fractionalAdsEnabled) {
			return false;
		} else {
			//If fractional ads are enabled, ask respective model if ads should be displayed

			Entry fileredEntry = getAtomEntryModels().get(pageNumber);
			return fileredEntry.shouldDisplayFractionalAds();
		}
	}
	
}
