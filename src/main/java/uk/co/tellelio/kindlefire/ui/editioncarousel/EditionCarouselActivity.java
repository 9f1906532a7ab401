/*
 * Shows the edition carousel: a document picker of editions plus a toolbar menu that opens
 * settings, account, font size, help, feedback and legal pages, and selecting a document in the
 * picker opens it in the reader. onCreate reads the launch intent to open today's edition, flag a
 * refresh or follow a deep link, and viewDidLoad then configures the picker and either fills it or
 * asks the app delegate to refresh and download. While resumed, the activity holds event-bus
 * subscriptions in an EventSubscriptions instance and schedules an advertising id lookup whose
 * result feeds Adobe lifecycle data; onPause tears both down. Picker callbacks fade each page by
 * its offset from the centre.
 */
package uk.co.tellelio.kindlefire.ui.editioncarousel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.adobe.mobile.Config;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.DigitalEditionActivityBase;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.AbstractDocumentPicker;
import com.altero.pugpig.ui.DocumentPickerDelegate;
import com.altero.pugpig.ui.TurnerDocumentLinearPicker;
import com.altero.pugpig.ui.ViewUtils;

import java.net.URI;
import java.util.HashMap;

import javax.inject.Inject;

import rx.Subscription;

import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ads.AdsConfigurationManager;
import uk.co.tellelio.kindlefire.environment.Environment;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;
import uk.co.tellelio.kindlefire.images.cache.EditionImageCacheManager;
import uk.co.tellelio.kindlefire.prefs.AdsPreference;
import uk.co.tellelio.kindlefire.prefs.EditionManager;
import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.rxbus.ComponentHidden;
import uk.co.tellelio.kindlefire.rxbus.ContentAvailableEvent;
import uk.co.tellelio.kindlefire.rxbus.FontSizeChangedEvent;
import uk.co.tellelio.kindlefire.rxbus.NotEnoughStorageEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.services.CloudServices;
import uk.co.tellelio.kindlefire.services.ConfigurationData;
import uk.co.tellelio.kindlefire.ui.TurnerSpecificsBrowserActivity;
import uk.co.tellelio.kindlefire.ui.components.DialogManager;
import uk.co.tellelio.kindlefire.ui.components.dialogs.FontSizeDialog;
import uk.co.tellelio.kindlefire.ui.components.dialogs.NotEnoughStorageDialog;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;
import uk.co.tellelio.kindlefire.ui.prefs.FeedbackActivity;
import uk.co.tellelio.kindlefire.ui.prefs.HelpAndSupportActivity;
import uk.co.tellelio.kindlefire.ui.prefs.SettingsActivity;
import uk.co.tellelio.kindlefire.util.CrashLogger;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.UiUtil;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

public final class EditionCarouselActivity extends DigitalEditionActivityBase implements DocumentPickerDelegate, AdsPreference.AdIDValue {

	private static final TurnerLog log = TurnerLog.getLogger(EditionCarouselActivity.class);

	@Inject CloudServices cloudServices;
	@Inject Environment environment;

	private TurnerDocumentLinearPicker picker;

	/**
	 * Set in onCreate when the intent carries refresh_editions_key, then read and reset to false
	 * by viewDidLoad, so a requested refresh is acted on once.
	 */
	private boolean refreshEditions;
	/**
	 * Created in onResume and unsubscribed then nulled in onPause, so it is null whenever the
	 * activity is not resumed.
	 */
	private EventSubscriptions eventSubscriptions;
	/**
	 * Posts the delayed ad id fetch; onPause removes every pending callback on it, so a fetch
	 * queued just before pausing does not run.
	 */
	private final Handler adIdHandler = new Handler();

	public EditionCarouselActivity() {
		super(R.layout.edition_carousel_activity);
	}

    /**
     * Requests the advertising id after a short delay.
     */
    private void scheduleAdIdFetch()
    {
        AdsPreference adsPreference = new AdsPreference(this);

        // The fetch runs 500 ms after onResume, and the lambda holds this activity until it runs
        // or onPause removes it.
        adIdHandler.postDelayed(() -> fetchAdId(this, adsPreference), 500);
    }

    // region Deep link handling

