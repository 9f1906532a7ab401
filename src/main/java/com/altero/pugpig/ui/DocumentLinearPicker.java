/*
 * A horizontal document picker: it places one fixed-width cover container per document in a
 * ScrollView, tracks which document is focused, and can snap the scroll position to whole
 * documents. DocumentPickerSource owns the document list and the container views, and calls back
 * here when it adds, refreshes, renders or removes a container. This class sizes each container
 * from its own height and positions it at its index times (itemWidth + interItemGap). The focused
 * index is recomputed from the scroll offset on each render pass and is saved by unique name in
 * UserDefaults, then restored after refresh or relayout. initControl must run first, because every
 * other method uses the source and the scroll view it creates.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.UserDefaults;

import java.util.ArrayList;

/**
 * Acts as the source's delegate and the scroll view's delegate, and fires control events to
 * registered targets through an EventManager.
 */
public class DocumentLinearPicker extends FrameLayout implements AbstractDocumentPicker, Control, DocumentPickerSourceDelegate, ScrollViewDelegate {

    /**
     * Shown centered in a rounded, semi-transparent box when the list is non-null but empty; a
     * null or zero-length message shows nothing.
     */
    protected String blankErrorMessage;
    /**
     * Width of the window of containers kept visible around the focused index; initControl sets it
     * to 11.
     */
    protected int coverImageCacheSize;
    /**
     * Written by layoutControlsInView as itemWidth * coverSpacing, so offset math is only
     * meaningful after at least one container has been laid out.
     */
    protected float interItemGap;
    protected float itemWidth;
    /**
     * Gap between covers as a fraction of itemWidth; initControl sets it to 0.05.
     */
    protected float coverSpacing;
    /**
     * Index into documents() in list order, not screen order; -1 means nothing is focused.
     */
    protected int focusedIdx;
    /**
     * When true, list index 0 sits at content offset 0; when false the order is reversed, so the
     * last list item is leftmost.
     */
    protected boolean mostRecentDocumentFirst;
    protected Document selectedDocument;
    protected boolean shouldShowDocumentName;
    protected boolean shouldShowDownloadButton;
    protected boolean shouldSnap;

    protected DocumentPickerDelegate delegate;
    protected Label delegateLabel;
    protected Button delegateDownloadButton;
    protected ProgressView delegateProgressBar;
    protected DocumentPickerSource documentPickerSource;
    protected View noDocsView;
    /**
     * onLayout compares against this to skip relayout when the size has not changed.
     */
    protected Size lastLayoutSize;
    protected ScrollView scrollView;

    public DocumentLinearPicker(Context context) {
        super(context);
        initControl();
    }

