/*
 * Shows a downloaded edition in a paged document control and ties paging to share, toolbar,
 * loading overlay, ads, analytics and article metering. onCreate picks the edition and binds
 * views, viewDidLoad starts a loader keyed by the edition's uuid hash, and onLoadFinished connects
 * the control to this activity as observer and action target, creates the ad helpers and opens the
 * first page to show. After that, key-path callbacks for pageNumber and fractionalPageNumber drive
 * most of the work, while edition download progress and per-feed availability keep the loading
 * overlay current. Toolbar bus events are subscribed in onResume and released in onPause, and
 * viewDidUnload removes what configurePageControl registered. The card carousel is opened for a
 * result that moves the control to the chosen page.
 */
package uk.co.tellelio.kindlefire.ui.editionreader;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.DigitalEditionActivityBase;
import com.altero.pugpig.app.ViewLauncher;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.TurnerFileURLCache;
import com.altero.pugpig.ui.Control;
import com.altero.pugpig.ui.ImageViewController;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.PagedDocControlDelegate;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.ui.WebView;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.DocumentUtil;
import com.altero.pugpig.util.Observable;
import com.altero.pugpig.util.RunnableWith;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import uk.co.tellelio.appstates.States;
import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ads.AdsConfigurationManager;
import uk.co.tellelio.kindlefire.datasource.filters.AtomEntryParseCompletedEvent;
import uk.co.tellelio.kindlefire.datasource.filters.DataFilter;
import uk.co.tellelio.kindlefire.datasource.filters.KGImageStoreFilter;
import uk.co.tellelio.kindlefire.environment.Environment;
import uk.co.tellelio.kindlefire.images.cache.EditionImageCacheManager;
import uk.co.tellelio.kindlefire.model.Entry;
import uk.co.tellelio.kindlefire.model.Section;
import uk.co.tellelio.kindlefire.prefs.AppDataManager;
import uk.co.tellelio.kindlefire.prefs.EditionManager;
import uk.co.tellelio.kindlefire.prefs.UserDataManager;
import uk.co.tellelio.kindlefire.prefs.user.FontDataManager;
import uk.co.tellelio.kindlefire.rxbus.ContentsButtonClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.FontButtonClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.FontSizeChangedEvent;
import uk.co.tellelio.kindlefire.rxbus.LogoClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.rxbus.SectionLabelClickedEvent;
import uk.co.tellelio.kindlefire.services.CloudServices;
import uk.co.tellelio.kindlefire.services.PuzzleCompetitionEntry;
import uk.co.tellelio.kindlefire.ui.articlecarousel.ArticleCarouselActivity;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.components.DialogManager;
import uk.co.tellelio.kindlefire.ui.components.dialogs.FontSizeDialog;
import uk.co.tellelio.kindlefire.ui.components.dialogs.OfflineDialog;
import uk.co.tellelio.kindlefire.ui.components.toolbars.EditionReaderToolbar;
import uk.co.tellelio.kindlefire.ui.components.toolbars.TurnerShareActionProvider;
import uk.co.tellelio.kindlefire.ui.dao.DataDAO;
import uk.co.tellelio.kindlefire.ui.dao.DataDAOLoader;
import uk.co.tellelio.kindlefire.ui.dao.PageTypeInfo;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.ui.editionreader.ads.EditionReaderFractionalAdsHelper;
import uk.co.tellelio.kindlefire.ui.editionreader.ads.EditionReaderInterstitialAdsHelper;
import uk.co.tellelio.kindlefire.ui.ooyala.OOYalaPlayerActivity;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.CrashLogger;
import uk.co.tellelio.kindlefire.util.DateUtils;
import uk.co.tellelio.kindlefire.util.HtmlUtil;
import uk.co.tellelio.kindlefire.util.OoyalaUtil;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.UiUtil;
import uk.co.tellelio.kindlefire.util.Util;
import uk.co.tellelio.kindlefire.util.WebViewJSInjector;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

/**
 *
 * An activity for showing Edition Reader page
 *
 */
