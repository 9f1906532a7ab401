/*
 * Static helpers that wrap the shared DocumentManager to find, filter, order, remove and open
 * downloaded editions. Age is counted in whole days: both the current time and an edition's issue
 * date are turned from epoch milliseconds into day counts, and the difference is compared with a
 * keep period. The keep period is read from the default shared preferences and falls back to a
 * resource integer. Lookups accept editions only if they are in an allowed state and still inside
 * that period. Removal clears each edition's cached content and, unless its state is 0, its image
 * cache.
 */
package uk.co.tellelio.kindlefire.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.TurnerFileURLCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.images.cache.EditionImageCacheManager;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.util.TurnerLog;

import unnamed.DocumentOrder;

public class EditionManager {
	private static final TurnerLog logger = TurnerLog.getLogger(EditionManager.class);
	/**
	 * Read once, when the class is first loaded, from the application instance's resources; it is
	 * used whenever no keep period has been saved.
	 */
	private static final int defaultValidityDays = TurnerApplication.getInstance()
			.getResources().getInteger(R.integer.default_edition_validity_period);

	private EditionManager() {
	}

	/**
	 * Uses the same preference key and fallback as removeEditionsOlderThanSelectedPeriod, so
	 * lookups and removal measure age against one setting.
	 */
	private static int getKeepPeriodDays(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = context.getResources().getString(R.string.settings_key_keep_issues_for);
		return preferences.getInt(key, defaultValidityDays);
	}

	private static ArrayList<Document> getDocuments() {
		return DocumentManager.sharedManager().documents();
	}

	private static boolean isWithinValidityPeriod(final Context context, final Document document) {
		final long today = TimeUnit.MILLISECONDS.toDays(new Date().getTime());
		final int validityPeriod = getKeepPeriodDays(context);
		final long publishingDate = TimeUnit.MILLISECONDS.toDays(document.issueDate().getTime());
		// Strict comparison: with a 7-day period, an issue on day 100 is valid on day 106 (6 < 7)
		// and not on day 107 (7 < 7 is false).
		return (today - publishingDate) < validityPeriod;
	}

	/**
	 * Is there a possibility the Document to expire? If it is the current selected Document and we are reading it, then is not expired.
	 */
	private static boolean isExpiredAndNotCurrent(final Document document, final Document currentDocument, final int keepDays, final long today) {
		final long publishingDate = TimeUnit.MILLISECONDS.toDays(document.issueDate().getTime());
		// Uses greater-than, so with keepDays 7 and an issue on day 100, the document qualifies
		// from day 108 (8 > 7), not on day 107. The document being read is matched by uuid rather
		// than by reference.
		return (today - publishingDate) > keepDays && (currentDocument == null || !document.uuid().equals(currentDocument.uuid()));
	}

	public static int compareEditions(final Document lhs, final Document rhs) {
		return compareIssueDate(lhs, rhs);
	}

	private static int compareIssueDate(final Document lhs, final Document rhs) {
		// Arguments are swapped so the newer date sorts first: if lhs was issued after rhs, the
		// result is negative.
		return rhs.issueDate().compareTo(lhs.issueDate());
	}

	public static void clearRenderState() {
		final DocumentManager documentManager = DocumentManager.sharedManager();
		documentManager.clearRenderState();
	}

	public static Document getCurrentlyReadEdition() {
		final DocumentManager documentManager = DocumentManager.sharedManager();
		// Returns null when the shared manager has not been created, instead of failing.
		return (documentManager != null) ? documentManager.currentlyReadingDocument() : null;
	}

	public static Document getEditionIfAvailable(final Context context, final String uuid) {
		Document editionToOpen = null;
		final DocumentManager documentManager = DocumentManager.sharedManager();
		if (documentManager != null && !TextUtils.isEmpty(uuid)) {
			final Document document = documentManager.documentWithUuid(uuid);
			// Accepts state 5 or 3, while isEditionAvailable accepts only 5.
			if (document != null && (document.state() == 5
					|| document.state() == 3)
					&& isWithinValidityPeriod(context, document)) {
				editionToOpen = document;
			}
		}
		return editionToOpen;
	}

	public static Document getTodaysEdition() {
		final DocumentManager documentManager = DocumentManager.sharedManager();
		if (documentManager != null && documentManager.documents() != null) {
			for (Document download : documentManager.documents()) {
				// The manager's list is scanned in its own order, and the first match is returned.
				// DateUtils.isToday checks against the device's local calendar day.
				if (DateUtils.isToday(download.issueDate().getTime())
						&& download.state() == 5) {
					return download;
				}
			}
		}
		return null;
	}