    public DocumentLinearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    public DocumentLinearPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl();
    }

    // Layout helpers
    private int contentOffsetToDocumentIndex(float offset) {
        // The offset is clamped to [0, content width - view width] and divided by the stride.
        // Example: stride 315 (300 + 15) and offset 650 give 2.06, rounded to 2; with the order
        // reversed and 10 documents, the result is 10 - 1 - 2 = 7.
        float maxOffset = scrollView().contentSize().width - scrollView.getWidth();
        float limitedOffset = ((offset > maxOffset) ? maxOffset : offset);
        float idx = Math.max(limitedOffset,0) / (itemWidth + interItemGap);
        return mostRecentDocumentFirst ?  Math.round(idx) : (documents().size() - 1 - Math.round(idx));
    }

    private Size contentSizeThatFits() {
        // n strides minus one gap, since there is no trailing gap: 3 documents at 300 + 15 give
        // 945 - 15 = 930. The caller adds the side padding.
        return new Size(documents().size() * (itemWidth + interItemGap) - interItemGap, scrollView.getHeight());
    }

    private float documentIndexToContentOffset(int idx) {
        // Inverse of contentOffsetToDocumentIndex. With the order reversed and 10 documents, index
        // 2 maps to slot 7, so 7 * 315 = 2205.
        return (mostRecentDocumentFirst ? idx : (documents().size() - 1 - idx)) * (itemWidth + interItemGap);
    }

    private void layoutControlsInView(View containerView) {
        // Child views are found by integer tag: tag 2 inside the tag 1 layout, and tags 3 to 6
        // directly in the container.
        FixedAbsoluteLayout aL = (FixedAbsoluteLayout) containerView.findViewWithTag(1);

        ImageView imgCoverImageView   = (ImageView) aL.findViewWithTag(2);
        Label lblTitle          = (Label)     containerView.findViewWithTag(3);
        Button btnDownload      = (Button)    containerView.findViewWithTag(4);
        ProgressView progress   = (ProgressView) containerView.findViewWithTag(5);
        ActivityIndicatorView activity = (ActivityIndicatorView) containerView.findViewWithTag(6);

        // Every size below scales with the picker's height. Example at height 800, with name and
        // button both shown: font box max(48, 21) = 48, button 60, margin 10. That gives a cover
        // of 800 - 58 - 70 = 672 high and 504 wide, so itemWidth is 504 and the gap is 25.2.
        float totalHeight = getHeight();

        // Height of the caption box
        float fontSize = Math.max(0.06f * totalHeight, 21.0f);

        // Also the button's height
        float heightSize = Math.max(0.075f * totalHeight, 30.0f);

        // Margin size
        float marginSize = 0.0125f * totalHeight;

        float coverSectionHeight =totalHeight;

        if (shouldShowDocumentName) {
            coverSectionHeight -= (marginSize + fontSize);
        }

        if (shouldShowDownloadButton) {
            // With the name hidden, the button gets a double margin above it, in place of the
            // caption's margin.
            coverSectionHeight -= ((shouldShowDocumentName ? marginSize : 2*marginSize) + heightSize);
        }

        // Layout the image
        float coverWidth = coverSectionHeight * (3.0f / 4.0f);

        // Side effect: this overwrites the shared stride fields that every offset and index
        // conversion in this class reads.
        itemWidth = coverWidth;
        interItemGap = itemWidth * coverSpacing;

        Rect containerFrame = new Rect(0, 0, itemWidth, totalHeight);
        ViewUtils.setViewFrame(containerView, containerFrame);

        Rect frame = new Rect(0, 0, coverWidth, coverSectionHeight);

        ViewUtils.setViewFrame(aL, frame);
        ViewUtils.setViewFrame(imgCoverImageView, frame);
        ViewUtils.setViewFrame(activity, frame);

        // The progress view may be absent from a container, so it is only positioned when found.
        if (progress != null) {
            float progressBarWidth = (coverWidth) * 0.8f;
            float progressBarHeight = 10;
            float progressBarOriginX = (coverWidth - progressBarWidth) / 2;
            // The bar is 10 px tall and 80% of the cover wide, with its bottom edge at 90% of the
            // cover height. For a 672-high cover, y = 672 - 10 - 67.2 = 594.8.
            float progressBarOriginY = (coverSectionHeight - progressBarHeight - (coverSectionHeight * 0.1f));
            Rect progressBarFrame = new Rect(progressBarOriginX, progressBarOriginY, progressBarWidth, progressBarHeight);
            ViewUtils.setViewFrame(progress, progressBarFrame);
        }

        // Layout the caption
        float currentY = 0 + coverSectionHeight;

        if (!shouldShowDocumentName) {
            lblTitle.setVisibility(GONE);
        }
        else {
            lblTitle.setVisibility(VISIBLE);
            currentY += marginSize;
            Rect frameL = new Rect(0, currentY, coverWidth, fontSize);
            currentY += fontSize;
            // The title font is 52.5% of the caption box height; a 48 box gives 25.2.
            Font font = new Font("Helvetica", Typeface.BOLD, fontSize * 0.525f);
            lblTitle.setFont(font);
            ViewUtils.setViewFrame(lblTitle, frameL);
        }

        if (!shouldShowDownloadButton) {
            btnDownload.setVisibility(GONE);
        }
        else {
            btnDownload.setVisibility(VISIBLE);
            currentY += (shouldShowDocumentName ? marginSize : 2*marginSize);
            // The button is centered horizontally, starting at 20% of the cover width and spanning
            // 60% of it.
            Rect frameD = new Rect(coverWidth * 0.2f, currentY, coverWidth * 0.60f, heightSize);

            btnDownload.setTextSize((float) 0.0);
            btnDownload.setTypeface(Typeface.DEFAULT_BOLD);
            btnDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * 0.525f);
            btnDownload.setPadding(0, 0, 0, 0);

            ViewUtils.setViewFrame(btnDownload, frameD);
        }

        containerView.measure((int) itemWidth, (int) totalHeight);
    }

    /**
     * A null or empty list hides the delegate button and label and shows the no-documents view.
     * Otherwise it restores the saved position and renders.
     */
    private void refresh() {
        int documentCount = (documents() != null) ? documents().size() : 0;
        if (documentCount == 0) {
            if (delegateDownloadButton != null) {
                delegateDownloadButton.setVisibility(GONE);
            }

            if (delegateLabel != null) {
                delegateLabel.setVisibility(GONE);
            }

            refreshNoDocuments();
        }
        else {
            if (delegateDownloadButton != null) {
                delegateDownloadButton.setVisibility(VISIBLE);
            }
            if (delegateLabel != null) {
                delegateLabel.setVisibility(VISIBLE);
            }

            restorePosition();
            documentPickerSource.renderDocuments();
        }

        // Always hidden here; setFocusedIdx and refreshDelegateProgress make it visible again when
        // the focused document's state calls for it.
        if (delegateProgressBar != null) {
            delegateProgressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Registered by method name with NotificationCenter and NetworkReachability in initControl.
     * The bounds check covers focusedIdx being -1.
     */
    private void refreshDelegateButton() {
        if (delegateDownloadButton != null) {
            if (focusedIdx >= 0 && focusedIdx < documents().size()) {
                Document ip = (Document) documents().get(focusedIdx);
                documentPickerSource.refreshButton(delegateDownloadButton, ip);
            }
        }
    }

    /**
     * Runs on every observed state or downloadProgress change of the focused document. The bar is
     * visible only for states 3 and 4.
     */
    private void refreshDelegateProgress() {
        if ((delegateDownloadButton != null || delegateProgressBar != null)) {
            if (focusedIdx >= 0 && focusedIdx < documents().size()) {
                Document ip = (Document) documents().get(focusedIdx);
                if (delegateProgressBar != null) {
                    delegateProgressBar.setVisibility(ip.state() == 3 || ip.state() == 4 ? VISIBLE : INVISIBLE);
                    delegateProgressBar.setProgress(ip.downloadProgress());
                }

                if (delegateDownloadButton != null) {
                    documentPickerSource.refreshButton(delegateDownloadButton, ip);
                }
            }
        }
    }

    /**
     * Removing the previous placeholder first keeps repeated calls from stacking views. Only one
     * of the two branches below can apply, because they test documents() for null and non-null.
     */
    private void refreshNoDocuments() {
        // Remove the older View
        if (noDocsView != null) {
            ((ViewGroup) noDocsView.getParent()).removeView(noDocsView);
            noDocsView = null;
        }

        // Show an activity indicator while there's no document array
        if (documents() == null) {
            // A null list shows a full-size activity indicator styled from the current background
            // color, which is why setBackgroundColor calls back into this method.
            ActivityIndicatorView activityIndicator = new ActivityIndicatorView(getContext());
            Rect frame = new Rect();

            float width = getWidth();
            float height = getHeight();

            frame.size = new Size(width, height);
            // The frame equals the view's size, so both origins compute to 0; placement comes from
            // Gravity.CENTER.
            frame.origin.x = (getWidth() - frame.size.width) / 2;
            frame.origin.y = (getHeight() - frame.size.height) / 2;
            activityIndicator.setStyleForColor(ViewUtils.getBackgroundColor(this));
            this.addView(activityIndicator, new LayoutParams((int) frame.size.width, (int) frame.size.height, Gravity.CENTER));
            setNoDocsView(activityIndicator);
        }

        if (documents() != null && blankErrorMessage != null && blankErrorMessage.length() > 0) {

            // Calculate label size
            float desiredMaxLabelHeight = getHeight();
            float desiredMaxLabelWidth = getWidth() * 0.8f;
            // The label width is 80% of the width, or 80% of the height when the height is
            // smaller. At 1000x600 that is 480 rather than 800.
            if (desiredMaxLabelHeight < desiredMaxLabelWidth) {
                desiredMaxLabelWidth = desiredMaxLabelHeight * 0.8f;
            }
            float margin = 14;
            // Fourteen density-scaled units used as padding, font size and twice the corner
            // radius. At density 2 this gives 28 px padding, a 28 px font and a 14 px radius.
            margin *= ViewUtils.screenDensity();

            // A quarter-opaque black, with alpha (int) 63.75 = 63.
            int semitransblack = Color.argb((int) (1.0f / 4.0f * 255.0f), 0, 0, 0);

            Font labelFont = new Font("Helvetica", Typeface.BOLD, margin);

            Size labelSize = StringUtils.stringSizeWithFont(blankErrorMessage,
                    labelFont, new Size(desiredMaxLabelWidth, desiredMaxLabelHeight));
            Rect bgFrame = new Rect();
            // The background box is the measured text plus one margin on each side.
            bgFrame.size.width = labelSize.width + 2 * margin;
            bgFrame.size.height = labelSize.height + 2 * margin;
            bgFrame.origin.x = (getWidth() - bgFrame.size.width) / 2;
            bgFrame.origin.y = (getHeight() - bgFrame.size.height) / 2;

            // Background view
            FrameLayout labelView = new FrameLayout(getContext());
            LayoutParams fLP = new LayoutParams((int) bgFrame.size.width, (int) bgFrame.size.height, Gravity.CENTER);
            labelView.setLayoutParams(fLP);

            this.addView(labelView);
            labelView.setBackgroundColor(semitransblack);
            ViewUtils.setCornerRadius(labelView, margin/2);

            // Label
            Label label = new Label(getContext());
            FrameLayout.LayoutParams fLP2 = new FrameLayout.LayoutParams((int) labelSize.width, (int) labelSize.height, Gravity.CENTER);
            label.setLayoutParams(fLP2);
            labelView.addView(label);
            label.setText(blankErrorMessage);
            label.setBackgroundColor(Color.TRANSPARENT);
            label.setTextColor(Color.WHITE);

            label.setShadowLayer(1, 1, 1, Color.DKGRAY);
            label.setGravity(Gravity.CENTER);
            label.setEllipsize(TextUtils.TruncateAt.END);
            // Long messages wrap to at most 10 lines, then end with an ellipsis.
            label.setMaxLines(10);
            label.setFont(labelFont);

            // Put down the new view
            setNoDocsView(labelView);
        }
    }

    /**
     * Uses list indices. Example with size 11 (half 5) and 30 documents: focus 2 gives 0..10,
     * focus 26 (>= 24) gives 19..29, and focus 12 gives 7..17. A document not in the list gets
     * index -1 and falls outside.
     */
    private boolean shouldLoadCoverImageForDocument(Document doc) {
        // A window of coverImageCacheSize documents around the focused one (if possible).

        int lower;
        int upper;
        int halfCacheSize = coverImageCacheSize / 2;

        if (focusedIdx <= halfCacheSize) {
            lower = 0;
            upper = coverImageCacheSize - 1;
        }
        else if (focusedIdx >= documents().size() - halfCacheSize - 1) {
            lower = documents().size() - coverImageCacheSize;
            upper = documents().size() - 1;
        }
        else {
            lower = focusedIdx - halfCacheSize;
            upper = focusedIdx + halfCacheSize;
        }

        int docIdx = documents().indexOf(doc);
        return (lower <= docIdx) && (docIdx <= upper);
    }

    // Implement Control
    private Control.EventManager eventManager = new Control.EventManager(this);

    @Override
    public void addActionForControlEvents(Object obj, String selector, int controlEvents) {
        eventManager.addActionForControlEvents(obj, selector, controlEvents);
    }

    @Override
    public void removeActionForControlEvents(Object obj, String selector, int controlEvents) {
        eventManager.removeActionForControlEvents(obj, selector, controlEvents);
    }

    @Override
    public void sendActionsForControlEvents(int controlEvents) {
        // Uses the picker itself as the sender; sendActionsForControlEvent below lets the caller
        // choose the sender.
        eventManager.sendActionsForControlEvents(controlEvents, this);
    }

    public void sendActionsForControlEvent(int controlEvents, Object obj) {
        eventManager.sendActionsForControlEvents(controlEvents, obj);
    }

    // Accessors
    public String blankErrorMessage() {
        return blankErrorMessage;
    }

    public float coverSpacing() {
        return coverSpacing;
    }

    public DocumentPickerDelegate delegate() {
        return delegate;
    }

    public Button delegateDownloadButton() {
        return delegateDownloadButton;
    }

    public Label delegateLabel() {
        return delegateLabel;
    }

    public ProgressView delegateProgressBar() {
        return delegateProgressBar;
    }

    public boolean mostRecentDocumentFirst() {
        return mostRecentDocumentFirst;
    }

    public Document selectedDocument() {
        return selectedDocument;
    }

    public boolean shouldShowDocumentName() {
        return shouldShowDocumentName;
    }

    public boolean shouldShowDownloadButton() {
        return shouldShowDownloadButton;
    }

    public boolean shouldSnap() {
        return shouldSnap;
    }

    // Setters
    public void setBlankErrorMessage(String blankErrorMessage) {
        this.blankErrorMessage = blankErrorMessage;
    }

    void setCoverImageCacheSize(int coverImageCacheSize) {
        this.coverImageCacheSize = coverImageCacheSize;
    }

    public void setCoverSpacing(float coverSpacing) {
        this.coverSpacing = coverSpacing;
    }

    @Override
    public void setDocuments(ArrayList documents) {
        if (documents() != documents) {
            // Reset the current index - to ensure the business logic is recalculated

            setFocusedIdx(-1);

            documentPickerSource.setDocuments(documents);
            refresh();
        }
    }

    /**
     * The new value is always stored; a refresh only happens when there are documents to redraw.
     */
    public void setMostRecentDocumentFirst(boolean mostRecentDocumentFirst) {
        if (this.mostRecentDocumentFirst != mostRecentDocumentFirst) {
            this.mostRecentDocumentFirst = mostRecentDocumentFirst;
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    public void setShouldShowDocumentName(boolean shouldShowDocumentName) {
        if (this.shouldShowDocumentName != shouldShowDocumentName) {
            this.shouldShowDocumentName = shouldShowDocumentName;
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    public void setShouldShowDownloadButton(boolean shouldShowDownloadButton) {
        if (this.shouldShowDownloadButton != shouldShowDownloadButton) {
            this.shouldShowDownloadButton = shouldShowDownloadButton;
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    public void setShouldSnap(boolean shouldSnap) {
        if (this.shouldSnap != shouldSnap) {
            this.shouldSnap = shouldSnap;
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    /**
     * Moves the click handler from the old button to the new one, then refreshes so the new
     * button's visibility matches the list.
     */
    public void setDelegateDownloadButton(Button delegateDownloadButton) {
        if (this.delegateDownloadButton != delegateDownloadButton) {
            if (this.delegateDownloadButton != null) {
                this.delegateDownloadButton.setOnClickListener(null);
            }
            this.delegateDownloadButton = delegateDownloadButton;
            if (this.delegateDownloadButton != null) {
                this.delegateDownloadButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DocumentLinearPicker.this.delegateButtonPressed(v);
                    }
                });
            }
            refresh();
        }
    }

    /**
     * No refresh happens here; the bar and label below are updated on the next focus change or
     * refresh.
     */
    public void setDelegateProgressBar(ProgressView delegateProgressBar) {
        this.delegateProgressBar = delegateProgressBar;
    }

    public void setDelegateLabel(Label delegateLabel) {
        this.delegateLabel = delegateLabel;
    }

    public void setDelegate(DocumentPickerDelegate delegate) {
        this.delegate = delegate;
    }

    // Overridden methods
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (documents() == null) {
            refreshNoDocuments();
        }
    }

    /**
     * The current focus is saved first so that restorePosition can put the same document back in
     * view after the source re-renders at the new size.
     */
    public void layoutSubviews() {
        savePosition(focusedIdx);

        int documentCount = (documents() != null) ? documents().size() : 0;
        if (documentCount == 0) {
            refreshNoDocuments();
        }
        else {
            documentPickerSource.refreshDocuments();
            documentPickerSource.renderDocuments();
        }

        restorePosition();
    }

    // Observer callback
    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
        refreshDelegateProgress();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Size newSize = new Size(getWidth(), getHeight());
        // lastLayoutSize starts as the size at construction, so the first layout with a different
        // size triggers layoutSubviews.
        if (!lastLayoutSize.equals(newSize)) {
            layoutSubviews();
            lastLayoutSize = newSize;
        }
    }

    void initControl() {

        // Lets the view run inside the layout editor's preview.
        if (isInEditMode()) {
            Application.initialiseInEditModeForView(this);
        }

        setCoverImageCacheSize(11);
        setCoverSpacing(0.05f);

        // The source is created before the scroll view. Everything later, including documents(),
        // goes through it.
        setDocumentPickerSource((DocumentPickerSource) new DocumentPickerSource().init());
        documentPickerSource.setDelegate(this);
        documentPickerSource.setContext(getContext());

        setLastLayoutSize(new Size(getWidth(), getHeight()));

        setScrollView(new ScrollView(getContext()));
        ViewUtils.addSubview(this, scrollView, new Rect(0, 0, getWidth(), getHeight()), 18);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setDelegate(this);

        // focusedIdx starts at 0 as a Java default, so this is a real change that marks nothing
        // focused.
        setFocusedIdx(-1);
        // Auth-change notifications and reachability changes both re-run refreshDelegateButton,
        // found by its name.
        NotificationCenter.addObserver(this, "refreshDelegateButton", "KGAuthChangeNotification", null);
        NetworkReachability.addObserver(this, "refreshDelegateButton");
    }

    // Local methods
    void delegateButtonPressed(Object sender) {
        boolean reachable = NetworkReachability.isNetworkReachable();
        primaryDocumentActionFor((Document) documents().get(focusedIdx), reachable);
    }

    /**
     * The sender is a cover's download button; a view the source does not map to a document is
     * ignored.
     */
    void downloadClicked(Object sender) {
        Document doc = documentPickerSource.documentForView((View) sender);
        if (doc != null) {
            boolean reachable = NetworkReachability.isNetworkReachable();
            primaryDocumentActionFor(doc, reachable);
        }
    }

    // Delegate methods
    public Document documentForView(View containerView) {
        return documentPickerSource.documentForView(containerView);
    }

    @Override
    public void documentPickerSourceDidAddControlsForDocument(DocumentPickerSource pickerSource, Document doc, View containerView) {
        if (noDocsView != null) {
            ((ViewGroup) noDocsView.getParent()).removeView(noDocsView);
            noDocsView = null;
        }

        FixedAbsoluteLayout aL = (FixedAbsoluteLayout) containerView.findViewWithTag(1);
        Button btnDownload = (Button) containerView.findViewWithTag(4);

        aL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentLinearPicker.this.itemSelected(v);
            }
        });

        btnDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentLinearPicker.this.downloadClicked(v);
            }
        });

        if (delegate() != null) {
            delegate().documentPickerDidAddControlsForDocument(this, doc, containerView);
        }

        scrollView().addView(containerView);
    }

    @Override
    public void documentPickerSourceDidRefreshDocument(DocumentPickerSource pickerSource, Document doc, View containerView) {
        // The container is sized first, because the position below depends on itemWidth.
        layoutControlsInView(containerView);

        int idx = documents().indexOf(doc);
        // Half the spare width centers an item when the scroll offset equals its content offset. A
        // 1080 wide view with 504 wide items gives 288.
        float hPad = (scrollView.getWidth() - itemWidth) / 2;
        Rect ciFrame = new Rect(containerView.getLeft(), containerView.getTop(), containerView.getWidth(), containerView.getHeight());
        ciFrame.origin.x = hPad + documentIndexToContentOffset(idx);
        ViewUtils.setViewFrame(containerView, ciFrame);

        // The content size is updated only when the last list index is refreshed, adding the
        // padding on both sides.
        if (idx == (documents().size() - 1)) {
            Size newContentSize = contentSizeThatFits();
            newContentSize.width += 2 * hPad;
            scrollView().setContentSize(newContentSize);
        }

        if (delegate() != null) {
            delegate().documentPickerDidRefreshDocument(this, doc, containerView);
        }
    }

    @Override
    public void documentPickerSourceDidRemoveDocument(DocumentPickerSource pickerSource, Document doc, View containerView) {
        boolean goAhead = true;
        if (delegate() != null) {
            goAhead = delegate().documentPickerDidRemoveDocument(this, doc, containerView);
        }

        if (goAhead) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }

        FixedAbsoluteLayout aL = (FixedAbsoluteLayout) containerView.findViewWithTag(1);
        Button btnDownload = (Button) containerView.findViewWithTag(4);

        aL.setOnClickListener(null);
        btnDownload.setOnClickListener(null);
    }

    @Override
    public void documentPickerSourceWillRenderDocument(DocumentPickerSource pickerSource, Document doc, View containerView) {
        int idx = documents().indexOf(doc);

        // The focus is recomputed once per render pass, when list index 0 is rendered.
        if (idx == 0) {
            setFocusedIdx(contentOffsetToDocumentIndex(scrollView().contentOffset().x));
        }

        containerView.setVisibility(shouldLoadCoverImageForDocument(doc) ? VISIBLE : GONE);

        if (delegate() != null) {
            float posIdx = scrollView().contentOffset().x / (itemWidth + interItemGap);

            // The fractional position mirrors contentOffsetToDocumentIndex, without clamping or
            // rounding. At posIdx 2.5 with most recent first, document 3 gets a relativeIdx of
            // 0.5.
            float offsetIdx = mostRecentDocumentFirst ? posIdx : (documents().size() - 1 - posIdx);

            float relativeIdx = idx - offsetIdx;
            delegate().documentPickerWillRenderDocument(this, doc, containerView, relativeIdx);
        }
    }

    /**
     * With snapping on, tapping an unfocused cover only scrolls to it. Tapping the focused cover,
     * or any cover with snapping off, runs the primary action with networkAvailable false.
     */
    void itemSelected(Object sender) {
        Document doc = documentPickerSource.documentForView((View) sender);
        if (doc != null) {
            int idx = documents().indexOf(doc);
            if (shouldSnap && idx != focusedIdx) {
                snapToIssue(idx, true);
            }
            else {
                primaryDocumentActionFor(doc, false);
            }
        }
    }

    @Override
    public void scrollViewWillBeginDragging(ScrollView scrollView) {

    }

    @Override
    public void scrollViewDidEndDecelerating(ScrollView scrollView) {
        snapToClosestIssue();
    }

    @Override
    public void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate) {
        // With deceleration, the snap waits for scrollViewDidEndDecelerating.
        if (!decelerate) {
            snapToClosestIssue();
        }
    }

    @Override
    public void scrollViewDidScroll(ScrollView scrollView) {
        documentPickerSource.renderDocuments();
    }

    @Override
    public void scrollViewWillBeginDecelerating(ScrollView scrollView) {
    }

    // Special views
    View noDocsView() {
        return noDocsView;
    }

    // Internal accessors
    Size lastLayoutSize() {
        return lastLayoutSize;
    }

    void setLastLayoutSize(Size lastLayoutSize) {
        this.lastLayoutSize = lastLayoutSize;
    }

    void setNoDocsView(View noDocsView) {
        this.noDocsView = noDocsView;
    }

    ScrollView scrollView() {
        return scrollView;
    }

    void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    DocumentPickerSource documentPickerSource() {
        return documentPickerSource;
    }

    void setDocumentPickerSource(DocumentPickerSource documentPickerSource) {
        this.documentPickerSource = documentPickerSource;
    }

    int coverImageCacheSize() {
        return coverImageCacheSize;
    }

    int focusedIdx() {
        return focusedIdx;
    }

    float interItemGap() {
        return interItemGap;
    }

    float itemWidth() {
        return itemWidth;
    }

    void setInterItemGap(float interItemGap) {
        this.interItemGap = interItemGap;
    }

    void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Shows the document when its state is 5. Without network, state 1 also counts as showable.
     * Any other case starts authorisation and download.
     */
    void primaryDocumentActionFor(Document doc, boolean networkAvailable) {
        // Needs to be called to ensure that state check of document is actually correct/accurate
        doc.checkCacheStatus();

        boolean shouldShowDocument = doc.state() == 5;
        shouldShowDocument = networkAvailable ? shouldShowDocument : shouldShowDocument || doc.state() == 1;
        if (shouldShowDocument) {
            // The selection is stored before control event 2 fires, so handlers can read
            // selectedDocument.
            setSelectedDocument(doc);
            sendActionsForControlEvents(2);
        }
        else {
            doc.authoriseAndDownload();
        }
    }

    /**
     * Compares references. It snaps without animation to the new selection's first matching index;
     * a document not in the list is stored but not scrolled to.
     */
    public void setSelectedDocument(Document doc) {
        if (doc != selectedDocument) {
            selectedDocument = doc;

            for (int idx = 0; idx < documents().size(); idx++) {
                if ((Document) documents().get(idx) == selectedDocument) {
                    snapToIssue(idx, false);
                    return;
                }
            }
        }
    }

    /**
     * Looks up the saved unique name and falls back to index 0 when nothing is saved or nothing
     * matches.
     */
    void restorePosition() {
        if (documents() == null || documents().size() == 0) {
            return;
        }

        int idx = 0;

        UserDefaults ud = new UserDefaults();
        String docName = ud.stringForKey("KGDocumentPickerSelectedDocument");

        for (Object obj : documents()) {
            Document doc = (Document) obj;
            if (doc.uniqueName() != null && doc.uniqueName().equals(docName)) {
                // indexOf returns the first equal entry, which can differ from the instance that
                // matched if the list holds equal duplicates.
                idx = documents().indexOf(doc);
                break;
            }
        }

        setFocusedIdx(idx);
        snapToIssue(idx, false);
    }

    /**
     * Persists the document's unique name, not its index, so a reordered or replaced list still
     * restores the same document. Out-of-range indices and null names are ignored.
     */
    void savePosition(int idx) {
        if (documents() == null || documents().size() == 0) {
            return;
        }

        if (idx >= 0 && idx < documents().size()) {
            Document doc = (Document) documents().get(idx);
            String docName = doc.uniqueName();
            if (docName != null) {
                UserDefaults ud = new UserDefaults();
                ud.setObject(docName, "KGDocumentPickerSelectedDocument");
                ud.synchronize();
            }
        }
    }

    /**
     * Moves the state and downloadProgress observers from the old focused document to the new one,
     * then updates the delegate views and the source's priority document. An out-of-range value
     * only detaches.
     */
    void setFocusedIdx(int focusedIdx) {
        if (focusedIdx != this.focusedIdx) {
            if (documents() != null && this.focusedIdx >= 0 && this.focusedIdx < documents().size()) {
                Document ip = (Document) documents().get(this.focusedIdx);
                ip.removeObserver(this, "state");
                ip.removeObserver(this, "downloadProgress");
            }

            this.focusedIdx = focusedIdx;

            if (documents() != null && this.focusedIdx >= 0 && this.focusedIdx < documents().size()) {
                Document ip = (Document) documents().get(this.focusedIdx);
                ip.addObserver(this, "state", 0, null);
                ip.addObserver(this, "downloadProgress", 0, null);

                if (delegateDownloadButton != null) {
                    documentPickerSource.refreshButton(delegateDownloadButton, ip);
                }

                if (delegateProgressBar != null) {
                    delegateProgressBar.setVisibility(ip.state() == 3 || ip.state() == 4 ? VISIBLE : INVISIBLE);
                    delegateProgressBar.setProgress(ip.downloadProgress());
                }

                if (delegateLabel != null) {
                    delegateLabel.setText(ip.name());
                }

                documentPickerSource.setPriorityDocument(ip);
            }
        }
    }

    /**
     * Saves the nearest document before snapping, so a later relayout returns to it.
     */
    void snapToClosestIssue() {

        if (!shouldSnap || documents() == null || documents().size() == 0) {
            return;
        }

        int closestIdx = contentOffsetToDocumentIndex(scrollView().contentOffset().x);
        savePosition(closestIdx);
        snapToIssue(closestIdx, true);
    }

    void snapToIssue(int issueIndex, boolean animated) {

        // Indices past the end clamp to the last document, and negative ones use 0.
        if (issueIndex >= documents().size()) {
            issueIndex = documents().size() - 1;
        }

        float xOffset = documentIndexToContentOffset(issueIndex < 0 ? 0 : issueIndex);

        // No animation when already at the target offset
        if (xOffset == scrollView().contentOffset().x) {
            animated = false;
        }

        scrollView().setContentOffset(new Point(xOffset, 0), Boolean.valueOf(animated));

        // Only a jump without animation re-renders here.
        if (!animated) {
            documentPickerSource.renderDocuments();
        }
    }

    @Override
    public ArrayList documents() {
        return documentPickerSource.documents();
    }
}