	private void setChildAlpha(float alpha, View v)
	{
		// Each child is looked up by its integer tag and skipped when absent, so a page lacking
		// some of these views is still faded without error.
		View thumbnailView = v.findViewWithTag(1);
		if (thumbnailView != null)
			ViewUtils.setAlpha(thumbnailView, alpha);

		View toolbarView = v.findViewWithTag(3);
		if (toolbarView != null)
			ViewUtils.setAlpha(toolbarView, alpha);

		View toolbarShadowView = v.findViewWithTag(4);
		if (toolbarShadowView != null)
			ViewUtils.setAlpha(toolbarShadowView, alpha);
	}

	private void handleDeepLink(Intent intent)
	{
		// Returns quietly when there is no intent or no DEEPLINK extra, which lets onNewIntent
		// call this for every intent.
		if (intent == null || intent.getStringExtra("DEEPLINK") == null)
			return;

		String deepLink;
		try
		{
			deepLink = intent.getStringExtra("DEEPLINK");
			URI deepLinkURI = URI.create(deepLink);

            if (deepLinkURI != null) {
                String editionId = deepLinkURI.getAuthority(); //editionID
                // An empty path makes substring(1) throw, and an opaque URI has a null path; both
                // land in the catch below along with malformed links.
                String articleId = deepLinkURI.getPath().substring(1); //articleID

                // The reader opens only when the edition is available locally; the ids are logged
                // either way.
                Document document = EditionManager.getEditionIfAvailable(this, editionId);
                if (document != null)
                    EditionReaderActivity.start(this, document, articleId);

                CrashLogger.log("LocalyticsPush# DEEPLINK editionId " + editionId);
                CrashLogger.log("LocalyticsPush# DEEPLINK articleId " + articleId);
            }
		}
		catch (Exception e)
		{
            // Any parse or lookup failure is logged and swallowed, so a bad link leaves the
            // carousel showing.
            CrashLogger.log("error parsing deep link " + e.getMessage());
		}

	}
	// endregion

	@SuppressWarnings("unused")
	public static void fetchAdId(EditionCarouselActivity editionCarouselActivity, AdsPreference adsPreference)
	{
	    // The activity is passed as the argument; it implements AdsPreference.AdIDValue, whose
	    // callbacks below turn the outcome into Adobe lifecycle data.
	    adsPreference.getAdInfoDataAdId(editionCarouselActivity);
	}

	@SuppressWarnings("unused")
	public static void onRemoteConfig(ConfigurationData config)
	{
		// Called for each config emitted by the refresh started in onResume; it only logs.
		logRemoteConfig(config);
	}

	private void openTodaysEdition()
	{
		// Does nothing when no edition for today is returned.
		Document todaysEdition = EditionManager.getTodaysEdition();
		if (todaysEdition == null)
			return;

		EditionReaderActivity.start(this, todaysEdition);
	}

	//region Private Methods

	private static void logRemoteConfig(ConfigurationData config)
	{
		log.d("Got new remote config from cloud");
	}

	private void trackScreen()
	{
		HashMap<String, Object> parameters = new HashMap<>();

		// The content type is lowercased to "edition carousel", and the advert type is stored as a
		// null value, which HashMap accepts.
		parameters.put("newsstand.contenttype", "Edition Carousel".toLowerCase());
		parameters.put("newsstand.adverttype", null);

		AdobeAnalyticsHelper.trackState("Edition Carousel", parameters);
	}
	// endregion