public final class EditionReaderActivity extends DigitalEditionActivityBase
		implements
		LoaderManager.LoaderCallbacks<DataDAO>,
		PagedDocControlDelegate,
		TurnerShareActionProvider.ShareIntentContent {

	/**
	 * Set by ButterKnife.bind in onCreate; setSupportActionBar uses this toolbar, so binding must
	 * come first.
	 */
	@Bind(R.id.data_toolbar)
	protected EditionReaderToolbar dataPageToolbar;
	@Bind(R.id.document_download_progress)
	protected ProgressBar documentDownloadProgressBar;
	@Bind(R.id.loading_screen)
	protected View loadingScreen;
	@Bind(R.id.loading_text_message)
	protected TextView loadingScreenTextMessage;
	/**
	 * Set to null in viewDidUnload after destroy, which is why the bus handler and the Handler in
	 * onLoadFinished test it before use.
	 */
	@Bind(R.id.paged_doc_control)
	protected PagedDocControlEx pageControl;

	/**
	 * Filled by the component injection at the start of onCreate; its configuration data supplies
	 * the ad switches and the page types that get no share button.
	 */
	@Inject
	CloudServices cloudServices;
	@Inject
	Environment environment;

	/**
	 * Matched in onActivityResult to pick out the carousel's result.
	 */
	private final static int CARD_CAROUSEL_REQUEST_CODE = 1;
	private final TurnerLog log = TurnerLog.getLogger(getClass());
	/**
	 * Created in onResume and nulled in onPause, so bus events are handled only while the activity
	 * is resumed.
	 */
	private EventSubscriptions eventSubscriptions;

	/**
	 * Exists only while the edition is still downloading; it is unsubscribed once the download
	 * completes or when the view unloads.
	 */
	private Subscription feedSubscription;
	private Document edition;
	private NudgeManagementHelper nudgeHelper;
	private EditionReaderFractionalAdsHelper fractionalAdsHelper;
	private EditionReaderInterstitialAdsHelper interstitialAdsHelper;

	/**
	 * Null until onLoadFinished; most helpers dereference it without a check, so they may only run
	 * after the loader has delivered.
	 */
	private DataDAO dataDao;
	/**
	 * The page view from the last snapshot callback; loadWebUrl and the configuration-change ad
	 * handling act on it.
	 */
	private WebView webView;

	/**
	 * Comes from the start intent or saved state; onLoadFinished sets it to an empty string once
	 * it has chosen a page for it, so a later load does not jump again.
	 */
	private String sharedArticleId;
	/**
	 * Running maxima from onSectionScroll commands; handlePageTransition resets both to 0 when the
	 * reader leaves a section page.
	 */
	private int sectionScrollMaxY = 0;
	/**
	 * Holds the page number of the last non-section page tracked by handlePageTransition, which
	 * getTriggerContent reuses for the share-attempt analytics.
	 */
	private int sectionScrollMaxX;
	private int sectionScrollY = 0;
	private int clickedSectionIndex = 0;
	/**
	 * -1 means no page has been metered yet; markArticleViewed sets it, and the benefits-dialog
	 * dismissal falls back to it.
	 */
	private int lastMeteredPageNumber = -1;
	/**
	 * -3 means no page has been shown yet; handlePageTransition skips its previous-page lookup
	 * while it holds this value.
	 */
	private int previousPageNumber = -3;
	/**
	 * Page last reported by pageNumber, also used to carry a restored or carousel-selected page
	 * into onLoadFinished before the control has pages.
	 */
	private int articleViewPage;
	/**
	 * Page type of the last non-section page tracked, paired with sectionScrollMaxX for share
	 * attempts.
	 */
	private String lastPageType;
	private TurnerShareActionProvider shareActionProvider;
	/**
	 * Navigation flags read by getNavigatedBy to label analytics; the pageNumber callback clears
	 * all three after each page change.
	 */
	private boolean swiped = false;
	private boolean tapped = false;
	private boolean linkClicked = false;
	/**
	 * While true, fractionalPageNumber changes do not mark the navigation as a swipe.
	 */
	private boolean activityPaused = false;
	/**
	 * -1 means no page to return to; openArticleCarousel clears it and markArticleViewed or a
	 * carousel result set it.
	 */
	private int lastViewedPage = -1;
	private int selectedArticlePosition = -1;
	/**
	 * Type of the page last displayed; onResume defaults it to "section" when no page has been
	 * shown yet.
	 */
	private String pageType;
	/**
	 * Set on a configuration change and consumed by the next content size change, so ads are
	 * adjusted once the new width is laid out.
	 */
	private boolean configurationChanged;
	/**
	 * When true, dismissing the benefits dialog reopens the carousel instead of returning to a
	 * page.
	 */
	private boolean comingFromCardCarousel = false;
	/**
	 * Set by trackIndexPage and read then cleared by trackArticleView, so one index-page view
	 * yields a single "Index Page" headline there.
	 */
	private boolean indexPageShown;

	public EditionReaderActivity() {
		super(R.layout.edition_reader_activity);
	}

	/**
	 * Creates card carousel start activity intent and starts the activity.
	 */
	private void openArticleCarousel() {
		// Clearing lastViewedPage and setting the carousel flag make a later benefits-dialog
		// dismissal reopen the carousel rather than jump to an old page.
		lastViewedPage = -1;
		comingFromCardCarousel = true;
		// previousPageNumber is passed as the page the reader is on, so the carousel can start
		// from it.
		Intent cardCarouselIntent = ArticleCarouselActivity
				.createStartActivityIntent(this, edition, dataDao, previousPageNumber);
		startActivityForResult(cardCarouselIntent, CARD_CAROUSEL_REQUEST_CODE);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Prepares share intent
	 */
	private void prepareShare(int pageNumber) {
		// shareActionProvider stays null until onCreateOptionsMenu runs, so share setup is skipped
		// for pages reached before the menu exists.
		if(shareActionProvider != null) {
			try {

				shareActionProvider.shareIntentContent = this;
				Entry currentAtomEntryModel = dataDao.getFilteredDataSource().getAtomEntryModelForPage(pageNumber);
				// The entry comes from the pageNumber argument but the page type info from the
				// control's current page; the pageNumber callback passes the current page, so both
				// refer to the same page there.
				final PageTypeInfo pageTypeInfo = dataDao.getPageTypeInfo(pageControl.pageNumber());

				// Do not show the share button for the page types listed in the configuration data
				if (!cloudServices.configurationData().getPageTypesWithoutShareButton().contains(currentAtomEntryModel.getPageType())
						&& currentAtomEntryModel.getShareLink() != null) {

					int cardIndex = dataDao.getFilteredDataSource().getCardIndexForPageNumber(pageNumber);
					CardModel cardModel = dataDao
							.getFilteredDataSource().getCardModelList().get(cardIndex);

					final Resources resources = getResources();
					final String emailShareText = resources.getString(R.string.email_share_text);
					// Subject falls back from the card heading to the card headline to the entry
					// title; for example an empty heading with headline "Budget" gives "Budget".
					String emailShareSubject = !TextUtils.isEmpty(cardModel.getAsString(CardXmlScheme.HEADING)) ? cardModel.getAsString(
							CardXmlScheme.HEADING) : !TextUtils.isEmpty(cardModel.getAsString(CardXmlScheme.HEADLINE))
							? cardModel.getAsString(CardXmlScheme.HEADLINE) : currentAtomEntryModel.getTitle();
					// Only the base intent is set here; extras are filled in per target app when
					// the user picks one.
					configureShareIntent(pageTypeInfo, currentAtomEntryModel, emailShareText,
							emailShareSubject
					);
				}
			}
			catch(Exception ex) {
				log.d("Failed setting share intent "+ex.toString());
			}
		}
	}

	private void loadEdition(Bundle savedInstanceState) {
		// The edition travels through EditionManager rather than the intent; when that reference
		// is gone and state was saved, it is reloaded from the saved uuid.
		edition = EditionManager.getCurrentlyReadEdition();
		if (edition == null) {
			if (savedInstanceState != null) {
				log.i("document manager lost reference to currently reading document. resetting it");
				String uuid = savedInstanceState.getString("DOCUMENT_UUID");
				edition = EditionManager.getEditionIfAvailable(getContext(), uuid);
				EditionManager.setCurrentReadingEdition(edition);
			} else {
				log.e("Currently read edition not set");
				// With no saved state there is nothing to recover from, so edition stays null.
				return;
			}
		}
		// ------ Negative path. Return to edition carousel ------------------
		DocumentDataSource ds = edition.dataSource();
		// A missing data source, zero pages or an unreadable document sends the reader back to the
		// edition carousel and closes this activity.
		if (ds == null || ds.numberOfPages() == 0 || !DocumentUtil.isDocumentReadable(edition)) {
			EditionCarouselActivity.start(this, false);
			finish();
			return;
		}
		// -----------------------------------------------------------------
		CrashLogger.updateState("current_edition", edition.uuid());

		// Records the edition as read and stores its issue date in analytics format as the most
		// recent edition.
		AppDataManager.addEditionUuidToReadList(edition.uuid());
		/**
		 * Analytics: Storing the most recently read edition number
		 */
		AppDataManager
				.setMostRecentEditionRead(DateUtils.getEditionAnalyticsFormattedDate(edition.issueDate()));
	}

	/**
	 * A NullPointerException here is logged and swallowed, so teardown goes on removing the
	 * remaining actions.
	 */
	private void removeControlAction(Control control, String key, int event) {
		try {
			control.removeActionForControlEvents(this, key, event);
		} catch (NullPointerException e) {
			CrashLogger.log("NullPointerException while removing control event: " + "key="
					+ key + ", eventID " + event);
		}
	}

	/**
	 * The page web view may still hold the previous page's ad, so its children are cleared before
	 * deciding whether this page gets one.
	 */
	private void handleFractionalAds(WebView view, int currentPageNumber) {
		// remove any fractional ad left in the web view
		if (view.getChildCount() > 0) {
			view.removeAllViews();
			log.d("fractional removing ads from webview");
		}

		// we should check if fractional ad is turned on in the cloud configuration
		// if fractional ad is turned off, we should simply skip ad creation
		if (cloudServices.configurationData().isTurnOnFractionalAds() && fractionalAdsHelper
				.shouldDisplayAdForPage(currentPageNumber)) {
			fractionalAdsHelper.setMainContainer(view);
			fractionalAdsHelper.addAdOnPage(view, currentPageNumber);
		}
	}

	/**
	 * Like removeControlAction, this logs and swallows a NullPointerException so teardown
	 * continues.
	 */
	private void removeObserverSafely(Observable observable, String observableKey) {
		try {
			observable.removeObserver(this, observableKey);
		} catch (NullPointerException e) {
			CrashLogger.log("NullPointerException while removing observer: " + "key="
					+ observableKey);
		}
	}

	/**
	 * The subscription filter lets through only the feed of the page on screen, so the overlay is
	 * recomputed only when that page's content arrives.
	 */
	private void onFeedAvailable(String feedName) {
		CrashLogger.log("[FEED_AVAILABLE] Feed for current page available: " + feedName);
		updateLoadingState(pageControl.pageNumber());
	}

	/**
	 * Analytics method: starts the timed article event when a page loads.
	 */
	private void trackArticleView(final String pageType, int pageNumber) {
		// getNavigatedBy also stops the running article timer for tap or swipe, so the previous
		// page's timer closes before a new one starts below.
		final String navigationType = getNavigatedBy();
		String advertType = dataDao.getAdvertType(pageType);
		String section = dataDao.getSectionName(pageControl.pageNumber());
		// Keeps the part of the state name before the first '|' and swaps double quotes for single
		// ones; for example Say "hi"|News becomes Say 'hi'.
		String headline = AdobeAnalyticsHelper.createStateName(dataDao.getArticleTitle(pageControl.pageNumber())).split("\\|")[0];
		if(headline.contains("\"")) {
			headline = headline.replace("\"", "'");
		}

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("newsstand.navigatedBy", navigationType);
		dataMap.put("newsstand.contenttype", pageType.toLowerCase());
		dataMap.put("newsstand.adverttype", advertType);
		dataMap.put("newsstand.section", section);

		// The index flag is consumed here, so only the first article view after an index page
		// carries "Index Page".
		if (indexPageShown) {
			dataMap.put("headline", "Index Page");
			indexPageShown = false;
		} else {
			// if the card is in crossword or puzzle section, tracking for card headline should be used
			if ("puzzles".equals(section)) {
				dataMap.put("headline", getCardHeadline(pageNumber));
			}
			else if ("interstitial_ad_placeholder".equals(pageType)) {
				dataMap.put("headline", "Interstitial Advert");
			}
			else {
				dataMap.put("headline", headline);
			}
		}
		// Sponsorship fields are sent only for ad_package and article pages, the types whose atom
		// entry carries them.
		if ("ad_package".equals(pageType) || "article".equals(pageType)) {
			Entry entryModel = dataDao.getFilteredDataSource()
					.getAtomEntryModelForPage(pageNumber);

			dataMap.put("sponsored", entryModel.isAtxSponsored());
			dataMap.put("campaignID", entryModel.getAtxCampaignId());
			dataMap.put("sponsoredArticleUrl", entryModel.getAtxCampaignURL());
		}

		// This timer is stopped by getNavigatedBy on the next tap or swipe, or when the contents
		// button is clicked.
		AdobeAnalyticsHelper.trackTimedArticleEventStart("time.article", dataMap);
	}



	/**
	 * Analytics method: tracks the article state on navigation, or the share attempt for a share event.
	 */
	private void trackArticleNavigation(final String pageType, int pageNumber, boolean shareEvent) {
		// Builds the same base fields as trackArticleView, but reports a state view, or for a
		// share event a share-attempt action instead.
		final String navigationType = getNavigatedBy();
		String advertType = dataDao.getAdvertType(pageType);
		String section = dataDao.getSectionName(pageControl.pageNumber());
		String headline = AdobeAnalyticsHelper.createStateName(dataDao.getArticleTitle(pageControl.pageNumber())).split("\\|")[0];
		if(headline.contains("\"")) {
			headline = headline.replace("\"", "'");
		}

		CrashLogger.log("Analytics# article navigation: " + navigationType);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("newsstand.navigatedBy", navigationType);
		dataMap.put("newsstand.contenttype", pageType.toLowerCase());
		dataMap.put("newsstand.adverttype", advertType);
		dataMap.put("newsstand.section", section);
		// articleView is set to "1" only for article pages reached by navigation, not for share
		// attempts.
		if("article".equals(pageType) && !shareEvent){
			dataMap.put("articleView","1");
		}

		if ("ad_package".equals(pageType) || "article".equals(pageType)) {
			Entry entryModel = dataDao.getFilteredDataSource()
					.getAtomEntryModelForPage(pageNumber);

			dataMap.put("sponsored", entryModel.isAtxSponsored());
			dataMap.put("campaignID", entryModel.getAtxCampaignId());
			dataMap.put("sponsoredArticleUrl", entryModel.getAtxCampaignURL());
		}

		// For navigation the headline is chosen by priority: index page first, then the card
		// headline in the puzzles section, then the page headline or the interstitial label.
		if(!shareEvent) {
			dataMap.put("headline", headline);
			if (indexPageShown) {
				dataMap.put("headline", "Index Page");
			} else {
				if ("puzzles".equals(section)) {
					dataMap.put("headline", getCardHeadline(pageNumber));
					AdobeAnalyticsHelper.trackState(getCardHeadline(pageNumber), dataMap);
				} else {
					trackHeadlineState(pageType, headline, dataMap);
				}
			}
		} else {
			// Share attempts use the page headline and send an action, not a state.
			dataMap.put("headline", headline);
			// send this analytic only if it is a share event.
			AdobeAnalyticsHelper.trackAction("newsstand.share.attempt", dataMap);
		}
	}

	/**
	 * Tracks the headline state, using a fixed headline for interstitial ads.
	 */
	private void trackHeadlineState(final String pageType, String headline, HashMap<String, Object> dataMap) {
		// Interstitial placeholders are tracked under the fixed name "Interstitial Advert" instead
		// of a headline.
		if("interstitial_ad_placeholder".equals(pageType)) {
			dataMap.put("headline", "Interstitial Advert");
			AdobeAnalyticsHelper.trackState("Interstitial Advert", dataMap);
		}
		else {
			dataMap.put("headline", headline);
			AdobeAnalyticsHelper.trackState(headline, dataMap);
		}
	}

	/**
	 * Analytics method: tracks Share action
	 */
	private void trackShare(String packageName, final PageTypeInfo pageTypeInfo, Entry entry) {
		// Reports the app chosen by package name, with page details read from the control's
		// current page and sponsorship from the entry captured when the intent was configured.
		log.d("package name " + packageName);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		String advertType = dataDao.getAdvertType(pageTypeInfo.getPageType());
		String navigationType = getNavigatedBy();
		String section = dataDao.getSectionName(pageControl.pageNumber());
		String pageType = dataDao.getPageType(pageControl.pageNumber());

		dataMap.put("sponsored",entry.isAtxSponsored());
		dataMap.put("campaignID",entry.getAtxCampaignId());
		dataMap.put("sponsoredArticleUrl",entry.getAtxCampaignURL());

		dataMap.put("newsstand.shareprovider", packageName);
		dataMap.put("newsstand.navigatedBy", navigationType);
		dataMap.put("newsstand.adverttype", advertType);
		dataMap.put("newsstand.section", section);
		// Unlike the other trackers, the headline is the raw title's first '|' segment without the
		// state-name step or quote replacement.
		dataMap.put("headline",
		            dataDao.getArticleTitle(pageControl.pageNumber()).split("\\|")[0]
		);
		dataMap.put("newsstand.contenttype", pageType.toLowerCase());
		AdobeAnalyticsHelper.trackAction("newsstand.share", dataMap);
	}

	/**
	 * Repositions the fractional ad container and sets the puzzle SDK script flag in the page source.
	 */
	private void injectScripts(StringBuilder pageContent) {
		// Both the background and foreground data-source loads pass through here, so every page
		// source gets the same rewrite.
		boolean useTabletAdSizes = getResources().getBoolean(R.bool.useTabletAdSizes);
		String updatedHtml = HtmlUtil.removeAndRepositionFractionalContainer(pageContent, useTabletAdSizes);
		boolean loadMobilePuzzle = getResources().getBoolean(R.bool.load_mobile_puzzle);
		updatedHtml = HtmlUtil.insertShouldLoadSmartphoneJSForPuzzlerSdk(updatedHtml, loadMobilePuzzle);
		// The builder is replaced in place because the caller keeps using the same StringBuilder
		// as the page source.
		pageContent.replace(0, pageContent.length(), updatedHtml);
	}

	private void uploadPuzzle(URL portalUrl){
		// The command URL's query string is parsed into the competition entry; on success the
		// returned string is loaded as a URL into the current page view, and a failure is only
		// logged.
		PuzzleCompetitionEntry competitionEntry = PuzzleCompetitionEntry.parse(portalUrl.getQuery());
		cloudServices.uploadPuzzleEntry(competitionEntry)
				.subscribe(this::loadWebUrl,
						throwable -> CrashLogger.log("Error occurred while uploading puzzle entry: " + throwable.getMessage()));
	}

	private void putShareExtras(ArrayList<String> emailApps, String packageName, Intent intent, String shareMessage,
			String emailShareSubject, Entry entry) {
		// Email apps get a subject and formatted message; a message containing a line break tag is
		// treated as HTML and formatted with the share link twice, otherwise once.
		if (emailApps.contains(packageName)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, emailShareSubject);
			if(shareMessage.contains("<br/>")) {
				intent.putExtra(Intent.EXTRA_TEXT,
				                Html.fromHtml(String.format(shareMessage, emailShareSubject, entry.getShareLink(), entry.getShareLink()))
				);
			}
			else
				intent.putExtra(Intent.EXTRA_TEXT,
				                String.format(shareMessage, emailShareSubject, entry.getShareLink())
				);
		}
		else if (packageName.equalsIgnoreCase("com.twitter.android")) {
			intent.putExtra(Intent.EXTRA_SUBJECT, emailShareSubject);
			intent.putExtra(Intent.EXTRA_TEXT, entry.getShareLink());
		}
		else {
			intent.putExtra(Intent.EXTRA_TEXT, entry.getShareLink());
		}
	}

	private void updateFontButton(Entry entry) {
		// Puzzle pages hide the font button; every other article page shows it.
		boolean isPuzzlePage = entry.getPageType().equals("puzzle");
		dataPageToolbar.showFontButton(!isPuzzlePage);
	}

	private void configureShareIntent(final PageTypeInfo pageTypeInfo, final Entry entry,
									  final String shareMessage, final String emailShareSubject) {
		// The base intent is text/plain with no extras; the listener adds extras for the chosen
		// package after tracking the share.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareActionProvider.setShareIntent(shareIntent);
		shareActionProvider.setOnShareTargetSelectedListener(
				(provider, intent) -> {
					String packageName = intent.getComponent().getPackageName();
					trackShare(packageName, pageTypeInfo, entry);
					putShareExtras(
							(ArrayList<String>) Util.getEmailAppsPackageNames(EditionReaderActivity.this), packageName,
							intent, shareMessage, emailShareSubject, entry);
					return false;
				}
		);
	}

	private void loadWebUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void didReceiveMemoryWarning() {
		super.didReceiveMemoryWarning();
		// Releases the control's image store memory on top of the base class handling.
		pageControl.imageStore().releaseMemory();
	}

	/**
	 * Handler for inline links.
	 *
	 * @return true if the link points to a page of the edition
	 */
	@Override
	public boolean documentDidClickLink(final PagedDocControl pagedDocControl, final URL url) {
		boolean linkResolved = false;
		// A negative page number means the link is not a page of this edition, so nothing changes
		// and false is returned.
		int pageNumber = dataDao.getPageNumberForUrl(url);
		if (pageNumber >= 0) {
			// Marks the navigation as a tap for the pageNumber callback and clears any carousel
			// flag, since the reader left by link.
			linkClicked = true;
			comingFromCardCarousel = false;
			pageControl.setPageNumber(pageNumber);
			resetSectionClick();
			linkResolved = true;
		}

		return linkResolved;
	}

	/**
	 * Handles command URLs raised by the document.
	 */
	@Override
	public void documentDidExecuteCommand(PagedDocControl pagedDocControl, final URL url) {
		// The URL host names the command; an unknown host or a URL without a host is ignored.
		String host = url.getHost();
		if (host != null) {
			switch (host) {
				case "onSectionScroll":
					// Scroll reports count only while the current page is a section page; the path
					// carries max and current offsets, for example "/800/250" splits to "", "800",
					// "250" giving 800 and 250, and each field keeps its largest value seen.
					if ("section".equalsIgnoreCase(
							dataDao.getPageType(articleViewPage))) {
						String[] tmp = url.getPath().split("/");
						try {
							sectionScrollMaxY = Math.max(Integer.valueOf(tmp[1]), sectionScrollMaxY);
							sectionScrollY = Math.max(Integer.valueOf(tmp[2]), sectionScrollY);
							log.d("scroll event : " + url.toString());
						}
						catch(Exception e) {
						}
					}
					break;

				case "onArticleScrolledToBottom":
					recordFractionalImpression();
					break;

				case "onClick":
					if ("section".equalsIgnoreCase(
							dataDao.getPageType(articleViewPage))) {
						String[] tmp = url.getPath().split("/");
						try {
							// The first path segment is the clicked section index, for example
							// "/3" gives 3; malformed paths are ignored.
							clickedSectionIndex = Integer.valueOf(tmp[1]);
							log.d("click event : " + url.toString());
						}
						catch(Exception e) {
						}
					}
					break;

				case "onImageClick":
					String path = url.getPath();
					// Strips the leading slash, so "/img7" becomes "img7"; a null path or one of
					// length one is passed on unchanged.
					String imageId = path != null && path
							.length() > 1 ? path.substring(1) : path;

					final ViewLauncher launcher = ViewLauncher
							.launcherForClass(ImageViewController.class, pagedDocControl, imageId);
					launcher.onLoad(new RunnableWith<ImageViewController>() {

						// Each launched image controller is set to overlay its caption or not
						// according to a boolean resource.
						@Override
						public void run(final ImageViewController imageViewController) {
							configureController(imageViewController);
						}

						public void configureController(final ImageViewController imageViewController) {

							boolean setOverlaysImage = getContext().getResources().getBoolean(
									R.bool.set_caption_overlays_image);

							imageViewController.setCaptionOverlaysImage(setOverlaysImage);
						}
					});

					presentViewController(launcher);
					break;

				case "ooyalaVideo":
					final OfflineDialog offlineDialog;
					// Offline, a dialog explains that video needs a connection; online, the
					// content and player ids are read from the URL query and the player starts
					// only when a content id was found.
					if (!TurnerApplication.network().isConnected()) {
						offlineDialog = OfflineDialog.newInstance(R.string.ooyala_offline_description);
						offlineDialog.show(getFragmentManager(),
						                   offlineDialog.getUniqueTag()
						);
					}
					else {
						final String ooyalaUrl = url.toString();
						final String contentID = OoyalaUtil
								.extractCodeFromUrlQueryForIdentifier(ooyalaUrl, "contentId");
						final String playerID = OoyalaUtil
								.extractCodeFromUrlQueryForIdentifier(ooyalaUrl, "playerId");
						if (!TextUtils.isEmpty(contentID)) {
							startActivity(OOYalaPlayerActivity.getStartIntent(this, contentID, playerID));
						}
					}
					break;

				case "submitPuzzleCompetition":
					// Puzzle competition submissions are uploaded and the response is shown in the
					// page view.
					this.uploadPuzzle(url);
					break;

				case "puzzleRendered":
					log.d("puzzle loaded. remove loading screen");
					// Closes the puzzle overlay that onPageTypeDisplayed showed and that
					// updateLoadingState leaves up for puzzle pages.
					hideLoadingScreen();
					log.d("Tracking page time end for a puzzle");
					break;
			}
		}
	}

	/**
	 * Tracks a share attempt for the last tracked article.
	 */
	@Override
	public void getTriggerContent() {
		// Clears the swipe flag so the share attempt is not labelled as a swipe, then reuses the
		// page type and number stored by handlePageTransition.
		swiped = false;
		trackArticleNavigation(lastPageType, sectionScrollMaxX, true);
	}

	/**
	 * Observer callback for page control and edition key paths.
	 */
	public void observeValueForKeyPath(final String keyPath, final Object object, final Dictionary changes,
	                                   final Object context) {
		// downloadProgress and state come from the edition, fractionalPageNumber and pageNumber
		// from the page control.
		switch (keyPath) {
			case "downloadProgress":
				updateDownloadProgress();
				break;

			case "state":
				updateDownloadProgress();
				updateLoadingState(pageControl.pageNumber());
				break;

			// Fires continually while a swipe animates; the value is rounded so label, toolbar and
			// overlay follow the page that is mostly on screen, for example 2.4 gives 2 and 2.6
			// gives 3.
			case "fractionalPageNumber":
				final float fractionalPageNumber = pageControl.fractionalPageNumber();
				// setDataSource reports page 0 before onLoadFinished has made the ads helpers.
				if (interstitialAdsHelper != null)
					interstitialAdsHelper.onNewSwipeValue(fractionalPageNumber);
				final int roundedPageNumber = Math.round(fractionalPageNumber);
				// The upper bound includes numberOfPages itself; updateToolbarForPage checks the
				// range against the data again.
				if (roundedPageNumber > -1 && roundedPageNumber <= pageControl.numberOfPages()) {
					updateSectionLabel(roundedPageNumber);
					updateToolbarForPage(roundedPageNumber);
					updateLoadingState(roundedPageNumber);
				}
				if(!activityPaused)
					swiped = true;
				// A fractional part means the control is between pages; moving off the page chosen
				// in the carousel clears the carousel flag.
				if((fractionalPageNumber - Math.floor(fractionalPageNumber)) != 0.0) {
					log.d("Swipe# animating => "+pageControl.fractionalPageNumber());

					if(selectedArticlePosition != roundedPageNumber)
						comingFromCardCarousel = false;
				}
				break;

			// Runs once per settled page change; the order matters because several steps read
			// state the later steps overwrite.
			case "pageNumber":
				final int pageNumber = pageControl.pageNumber();
				final String adUnitID = environment.getAdUnitId();
				prepareShare(pageNumber);
				updateSectionLabel(pageNumber);
				// onPageTypeDisplayed sets this.pageType and compares with articleViewPage while
				// it still holds the previous page, which is how it counts only real page changes.
				onPageTypeDisplayed(dataDao.getPageType(pageNumber));
				// handlePageTransition must run while previousPageNumber and the navigation flags
				// still describe the previous page.
				handlePageTransition();

				if(cloudServices.configurationData().isTurnOnFractionalAds() && fractionalAdsHelper != null) {
					fractionalAdsHelper.pageLoaded(this, adUnitID, pageNumber);
				}
				if (cloudServices.configurationData().isTurnOnInterstitialAds() && interstitialAdsHelper != null) {
					interstitialAdsHelper.pageLoaded(this, adUnitID, pageControl.pageNumber());
				}
				// Updated only after the transition check above has compared against the old
				// value.
				previousPageNumber = pageNumber;
				articleViewPage = pageNumber;
				swiped = false;
				tapped = false;
				linkClicked = false;

				trackPageStartTime();

				updateLoadingState(pageNumber);

				trackArticleView(dataDao.getPageType(pageNumber), pageNumber);

				recordInterstitialImpression();
				updateToolbarForPage(pageNumber);
				showBenefitsDialogIfNeeded();
				AdobeAnalyticsHelper.provideUserAuthStateToAdobe(UserDataManager.getInstance().getUserData());
				// Metering applies only to non-interstitial pages and only when the subscription
				// is not valid.
				if(!"interstitial_ad_placeholder".equals(this.pageType) && !StatesManager.getInstance().isSubscriptionValid()){
					markArticleViewed();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On success the chosen position is applied; if the control has no pages yet it is stored
		// in articleViewPage so onLoadFinished opens it, otherwise the control jumps there without
		// animation.
		if (requestCode == CARD_CAROUSEL_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {

				comingFromCardCarousel = true;
				// The current page is the default when the result carries no position.
				selectedArticlePosition = data.getIntExtra("SELECTED_ARTICLE_POSITION_KEY", previousPageNumber);
				if (pageControl.numberOfPages() == 0) {
					articleViewPage = selectedArticlePosition;
				}
				else {
					lastViewedPage = selectedArticlePosition;
					pageControl.setPageNumber(selectedArticlePosition, false);
				}
			}
		}
		log.d("Nudge# activityResult isComingFromCardCarousel => "+comingFromCardCarousel);
	}

	@Override
	public void onBackPressed() {
		if (edition != null) {
			// The edition's image cache is destroyed when leaving by back.
			EditionImageCacheManager.destroyImageCacheForEdition(edition);
		}
		super.onBackPressed();
	}

	public void onBenefitsScreenDialogDismissed() {
		log.d("[noThanksListener.onClick] lastViewedPage="+lastViewedPage+" lastMeteredPageNumber="+lastMeteredPageNumber);
		log.d("Nudge# onMeter isComingFromCardCarousel => " + comingFromCardCarousel);

		// Dismissal goes back to the carousel if the reader came from it, otherwise to the last
		// viewed page, then the last metered page, and finishes the activity when neither is
		// known.
		if (comingFromCardCarousel) {
			comingFromCardCarousel = false;
			openArticleCarousel();
		}
		else {
			if (lastViewedPage != -1) {
				pageControl.setPageNumber(lastViewedPage, true);
			}
			else if (lastMeteredPageNumber != -1) {
				pageControl.setPageNumber(lastMeteredPageNumber, true);
			}
			else {
				finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Ad adjustment waits for onContentSizeChanged, when the new size is known.
		configurationChanged = true;
	}

	/**
	 * Delegate methods for Paged Doc control
	 */
	public void onContentLoadFinished() {
		// Section index 0 hides the overlay at once; any other non-negative index re-evaluates it,
		// and a negative index leaves it as is.
		int sectionIndexForPage = dataDao.getSectionIndexByPageNumber(pageControl.pageNumber());
		if (sectionIndexForPage == 0) {
			hideLoadingScreen();
		}
		else if (sectionIndexForPage >= 0) {
			updateLoadingState(pageControl.pageNumber());
		}
	}

	protected void onContentSizeChanged() {
		log.d("size changed " + pageControl.getChildAt(0).getWidth());
		// The flag makes the ad adjustment run once per configuration change, not on every size
		// change.
		if (configurationChanged) {
			handleConfigurationChange();
			configurationChanged = false;
		}
	}

	public void onContentSnapshotFinished(final WebView webView) {
		int currentPageNumber = pageControl.pageNumber();
		// Clears leftover ads from the reused view and adds one when this page qualifies.
		handleFractionalAds(webView, currentPageNumber);
		CrashLogger.updateState("current_page", pageControl.pageNumber());
		// Entries are indexed directly by page number, so the atom entry list is assumed to line
		// up with the control's pages.
		Entry entry = dataDao.getFilteredDataSource().getAtomEntryModels().get(pageControl.pageNumber());

		log.d("Articles#" + " Section: " + entry.getSectionName() + " \t Article Number: " + entry
				.getNumberInSection() + " \t Total Article Count: " + entry
				.getTotalCountInSection());
		// Stored for loadWebUrl and configuration-change ad handling; the content description is
		// cleared and a focus event sent so accessibility services move to the new page.
		this.webView = webView;
		this.webView.setContentDescription(null);

		this.webView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

		// Inject the JavaScript event bridge matching the page type
		WebViewJSInjector webViewJSInjector = new WebViewJSInjector(getContext(), webView);
		// Section pages get the section event script, others the general one; both let page
		// JavaScript call back into the control as command URLs.
		if ("section".equalsIgnoreCase(pageType)) {
			webViewJSInjector.injectJavascriptFileFromAssets("SectionWebViewJsEventsToPugPig.js");
		}
		else {
			webViewJSInjector.injectJavascriptFileFromAssets("WebViewJsEventsToPugPig.js");
		}

		// Page 0 can finish before any pageNumber report, so its overlay state is checked here.
		if (pageControl.pageNumber() == 0) {
			updateLoadingState(pageControl.pageNumber());
		}

        log.d("[pageLoaded] lastViewedPage="+lastViewedPage+" currentPageNumber="+articleViewPage);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection must run first because later steps and callbacks use cloudServices and
		// environment.
		TurnerApplication.components().inject(this);

		ButterKnife.bind(this);

		nudgeHelper = new NudgeManagementHelper(this);

		// After an upgrade the app state is reset to fresh install.
		if (StatesManager.getInstance().isUpgrade()) {
			// After an upgrade the subscription state is reset to FRESH_INSTALL.
			StatesManager.getInstance().setState(States.FRESH_INSTALL);
		}

		Intent startIntent = getIntent();
		if (startIntent != null && startIntent.getStringExtra("SHARED_ARTICLE_ID_KEY") != null) {
			sharedArticleId = startIntent.getStringExtra("SHARED_ARTICLE_ID_KEY");
		}

		// Lock orientation on smartphones
		UiUtil.lockOrientationForHandsets(this);

		// loadEdition may finish the activity and return to the carousel when the edition cannot
		// be read.
		loadEdition(savedInstanceState);

		setSupportActionBar(dataPageToolbar);
		setTitle("");
		updateLogo();

	}

	/**
	 * Get template data asynchronously
	 *
	 * @param id   the loader id
	 * @param args the arguments to pass to the created loader
	 * @return created loader
	 */
	@Override
	public Loader<DataDAO> onCreateLoader(int id, Bundle args) {
		CrashLogger.log("#loader - onCreateLoader for ID " + id);
		// The bundle built in loadDocumentData carries the uuid; if the edition cannot be found,
		// no loader is returned.
		final String editionUuid = args.getString("DOCUMENT_UUID_KEY");
		Document currentEdition = EditionManager.getEditionIfAvailable(getContext(), editionUuid);

		if (currentEdition != null) {
			// The edition's data source is cast to an Atom feed source, so the loader only handles
			// Atom-backed editions.
			return new DataDAOLoader(this, (AtomFeedDataSource) currentEdition.dataSource());
		}
		else {
			CrashLogger.log("Edition not found, or not valid");
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The share menu is inflated into the toolbar's own share menu rather than the menu passed
		// in; the provider found there enables prepareShare.
		getMenuInflater().inflate(R.menu.share_menu, dataPageToolbar.getShareButtonMenu());
		MenuItem shareMenuItem = dataPageToolbar.getShareButtonMenu().findItem(R.id.menu_item_share);
		shareActionProvider = (TurnerShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
		return true;
	}

	public void onDataSourceDidLoadBackground(final StringBuilder documentSource) {
		CrashLogger.log("onDataSourceDidLoadBackground");
		this.injectScripts(documentSource);
	}

	public void onDataSourceDidLoadForeground(final StringBuilder documentSource) {
		CrashLogger.log("onDataSourceDidLoadForeground");
		this.injectScripts(documentSource);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same uuid hash that loadDocumentData passed to initLoader, so the matching
		// loader is destroyed.
		final Integer uuidHashCode = DocumentUtil.getUuidHashCode(edition);
		if (uuidHashCode != null) {
			CrashLogger.log("#loader - destroying loader for ID " + uuidHashCode);
			getLoaderManager().destroyLoader(uuidHashCode);
		}

		if (fractionalAdsHelper != null) {
			fractionalAdsHelper.onDestroy();
		}

		if (interstitialAdsHelper != null) {
			interstitialAdsHelper.onDestroy();
		}

		AppDelegate appDelegate = (AppDelegate) Application.delegate();
		// Turns off background download scheduling that updateDownloadProgress enables while the
		// edition downloads.
		appDelegate.setDownloadSchedulingEnabled(false);

		if(dataDao!=null){
			dataDao.onDestroy();
		}

	}

	/**
	 * Finished loading template data. Load page control with data
	 *
	 * @param loader  the finished loader
	 * @param dataDao the loaded data
	 */
	@Override
	public void onLoadFinished(Loader<DataDAO> loader, DataDAO dataDao) {
		CrashLogger.log("#loader - onLoadFinished");
		// dataDao must be set before configurePageControl, which reads its filtered data source.
		// The ad helpers are created after the control is configured.
		// Read first: setting the data source reports page 0, which overwrites articleViewPage.
		final int pageToOpen = articleViewPage;
		this.dataDao = dataDao;
		configurePageControl();
		fractionalAdsHelper = new EditionReaderFractionalAdsHelper(pageControl, this);
		interstitialAdsHelper = new EditionReaderInterstitialAdsHelper(pageControl, this);
		if (cloudServices.configurationData().isTurnOnInterstitialAds()) {
			interstitialAdsHelper.createContainers();
		}
		fractionalAdsHelper.createContainers();
		// Page changes are posted through the message queue with the page in message.what, so they
		// run after this callback returns and are skipped if the control was unloaded.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (pageControl != null) {
					pageControl.setPageNumber(message.what);
				}
			}
		};

		// A shared article id is matched case-insensitively against entry unique ids; a match
		// opens that entry's index, otherwise page 0, and the id is cleared either way.
		if (!TextUtils.isEmpty(sharedArticleId)) {
			for(Entry entry: dataDao.getFilteredDataSource().getAtomEntryModels()) {
				if (entry.getUniqueId().equalsIgnoreCase(sharedArticleId)) {
					handler.sendEmptyMessage(dataDao.getFilteredDataSource().getAtomEntryModels().indexOf(entry));
					sharedArticleId = "";
					break;
				}
			}
			if (!TextUtils.isEmpty(sharedArticleId)) {
				handler.sendEmptyMessage(0);
				sharedArticleId = "";
			}
		}
		else if (dataDao.isPageNumberWithinRange(pageToOpen)) {
			handler.sendEmptyMessage(pageToOpen);
		}
		else {
			handler.sendEmptyMessage(0);
		}

		// Re-enables the interaction that loadDocumentData turned off until the data arrived.
		pageControl.setUserInteractionEnabled(true);

		if (edition != null) {
			if (!DocumentUtil.isDocumentDownloadFinished(edition)) {
				// While the edition still downloads, feed-availability events are filtered to the
				// current page and delivered on the main thread, and the edition's progress and
				// state are observed.
				feedSubscription = ((TurnerFileURLCache) edition.cache()).getFeedAvailabilityObservable()
				                                                         .filter(this::isFeedForCurrentPage)
				                                                         .observeOn(AndroidSchedulers.mainThread())
				                                                         .subscribe(
						                                                         this::onFeedAvailable,
						                                                         EditionReaderActivity::logFeedError
				                                                         );

				edition.addObserver(this, "downloadProgress", Observable.OptionNew, null);
				edition.addObserver(this, "state", Observable.OptionNew, null);
				updateDownloadProgress();
			}
		}

		// If parsing is not finished yet, the contents button is shown later by the
		// parse-completed bus event.
		if(this.dataDao.areModelsParsed()) {
			dataPageToolbar.showContentsButton();
			updateToolbarForPage(pageControl.pageNumber());
		}
		updateLoadingState(pageControl.pageNumber());
	}

	@Override
	public void onLoaderReset(Loader<DataDAO> loader) {
		CrashLogger.log("#loader - onLoaderReset");
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	protected void onPageTypeDisplayed(final String pageType) {
		this.pageType = pageType;

		// Section pages and interstitial placeholders do not count as article views.
		if (!"section".equals(this.pageType) && !"interstitial_ad_placeholder".equals(this.pageType)) {
			incrementArticleViews(pageControl.pageNumber());
		}

		// Puzzle pages keep a loading message until the page sends its puzzleRendered command.
		if ("puzzle".equals(this.pageType)) {
			showPuzzleLoading();
		}
		else {
			hideLoadingScreen();
		}
		nudgeHelper.updateAllNudges(this.pageType);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Assumes onResume created the subscriptions; the field is cleared so the next onResume
		// starts fresh.
		eventSubscriptions.unsubscribeAll();
		eventSubscriptions = null;
		if (fractionalAdsHelper != null) {
			fractionalAdsHelper.onPause();
		}
		if (interstitialAdsHelper != null) {
			interstitialAdsHelper.onPause();
		}
		activityPaused = true;
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved page goes into articleViewPage, which onLoadFinished reads to choose the page
		// to open.
		articleViewPage = savedInstanceState.getInt("CURRENT_PAGE_CONTROL_POSITION");
		sharedArticleId = savedInstanceState.getString("SHARED_ARTICLE_ID_KEY");
		nudgeHelper.restoreState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		activityPaused = false;

		// A leftover subscription set is only logged and then replaced by a new one.
		if (eventSubscriptions != null) {
			CrashLogger.log("Already subscribed to RxBus! How did this happen? cf DEA-2001");
		}
		eventSubscriptions = new EventSubscriptions();

		pageControl.initFontSizeFromUserDefaults();

		if (fractionalAdsHelper != null) {
			fractionalAdsHelper.onResume();
		}

		if (interstitialAdsHelper != null) {
			interstitialAdsHelper.onResume();
		}

		// Before any page has been displayed, nudges and the benefits dialog treat the reader as
		// on a section page.
		if (pageType == null) {
			pageType = "section";
		}

		DialogManager.getInstance().displayWelcomeUpdateDialog(this);
        nudgeHelper.refreshNudges(pageType);
		showBenefitsDialogIfNeeded();
		if (dataDao != null && dataDao.areModelsParsed()) {
			dataPageToolbar.showContentsButton();
			updateToolbarForPage(pageControl.pageNumber());
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keys match those read in onRestoreInstanceState and loadEdition.
		savedInstanceState.putInt("CURRENT_PAGE_CONTROL_POSITION", pageControl.pageNumber());
		savedInstanceState.putString("DOCUMENT_UUID", edition.uuid());
		savedInstanceState.putString("SHARED_ARTICLE_ID_KEY", sharedArticleId);
		nudgeHelper.saveState(savedInstanceState);
	}

	public void onWebViewInjectJSParamsReady(final URL url) {
		WebView webView = pageControl.currentPageView();
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Snapshotting starts here and stops in viewWillDisappear.
		pageControl.startSnapshotting();
	}

	@Override
	public void viewDidDisappear() {
		super.viewDidDisappear();
	}

	@Override
	public void viewDidLoad() {
		super.viewDidLoad();

		String fontSizeScript = FontDataManager.getInstance().getFontSizeScriptString();
		// The font size script is set before the data load starts, so pages render with the user's
		// size.
		pageControl.setFontSizeScriptString(fontSizeScript);

		updateLoadingState(pageControl.pageNumber());

		loadDocumentData();
	}

	@Override
	public void viewDidUnload() {
		// Removes every observer and control action that configurePageControl registered, under
		// the same keys, before the control is destroyed.
		removeObserverSafely(pageControl, "fractionalPageNumber");
		removeObserverSafely(pageControl, "pageNumber");

		removeControlAction(pageControl, "onContentLoadFinished", PagedDocControlEx.ControlEventLoadFinished);

		removeControlAction(pageControl, "onContentSnapshotFinished", PagedDocControlEx.ControlEventSnapshotFinished);

		removeControlAction(pageControl, "onContentSizeChanged", PagedDocControlEx.ControlEventSizeChanged);

		removeControlAction(pageControl, "onDataSourceDidLoadBackground", PagedDocControlEx.ControlEventDataSourceDidLoadBackground);

		removeControlAction(pageControl, "onDataSourceDidLoadForeground", PagedDocControlEx.ControlEventDataSourceDidLoadForeground);

		removeControlAction(pageControl, "onWebViewInjectJSParamsReady", PagedDocControlEx.ControlEventInjectJSParamsReady);

		pageControl.setMonitorPageUpdates(false);
		pageControl.destroy();
		// Later callbacks that test pageControl for null skip their work after this.
		pageControl = null;

		if (edition != null) {
			removeObserverSafely(edition, "downloadProgress");
			removeObserverSafely(edition, "state");
		}

		if (feedSubscription != null) {
			feedSubscription.unsubscribe();
		}

		super.viewDidUnload();
	}

	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
	}

	@Override
	public void viewWillDisappear() {
		super.viewWillDisappear();
		pageControl.stopSnapshotting();
	}

	private void updateLogo() {
		// Sunday issues get the Sunday logo, every other issue date the daily one.
		boolean isSundayEdition = DateUtils.isSunday(edition.issueDate());
		// Set corresponding logo icon on a toolbar
		if (isSundayEdition) {
			dataPageToolbar.setSundayLogo();
		}
		else {
			dataPageToolbar.setDailyLogo();
		}
	}

	/**
	 * While the edition is still downloading, updates the current section label for the page.
	 */
	private void updateSectionLabel(int pageNumber) {
		// The section label is pushed to the app delegate only while the edition is still
		// downloading.
		if(!DocumentUtil.isDocumentDownloadFinished(edition)) {
			Section section = dataDao.getSectionByPageNumber(pageNumber);
			if (section != null) {
				AppDelegate appDelegate = (AppDelegate) Application.delegate();
				appDelegate.setCurrentSectionLabel(section.getLabel());
			}
		}
	}

	private static void logFeedError(Throwable throwable) {
		CrashLogger.log("Error occurred in feed availability process: " + throwable.getMessage());
	}

	private Boolean isFeedForCurrentPage(String feedUrl) {
		// Matches by exact string equality between the current page's URL and the feed URL.
		return pageControl.dataSource().urlForPageNumber(pageControl.pageNumber()).toString().equals(feedUrl);
	}

	private boolean isFeedMissing(URL url) {
		// True when the edition's file cache has no content yet for this page's feed.
		return !((TurnerFileURLCache)edition.cache()).hasContentForFeed(url);
	}

	//
	// Connects the page control to this activity and to the edition data
	//
	private void configurePageControl() {
		// Observers and actions are registered before setDataSource so the page-0 report from it
		// reaches this activity.
		pageControl.addObserver(this, "fractionalPageNumber", Observable.OptionNew, null);

		pageControl.addObserver(this, "pageNumber", Observable.OptionNew, null);

		pageControl.addActionForControlEvents(this, "onContentSnapshotFinished", PagedDocControlEx.ControlEventSnapshotFinished);

		pageControl.addActionForControlEvents(this, "onContentLoadFinished", PagedDocControlEx.ControlEventLoadFinished);

		pageControl.addActionForControlEvents(this, "onContentSizeChanged", PagedDocControlEx.ControlEventSizeChanged);

		pageControl.addActionForControlEvents(this, "onDataSourceDidLoadBackground", PagedDocControlEx.ControlEventDataSourceDidLoadBackground);

		pageControl.addActionForControlEvents(this, "onDataSourceDidLoadForeground", PagedDocControlEx.ControlEventDataSourceDidLoadForeground);

		pageControl.addActionForControlEvents(this, "onWebViewInjectJSParamsReady", PagedDocControlEx.ControlEventInjectJSParamsReady);

		pageControl.setDelegate(this);

		// Make small images responsive to user taps
		pageControl.setImageViewingEnabled(true);

		// Include html pages in scrolling
		pageControl.setScrollEnabled(true);

		// Set current font size in page control for the rendering level of the content
		pageControl.initFontSizeFromUserDefaults();

		// Enable content storage
		pageControl.enableStorage("/data/data/" + getContext().getPackageName() + "/databases/");

		// The same filtered source backs both the image store filter and the pages, keeping images
		// and pages in step.
		DataFilter dataSource = dataDao.getFilteredDataSource();

		KGImageStoreFilter store = new KGImageStoreFilter(edition.imageStore(), dataSource);
		pageControl.setImageStore(store);
		pageControl.setDataSource(dataSource);
		// Page-update monitoring is switched off again in viewDidUnload.
		pageControl.setMonitorPageUpdates(true);
	}

	private void updateToolbarForPage(int pageNumber) {

		// Check whether the page number is within the range of the page data
		if (dataDao.isPageNumberWithinRange(pageNumber)) {
			Entry entry = dataDao.getFilteredDataSource()
			                             .getAtomEntryModels()
			                             .get(pageNumber);
			// Set visibility to GONE for toolbar when master head is hidden
			if (entry.shouldHideMasterHead() || "interstitial_ad_placeholder".equals(entry.getPageType())) {
				dataPageToolbar.setVisibility(View.GONE);
			}
			else {
				dataPageToolbar.setVisibility(View.VISIBLE);
			}
			// Configured page types never show the share button; for other pages it shows only
			// when the entry has a share link.
			if (cloudServices.configurationData().getPageTypesWithoutShareButton().contains(entry.getPageType())) {
				dataPageToolbar.showShareButton(false);
			}
			else {
				dataPageToolbar.showShareButton(entry.getShareLink() != null);
			}
			// Section pages and handsets hide the article count, separator, section label and font button
			if ("section".equals(entry.getPageType()) || !Util.isTabletDevice()) {
				dataPageToolbar.showArticleCountLabel(false);
				dataPageToolbar.showSeparator(false);
				dataPageToolbar.showSectionLabel(false);

				dataPageToolbar.showFontButton(false);
				updateAccessibilityLogo(pageNumber);

			}
			// Show article number and separator in case if this is not a section but its article
			else if (entry.getLevel() == Entry.ARTICLE_LEVEL) {
				if (UiUtil.isArticleCountDisplayedInToolbar()) {
					dataPageToolbar.setArticleNumberAndCount(entry.getNumberInSection(),
					                                         entry.getTotalCountInSection()
					);
					dataPageToolbar.showArticleCountLabel(true);
				}
				dataPageToolbar.showSeparator(true);

				// Set section name and number of articles for the given section
				dataPageToolbar.setSectionLabel(entry.getSectionLabel());
				dataPageToolbar.showSectionLabel(true);

				updateFontButton(entry);
				updateAccessibilityLogo(pageNumber);

				dataPageToolbar.setSectionArticleCountColor(entry.getColor(), entry.getColor30Transparent());
			}
		}
	}

	private void loadDocumentData() {
		// Interaction stays off until onLoadFinished turns it back on.
		pageControl.setUserInteractionEnabled(false);
		Bundle bundle = new Bundle();
		bundle.putString("DOCUMENT_UUID_KEY", edition.uuid());
		final Integer uuidHashCode = DocumentUtil.getUuidHashCode(edition);
		if (uuidHashCode != null) {
			// The uuid hash is the loader id, so a recreated activity with the same edition gets
			// the same loader through initLoader.
			getLoaderManager()
					.initLoader(uuidHashCode, bundle, this);
		} else {
			// Without a usable hash there is no loader id, so the reader returns to the edition
			// carousel.
			returnToEditionCarousel();
		}
	}

	private void updateAccessibilityLogo(int pageNumber) {
		// Four cases: Sunday or daily, each with a front-page variant when the page is the main
		// news page.
		boolean isSundayEdition = DateUtils.isSunday(edition.issueDate());
		// Set corresponding logo accessibility on a toolbar
		if (isSundayEdition) {
			if (isMainNewsPage(pageNumber)) {
				dataPageToolbar.setFrontpageSundayLogoAccessibility();
			}
			else {
				dataPageToolbar.setSundayLogoAccessibility();
			}
		}
		else {
			if (isMainNewsPage(pageNumber)) {
				dataPageToolbar.setFrontpageDailyLogoAccessibility();
			}
			else {
				dataPageToolbar.setDailyLogoAccessibility();
			}
		}
	}

	private void returnToEditionCarousel() {
		EditionCarouselActivity.start(this, false);
		finish();
	}

	private boolean isMainNewsPage(int pageNumber) {
		// Indexes entries directly by page number; updateToolbarForPage, its caller, checks the
		// range first.
		Entry entry = dataDao.getFilteredDataSource()
				.getAtomEntryModels()
				.get(pageNumber);
		return entry.isMainNews();
	}

	private void showBenefitsDialogIfNeeded() {
		// The dialog never shows on interstitial placeholders; on section pages it always shows
		// when the app wants it, on other pages only if the article is not yet in the viewed list.
		if (AppDataManager.getInstance()
		                   .shouldDisplayBenefitsScreen()
				&& !"interstitial_ad_placeholder".equals(this.pageType)) {

			if ("section".equalsIgnoreCase(this.pageType)) {
				DialogManager.getInstance()
				             .showBenefitsScreenDialog(
						             this
				             );
			}
			else {
				if (!AppDataManager.getInstance()
				                    .isArticleInViewedList(dataDao.getUniqueId(articleViewPage))) {

					DialogManager.getInstance()
					             .showBenefitsScreenDialog(
							             this
					             );
				}
				else {
					// Skipping the dialog for an already viewed article also drops the carousel
					// flag, so a later dismissal does not reopen the carousel.
					comingFromCardCarousel = false;
				}
			}
		}
	}

	private void updateLoadingState(int pageNumber) {
		// No pages or a negative page shows the edition loading message.
		if (pageControl.numberOfPages() == 0 || pageNumber < 0) {
			showLoadingMessage(R.string.loading_edition);
		}
		else {
			URL loadingUrl = pageControl.dataSource().urlForPageNumber(pageNumber);

			// While downloading, a page whose feed is missing shows the section loading message;
			// otherwise the overlay is hidden except on puzzle pages.
			if (!DocumentUtil.isDocumentDownloadFinished(edition)) {
				if (isFeedMissing(loadingUrl)) {
					showLoadingMessage(R.string.loading_section);
				}
				else if (!"puzzle".equals(dataDao.getPageType(pageNumber))) {
					hideLoadingScreen();
				}
			}
			else {
				if (!"puzzle".equals(dataDao.getPageType(pageNumber))) {
					hideLoadingScreen();
				}
				// Once the download is finished there are no more feed or state updates to wait
				// for, so both are dropped.
				removeObserverSafely(edition, "state");
				if (feedSubscription != null) {
					feedSubscription.unsubscribe();
				}
			}
		}
	}

	private void trackPageStartTime() {
		HashMap<String, Object> context = new HashMap<>();
		context.put("newsstand.pageNumber", pageControl.pageNumber());
		context.put("newsstand.documentId", edition.uuid());
		log.d("Tracking page start time for page : " + pageControl.pageNumber());
	}

	private void showLoadingMessage(int messageResId) {
		loadingScreenTextMessage.setText(messageResId);
		loadingScreen.setVisibility(View.VISIBLE);
	}

	private void recordInterstitialImpression() {
		// An impression is recorded only when the current page is an ad.
		if (dataDao.isAd(pageControl.pageNumber())) {
			interstitialAdsHelper.updateCurrentAdImpression();
		}
	}

	private void trackIndexPage(int pageNumber) {
		String pageType = dataDao.getPageType(pageNumber);
		String navigationType = getNavigatedBy();
		String advertType = dataDao.getAdvertType(pageType);
		String section = dataDao.getSectionName(pageControl.pageNumber());
		// The state name is built from the uuid, section and "indexPage"; when it contains
		// "indexpage" in any case, the headline becomes "Index Page" and the flag is set for
		// trackArticleView.
		String state = AdobeAnalyticsHelper.createStateName(
				edition.uuid(), section, "indexPage"
		);

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("newsstand.navigatedBy", navigationType);
		dataMap.put("newsstand.contenttype", pageType.toLowerCase());
		dataMap.put("newsstand.adverttype", advertType);
		dataMap.put("newsstand.section", section);

		if (state.toLowerCase().contains("indexPage".toLowerCase())) {
			state = "Index Page";
			indexPageShown = true;
			dataMap.put("headline", state);
		} else {
			dataMap.put("headline", section);
			indexPageShown = false;
		}

		if(indexPageShown) {
			dataMap.put("headline", "Index Page");
		}
		else {
			if ("puzzles".equals(section)) {
				dataMap.put("headline", getCardHeadline(pageNumber));
				AdobeAnalyticsHelper.trackState(getCardHeadline(pageNumber), dataMap);
			}
			else {
				trackHeadlineState(pageType, state, dataMap);
			}
		}
		AdobeAnalyticsHelper.trackState(state, dataMap);
	}

	private String getCardHeadline(int pageNumber) {
		// Maps the page to its card index, then reads that card's headline.
		int cardIndex = dataDao.getFilteredDataSource().getCardIndexForPageNumber(pageNumber);
		CardModel cardModel = dataDao.getFilteredDataSource().getCardModelList().get(cardIndex);
		return cardModel.getAsString(CardXmlScheme.HEADLINE);
	}

	private void recordFractionalImpression() {
		// Triggered by the onArticleScrolledToBottom command; the impression counts only on pages
		// set to show fractional ads.
		int currentPageNumber = pageControl.pageNumber();
		if (dataDao.shouldThisPageDisplayFractionalAds(currentPageNumber)) {
			log.d("record manual impression for fractional");
			fractionalAdsHelper.updateCurrentAdImpression();
		}
	}

	private void resetToFirstPage() {
		pageControl.setPageNumber(0);
	}

	private void incrementArticleViews(int pageNumber) {
		// Counts a global article view only with interstitial ads on and when the page differs
		// from articleViewPage, which still holds the previous page at this point.
		if (cloudServices.configurationData().isTurnOnInterstitialAds()) {
			if (articleViewPage != pageNumber) {
				AdsConfigurationManager.getInstance()
				                       .increaseGlobalArticleViews();
				log.d("Current article views: " + AdsConfigurationManager.getInstance()
				                                                             .getGlobalArticleViews());
			}
		}
	}

	private void handlePageTransition() {
		PageTypeInfo pageTypeInfo = dataDao.getPageTypeInfo(pageControl.pageNumber());
		// Runs only on a real page change; section pages are tracked as index pages, others store
		// their type and number for share attempts and track navigation.
		if (previousPageNumber != pageControl.pageNumber()) {
			if (pageTypeInfo.getPageType()
			                .equalsIgnoreCase("section")) {
				trackIndexPage(pageControl.pageNumber());
			}
			else {
				lastPageType = pageTypeInfo.getPageType();
				sectionScrollMaxX = pageControl.pageNumber();
				trackArticleNavigation(lastPageType, sectionScrollMaxX, false);
			}
			// Leaving a section page resets the scroll maxima; -3 means there was no previous page
			// to check.
			if (previousPageNumber != -3
					&& "section".equalsIgnoreCase(
					dataDao.getPageTypeInfo(previousPageNumber)
					       .getPageType())) {
				resetSectionScroll();
			}
		}
	}

	private void handleConfigurationChange() {
		// If both portrait and landscape mode are possible, update the ads
		// for the new width available on the screen.
		if (!UiUtil.isOrientationLocked(this)) {
			if (cloudServices.configurationData().isTurnOnFractionalAds() && fractionalAdsHelper != null) {
				fractionalAdsHelper.handleAdsOnConfigurationChanged(
						webView, pageControl.pageNumber());
			}
			if (cloudServices.configurationData().isTurnOnInterstitialAds() && interstitialAdsHelper != null) {
				interstitialAdsHelper.handleAdsOnConfigurationChanged();
			}
		}
	}

	private void showPuzzleLoading() {
		showLoadingMessage(R.string.loading_puzzle);
	}

	private void hideLoadingScreen() {
		loadingScreen.setVisibility(View.GONE);
	}

	private void updateDownloadProgress() {
		if (edition != null) {
			// While downloading, scheduling is enabled and the bar follows the edition's progress
			// converted to an integer.
			if (!DocumentUtil.isDocumentDownloadFinished(edition)) {
				CrashLogger.log("[Download in Sections] Document download still in progress: "+ edition.downloadProgress());

				AppDelegate appDelegate = (AppDelegate) Application.delegate();
				appDelegate.setDownloadSchedulingEnabled(true);

				documentDownloadProgressBar.setProgress(DocumentUtil.documentDownloadProgressToInt(edition));
			}
			else {
				CrashLogger.log("[Download in Sections] Document download complete: "+ edition.downloadProgress());

				AppDelegate appDelegate = (AppDelegate) Application.delegate();
				// On completion scheduling is disabled, progress observation stops, the bar is set
				// to 100, the overlay is hidden and feed updates are dropped.
				appDelegate.setDownloadSchedulingEnabled(false);

				removeObserverSafely(edition, "downloadProgress");

				documentDownloadProgressBar.setProgress(100);
				hideLoadingScreen();

				if (feedSubscription != null) {
					feedSubscription.unsubscribe();
				}
			}
		}
	}

	/**
	 * Adds the current article to the list of articles that have been viewed by the user.
	 *
	 */
	private void markArticleViewed() {
		// The unique id is added once; both page markers are set so a benefits-dialog dismissal
		// can return to this page.
		if(!AppDataManager.getInstance().isArticleInViewedList(dataDao.getUniqueId(articleViewPage))) {
			AppDataManager.getInstance().addArticleToViewedList(dataDao.getUniqueId(articleViewPage));
		}
		lastMeteredPageNumber = articleViewPage;
		lastViewedPage = articleViewPage;
	}

	private String getNavigatedBy() {
		String navigationType;

		// Tap or link wins over swipe; both stop the running article timer, while the first page
		// of a session reports startedReading and leaves it running.
		if (tapped || linkClicked) {
			navigationType = "tap";
			AdobeAnalyticsHelper.trackTimedArticleEventStop("time.article");
		}
		else if (swiped) {
			navigationType = "swipe";
			AdobeAnalyticsHelper.trackTimedArticleEventStop("time.article");
		}
		else {
			navigationType = "startedReading";
		}

		return navigationType;
	}

	private void resetSectionScroll() {
		sectionScrollMaxY = 0;
		sectionScrollY = 0;
	}

	private void resetSectionClick() {
		clickedSectionIndex = 0;
	}

	/**
	 * The edition is handed over through EditionManager, where loadEdition reads it, not through
	 * the intent.
	 */
	public static void start(Activity activity, Document edition) {
		final Intent startIntent = new Intent(activity, EditionReaderActivity.class);

		EditionManager.setCurrentReadingEdition(edition);
		activity.startActivity(startIntent);
	}

	/**
	 * The article id is added only when non-empty; onLoadFinished then opens that article or page
	 * 0.
	 */
	public static void start(Activity activity, Document edition, String articleId) {
		final Intent startIntent = new Intent(activity, EditionReaderActivity.class);

		if(!TextUtils.isEmpty(articleId)) {
			startIntent.putExtra("SHARED_ARTICLE_ID_KEY", articleId);
		}

		EditionManager.setCurrentReadingEdition(edition);
		activity.startActivity(startIntent);
	}


    /**
     * Subscriptions to the RxEventBus events handled by this activity.
     */
    public final class EventSubscriptions {

        private final Subscription sectionLabelSubscription;

        private final Subscription logoSubscription;

        private final Subscription contentsSubscription;

        private final Subscription fontButtonSubscription;

        private final Subscription fontSizeSubscription;

        private final Subscription atomEntrySubscription;

        /**
         * Each subscription calls one handler in this class; unsubscribeAll releases all six.
         */
        EventSubscriptions() {
            sectionLabelSubscription = RxEventBus.register(SectionLabelClickedEvent.class,
                    this::onSectionLabelClicked
            );

            logoSubscription = RxEventBus.register(LogoClickedEvent.class,
                    this::onLogoClicked
            );

            contentsSubscription = RxEventBus.register(ContentsButtonClickedEvent.class,
                    this::onContentsClicked
            );

            fontButtonSubscription = RxEventBus.register(FontButtonClickedEvent.class,
                    this::onFontButtonClicked
            );

            fontSizeSubscription = RxEventBus.register(FontSizeChangedEvent.class,
                    this::onFontSizeChanged
            );

            atomEntrySubscription = RxEventBus.register(AtomEntryParseCompletedEvent.class,
                    this::onAtomEntryParsed
            );
        }

        /**
         * The contents button is shown at once, but the toolbar is refreshed only when the data is
         * loaded and not corrupted and the control still exists.
         */
        private void onAtomEntryParsed(AtomEntryParseCompletedEvent evt) {
            dataPageToolbar.showContentsButton();
            if (dataDao != null && !dataDao.isDataSourceCorrupted() && pageControl != null) {
                updateToolbarForPage(pageControl.pageNumber());
            }
        }

        private void onContentsClicked(ContentsButtonClickedEvent evt) {
            // Opening the carousel ends the current article timer.
            openArticleCarousel();
            AdobeAnalyticsHelper.trackTimedArticleEventStop("time.article");
        }

        private void onFontButtonClicked(FontButtonClickedEvent evt) {

            FontSizeDialog fontSizeDialog = new FontSizeDialog();
            fontSizeDialog.show(getFragmentManager(), null);
        }

        private void onFontSizeChanged(FontSizeChangedEvent evt) {
            // The stored render state is cleared before the control rereads the font size from
            // user defaults.
            EditionManager.clearRenderState();
            pageControl.initFontSizeFromUserDefaults();
        }

        private void onLogoClicked(LogoClickedEvent evt) {
            resetToFirstPage();
        }

        /**
         * Only from an article-level page does a label click jump to the page of that article's
         * section.
         */
        private void onSectionLabelClicked(SectionLabelClickedEvent evt) {
            Entry entry = dataDao.getFilteredDataSource()
                    .getAtomEntryModelForPage(pageControl.pageNumber());
            // Here we handle requests coming from section label control
            if (entry.getLevel() == Entry.ARTICLE_LEVEL) {
                pageControl.setPageNumber(entry.getSectionPageNumber());
            }
        }

        void unsubscribeAll() {
            sectionLabelSubscription.unsubscribe();
            logoSubscription.unsubscribe();
            contentsSubscription.unsubscribe();
            fontButtonSubscription.unsubscribe();
            fontSizeSubscription.unsubscribe();
            atomEntrySubscription.unsubscribe();
        }
    }

}
