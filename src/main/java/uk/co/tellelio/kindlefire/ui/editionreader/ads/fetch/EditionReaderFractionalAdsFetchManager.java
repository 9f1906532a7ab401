/*
 * Fractional ad fetcher that requests one ad per page whose article carries ads, keyed by the
 * page's unique id from the data source.
 */
package uk.co.tellelio.kindlefire.ui.editionreader.ads.fetch;

import java.util.List;

import uk.co.tellelio.kindlefire.ads.BaseAdsRequestManager;
import uk.co.tellelio.kindlefire.ads.FractionalAdsRequestManager;
import uk.co.tellelio.kindlefire.datasource.filters.DataFilter;
import uk.co.tellelio.kindlefire.model.Entry;

public class EditionReaderFractionalAdsFetchManager extends EditionReaderAdsFetchManager {

	private FractionalAdsRequestManager fractionalAdsRequestManager;

	public EditionReaderFractionalAdsFetchManager(DataFilter dataSource) {
		super(dataSource);
	}

	@Override
	protected String adTypeString() {
		return "fractional";
	}

	/**
	 * Sends the section name taken from the article entry together with the page's unique id.
	 */
	@Override
	protected void fetchAdForPage(String maxPageNumber, int numOfAd) {
		((FractionalAdsRequestManager) getBaseOnlineAdsRequestManager()).fetchAd(maxPageNumber, dataSource.uniqueIdForPageNumber(numOfAd));
		logger.d("Ads# Started fractional ad request for page " + numOfAd);
		logger.d("### Requesting fractional for page : " + numOfAd);
	}

	@Override
	public List<Integer> getAdsPositionsInDataSource() {
		return dataSource.getPositionsForArticlesWithAds();
	}

	@Override
	protected BaseAdsRequestManager getBaseOnlineAdsRequestManager() {
		// The manager is created on first use and then reused, so initAd in the base class and
		// fetchAd here go through the same instance.
		FractionalAdsRequestManager result = fractionalAdsRequestManager;
		if (result == null) {
			fractionalAdsRequestManager = result = new FractionalAdsRequestManager();
		}
		return result;
	}
	
	@Override
	protected Entry getRelevantArticleEntryForAd(Integer numOfAd, int position) {
		// The ad page number is used directly as the index into the entries, and position is
		// ignored.
		return dataSource.getAtomEntryModels().get(numOfAd);
	}

}
