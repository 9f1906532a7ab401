package com.altero.pugpig.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.TurnerFileURLCache;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.DocumentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ads.AdsConfigurationManager;
import uk.co.tellelio.kindlefire.prefs.user.Session;
import uk.co.tellelio.kindlefire.rxbus.NotEnoughStorageEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.ui.components.nudges.ExpandableCirclesView;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util.TurnerTextStyle;
import uk.co.tellelio.kindlefire.util.DateUtils;
import uk.co.tellelio.kindlefire.util.TurnerLog;

/**
 * This is a document picker that restyles each cell with a title, cover, manage button and
 * download animation. It keeps those cells in step with each document's state.
 */
public class TurnerDocumentLinearPicker extends DocumentLinearPicker {

    private static final TurnerLog logger = TurnerLog.getLogger(TurnerDocumentLinearPicker.class);

    private final String OBSERVED_DOCUMENT_KEY = "state";

    private LayoutInflater layoutInflater;

    public static final String DOWNLOAD_EDITION_ANIMATION_TAG = "circles";

    private static final String MANAGE_EDITION_BUTTON_TAG = "ManageEditionButton";

    private int lastEditionPosition = 0;

    private final DocumentStateObserver documentStateObserver = new DocumentStateObserver();

    public TurnerDocumentLinearPicker(Context context) {
        super(context);
        init(context);
    }

