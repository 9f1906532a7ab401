/*
 * Share delegate limited to the two listed packages through a text/plain send intent; the intent
 * text is the page's external URL and the shared page image is attached as a stream when
 * available. As with the email delegate, canShare must have filled resolvedPackages before
 * getIntents is called.
 */
package com.altero.pugpig.sharing;

import android.content.Intent;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.ui.PagedDocControl;

import java.util.ArrayList;
import java.util.List;

public class FacebookSharing extends DocumentSharingBase implements DocumentSharingDelegate {
	
	public FacebookSharing(PagedDocControl targetControl) {
		pageControl = targetControl;
	}
	
	private PagedDocControl pageControl;
	private List<Intent> resolvedPackages;
	
	@Override
	public boolean canShare() {
		DocumentDataSource data = pageControl.dataSource();
		
		// An out-of-range page or a non-extended data source leaves resolvedPackages as it was.
		if (pageControl.pageNumber() < data.numberOfPages() && data instanceof DocumentExtendedDataSource)
			resolvedPackages = buildPackageList(Intent.ACTION_SEND, "text/plain", "com.facebook.katana", "com.amazon.kindle.facebook");
		
		return resolvedPackages != null && resolvedPackages.size() > 0;
	}

	@Override
	public List<Intent> getIntents() {
		List<Intent> intents = new ArrayList<Intent>();
		
		for (Intent i : resolvedPackages) {
			i.putExtra(Intent.EXTRA_TEXT, getExternalURL(pageControl));
			
			if (sharedImageUri(pageControl) != null)
				i.putExtra(Intent.EXTRA_STREAM, sharedImageUri(pageControl));
			
			intents.add(i);
		}
		
		return intents;
	}
}
