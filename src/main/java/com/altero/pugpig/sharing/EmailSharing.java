/*
 * Email share delegate: canShare resolves message/rfc822 send handlers when the current page is in
 * range and the data source is extended, and getIntents fills each with a subject and body built
 * from format templates, plus the shared page image as a stream when one exists. Templates default
 * to "%title%" and "%content%" and can be replaced through the setters.
 */
package com.altero.pugpig.sharing;

import android.content.Intent;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailSharing extends DocumentSharingBase implements DocumentSharingDelegate {
	
	public EmailSharing(PagedDocControl targetControl) {
		pageControl = targetControl;
		subjectFormat = "%title%";
		bodyFormat = "%content%";
	}
	
	private PagedDocControl pageControl;
	private List<Intent> resolvedPackages;
	
	private String subjectFormat;
	private String bodyFormat;
	
	/**
	 * The title is whitespace-normalised and uncut, %url% is replaced literally, the summary is
	 * capped at 1024 and the content at 2048 characters unless a tag gives its own size. The page
	 * content is fetched from the page URL and turned from HTML into plain text on every call.
	 * Steps run in sequence on the growing result, so a substituted title that contains %url% or a
	 * %summary% tag is expanded by the later steps.
	 */
	private String body() {
		String title = StringUtils.stringWithNormalisedWhitespace(getPageTitle(pageControl));
		String summary = getPageSummary(pageControl);
		String url = getExternalURL(pageControl);
		String content = StringUtils.stringWithContentsOfURL(pageControl.dataSource().urlForPageNumber(pageControl.pageNumber()));
		content = StringUtils.htmlToPlainText(content);
		
		String result;
		result = stringReplaceWithSizeLimit(bodyFormat, "title", title, 0);
		result = result.replace("%url%", url);
		result = stringReplaceWithSizeLimit(result, "summary", summary, 1024);
		result = stringReplaceWithSizeLimit(result, "content", content, 2048);
		return result;
	}
	
	private String subject() {
		String title = StringUtils.stringWithNormalisedWhitespace(getPageTitle(pageControl));
		String url = getExternalURL(pageControl);
		
		String result;
		result = stringReplaceWithSizeLimit(subjectFormat, "title", title, 0);
		result = result.replace("%url%", url);
		return result;
	}

	public String bodyFormat() {
		return bodyFormat;
	}
	
	@Override
	public boolean canShare() {
		DocumentDataSource data = pageControl.dataSource();
		
		// resolvedPackages is assigned only here, so when this condition fails on a later call the
		// list from an earlier call remains and canShare can still return true.
		if (pageControl.pageNumber() < data.numberOfPages() && (data instanceof DocumentExtendedDataSource) == true)
			resolvedPackages = buildPackageList(Intent.ACTION_SEND, "message/rfc822");
		
		return resolvedPackages != null && resolvedPackages.size() > 0;
	}

	@Override
	public List<Intent> getIntents() {
		List<Intent> intents = new ArrayList<Intent>();
		
		for (Intent i : resolvedPackages) {
			i.putExtra(Intent.EXTRA_SUBJECT, subject());
			i.putExtra(Intent.EXTRA_TEXT, body());
			
			if (sharedImageUri(pageControl) != null)
				i.putExtra(Intent.EXTRA_STREAM, sharedImageUri(pageControl));
			
			intents.add(i);
		}
		
		return intents;
	}

	public void setBodyFormat(String bodyFormat) {
		this.bodyFormat = bodyFormat;
	}
	
	public void setSubjectFormat(String subjectFormat) {
		this.subjectFormat = subjectFormat;
	}
	
	public String subjectFormat() {
		return subjectFormat;
	}
}
