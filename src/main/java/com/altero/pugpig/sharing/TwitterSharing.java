/*
 * Builds share intents for Twitter clients for the current page. canShare resolves ACTION_SEND
 * "text/plain" targets, passing four named client packages, and getIntents fills each target with
 * a tweet made from a template holding the page title and external URL. The tweet goes only in
 * EXTRA_TEXT, and the page image is attached where the client allows it.
 */
package com.altero.pugpig.sharing;

import android.content.Intent;
import android.os.Build;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.ui.PagedDocControl;

import java.util.ArrayList;
import java.util.List;

public class TwitterSharing extends DocumentSharingBase implements DocumentSharingDelegate {

	private PagedDocControl pageControl;
	private String tweetFormat;
	private List<Intent>resolvedPackages;

	public TwitterSharing(PagedDocControl pageControl) {
		super();
		this.pageControl = pageControl;
		tweetFormat = "%title%";
	}

	@Override
	public boolean canShare() {
		DocumentDataSource dataSource = pageControl.dataSource();
		// Uses the same validity test as the generic sharer: the page number must be below the
		// page count and the data source must be a DocumentExtendedDataSource; otherwise
		// resolvedPackages is left unchanged.
		if (pageControl.pageNumber() < dataSource.numberOfPages() && dataSource instanceof DocumentExtendedDataSource) {
			resolvedPackages = buildPackageList(
				Intent.ACTION_SEND, 
				"text/plain", 
				"com.twitter.android", 
				"com.levelup.touiteur", 
				"com.twidroid", 
				"com.handmark.tweetcaster"
			);
		}
	
		return (resolvedPackages!=null && resolvedPackages.size()>0);
	}

    @Override
	public List<Intent> getIntents() {
		ArrayList<Intent> intents = new ArrayList<Intent>();

		// Needs a successful canShare call first, since resolvedPackages is null until then.
		for (Intent intent:resolvedPackages) {
			String packageName = intent.getPackage();
			String className = intent.getComponent().getClassName();
			
			// For Twidroid only its SendTweet activity is kept; its other share activities are
			// skipped.
			if (packageName.equals("com.twidroid") && !className.equals("com.twidroid.activity.SendTweet")) {
				continue;
			}
			boolean allowImageAttachment = true;
			if (packageName.equals("com.twitter.android")) {
				// No image attachment for the Twitter app on API levels 11-13
				allowImageAttachment &= (Build.VERSION.SDK_INT != 11 && Build.VERSION.SDK_INT != 12 && Build.VERSION.SDK_INT != 13);
			}

			String subject = tweetFormat;

			subject = stringReplaceWithSizeLimit(subject, "title", getPageTitle(pageControl), 0);
			subject = subject.replace("%url%", getExternalURL(pageControl));
			
		    intent.putExtra(Intent.EXTRA_TEXT, subject);
		    
			if (allowImageAttachment && sharedImageUri(pageControl)!=null) {
				intent.putExtra(Intent.EXTRA_STREAM, sharedImageUri(pageControl));
			}
			
			intents.add(intent);
		}

		return intents;
	}


	public String tweetFormat() {
		return tweetFormat;
	}

	/**
	 * The default template, set in the constructor, is the page title alone.
	 */
	public void setTweetFormat(String tweetFormat) {
		this.tweetFormat = tweetFormat;
	}

}
