/*
 * Builds plain-text share intents for the current page. canShare resolves the ACTION_SEND
 * "text/plain" targets when the page is valid, and getIntents fills each resolved intent with a
 * subject and a body made from templates that callers can change. The subject template takes the
 * page title and external URL. The body template also takes the page summary and the page's own
 * content, which is fetched from its URL and turned from HTML into plain text.
 */
package com.altero.pugpig.sharing;

import android.content.Intent;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GenericSharing extends DocumentSharingBase implements DocumentSharingDelegate {
	
	private PagedDocControl pageControl;
	/**
	 * By default the subject is just the title and the body just the page content, until
	 * setSubjectFormat or setTextFormat replace these templates.
	 */
	private String subjectFormat = "%title%";
	private String textFormat = "%content%";
	private List<Intent>resolvedPackages;

	public GenericSharing(PagedDocControl control) {
		pageControl = control;
	}

	private String subject() {
		String subject = StringUtils.stringWithNormalisedWhitespace(getPageTitle(pageControl));

		subject = stringReplaceWithSizeLimit(subjectFormat, "title", subject, 0);
		// The URL is put in with a plain replace after the title, so a %url% inside the title text
		// is also replaced.
		subject = subject.replace("%url%", getExternalURL(pageControl));
		
		return subject;
	}
	
	private String text() {
		String title = StringUtils.stringWithNormalisedWhitespace(getPageTitle(pageControl));
		String summary = getPageSummary (pageControl);
		// Fetches the page's HTML through the data source's URL for the current page number. This
		// runs on every call to text(), so getIntents repeats the fetch for each target.
		String contentHTML = StringUtils.stringWithContentsOfURL(pageControl.dataSource().urlForPageNumber(pageControl.pageNumber()));
		String content = StringUtils.htmlToPlainText(contentHTML);
		
		String url = getExternalURL(pageControl);

		String text = textFormat;
		text = stringReplaceWithSizeLimit(text, "title", title, 0);
		text = text.replace("%url%", url);
		// The summary and the content get separate size limits of 1024 and 2048.
		text = stringReplaceWithSizeLimit(text, "summary", summary, 1024);
		text = stringReplaceWithSizeLimit(text, "content", content, 2048);
		
		return text;
	}


	@Override
	public boolean canShare() {
		DocumentDataSource dataSource = pageControl.dataSource();
		// Targets are resolved only when the page number is below the page count and the data
		// source is a DocumentExtendedDataSource; otherwise resolvedPackages keeps whatever it
		// held before.
		if (pageControl.pageNumber() < dataSource.numberOfPages() && dataSource instanceof DocumentExtendedDataSource) {
			resolvedPackages = buildPackageList( Intent.ACTION_SEND, "text/plain" );
		}
		
		return (resolvedPackages!=null && resolvedPackages.size()>0);
	}


	@Override
	public List<Intent> getIntents() {
		ArrayList<Intent> intents = new ArrayList<Intent>();
		// resolvedPackages is set only in canShare, so this needs a successful canShare call
		// first.
		for (Intent intent:resolvedPackages) {
			String packageName = intent.getPackage();
			String className = intent.getComponent().getClassName();
			// This one Twidroid Facebook plugin activity is left out of the generic list.
			if (packageName.equals("com.twidroid") && className.equals("com.twidroid.activity.PluginShareFacebook")) {
				continue;
			}
			getExternalURL(pageControl);
		    intent.putExtra(Intent.EXTRA_SUBJECT, subject());
		    intent.putExtra(Intent.EXTRA_TEXT, text());
			// EXTRA_STREAM is added only when sharedImageUri returns an image.
			if (sharedImageUri(pageControl)!=null) {
				intent.putExtra(Intent.EXTRA_STREAM, sharedImageUri(pageControl));			
			}
			intents.add(intent);
		}
		return intents;
	}


	public void setSubjectFormat(String subjectFormat) {
		this.subjectFormat = subjectFormat;
	}

	public void setTextFormat(String textFormat) {
		this.textFormat = textFormat;
	}
	
	public String subjectFormat() {
		return subjectFormat;
	}

	public String textFormat() {
		return textFormat;
	}
}