	// region Static Methods
	public static void start(Context context)
	{
		Intent intent = new Intent(context, EditionCarouselActivity.class);
		// NEW_TASK allows starting from a non-activity context, and CLEAR_TOP removes activities
		// above an existing carousel in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void start(Context context, boolean refreshEditions)
	{
		Intent intent = new Intent(context, EditionCarouselActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// onCreate checks this flag only after confirming the intent has extras, and ahead of any
		// DEEPLINK extra, so a deep link sent together with it is not followed there.
		intent.putExtra("refresh_editions_key", refreshEditions);
		context.startActivity(intent);
	}
	// endregion

	// region IBActions
	public void pickDocument()
	{
		// Registered with the picker by its name in viewDidLoad, so renaming it or making it
		// non-public breaks document selection. The ad configuration is reset after the reader is
		// started.
		EditionReaderActivity.start(this, picker.selectedDocument());
		AdsConfigurationManager.getInstance().resetAll();
	}
	// endregion

	@Override
	public void didReceiveMemoryWarning()
	{
		super.didReceiveMemoryWarning();
	}

	// region DocumentPickerDelegate implementation
	@Override
	public void documentPickerDidAddControlsForDocument(AbstractDocumentPicker picker, final Document document,
			final View view)
	{
		// New page controls start at 0.1 alpha, the faintest value
		// documentPickerWillRenderDocument produces.
		setChildAlpha(0.1f, view);
	}

	@Override
	public void documentPickerDidRefreshDocument(AbstractDocumentPicker picker, Document document, View pageView)
	{

	}

	@Override
	public boolean documentPickerDidRemoveDocument(AbstractDocumentPicker picker, Document document, View pageView)
	{
		return true;
	}

	@Override
	public void documentPickerWillRenderDocument(AbstractDocumentPicker picker, Document document, View pageView, float offset)
	{
		// The sign of the offset is ignored and its size capped at 1, giving alpha 1 -
		// 0.9·|offset|: offset 0 gives 1.0, offset -0.5 gives 0.55, and offset 2 gives 0.1.
		float testView = Math.abs(offset);
		if (testView > 1.f)
			testView = 1.f;
		float alpha = 1.f - (testView * 0.9f);
		setChildAlpha(alpha, pageView);
	}
	// endregion

	@Override
	public void init()
	{
		super.init();

		// Fills cloudServices and environment; onResume calls cloudServices, so this must have run
		// before then.
		TurnerApplication.components().inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		UiUtil.lockOrientationForHandsets(this);

		// Gives Adobe's Config the application context before the lifecycle calls in onPause and
		// the ad id callbacks use it.
		Config.setContext(getApplicationContext());
		// Every creation of the activity discards all cached edition images.
		EditionImageCacheManager.destroyAllEditionCaches();

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.navigation_menu);
		setSupportActionBar(toolbar);
		UiUtil.setOverflowButtonColor(this, Color.WHITE);

		picker = (TurnerDocumentLinearPicker) findViewById(R.id.edition_picker);
		// Zero spacing between covers, with requestLayout so the picker lays out again using it.
		picker.setCoverSpacing(0.f);
		picker.requestLayout();

		// Only the first matching branch runs: no extras opens today's edition, the refresh flag
		// defers to viewDidLoad, a DEEPLINK extra is followed, and a launcher intent with extras
		// also opens today's edition.
		Intent intent = getIntent();

		/*
		 * Edition selected by default on app launch
		 */
		if (intent == null || intent.getExtras() == null)
		{
			/*
			 * set today's edition as current edition
			 */
			openTodaysEdition();
		}
		else if (intent.getBooleanExtra("refresh_editions_key", false))
		{
			refreshEditions = true;
		}
		else if (intent.getStringExtra("DEEPLINK") != null)
		{
			handleDeepLink(intent);
		}
		else if (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER))
		{
			/*
			 * set today's edition as current edition
			 */
			openTodaysEdition();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.navigation_menu, menu);

		// Hides the log-in item when already logged in; onPrepareOptionsMenu recomputes this each
		// time the menu is prepared.
		if (IdentityManagementHelper.isLoggedIn())
		{
			MenuItem menuItem = menu.findItem(R.id.action_log_in);
			if (menuItem != null)
			{
				menuItem.setVisible(false);
			}}

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one.
		setIntent(intent);

        // Logs "null" when the intent has no DEEPLINK extra.
        CrashLogger.log("LocalyticsPush# onNewIntent DEEPLINK => " + intent.getStringExtra("DEEPLINK"));

        // Only deep links are handled here; a refresh flag on a new intent is not read.
        handleDeepLink(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every item this switch handles reports true; unknown ids return whatever the base class
		// returns.
		boolean result = true;

		switch (item.getItemId())
		{
			case R.id.action_settings:
				Intent intentSettings = new Intent(this, SettingsActivity.class);
				startActivity(intentSettings);

				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				break;

			case R.id.action_log_in:
				Intent loginProfileIntent = new Intent();
				loginProfileIntent.setAction("uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT");
				startActivity(loginProfileIntent);
				break;

			case R.id.action_font_size:
				FontSizeDialog fontSizeFragment = new FontSizeDialog();
				// The dialog is shown without a fragment tag.
				fontSizeFragment.show(getFragmentManager(), null);
				break;

			case R.id.action_help:
				Intent intentHelp = new Intent(this, HelpAndSupportActivity.class);
				startActivity(intentHelp);
				break;

			case R.id.action_feedback:
				Intent intent = new Intent(this, FeedbackActivity.class);
				startActivity(intent);
				break;

			case R.id.action_privacy_policy:
				startActivity(TurnerSpecificsBrowserActivity.openSupportBrowser(R.string.settings_entry_privacy_policy,
						R.string.support_type_privacy_policy, this));
				break;

			case R.id.action_legal:
				startActivity(TurnerSpecificsBrowserActivity.openSupportBrowser(R.string.settings_entry_legal,
						R.string.support_type_legal, this));
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onPause()
	{
	    // Unsubscribes before dropping the reference; onResume builds a fresh set.
	    eventSubscriptions.unsubscribeAll();
	    eventSubscriptions = null;
		adIdHandler.removeCallbacksAndMessages(null);
		// Stores the picker position before the activity leaves the foreground.
		picker.saveLastPositionToSession();
		// Pauses Adobe lifecycle collection, which the ad id callbacks start again after each
		// resume.
		Config.pauseCollectingLifecycleData();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = super.onPrepareOptionsMenu(menu);

		// Track the menu being opened.
		if (hasWindowFocus())
		{
			HashMap<String, Object> parameters = new HashMap<>();

			parameters.put("newsstand.contenttype", "menu open".toLowerCase());
			parameters.put("newsstand.adverttype", null);

			AdobeAnalyticsHelper.trackState("menu open", parameters);
		}

		MenuItem login = menu.findItem(R.id.action_log_in);
		if (login != null)
			login.setVisible(!IdentityManagementHelper.isLoggedIn());

		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Pairs with onPause so bus events reach this activity only while it is resumed.
		eventSubscriptions = new EventSubscriptions();

        CrashLogger.log("AppState: " + StatesManager.getInstance().getState().toString());
        CrashLogger.updateState("current_edition", "carousel");
        CrashLogger.updateState("current_page", "none");

        DialogManager.getInstance().displayGoOnlineDialog(this);
        // Each resume asks for a fresh remote config; every emitted value goes to onRemoteConfig.
        cloudServices.refreshConfigFromCloud().subscribe(config -> onRemoteConfig(config));
        // Scheduled on every resume, so the lookup reruns after each return to the foreground.
        scheduleAdIdFetch();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void provideValidADIDValueAdobe(String adId)
	{
	    HashMap<String, Object> contextData = new HashMap<>();
	    contextData.put("adid", adId);

	    Config.pauseCollectingLifecycleData();
	    // Lifecycle collection is paused first and then restarted with the advertising id attached
	    // as context data.
	    Config.collectLifecycleData(this, contextData);
	}
	
	public void refreshDocumentPicker()
	{
		if (picker != null)
		{
		    // While the app delegate reports loading, the picker receives null instead of the list
		    // of valid editions.
		    if (((AppDelegate) com.altero.pugpig.app.Application.delegate()).isLoading())
		        picker.setDocuments(null);
		    else
		        picker.setDocuments(EditionManager.getValidEditions(this));

		    // Sets the app delegate as the edition download delegate on every refresh, then
		    // relayouts and redraws the picker.
		    EditionManager.setDownloadDelegate((AppDelegate) com.altero.pugpig.app.Application.delegate());
			picker.requestLayout();
			picker.invalidate();
		}
	}

	@Override
	public void unableToProvideADIDValueAdobe()
	{
	    // Restarts lifecycle collection without the advertising id when none could be obtained.
	    Config.collectLifecycleData(this);
	}

	@Override
	public void viewDidAppear()
	{
		super.viewDidAppear();
	}

	@Override
	public void viewDidDisappear()
	{
		super.viewDidDisappear();

		// Documents are dropped while hidden; viewWillAppear refills them through
		// refreshDocumentPicker.
		picker.setDocuments(null);
	}

	@Override
	public void viewDidLoad()
	{
		super.viewDidLoad();
		picker = (TurnerDocumentLinearPicker) findViewById(R.id.edition_picker);
		picker.setDelegate(this);
		picker.setShouldShowDocumentName(true);
		picker.setShouldShowDownloadButton(true);
		picker.setMostRecentDocumentFirst(false);
		picker.setShouldSnap(true);
		// Binds the pickDocument method by name to the picker's control event 2.
		picker.addActionForControlEvents(this, "pickDocument", 2);
		picker.setBlankErrorMessage("No documents available");

		// Without a pending refresh the picker is filled from stored editions; with one, the flag
		// is cleared and the app delegate reloads and downloads.
		if (!refreshEditions)
		{
			refreshDocumentPicker();
		}
		else
		{
			refreshEditions = false;
			/*
			 * refresh requested: reload the documents and download
			 */
			((AppDelegate) Application.delegate()).refreshDocumentsAndDownload(false);
		}

		trackScreen();
	}

	@Override
	public void viewDidUnload()
	{
		super.viewDidUnload();

		// Detaches the picker from its documents when the view unloads.
		picker.removeDocumentObservers();
	}

	@Override
	public void viewWillAppear()
	{
		super.viewWillAppear();

		refreshDocumentPicker();
	}

	@Override
	public void viewWillDisappear()
	{
		super.viewWillDisappear();
	}

	/**
	 * Holds the four event-bus subscriptions for one resumed period; constructing it registers all
	 * of them and unsubscribeAll releases all of them. The handlers act on the enclosing activity
	 * and its picker.
	 */
	public final class EventSubscriptions
    {
        private final Subscription componentHiddenSubscription;
        private final Subscription contentAvailableSubscription;
        private final Subscription fontSizeSubscription;
        private final Subscription notEnoughStorageSubscription;

        EventSubscriptions()
        {
            componentHiddenSubscription = RxEventBus.register(ComponentHidden.class, event -> handleComponentHidden(event));
            contentAvailableSubscription = RxEventBus.register(ContentAvailableEvent.class, event -> handleContentAvailable(event));
            fontSizeSubscription = RxEventBus.register(FontSizeChangedEvent.class, event -> handleFontSizeChanged(event));
            notEnoughStorageSubscription = RxEventBus.register(NotEnoughStorageEvent.class, event -> handleNotEnoughStorage(event));
        }

        private void handleComponentHidden(ComponentHidden event)
        {
            // Only the go-online dialog's hide event is handled: the picker is refilled, an
            // automatic login is attempted, and the stored flag is cleared so the dialog is not
            // offered again.
            if (HideableComponentType.GO_ONLINE_DIALOG.getUniqueTag().equals(event.getComponentId()))
            {
                refreshDocumentPicker();
                IdentityManagementHelper.getInstance().automaticLogin();
                HideableComponentsDataManager.getInstance().setShouldDisplayGoOnlineDlg(false);
            }
        }

        private void handleContentAvailable(ContentAvailableEvent event)
        {
            // Passes the newly available document to the picker.
            picker.onContentAvailable(event.getDocument());
        }

        private void handleFontSizeChanged(FontSizeChangedEvent event)
        {
            // A font size change clears the editions' render state.
            EditionManager.clearRenderState();
        }

        private void handleNotEnoughStorage(NotEnoughStorageEvent event)
        {
            NotEnoughStorageDialog dialogFragment = new NotEnoughStorageDialog();
            // The unique tag check keeps a second storage dialog from stacking on one already
            // visible.
            if (!DialogManager.getInstance().isComponentVisible(getFragmentManager(), dialogFragment.getUniqueTag()))
                dialogFragment.show(getFragmentManager(), dialogFragment.getUniqueTag());
        }

        void unsubscribeAll()
        {
            // The fields are final, so an instance cannot be registered again; onResume creates a
            // new one instead.
            componentHiddenSubscription.unsubscribe();
            contentAvailableSubscription.unsubscribe();
            fontSizeSubscription.unsubscribe();
            notEnoughStorageSubscription.unsubscribe();
        }
    }
}
