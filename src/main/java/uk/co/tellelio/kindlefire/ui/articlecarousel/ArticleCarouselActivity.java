/*
 * Screen that shows an edition's article cards in a carousel linked to a section rail. onCreate
 * reads the document id, issue date, card list and positions from saved state or from the
 * launching intent. It picks the logo from the issue date, sets up the rail and the carousel with
 * the same card list and connects each to the other. While resumed it listens on the event bus for
 * GoToPageEvent and finishes with that page number as its result. Top bar actions open the edition
 * carousel or settings, through buttons on tablets and a toolbar menu elsewhere.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altero.pugpig.app.DigitalEditionActivityBase;
import com.altero.pugpig.net.Document;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.cache.EditionImageCacheManager;
import uk.co.tellelio.kindlefire.prefs.EditionManager;
import uk.co.tellelio.kindlefire.rxbus.GoToPageEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardsModelList;
import uk.co.tellelio.kindlefire.ui.components.EditionCarouselButton;
import uk.co.tellelio.kindlefire.ui.dao.DataDAO;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.ui.prefs.SettingsActivity;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.UiUtil;
import uk.co.tellelio.kindlefire.util.Util;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

public class ArticleCarouselActivity extends DigitalEditionActivityBase {


    private static final TurnerLog log = TurnerLog.getLogger(ArticleCarouselActivity.class);
    @Bind(value = R.id.carousel_toolbar)
    Toolbar toolbar;
    @Bind(R.id.carousel_logo)
    protected ImageView logo;
    @Bind(R.id.section_rail)
    SectionRail sectionRail;
    @Bind(R.id.article_carousel)
    ArticleCarousel articleCarousel;

    @Nullable
    @Bind(R.id.editions_btn)
    EditionCarouselButton editionsButton;

    @Nullable
    @Bind(R.id.settings_btn)
    EditionCarouselButton settingsButton;

    private Subscription goToPageSubscription;

    private Date issueDate;
    private String documentUuid;
    private CardsModelList cardModels;

    public static final String SELECTED_ARTICLE_POSITION_KEY = "SELECTED_ARTICLE_POSITION_KEY";

    /*
     * Find the position in the list of processed cards that represents the given PugPig page number
     */
    private int indexOfPage(int pageNumber) {
        // Returns the index of the first card with the given page number, or 0 when none matches,
        // so an unknown page selects the first card.
        for (CardModel cm : cardModels) {
            if (cm.getPageNumber() == pageNumber) {
                return cardModels.indexOf(cm);
            }
        }
        return 0;
    }

    private void updateLogo() {
        // Set logo based on issue date
        Calendar now = Calendar.getInstance();
        now.setTime(issueDate);

        int dow = now.get(Calendar.DAY_OF_WEEK);

        // Only a Sunday issue date gets the Sunday logo; every other day gets the daily one.
        if (dow == Calendar.SUNDAY) {
            setSundayLogo();
        } else {
            setDailyLogo();
        }
    }

    private void finishWithPage(GoToPageEvent goToPageEvent) {
        // The launching intent is reused as the result and carries the event's page number under
        // SELECTED_ARTICLE_POSITION_KEY.
        Intent cardRoomIntent = getIntent();
        cardRoomIntent.putExtra(SELECTED_ARTICLE_POSITION_KEY, goToPageEvent.pageNumber);
        setResult(Activity.RESULT_OK, cardRoomIntent);
        finish();
        // Called after finish so this screen leaves with a fade and no enter animation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_editions:
                openEditions();
                return true;
            case R.id.action_settings:
                openSettings();
                return true;
        }
        // Returns false for other ids, marking the click as not handled.
        return false;
    }

    private void setSundayLogo() {
        logo.setImageResource(R.drawable.sunday_article_carousel_logo);
    }

    private void setDailyLogo() {
        logo.setImageResource(R.drawable.daily_article_carousel_logo);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtil.lockOrientationForHandsets(this);

        setContentView(R.layout.article_carousel_activity);

        ButterKnife.bind(this);

        // Analytics runs only on a fresh start, not when the activity is rebuilt from saved state.
        if (savedInstanceState == null) {
            trackContentsNavigation();
        }

        // Set only on the intent path; the carousel then scrolls to the selected card instead of
        // reapplying a saved scroll offset.
        boolean restoringState = false;

        int selectedPosition = 0;
        int carouselOverallScrollX = 0;
        int selectedRailTab = 0;
        int railOverallScrollX = 0;
        if (savedInstanceState != null) {

            // Keys mirror those written in onSaveInstanceState.
            selectedPosition = savedInstanceState.getInt(SELECTED_ARTICLE_POSITION_KEY);
            carouselOverallScrollX = savedInstanceState.getInt("CAROUSEL_OVERALL_SCROLLX_KEY");
            selectedRailTab = savedInstanceState.getInt("SELECTED_RAIL_TAB_POSITION_KEY");
            railOverallScrollX = savedInstanceState.getInt("RAIL_OVERALL_SCROLLX_KEY");
            documentUuid = savedInstanceState.getString("DOCUMENT_UUID");
            issueDate = (Date) savedInstanceState.getSerializable("DOCUMENT_ISSUE_DATE_KEY");
            cardModels = new CardsModelList((ArrayList<CardModel>) savedInstanceState.getSerializable("CARD_MODEL_LIST_KEY"));

            // check the state of the current document manager
            if (EditionManager.getCurrentlyReadEdition() == null) {
                log.i("document manager lost reference to currently reading document. resetting it");
                EditionManager.setCurrentReadingEdition(EditionManager.getEditionIfAvailable(getContext(), documentUuid));
            }

        } else {

            Intent intentFromCardRoom = getIntent();
            if (intentFromCardRoom != null) {
                documentUuid = intentFromCardRoom.getStringExtra("DOCUMENT_UUID");
                issueDate = (Date) intentFromCardRoom.getSerializableExtra("DOCUMENT_ISSUE_DATE_KEY");
                cardModels = new CardsModelList((ArrayList<CardModel>) intentFromCardRoom.getSerializableExtra("CARD_MODEL_LIST_KEY"));
                int selectedArticlePageNumber = intentFromCardRoom.getIntExtra(SELECTED_ARTICLE_POSITION_KEY, 0);
                // The intent carries a page number, which is mapped to a list index here.
                selectedPosition = indexOfPage(selectedArticlePageNumber);
                restoringState = true;
            }
        }

        updateLogo();

        // On both views setUpValues must come before setUpWithCardModels, which reads those
        // values. The rail goes first so it holds the card models before the carousel reports
        // sections to it.
        sectionRail.setUpValues(selectedRailTab, railOverallScrollX);
        sectionRail.connectWithCarousel(articleCarousel);
        sectionRail.setUpWithCardModels(cardModels);

        articleCarousel.setUpValues(selectedPosition, carouselOverallScrollX, restoringState);
        articleCarousel.connectWithSectionRail(sectionRail);
        articleCarousel.setUpWithCardModels(cardModels);

        setupControls();
    }

    @Nullable
    @OnClick(value = {R.id.debug_next_card_button, R.id.debug_previous_card_button})
    public void onDebugNavigation(View v) {
        articleCarousel.onDebugNavigationButtonClicked(v);
    }

    @Nullable
    @OnClick(R.id.editions_btn)
    public void onEditionBtnClicked(View v) {
        openEditions();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The bus subscription lasts only from onResume to onPause; clearing it lets onResume
        // register a new one.
        if (this.goToPageSubscription != null) {
            this.goToPageSubscription.unsubscribe();
            this.goToPageSubscription = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.goToPageSubscription == null) {
            // The null check stops a second registration; each GoToPageEvent then ends this screen
            // through finishWithPage.
            this.goToPageSubscription = RxEventBus.register(GoToPageEvent.class, this::finishWithPage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves under the keys onCreate reads back, taking the current positions and scroll totals
        // from the rail and the carousel.
        savedInstanceState.putString("DOCUMENT_UUID", documentUuid);
        savedInstanceState.putSerializable("DOCUMENT_ISSUE_DATE_KEY", issueDate);
        savedInstanceState.putSerializable("CARD_MODEL_LIST_KEY", cardModels);
        savedInstanceState.putInt("SELECTED_RAIL_TAB_POSITION_KEY", sectionRail.getSelectedPosition());
        savedInstanceState.putInt("RAIL_OVERALL_SCROLLX_KEY", sectionRail.getOverallScrollX());
        savedInstanceState.putInt(SELECTED_ARTICLE_POSITION_KEY, articleCarousel.getSelectedPosition());
        savedInstanceState.putInt("CAROUSEL_OVERALL_SCROLLX_KEY", articleCarousel.getOverallScrollXToPersist());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Nullable
    @OnClick(R.id.settings_btn)
    public void onSettingsBtnClicked(View v) {
        openSettings();
    }

    /**
     * Create an intent for starting this activity
     */
    public static Intent createStartActivityIntent(Context packageContext, Document editionToRead, DataDAO dataDAO, int selectedPosition) {
        Intent intent = new Intent(packageContext, ArticleCarouselActivity.class);
        intent.putExtra("DOCUMENT_ISSUE_DATE_KEY", editionToRead.issueDate());
        intent.putExtra("DOCUMENT_UUID", editionToRead.uuid());
        intent.putExtra("CARD_MODEL_LIST_KEY", dataDAO.getFilteredDataSource().getCardModelList());
        // onCreate reads this value as a page number and turns it into a list index with
        // indexOfPage.
        intent.putExtra(SELECTED_ARTICLE_POSITION_KEY, selectedPosition);

        return intent;
    }

    private void openEditions() {
        // free up image cache
        Document currentlyReadEdition = EditionManager.getCurrentlyReadEdition();
        if (currentlyReadEdition != null) {
            EditionImageCacheManager.destroyImageCacheForEdition(currentlyReadEdition);
        }

        // Show the edition carousel activity
        EditionCarouselActivity.start(this, false);
        // This screen finishes after starting the edition carousel, so back does not return to it.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void openSettings() {
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * setup top bar controls
     */
    private void setupControls() {
        // Tablets use the two optional buttons; other devices use the toolbar menu, handled by
        // handleMenuItem.
        if (Util.isTabletDevice()) {
            // setup editions and settings buttons
            setupEditionAndSettingsButtons();
        } else {
            // setup toolbar items
            setupToolbarMenu();
        }
    }

    private void setupToolbarMenu() {
        // setup toolbar controls
        toolbar.inflateMenu(R.menu.card_carousel_menu);
        toolbar.setOnMenuItemClickListener(this::handleMenuItem);
        toolbar.setTitle(null);

        // set the overflow button colour
        UiUtil.setOverflowButtonColor(this, getResources().getColor(R.color.carousel_item_highlight_colour));
    }

    private void setupEditionAndSettingsButtons() {
        // The buttons are optional bindings and are null when the layout lacks them.
        if (editionsButton != null) {
            editionsButton.setActionIcon(R.drawable.ic_btn_editions);
            editionsButton.setActionText(R.string.editions_label);
            editionsButton.setContentDescription(getString(R.string.editions_label_accessibility));
        }

        if (settingsButton != null) {
            settingsButton.setActionIcon(R.drawable.ic_btn_settings);
            settingsButton.setActionText(R.string.settings_label);
            settingsButton.setContentDescription(getString(R.string.settings_label_accessibility));
        }
    }

    private void trackContentsNavigation() {
        HashMap<String, Object> data = new HashMap<>();
        // The content type value is the page name in lower case.
        data.put("newsstand.contenttype", "Contents Navigation".toLowerCase());
        AdobeAnalyticsHelper.trackState("Contents Navigation", data);
    }

}
