/*
 * Presents a filtered, reordered view of an AtomFeedDataSource held in mSource, where page numbers
 * count positions in mFilteredToOriginalPageNumbers rather than source pages. Every per-page query
 * turns its filtered number into an original one with getOriginalPageNumber and passes the call to
 * the source unchanged. pageNumberForURL goes the other way through
 * mOriginalToFilteredPageNumbers. The class fills none of its three fields, so a subclass must set
 * all of them before any query, or the first call fails on null.
 */
package uk.co.tellelio.kindlefire.datasource.filters;

import android.util.SparseIntArray;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Raw types come from the ArrayList returned by propertiesForPageNumber with a scheme.
 */
@SuppressWarnings("rawtypes")
public class AbstractDataSourceFilter implements DocumentExtendedDataSource {

	protected AtomFeedDataSource mSource;
	/**
	 * The index is the filtered page number and the value the source page number. A source page
	 * may appear more than once, and numberOfPages is this list's size.
	 */
	protected List<Integer> mFilteredToOriginalPageNumbers;
	/**
	 * Reverse lookup from source page number to filtered page number, read only by
	 * getFilteredPageNumber.
	 */
	protected SparseIntArray mOriginalToFilteredPageNumbers;	
	
	@Override
	public String authorForPageNumber(int pageNumber)  {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.authorForPageNumber(originalPageNumber);
	}
		
	@Override
	public Date dateForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.dateForPageNumber(originalPageNumber);
	}
	
	
	public AtomEntry entryForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.entryForPageNumber(originalPageNumber);
	}
	
	@Override
	public URL  externalURLForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.externalURLForPageNumber(originalPageNumber);
	}
	
	public int getFilteredPageNumber(int originalPageNumber) {
		// Returns -1 for a source page the filter dropped. For a source page listed more than
		// once, it returns whichever index the builder stored last.
		int filteredPageNumber = mOriginalToFilteredPageNumbers.get(originalPageNumber, -1);
		return filteredPageNumber;
	}
	
	public int getOriginalPageNumber(int pageNumber) {
		
		int originalPageNumber = -1;
		// A number at or past the end yields -1, which callers hand to the source as is. A
		// negative number reaches List.get and throws IndexOutOfBoundsException.
		if(pageNumber < mFilteredToOriginalPageNumbers.size()) {
			originalPageNumber = mFilteredToOriginalPageNumbers.get(pageNumber);
		}
		
		return originalPageNumber;
	}
	
	@Override
	public URL linkForPageNumber(int pageNumber, String rel) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.linkForPageNumber(originalPageNumber, rel);
	}
	
	@Override
	public Dictionary linksForPageNumber(int pageNumber) {
		
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.linksForPageNumber(originalPageNumber);
	}
	
	@Override
	public int numberOfPages() {
		return mFilteredToOriginalPageNumbers.size();
	}
	
	@Override
	public int pageNumberForURL(URL url) {
		// The URL is resolved against the source first and then mapped back, so a URL whose page
		// was filtered out gives -1.
		int originalPageNumber = mSource.pageNumberForURL(url);
		return getFilteredPageNumber(originalPageNumber);
	}
	
	@Override
	public String pageTypeForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.pageTypeForPageNumber(originalPageNumber);
	}
	
	@Override
	public Dictionary propertiesForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.propertiesForPageNumber(originalPageNumber);
	}
	
	
	@Override
	public ArrayList propertiesForPageNumber(int pageNumber, String schemeURI) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.propertiesForPageNumber(originalPageNumber, schemeURI);
	}
	
	@Override
	public String sectionForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.sectionForPageNumber(originalPageNumber);
	}
	
	public AtomFeedDataSource source(){
		return mSource;
	}
	
	@Override
	public String summaryForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.summaryForPageNumber(originalPageNumber);
	}
	
	@Override
	public String titleForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.titleForPageNumber(originalPageNumber);
	}
	
	@Override
	public String uniqueIdForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.uniqueIdForPageNumber(originalPageNumber);
	}
	
	@Override
	public URL urlForPageNumber(int pageNumber) {
		int originalPageNumber = getOriginalPageNumber(pageNumber);
		return mSource.urlForPageNumber(originalPageNumber);
	}
}