    public TurnerDocumentLinearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TurnerDocumentLinearPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setUpEditionCarouselAccessibility();
    }

    /**
     * The global observer is told about every document on every call. The local observer is
     * attached only once per document, guarded by observedDocuments. Entries that are not
     * Documents are skipped.
     */
    public void addDocumentObservers(ArrayList documents) {
        for (Object document : documents) {
            if (document instanceof  Document) {
                Document d = (Document) document;
                TurnerApplication.getInstance().getGlobalDocumentStateObserver().observeDocument(d);
                if (!documentStateObserver.observedDocuments.contains(d)) {
                    d.addObserver(documentStateObserver, OBSERVED_DOCUMENT_KEY,
                            1, null);
                    documentStateObserver.observedDocuments.add(d);
                }
            }
        }
    }

    /**
     * The cover gets whatever height remains after the title, both margins and the button. For
     * example, a picker height of 600 with title 40, margins 10 and 20 and button 50 gives 480.
     */
    private int computeCoverHeight(float titleHeight) {
        float titleBottomMargin = getResources().getDimension(R.dimen.edition_title_bottom_margin);
        float coverBottomMargin = getResources().getDimension(R.dimen.edition_cover_bottom_margin);
        float manageEditionButtonHeight = getResources().getDimension(R.dimen.edition_button_height);
        return (int) Math.ceil(getHeight() - titleHeight - titleBottomMargin - coverBottomMargin - manageEditionButtonHeight);
    }

    /**
     * Width is three quarters of height, rounded up. A height of 480 gives 360; 481 gives 360.75,
     * which rounds up to 361.
     */
    private int computeCoverWidth(int height) {
        return (int) Math.ceil(height * 0.75f);
    }

    /**
     * Order matters here. super creates the tagged child views that every step looks up.
     * styleButtonOnAdd must run before semanticallyGroupEditionCellAsButton and
     * setUpEditionCellAccessibility, because both find the manage button by its tag.
     */
    @Override
    public void documentPickerSourceDidAddControlsForDocument(DocumentPickerSource docPickerSrc,
                                                              Document document, View view) {
        super.documentPickerSourceDidAddControlsForDocument(docPickerSrc, document, view);

        // View created so add it to the views map
        documentStateObserver.viewsForDocuments.put(document, view);

        styleTitleOnAdd(view, document);
        styleCoverOnAdd(view, document);
        styleButtonOnAdd(view, document);
        manageAnimationBasedOnDocumentState(view, document);
        semanticallyGroupEditionCellAsButton(view, document);

        setUpEditionCellAccessibility(view);
    }

    /**
     * Title, cover and button are placed in this order because each one's y is derived from the
     * layout params of the one above it.
     */
    @Override
    public void documentPickerSourceWillRenderDocument(DocumentPickerSource docPickerSrc,
                                                       Document document, View view) {
        super.documentPickerSourceWillRenderDocument(docPickerSrc, document, view);

        // View rendered so update the views map
        documentStateObserver.viewsForDocuments.put(document, view);

        styleTitleOnRender(view);
        styleCoverOnRender(view);
        styleButtonOnRender(view);
    }

    private void styleTitleOnAdd(View cell, Document document) {
        //Title styling
        Label titleLabel = (Label) cell.findViewWithTag(3);
        titleLabel.setText(document.name());
        titleLabel.setTextColor(getResources().getColor(R.color.TurnerWhite));
    }

    // This should be used only to change the position of the view when the borders are rendered
    private void styleTitleOnRender(View cell) {
        Label titleLabel = (Label) cell.findViewWithTag(3);
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) titleLabel.getLayoutParams();

        // Center the title horizontally at the top of the cell
        layoutParams.x = cell.getWidth() / 2 - layoutParams.width / 2;
        layoutParams.y = 0;

        titleLabel.setLayoutParams(layoutParams);
        titleLabel.setTypeface(TurnerTextStyle.TITLE_M.getTypeface(cell.getContext()));
        titleLabel.setTextSize(TurnerTextStyle.TITLE_M.getSize(cell.getContext()));
    }

    private void styleCoverOnAdd(View cell, Document document) {
        //COVER styling
        cell.findViewWithTag(2).setBackgroundResource(R.drawable.edition_download_border);
        ProgressBar titleProgress = (ProgressBar) cell.findViewWithTag(5);
        titleProgress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.edition_download_progress_bar));
        titleProgress.setProgress(DocumentUtil.documentDownloadProgressToInt(document));
    }

    // This should be used only to change the position and dimensions of the view when the borders are rendered
    private void styleCoverOnRender(View cell) {
        Label titleLabel = (Label) cell.findViewWithTag(3);
        AbsoluteLayout.LayoutParams titleLayoutParams = (AbsoluteLayout.LayoutParams) titleLabel.getLayoutParams();

        ViewGroup coverViewTagged = (ViewGroup) cell.findViewWithTag(1);
        // The title's measured height is used here, while the cover's y uses the title's layout
        // params height.
        int height = computeCoverHeight(titleLabel.getHeight());
        int width = computeCoverWidth(height);

        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) coverViewTagged.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;

        // Center the cover horizontally
        layoutParams.x = cell.getWidth() / 2 - layoutParams.width / 2;
        // Place the cover's top Y below the title's bottom Y
        layoutParams.y = titleLayoutParams.y + titleLayoutParams.height
                + (int) (getResources().getDimension(R.dimen.edition_title_bottom_margin));

        coverViewTagged.setLayoutParams(layoutParams);

        // The child views need to be resized when the border is rendered
        resizeCoverChild((ImageView) cell.findViewWithTag(2));
        resizeCoverChild((ActivityIndicatorView) cell.findViewWithTag(6));

        // Set up the progress bar
        ProgressBar titleProgress = (ProgressBar) cell.findViewWithTag(5);
        AbsoluteLayout.LayoutParams titleProgressLayoutParams = (AbsoluteLayout.LayoutParams) titleProgress.getLayoutParams();
        titleProgressLayoutParams.height = (int) (getResources().getDimension(R.dimen.edition_progress_height));
        titleProgressLayoutParams.width = width;
        titleProgressLayoutParams.x = 0;
        // Coordinates are relative to the cover group, so the progress bar sits on the cover's
        // bottom edge and spans its full width.
        titleProgressLayoutParams.y = (int) Math.ceil(height - getResources().getDimension(R.dimen.edition_progress_height));
        titleProgress.setLayoutParams(titleProgressLayoutParams);

        // Set up the circles animation if present
        View animationViewCovered = coverViewTagged.findViewWithTag(DOWNLOAD_EDITION_ANIMATION_TAG);
        if (animationViewCovered != null) {
            ExpandableCirclesView layout = (ExpandableCirclesView) animationViewCovered;
            AbsoluteLayout.LayoutParams circlesLayoutParams = (AbsoluteLayout.LayoutParams) layout.getLayoutParams();
            // The circles cover everything except the progress strip, so the download progress
            // stays visible beneath them.
            circlesLayoutParams.height = (int) Math.ceil(height - getResources().getDimension(R.dimen.edition_progress_height));
            circlesLayoutParams.width = width;
            circlesLayoutParams.x = 0;
            circlesLayoutParams.y = 0;
            layout.setLayoutParams(circlesLayoutParams);
        }
    }

    private void resizeCoverChild(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }

    private void styleButtonOnAdd(View cell, Document document) {
        // Following block hides the default Button
        Button defaultButton = (Button) cell.findViewWithTag(4);
        // The default button is hidden but kept. Its click supplies the base document action
        // through performClick.
        defaultButton.setVisibility(View.GONE);

        // Following block adds Button and attaches listeners
        Button manageEditionButton = (Button) layoutInflater.inflate(R.layout.manage_edition_button, null);
        manageEditionButton.setTag(MANAGE_EDITION_BUTTON_TAG);
        manageEditionButton.setBackgroundResource(R.drawable.button_edition_carousel);

        ViewGroup cellViewGroup = (ViewGroup) cell;
        cellViewGroup.addView(manageEditionButton);

        manageEditionButton.setOnClickListener(view -> handleManageButtonClick(document, defaultButton));
        ViewGroup cellImage = (ViewGroup) cell.findViewWithTag(1);
        // A tap on the cover is routed through the manage button, so both go through
        // handleManageButtonClick.
        cellImage.setOnClickListener(view -> manageEditionButton.performClick());
    }

    // This should be used only to change the position and dimensions of the view when the borders are rendered
    private void styleButtonOnRender(View cell) {
        AbsoluteLayout.LayoutParams cellImageLayoutParams = (AbsoluteLayout.LayoutParams)
                ((ViewGroup)cell.findViewWithTag(1)).getLayoutParams();

        Button defaultButton = (Button) cell.findViewWithTag(4);
        defaultButton.setVisibility(View.GONE);

        Button manageEditionButton = (Button) cell.findViewWithTag(MANAGE_EDITION_BUTTON_TAG);
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) manageEditionButton.getLayoutParams();

        layoutParams.height = (int) (getResources().getDimension(R.dimen.edition_button_height));
        layoutParams.width = (int) (getResources().getDimension(R.dimen.edition_button_width));
        // Place the button in the middle of the view
        layoutParams.x = cell.getWidth() / 2 - layoutParams.width / 2;
        layoutParams.y = cellImageLayoutParams.y + cellImageLayoutParams.height
                + (int) (getResources().getDimension(R.dimen.edition_cover_bottom_margin));

        manageEditionButton.setLayoutParams(layoutParams);
    }

    private void setManageEditionButtonText(View cell, Document document) {
        Button manageEditionButton = (Button) cell.findViewWithTag(MANAGE_EDITION_BUTTON_TAG);
        // States with no case here leave the button text unchanged. In states 3 and 4 the text
        // switches to start reading once partial content is available.
        switch (document.state()) {
            case 0:
                manageEditionButton.setText(R.string.manage_edition_button_download);
                break;
            case 1:
                manageEditionButton.setText(R.string.manage_edition_button_update);
                break;
            case 2:
                manageEditionButton.setText(R.string.manage_edition_button_authorising);
                break;
            case 3:
                if (TurnerFileURLCache.hasContentAvailable(document)) {
                    manageEditionButton.setText(R.string.manage_edition_button_start_reading);
                } else {
                    manageEditionButton.setText(R.string.manage_edition_button_downloading);
                }
                break;
            case 4:
                if (TurnerFileURLCache.hasContentAvailable(document)) {
                    manageEditionButton.setText(R.string.manage_edition_button_start_reading);
                } else {
                    manageEditionButton.setText(R.string.manage_edition_button_processing);
                }
                break;
            case 5:
                manageEditionButton.setText(R.string.manage_edition_button_read);
                break;
            case 6:
                manageEditionButton.setText(R.string.manage_edition_button_clearing);
                break;
            case 7:
                manageEditionButton.setText(R.string.manage_edition_button_buy);
                break;
        }
    }

    /**
     * Handles the click on our custom button.
     * If the document is available for early reading, it will be opened.
     * Otherwise, we trigger the click on the default button which will provide the default action,
     * checking first that there is enough storage when a download is about to start.
     *
     * @param document Document
     * @param defaultButton Button
     */
    private void handleManageButtonClick(Document document, Button defaultButton) {
        // Early reading bypasses the default button entirely. The cast requires the picker to sit
        // in an Activity context.
        if (DocumentUtil.isDocumentAvailableForEarlyReading(document)) {
            logger.d("[Download in Sections] Opening document early");
            EditionReaderActivity.start((Activity) getContext(), document);
            AdsConfigurationManager.getInstance().resetAll();
        } else {
            logger.d("[Download in Sections] Executing default document action");
            switch (document.state()) {
                // States 0 and 1 (download and update) check free space before the default action
                // starts a download. If space is short, only an event is posted and nothing is
                // clicked.
                case 0:
                case 1:
                    logger.d("Preparing to download document " + document.name());
                    // Check if we will have enough storage for document
                    if (((TurnerFileURLCache) document.cache()).hasEnoughSpaceForDocument(document)) {
                        logger.d("Starting to download document " + document.name());
                        defaultButton.performClick();
                    } else {
                        logger.d("Not enough space to download document " + document.name());
                        RxEventBus.post(new NotEnoughStorageEvent());
                    }
                    break;
                default:
                    defaultButton.performClick();
                    break;
            }
        }
    }

    private void manageAnimationBasedOnDocumentState(View docPickerCell, Document document) {
        View coverViewGroup = docPickerCell.findViewWithTag(1);

        // The circles are shown only while the state is 3 or 4 and no content is available yet. In
        // every other case a running circles view is stopped and detached, and the cover's
        // background and alpha are restored. A circles view that is attached but not running is
        // left in place.
        if ((document.state() != 3 && document.state() != 4)
                || TurnerFileURLCache.hasContentAvailable(document)) {
            // Remove the running circles animation because the document is not downloading
            // or already has content available
            ExpandableCirclesView layout =
                    (ExpandableCirclesView) coverViewGroup.findViewWithTag(DOWNLOAD_EDITION_ANIMATION_TAG);
            if (layout != null && layout.isRunning()) {
                layout.stopAnimation();
                // Remove the circles view from the border
                ((AbsoluteLayout)coverViewGroup).removeView(layout);
                // Setting the background view
                coverViewGroup.setBackgroundResource(0);
                // Need to clear the alpha set while animating the background view
                ViewUtils.setAlpha(coverViewGroup, 1f);
                ((AbsoluteLayout)coverViewGroup).removeView(layout);
            }
        } else if (coverViewGroup.findViewWithTag(DOWNLOAD_EDITION_ANIMATION_TAG) == null) {
            // Should draw the animation because no content is available yet;
            // make sure we haven't already added it before

            // Setting the circles animation view
            ExpandableCirclesView layout = new ExpandableCirclesView(getContext());
            // The decorative circles are kept out of accessibility so they don't interrupt the
            // cell's description.
            ViewCompat.setImportantForAccessibility(layout, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
            layout.setTag(DOWNLOAD_EDITION_ANIMATION_TAG);
            ((AbsoluteLayout) coverViewGroup).addView(layout);

            // Place the circles above the title progress bar
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)
                    layout.getLayoutParams();
            // The circles are sized from the cover's current size. styleCoverOnRender resizes them
            // again from the computed cover size.
            layoutParams.height = (int) Math.ceil(coverViewGroup.getHeight() -
                    getResources().getDimension(R.dimen.edition_progress_height));
            layoutParams.width = coverViewGroup.getWidth();
            layout.setBackgroundColor(getResources()
                    .getColor(R.color.edition_background_color_70_alpha));
            layout.setLayoutParams(layoutParams);

            layout.startAnimation();

            // Setting the background view
            coverViewGroup.setBackgroundResource(R.drawable.edition_download_border);
        }
    }

    /**
     * This runs from the constructor, when there may be no children yet. Only an existing first
     * child is made focusable.
     */
    private void setUpEditionCarouselAccessibility() {
        // Check whether the first Edition Cell has already been added
        if (getChildAt(0) != null) {
            // Make the first Edition Cell focusable
            getChildAt(0).setFocusable(true);
        }
    }

    /**
     * This runs after the button has been added. The button, cover and title are removed from
     * accessibility so that only the cell is announced.
     */
    private void setUpEditionCellAccessibility(View docPickerCell) {
        // Allow focusing on Edition Cell in order to announce the Edition's state when swiping
        ViewCompat.setImportantForAccessibility(docPickerCell,
                ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        docPickerCell.setFocusable(true);

        // Disable the 3 components contained in the Edition Cell from accessibility mapping in order allow
        // only the Edition Cell to be selected without exploring its content. For example it won't explore
        // the title, cover image or manage button.
        disableAccessibilityOnView(docPickerCell.findViewWithTag(MANAGE_EDITION_BUTTON_TAG));
        disableAccessibilityOnView(docPickerCell.findViewWithTag(1));
        disableAccessibilityOnView(docPickerCell.findViewWithTag(3));
    }

    /**
     * The default branch always passes false, so a change back to the download description is
     * never announced, whatever announceEvent is.
     */
    private void setUpEditionCellButtonAccessibilityInfo(View docPickerCell, Document document, boolean announceEvent) {
        // Updating the button's content description according to its action
        // the Edition Cell will have the same content description
        switch (document.state()) {
            case 3:
            case 4:
                // Setting content description for downloading documents that can be previewed
                if (TurnerFileURLCache.hasContentAvailable(document)) {
                    changeEditionCellContentDescription(docPickerCell, document,
                            R.string.edition_cell_start_reading_action, announceEvent);
                } else {
                    changeEditionCellContentDescription(docPickerCell, document,
                            R.string.edition_cell_downloading_action, announceEvent);
                }
                break;
            case 5:
                changeEditionCellContentDescription(docPickerCell, document,
                        R.string.edition_cell_read_action, announceEvent);
                break;
            default:
                // By default setting the button content description for starting download
                changeEditionCellContentDescription(docPickerCell, document,
                        R.string.edition_cell_download_action, false);
                break;
        }
    }

    private void changeEditionCellContentDescription(View docPickerCell, Document document,
                                                     int actionStringResourceId, boolean announceEvent) {
        int editionsCount = documents().size();
        // Editions are numbered from the end of the list. With 10 documents, index 0 gives 10 and
        // index 9 gives 1. A document that is not in documents() gives indexOf -1, which yields
        // editionsCount + 1.
        int editionNumber = editionsCount - documents().indexOf(document);
        String editionFormattedDate = DateUtils.getEditionAccessibilityFormattedDate(document.issueDate());
        String actionText = getResources().getString(actionStringResourceId, editionFormattedDate,
                editionNumber, editionsCount);
        // The description is replaced, and possibly announced, only when the text actually
        // changes. Repeated notifications for the same state stay silent.
        if (docPickerCell.getContentDescription() == null ||
                !docPickerCell.getContentDescription().equals(actionText)) {
            docPickerCell.setContentDescription(actionText);
            if (announceEvent) {
                // Generate an accessibility event to announce the Edition cell's state change
                // on the other hand changing the content description will not fire an event
                docPickerCell.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            }
        }
    }

    private void semanticallyGroupEditionCellAsButton(View docPickerCell, Document document) {
        // Make the entire Edition Cell a button when using accessibility services
        // and disable any other functional elements that are contained in it
        ViewCompat.setImportantForAccessibility(docPickerCell, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        docPickerCell.setFocusable(true);

        Button manageEditionButton = (Button) docPickerCell.findViewWithTag(MANAGE_EDITION_BUTTON_TAG);
        setManageEditionButtonText(docPickerCell, document);

        setUpEditionCellButtonAccessibilityInfo(docPickerCell, document, false);

        // the equivalent of having an onClickListener on the EditionCell
        // so when the TalkBack sets focus on Edition Cell and is double tapped
        // triggering the default document action.
        docPickerCell.setOnClickListener(v -> manageEditionButton.performClick());
    }

    private void disableAccessibilityOnView(View view) {
        ViewCompat.setImportantForAccessibility(view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        view.setContentDescription(null);
        view.setFocusable(false);
    }

    ///
    /// Editions locations in Session
    ///

    @Override
    void savePosition(int position) {
        super.savePosition(position);

        lastEditionPosition = position;
        if (position == -1) {
            lastEditionPosition = Session.getInstance().getInt("LAST_VISITED_EDITION_POSITION", 0);
        }
    }

    public void saveLastPositionToSession() {
        Session.getInstance().putInt("LAST_VISITED_EDITION_POSITION", lastEditionPosition);
    }

    @Override
    public void setDocuments(ArrayList documents) {
        // A null list must detach observers before super.setDocuments runs, because
        // removeDocumentObservers walks the current documents() to unregister each one. A non-null
        // list first detaches previous documents it no longer holds, then adds observers.
        if (documents == null) {
            removeDocumentObservers();
        } else {
            if (documents() != null) {
                for (Object old : documents()) {
                    if (old instanceof Document && !documents.contains(old)) {
                        ((Document) old).removeObserver(documentStateObserver, OBSERVED_DOCUMENT_KEY);
                        documentStateObserver.observedDocuments.remove(old);
                        documentStateObserver.viewsForDocuments.remove(old);
                    }
                }
            }
            addDocumentObservers(documents);
        }

        super.setDocuments(documents);

        // This local shadows the field. It reads the Session value, so a position that has not
        // been saved is not used when the list is replaced.
        int lastEditionPosition = Session.getInstance().getInt("LAST_VISITED_EDITION_POSITION", 0);
        // Just go to the correct page instantly
        snapToEdition(lastEditionPosition, false);
    }

    @Override
    void setFocusedIdx(int idx) {
        super.setFocusedIdx(idx);
        // Out-of-range indexes and a missing document list are ignored. The focus event is sent
        // only to a cell that isn't already focused.
        if (this.documents() != null && idx >= 0 && idx < this.documents().size()) {
            Document document = (Document) this.documents().get(idx);
            if (document != null) {
                View cell = documentStateObserver.viewsForDocuments.get(document);
                // Generate the focus event associated with the Edition Carousel
                if (cell != null && !cell.isFocused()) {
                    cell.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }
    }

    public void snapToEdition(int index, boolean animate) {
        // Snapping is skipped while no document list is set.
        if (this.documents() != null) {
            snapToIssue(index, animate);
        }
    }

    /**
     * The cell is looked up inside the posted block, so the map entry current at run time is used.
     */
    public void onContentAvailable(final Document document) {
        // Make sure the update happens on the UI thread.
        post(() -> {
            View cell = documentStateObserver.viewsForDocuments.get(document);
            if (cell == null) {
                return;
            }
            manageAnimationBasedOnDocumentState(cell, document);
            setManageEditionButtonText(cell, document);
            // Update the button's content description after setting its text
            setUpEditionCellButtonAccessibilityInfo(cell, document, true);
        });
    }

    /**
     * This stops the circles animations and clears both collections. A later addDocumentObservers
     * call will then attach observers again, and notifications for unmapped documents are ignored.
     */
    public void removeDocumentObservers() {
        if (documents() != null) {
            for (Object document : documents()) {
                if (document instanceof Document) {
                    Document d = (Document) document;
                    d.removeObserver(documentStateObserver, OBSERVED_DOCUMENT_KEY);
                }
            }
        }

        for (View docView : documentStateObserver.viewsForDocuments.values()) {
            // Stop the circles animation first
            View animationCircles = docView.findViewWithTag(DOWNLOAD_EDITION_ANIMATION_TAG);
            if (animationCircles != null) {
                ExpandableCirclesView layout = (ExpandableCirclesView) animationCircles;
                if (layout.isRunning()) {
                    layout.stopAnimation();
                }

                ((ViewGroup) animationCircles.getParent()).removeView(animationCircles);
            }
        }

        documentStateObserver.observedDocuments.clear();
        documentStateObserver.viewsForDocuments.clear();

    }

    /**
     * This holds the document-to-cell map used by every update path, and the set that keeps a
     * document from being observed twice.
     */
    class DocumentStateObserver {

        private final Map<Document, View> viewsForDocuments = new HashMap<>();

        private final Set<Document> observedDocuments = new HashSet<>();

        private DocumentStateObserver() {
        }

        /**
         * Only changes to the observed "state" key are handled. Documents without a cell are
         * ignored, and the change is announced to accessibility.
         */
        public void observeValueForKeyPath(String path, Object object, Dictionary changes, Object context) {
            if (OBSERVED_DOCUMENT_KEY.equals(path)) {
                Document document = (Document) object;
                View cell = viewsForDocuments.get(document);
                if (cell != null) {
                    // Only update UI if the cell is not null
                    manageAnimationBasedOnDocumentState(cell, document);
                    setManageEditionButtonText(cell, document);

                    setUpEditionCellButtonAccessibilityInfo(cell, document, true);
                }
            }
        }
    }

}