	public static ArrayList<Document> getValidEditions(final Context context) {
		final DocumentManager documentManager = DocumentManager.sharedManager();
		final ArrayList<Document> documentToDisplay = new ArrayList<Document>();
		// Unlike the lookups above, this assumes the shared manager and its list are non-null.
		for (final Document download : documentManager.documents()) {
			if (isWithinValidityPeriod(context, download)) {
				documentToDisplay.add(download);
			}
		}
		return documentToDisplay;
	}

	public static boolean isEditionAvailable(final Context context, final String uuid) {
		final DocumentManager documentManager = DocumentManager.sharedManager();
		boolean isAvailable = false;
		if (documentManager != null && !TextUtils.isEmpty(uuid)) {
			final Document document = documentManager.documentWithUuid(uuid);
			if (document != null && document.state() == 5
					&& isWithinValidityPeriod(context, document)) {
				isAvailable = true;
			}
		}
		return isAvailable;
	}

	public static boolean isInitialised() {
		return DocumentManager.sharedManager() != null;
	}

	public static void removeAllEditions() {
		final DocumentManager documentManager = DocumentManager.sharedManager();
		for (final Document document : getDocuments()) {
			((TurnerFileURLCache) document.cache()).removeDocumentContentAvailable(document);
			// Cached content is cleared for every document, but the image cache is cleared only
			// for documents whose state is not 0.
			if (document.state() != 0) {
				EditionImageCacheManager.clearEditionImageCache(document);
			}
		}
		// Runs only after the loop, so every document's caches are handled before the manager
		// drops its list.
		documentManager.removeAllDocuments();
	}

	public static void removeEditionsOlderThanSelectedPeriod(final Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = context.getResources().getString(R.string.settings_key_keep_issues_for);
		// Reads the same setting as getKeepPeriodDays, and falls back to the same default when it
		// is unset.
		final int selectedPeriodDays = preferences.getInt(key, defaultValidityDays);

		try {
			final DocumentManager documentManager = DocumentManager.sharedManager();
			final Iterator<Document> documentsIterator = getDocuments().iterator();
			final Document currentlyReadingDocument = documentManager.currentlyReadingDocument();
			// Computed once before the loop, so every document is measured against the same day.
			final long today = TimeUnit.MILLISECONDS.toDays(new Date().getTime());
			while (documentsIterator.hasNext()) {
				final Document document = documentsIterator.next();

				if (isExpiredAndNotCurrent(document, currentlyReadingDocument, selectedPeriodDays, today)) {
					final TurnerApplication instance = TurnerApplication.getInstance();
					// The state observer stops watching the document before the document leaves
					// the list and the manager. After that, its content and image caches are
					// cleared.
					instance.getGlobalDocumentStateObserver().unobserveDocument(document);
					// Removal goes through the iterator, so the list can change during the loop
					// without a ConcurrentModificationException.
					documentsIterator.remove();
					documentManager.removeDocument(document);
					((TurnerFileURLCache) document.cache()).removeDocumentContentAvailable(document);
					if (document.state() != 0) {
						EditionImageCacheManager.clearEditionImageCache(document);
					}
				}
			}
		} catch (NullPointerException e) {
			//ignore
		}
	}

	public static void setCurrentReadingEdition(final Document opening) {
		final DocumentManager documentManager = DocumentManager.sharedManager();
		// The current document is cleared first, and only then is the new one set.
		documentManager.setCurrentlyReadingDocument(null);
		documentManager.setCurrentlyReadingDocument(opening);
	}

	public static void setDownloadDelegate(final AppDelegate delegate) {
		final DocumentManager documentManager = DocumentManager.sharedManager();
		documentManager.setDownloadDelegate(delegate);
	}

	public static boolean shouldOpenTodaysEdition() {
		boolean shouldOpen = false;
		try {
			final ArrayList<Document> documentArray = getDocuments();
			if (documentArray != null && documentArray.size() > 0) {
				// Sorting is done in place on the list returned by the shared manager, and index 0
				// is taken as the most recent edition.
				Collections.sort(documentArray, DocumentOrder.comparator());
                final Document mostRecentEdition = documentArray.get(0);
                final String mostRecDateString = uk.co.tellelio.kindlefire.util.DateUtils.getEditionAnalyticsFormattedDate(mostRecentEdition.issueDate());
                logger.d("###most most recent edition is " + mostRecDateString);
				// All three conditions must hold before the carousel is started: the edition is
				// dated today in local time, its formatted date differs from the one stored by
				// AppDataManager, and its state is 5.
				if (DateUtils.isToday(mostRecentEdition.issueDate().getTime())
						&& !mostRecDateString.equals(AppDataManager.getMostRecentEdition())
						&& mostRecentEdition.state() == 5) {
					//most most recent was downloaded but not opened yet, should open
					logger.d("###most most recent was downloaded but not opened yet, should open");
					EditionCarouselActivity.start(TurnerApplication.getInstance());
				}
			}
		} catch (NullPointerException ignored) {
		}
		return shouldOpen;
	}
}
