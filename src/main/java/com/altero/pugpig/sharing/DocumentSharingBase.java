/*
 * Provides static helpers shared by the sharing delegates: resolving activities that accept a send
 * intent, reading the page title, summary and external URL from the page control's data source,
 * producing a content Uri for a page image, and expanding size-limited %tag% placeholders in
 * templates. The image Uri is computed once and kept in static fields until resetCachedImage
 * clears them and deletes the written file, so callers must reset between pages or the previous
 * page's image is reused. The two static flags pick the image source: a linked file when
 * attachLinkRelation is set, otherwise a stored page snapshot when attachSnapshot is true.
 */
package com.altero.pugpig.sharing;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.FileManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DocumentSharingBase {
	
	/**
	 * Only consulted when attachLinkRelation is null; then the stored snapshot for the current
	 * page and orientation is attached.
	 */
	static boolean attachSnapshot = true;
    /**
     * Relation name passed to linkForPageNumber; when non-null it takes precedence over
     * attachSnapshot even if that link yields no image.
     */
    static String attachLinkRelation = null;
	
	protected DocumentSharingBase() {
		
	}
	
	/**
	 * Returns one explicit intent per activity that handles intentClass with intentMIME. With no
	 * packages every matching activity is included; otherwise the query is repeated per package
	 * and the results are concatenated in package order. An empty list means nothing matched.
	 */
	protected static List<Intent> buildPackageList(String intentClass, String intentMIME, String... packages) {
		List<Intent> targets = new ArrayList<Intent>();
		
		if (packages.length == 0) {
			Intent temp = new Intent(intentClass);
			temp.setType(intentMIME);
			
			List<ResolveInfo> resolved;
			if ((resolved = Application.context().getPackageManager().queryIntentActivities(temp, 0)) != null) {
				for (ResolveInfo r : resolved)
					targets.add(createIntent(intentClass, intentMIME, r));
			}
		} else {
			for (String p : packages) {
				Intent temp = new Intent(intentClass);
				temp.setPackage(p);
				temp.setType(intentMIME);
				
				List<ResolveInfo> resolved;
				if ((resolved = Application.context().getPackageManager().queryIntentActivities(temp, 0)) != null) {
					for (ResolveInfo r : resolved)
						targets.add(createIntent(intentClass, intentMIME, r));
				}
			}
		}
		
		return targets;
	}
	
	/**
	 * setClassName reads the package set on the line before, so that order matters. From Jelly
	 * Bean on the intent is wrapped in a LabeledIntent, using the activity's own label and icon
	 * and falling back to the ResolveInfo's when the activity's value is zero.
	 */
	protected static Intent createIntent(String intentClass, String intentMIME, ResolveInfo resolved) {
		Intent intent = new Intent(intentClass);
		
		intent.setType(intentMIME);
		intent.setPackage(resolved.activityInfo.applicationInfo.packageName);
		intent.setClassName(intent.getPackage(), resolved.activityInfo.name);
		
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? intent : new LabeledIntent(intent, intent.getPackage(), 
			resolved.activityInfo.labelRes != 0 ? resolved.activityInfo.labelRes : resolved.labelRes,
			resolved.activityInfo.icon != 0 ? resolved.activityInfo.icon : resolved.icon);
	}
	
	/**
	 * The image store keys variants by the orientation number as decimal text, so orientation 1
	 * gives the key "1".
	 */
	protected static String currentImageVariant(PagedDocControl target) {
		int orientation = target.orientationForSize(new Size(target.getWidth(), target.getHeight()));
		return String.format("%d", orientation);
	}
	
	/**
	 * This getter and the two below return "" both when the data source is not extended and when
	 * it returns null, so callers can substitute the result into templates without null checks.
	 */
	protected static String getExternalURL(PagedDocControl target) {
		DocumentDataSource dataSource = target.dataSource();
		
		if (!(dataSource instanceof DocumentExtendedDataSource))
			return "";
		
		URL external = ((DocumentExtendedDataSource)dataSource).externalURLForPageNumber(target.pageNumber());
		return external == null ?  "" : external.toString();
	}
	
	protected static String getPageSummary(PagedDocControl target) {
		DocumentDataSource dataSource = target.dataSource();
		
		if (!(dataSource instanceof DocumentExtendedDataSource))
			return "";
		
		String summary = ((DocumentExtendedDataSource)dataSource).summaryForPageNumber(target.pageNumber());
		return summary == null ? "" : summary;
	}
	
	protected static String getPageTitle(PagedDocControl target) {
		DocumentDataSource dataSource = target.dataSource();
		
		if (!(dataSource instanceof DocumentExtendedDataSource))
			return "";
		
		String title = ((DocumentExtendedDataSource)dataSource).titleForPageNumber(target.pageNumber());
		return title == null ? "" : title;
	}
	
	/**
	 * The flag separates "not yet computed" from "computed and null", so a failed lookup is not
	 * repeated until resetCachedImage.
	 */
	private static boolean hasCachedImageUri = false;
	private static Uri cachedImageUri = null;
	
	/**
	 * Deleting the file as well means a Uri handed out for an earlier page no longer serves that
	 * page's image.
	 */
	static void resetCachedImage() {
		hasCachedImageUri = false;
		cachedImageUri = null;
		
		String path = FileSharingProvider.getSharedFilePath();
		if (path != null)
			FileManager.removeItemAtPath(path);
	}
	
	protected static Uri sharedImageUri(PagedDocControl target) {
		
		if (hasCachedImageUri)
			return cachedImageUri;
		// Set before any work, so every early return below still counts as computed and keeps
		// returning null until reset.
		hasCachedImageUri = true;
		
		String imagePath = FileSharingProvider.getSharedFilePath();
		if (imagePath == null)
			return cachedImageUri;
		
		Bitmap snapshot = null;
		if (attachLinkRelation != null) {
            if (target.dataSource() instanceof DocumentExtendedDataSource) {
                URL imageUrl = ((DocumentExtendedDataSource) target.dataSource()).linkForPageNumber(target.pageNumber(), attachLinkRelation);
                // Only file-protocol links are read; any other URL leaves snapshot null and no
                // image is attached.
                if (imageUrl != null && imageUrl.getProtocol().equals("file")) {
                    byte[] imageBytes = DataUtils.dataWithContentsOfURL(imageUrl);
                    if (imageBytes != null) {
                        snapshot = BitmapUtils.decodeByteArray(imageBytes);
                    }
                }
            }
        } else if (attachSnapshot) {
			int orientation = target.orientationForSize(new Size(target.getWidth(), target.getHeight()));
			// The snapshot is used only when the pane manager reports one for the current page in
			// the current orientation.
			if (target.paneManager().hasSnapshotsForPageNumber(target.pageNumber(), orientation))
				snapshot = target.imageStore().imageForPageNumber(target.pageNumber(), currentImageVariant(target));
		}
		
		// The Uri is assigned only after the PNG write at quality 100 succeeds; on failure the
		// cached value stays null.
		if (snapshot != null && BitmapUtils.writeToFile(snapshot, imagePath, Bitmap.CompressFormat.PNG, 100) == true)
			cachedImageUri = FileSharingProvider.getSharedFileUri();
		
		return cachedImageUri;
	}
	
	/**
	 * Replaces each %search% or %search:N% tag with replacement cut to N characters; a tag without
	 * a number uses sizeLimit when it is positive, and sizeLimit 0 means no cut. N larger than the
	 * replacement is clamped to its length. Example: "%summary:3%" with "Hello" gives "Hel";
	 * "%summary%" with sizeLimit 1024 gives "Hello" whole.
	 */
	protected static String stringReplaceWithSizeLimit(String input, String search, String replacement, int sizeLimit) {
		// The digit group allows up to five digits, so "%title:%" still matches and is treated as
		// having no number, while a tag with six digits does not match and stays in the text
		// literally.
		Pattern tagFinder = Pattern.compile("%" + search + "(:\\d{0,5}+)?%");
		Matcher tagReplacer = tagFinder.matcher(input);
		
		StringBuffer result = new StringBuffer();
		while (tagReplacer.find() == true) {
			String tagOptions = tagReplacer.group(1);
			int tagSize = -1;
			
			if (tagOptions != null && tagOptions.length() > 1) {
				try {
					// A number that fails to parse leaves tagSize at -1, so the tag falls back to
					// sizeLimit.
					tagSize = Integer.parseInt(tagOptions.substring(1));
				} catch (NumberFormatException ex) { }
			}
			
			if (tagSize == -1 && sizeLimit > 0)
				tagSize = sizeLimit;
			
			String tagReplacement = replacement;
			if (tagSize != -1) {
				if (tagSize > replacement.length())
					tagSize = replacement.length();
				tagReplacement = replacement.substring(0, tagSize);
			}
			
			// Backslashes and dollar signs are escaped because appendReplacement would otherwise
			// read them as escapes and group references.
			tagReplacer.appendReplacement(result, tagReplacement.replace("\\", "\\\\").replace("$", "\\$"));
		}
		tagReplacer.appendTail(result);
		
		return result.toString();
	}
}
