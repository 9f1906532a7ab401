/*
 * Shows a scrollable grid of document covers and turns taps into open or download actions; the
 * first document can be enlarged as a hero item. A DocumentPickerSource holds the document list
 * and calls back into this view as it adds, refreshes, renders and removes each item view. Those
 * callbacks size the grid cells, place each view, hide views far from the visible area and set the
 * scroll content size once the last document renders. onLayout reruns the refresh and render pass
 * only when the picker's size changes, and scrolling reruns rendering. With no documents, a
 * spinner or an error message box is shown in place of the grid.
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
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;

public class DocumentGridPicker extends FrameLayout implements AbstractDocumentPicker, Control, DocumentPickerSourceDelegate, ScrollViewDelegate {

    /**
     * When true, the document at index 0 is laid out by formatHeroView in a band heroIssueSize
     * long before the grid, and every other document moves back one grid slot.
     */
    protected boolean shouldShowLatestAsHero;

    public boolean shouldShowLatestAsHero() {
        return shouldShowLatestAsHero;
    }

    public void setShouldShowLatestAsHero(boolean shouldShowLatestAsHero) {
        this.shouldShowLatestAsHero = shouldShowLatestAsHero;
    }

    public enum ScrollDirection {
        Vertical,
        Horizontal,
    };

    /**
     * Length of the hero band along the scroll direction. The -1 set in initControl makes onLayout
     * replace it with two-thirds of the picker's shorter side on the first size change.
     */
    protected float heroIssueSize;

    public float heroIssueSize() {
        return heroIssueSize;
    }

    public void setHeroIssueSize(float heroIssueSize) {
        this.heroIssueSize = heroIssueSize;
    }

    /**
     * These count items across one row when scrolling vertically, or down one column when
     * scrolling horizontally; isPortrait picks which one applies. A zero would make the grid maths
     * divide by zero.
     */
    protected int numberOfRowsInPortrait;
    protected int numberOfRowsInLandscape;

    public int numberOfRowsInLandscape() {
        return numberOfRowsInLandscape;
    }

    public void setNumberOfRowsInLandscape(int numberOfRowsInLandscape) {
        this.numberOfRowsInLandscape = numberOfRowsInLandscape;
    }

    public int numberOfRowsInPortrait() {
        return numberOfRowsInPortrait;
    }

    public void setNumberOfRowsInPortrait(int numberOfRowsInPortrait) {
        this.numberOfRowsInPortrait = numberOfRowsInPortrait;
    }

    protected ScrollDirection scrollDirection;

    public ScrollDirection scrollDirection() {
        return scrollDirection;
    }

    public void setScrollDirection(ScrollDirection scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    protected float gridSpacing;

    float gridSpacing() {
        return gridSpacing;
    }

    void setGridSpacing(float gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    /**
     * Cell sizes are recomputed by setItemHeightAndWidth when the first document refreshes, so a
     * value set directly only lasts until then.
     */
    protected float itemHeight;

    float itemHeight() {
        return itemHeight;
    }

    void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    protected float itemWidth;

    float itemWidth() {
        return itemWidth;
    }

    void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    protected ScrollView scrollView;

    ScrollView scrollView() {
        return scrollView;
    }

    void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    protected DocumentPickerSource documentPickerSource;

    DocumentPickerSource documentPickerSource() {
        return documentPickerSource;
    }

    void setDocumentPickerSource(DocumentPickerSource documentPickerSource) {
        this.documentPickerSource = documentPickerSource;
    }

    /**
     * Size at the last layout pass; onLayout compares against it to skip work when only the
     * position changed.
     */
    protected Size lastLayoutSize;

    protected Document selectedDocument;

    public Document selectedDocument() {
        return selectedDocument;
    }

    public void setSelectedDocument(Document selectedDocument) {
        this.selectedDocument = selectedDocument;
    }

    /**
     * Extra space added to each cell: to the height when scrolling vertically, where
     * layoutControlsInView takes it off again before fitting the content, and to the width when
     * scrolling horizontally.
     */
    protected float issuePadding;

    public float issuePadding() {
        return issuePadding;
    }

    public void setIssuePadding(float issuePadding) {
        this.issuePadding = issuePadding;
    }

    protected boolean shouldShowDocumentName;

    public boolean shouldShowDocumentName() {
        return shouldShowDocumentName;
    }

    /**
     * Redraws only on a real change and only when documents exist; refresh asks the source to
     * render again but does not recompute cell sizes.
     */
    public void setShouldShowDocumentName(boolean showDocName) {
        if (this.shouldShowDocumentName != showDocName) {
            this.shouldShowDocumentName = showDocName;
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    protected boolean shouldShowDownloadButton;

    public boolean shouldShowDownloadButton() {
        return shouldShowDownloadButton;
    }

    /**
     * Same rule as the name flag: a redraw happens only on a change and only with documents
     * present.
     */
    public void setShouldShowDownloadButton(boolean showDownloadButton) {
        if (this.shouldShowDownloadButton != showDownloadButton) {
            this.shouldShowDownloadButton = showDownloadButton;
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    protected String blankErrorMessage;

    public String blankErrorMessage() {
        return blankErrorMessage;
    }

    public void setBlankErrorMessage(String blankErrorMessage) {
        this.blankErrorMessage = blankErrorMessage;
    }

    /**
     * Placeholder currently added for the empty state, either the spinner or the error message
     * box; kept so it can be removed when documents arrive or the empty state is rebuilt.
     */
    protected View noDocsView;

    View noDocsView() {
        return noDocsView;
    }


    void setNoDocsView(View noDocsView) {
        this.noDocsView = noDocsView;
    }


    /**
     * Shared by all three constructors. The scroll view is added at the picker's size at
     * construction time, and lastLayoutSize records that size so the first onLayout with a
     * different size runs the full layout. The source gets this view as delegate here because all
     * placement happens in its callbacks.
     */
    void initControl() {
        if (isInEditMode()) Application.initialiseInEditModeForView(this);

        setDocumentPickerSource((DocumentPickerSource)new DocumentPickerSource().init());
        this.documentPickerSource.setDelegate(this);
        this.documentPickerSource.setContext(getContext());

        setScrollView(new ScrollView(getContext()));


        ViewUtils.addSubview(this, this.scrollView, new Rect(0, 0, getWidth(), getHeight()), 18);
        this.scrollView.setBackgroundColor(Color.TRANSPARENT);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setVerticalScrollBarEnabled(false);
        this.scrollView.setDelegate(this);

        lastLayoutSize = new Size(getWidth(), getHeight());
        setShouldShowLatestAsHero(true);
        // onLayout resolves any negative value, not only -1.
        setHeroIssueSize(-1);
        setNumberOfRowsInPortrait(3);
        setNumberOfRowsInLandscape(4);
        setScrollDirection(ScrollDirection.Vertical);
        setGridSpacing(40);
    }

    public DocumentGridPicker(Context context) {
        super(context);
        initControl();
    }

    public DocumentGridPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    public DocumentGridPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl();
    }

    /**
     * Rounds the number of grid lines up for the non-hero documents, then adds one item plus
     * spacing per line, one leading spacing and the hero band. For example, 10 documents with a
     * hero and 3 per row give 9 grid items, 9 / 3 = 3 with no remainder, so 3 lines; 11 documents
     * would give 4.
     */
    private Size contentSizeThatFits() {
        int rowsPerPage;

        if (isPortrait()) {
            rowsPerPage = numberOfRowsInPortrait();
        } else {
            rowsPerPage = numberOfRowsInLandscape();
        }
        int numberOfRows = (documents().size() - (shouldShowLatestAsHero() ? 1 : 0)) / rowsPerPage;
        if ((documents().size() - (shouldShowLatestAsHero() ? 1 : 0)) % rowsPerPage != 0) {
            numberOfRows++;
        }

        Size size;

        float dHeroIssueSize = shouldShowLatestAsHero()? heroIssueSize(): 0;

        if (scrollDirection() == ScrollDirection.Vertical) {
            // The cross axis keeps the scroll view's own size, so only the scroll direction grows.
            size = new Size(scrollView.getWidth(), dHeroIssueSize +numberOfRows * (itemHeight() + gridSpacing()) + gridSpacing());
        } else {
            size = new Size(dHeroIssueSize +numberOfRows * (itemWidth() + gridSpacing()) + gridSpacing(), scrollView.getHeight());
        }
        return size;
    }

    /**
     * Fits the cover, spinner, progress bar, name label and button inside a cell that placeView
     * has already framed, finding each part by its integer tag 1 to 6. The cover keeps a 3:4
     * width-to-height ratio and takes whatever height is left after the label and button bands.
     */
    private void layoutControlsInView(View view) {
        FixedAbsoluteLayout imageBubble = (FixedAbsoluteLayout)view.findViewWithTag(1);
        ImageView imageView = (ImageView)imageBubble.findViewWithTag(2);
        Label label = (Label)view.findViewWithTag(3);
        Button button = (Button)view.findViewWithTag(4);
        ProgressView progressView = (ProgressView)view.findViewWithTag(5);
        ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)view.findViewWithTag(6);

        float height = view.getHeight();

        if (scrollDirection() == ScrollDirection.Vertical) {
            // Takes off the issuePadding that setItemHeightAndWidth added to vertical cells, so
            // that padding stays empty.
            height -= issuePadding();
        }

        // Bands scale with the cell height but have minimums. For a 400 high cell: padding 5,
        // label max(24, 21) = 24, button max(30, 30) = 30, font 24 * 0.525 = 12.6.
        float padding = height * 0.0125f;
        float labelHeight = Math.max(0.06f * height, 21);
        float buttonHeight = Math.max(0.075f * height, 30);

        float fontSize = labelHeight * 0.525f;

        //work out sizes here

        if (shouldShowDocumentName()) {
            height -= (labelHeight + padding);
        }

        if (shouldShowDownloadButton()) {
            // Continuing the 400 example with both parts shown: 400 - 29 = 371 after the label,
            // then 371 - 35 = 336 after the button, giving a 252 by 336 cover. Without a label,
            // the button gets twice the padding above it.
            height -= (shouldShowDocumentName() ? padding : 2*padding) + buttonHeight;
        }

        //now we have the height available to us, do the layout

        float width = 0.75f * height;

        // The cover is centred across the cell; imageView and the spinner get frames relative to
        // imageBubble, so they start at 0, 0.
        Rect layoutFrame = new Rect((view.getWidth() - width) * 0.5f, 0, width, height);
        Rect imageFrame = new Rect(0, 0, width, height);

        ViewUtils.setViewFrame(imageBubble, layoutFrame);
        ViewUtils.setViewFrame(imageView, imageFrame);
        ViewUtils.setViewFrame(activityIndicatorView, imageFrame);


        if (progressView != null) {
            float progressWidth = 0.8f * width;
            // The bar is 10 high, 80% of the cover width, and sits a tenth of the cover height
            // above its bottom edge.
            ViewUtils.setViewFrame(progressView, new Rect((width - progressWidth) / 2, height - 10 - 0.1f*height, progressWidth, 10));
        }

        // yPos walks down from the bottom of the cover, adding each band's padding and height in
        // turn, so the button lands below the label when both are shown.
        float yPos = height;

        // Visibility is set on every pass so turning a flag off hides a part an earlier pass
        // showed.
        label.setVisibility(shouldShowDocumentName() ? VISIBLE : GONE);

        if (shouldShowDocumentName()) {
            Rect labelFrame = new Rect(0, yPos += padding, view.getWidth(), labelHeight);
            yPos += labelHeight;

            label.setFont(new Font("Helvetica", 1, fontSize));
            ViewUtils.setViewFrame(label, labelFrame);
        }

        button.setVisibility(shouldShowDownloadButton() ? VISIBLE : GONE);

        if (shouldShowDownloadButton()) {
            Rect buttonFrame = new Rect(view.getWidth() * 0.2f, yPos += (shouldShowDocumentName() ? padding : 2 * padding), view.getWidth() * 0.6f, buttonHeight);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextSize(0);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            button.setPadding(0, 0, 0, 0);

            ViewUtils.setViewFrame(button, buttonFrame);
        }

        view.measure(view.getWidth(), view.getHeight());
    }

    /**
     * Lays out the first document as the hero. Vertically it is a full-width band heroIssueSize
     * high, with the cover at the grid's left offset and the name and button to its right;
     * horizontally it is a full-height column heroIssueSize wide, with the name and button stacked
     * below the cover. Label and button are made visible here regardless of shouldShowDocumentName
     * and shouldShowDownloadButton.
     */
    private void formatHeroView(View view) {
        FixedAbsoluteLayout imageBubble = (FixedAbsoluteLayout)view.findViewWithTag(1);
        ImageView imageView = (ImageView)imageBubble.findViewWithTag(2);
        Label label = (Label)view.findViewWithTag(3);
        Button button = (Button)view.findViewWithTag(4);
        ProgressView progressView = (ProgressView)view.findViewWithTag(5);
        ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)view.findViewWithTag(6);

        Rect frame;

        if (label != null) label.setVisibility(VISIBLE);
        if (button != null) button.setVisibility(VISIBLE);

        if (scrollDirection() == ScrollDirection.Vertical) {
            frame = new Rect(0, 0,  scrollView.getWidth(), heroIssueSize());
            int rowsPerPage = isPortrait() ? numberOfRowsInPortrait() : numberOfRowsInLandscape();
            // Same formula as placeView, so the hero cover lines up with the first grid column.
            float dLeftOffset = (scrollView.getWidth() - rowsPerPage * (itemWidth() + gridSpacing()) + gridSpacing()) * 0.5f;
            // The cover starts one spacing down and fills the rest of the band at 3:4; a 512 hero
            // with spacing 40 gives a 354 by 472 cover.
            float dH = heroIssueSize() - gridSpacing();
            float dW = 0.75f * dH;
            Rect outerFrame = new Rect(dLeftOffset, gridSpacing(), dW, dH);
            Rect innerFrame = new Rect(0, 0, dW, dH);
            float labelHeight = Math.max(0.10f*dH, 21);
            float buttonHeight = Math.max(0.1f*dH, 40);
            float buttonFontScale = 0.525f;


            float fontSize = labelHeight * buttonFontScale;

            ViewUtils.setViewFrame(view,frame);
            ViewUtils.setViewFrame(imageBubble, outerFrame);
            ViewUtils.setViewFrame(imageView, innerFrame);
            ViewUtils.setViewFrame(activityIndicatorView, innerFrame);

            if (progressView != null) {
                float progressWidth = 0.8f * dW;
                ViewUtils.setViewFrame(progressView, new Rect((dW - progressWidth) / 2, dH - 10 - 0.1f*dH, progressWidth, 10));
            }

            if (button != null) {
                button.setTextSize(0);
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                button.setPadding(0, 0, 0, 0);

                // The button is half the cover's width, one spacing right of the cover, with its
                // bottom level with the cover's bottom edge.
                ViewUtils.setViewFrame(button,new Rect(dW + gridSpacing() + dLeftOffset,
                                                        dH + gridSpacing() - buttonHeight,
                                                        outerFrame.size.width*0.5f,
                                                        buttonHeight));
            }

            if (label != null ) {
                label.setFont(new Font("Helvetica", 1, fontSize));

                // The label is sized to its text, limited to the width right of the cover less one
                // spacing and both side offsets, and at most one label height tall.
                Size fitSize = StringUtils.stringSizeWithLabel(label.getText(), label, new Size(frame.size.width - outerFrame.size.width - gridSpacing() - dLeftOffset*2, labelHeight));
                ViewUtils.setViewFrame(label, new Rect(dW + gridSpacing() + dLeftOffset, gridSpacing(), fitSize.width, fitSize.height));
            }
        } else {
            frame = new Rect(0, 0, heroIssueSize(), scrollView.getHeight());
            ViewUtils.setViewFrame(view, frame);

            float height = view.getHeight();
            float padding = height * 0.0125f;
            float labelHeight = Math.max(0.06f * height, 21);
            float buttonHeight = Math.max(0.075f * height, 30);
            float fontSize = labelHeight * 0.525f;

            // The cover gets the height left after one label band and one button band, each with
            // its padding.
            float dH = height - (labelHeight + padding) - (buttonHeight + padding);
            float dW = 0.75f * dH;

            // If a 3:4 cover would be wider than the column less a spacing on each side, the width
            // is capped and the height follows at 1.33 times the width.
            if (dW > view.getWidth() - gridSpacing()*2) {
                dW = view.getWidth() - gridSpacing()*2;
                dH = 1.33f * dW;
            }

            Rect outerFrame = new Rect((view.getWidth() - dW) * 0.5f, 0, dW, dH);
            Rect innerFrame = new Rect(0, 0, dW, dH);

            ViewUtils.setViewFrame(imageBubble,outerFrame);
            ViewUtils.setViewFrame(imageView, innerFrame);
            ViewUtils.setViewFrame(activityIndicatorView, innerFrame);

            if (progressView != null) {
                float progressWidth = 0.8f * dW;
                ViewUtils.setViewFrame(progressView, new Rect((dW - progressWidth) / 2, dH - 10 - 0.1f*dH, progressWidth, 10));
            }

            float yPos = 0;

            Rect labelFrame = new Rect(0, yPos += dH + padding, view.getWidth(), labelHeight);
            yPos += labelHeight;

            if (label != null) {
                label.setFont(new Font("Helvetica", 1, fontSize));
                ViewUtils.setViewFrame(label,labelFrame);
            }

            if (button != null) {
                Rect buttonFrame = new Rect(view.getWidth() * 0.2f, yPos += padding, view.getWidth() * 0.6f, buttonHeight);
                button.setTextSize(0);
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                button.setPadding(0, 0, 0, 0);

                ViewUtils.setViewFrame(button,buttonFrame);
            }
        }

        view.measure((int)frame.size.width, (int)frame.size.height);
    }

    private void placeView(View view, int index) {

        int rowsPerPage;

        if (isPortrait()) {
            rowsPerPage = numberOfRowsInPortrait();
        } else {
            rowsPerPage = numberOfRowsInLandscape();
        }

        int row = index / rowsPerPage;

        float dHeroIssueSize = shouldShowLatestAsHero()? heroIssueSize(): 0;

        Rect frame;

        if (scrollDirection() == ScrollDirection.Vertical) {
            // Centres the rows: with width 800, 3 per row, items 226 wide and spacing 40, (800 - 3
            // * 266 + 40) / 2 = 21, so columns start at 21, 287 and 553.
            float leftOffset = (scrollView.getWidth() - rowsPerPage * (itemWidth() + gridSpacing()) + gridSpacing()) / 2f;
            frame = new Rect(leftOffset + (index % rowsPerPage) * (itemWidth() + gridSpacing()), dHeroIssueSize +row * (itemHeight() + gridSpacing()) + gridSpacing(), itemWidth(), itemHeight());
        } else {
            // Horizontally, items fill each column from the top with no leading spacing or
            // centring offset.
            frame = new Rect(dHeroIssueSize +row * (itemWidth() + gridSpacing()) + gridSpacing(), (index % rowsPerPage) * (itemHeight() + gridSpacing()), itemWidth(), itemHeight());
        }

        ViewUtils.setViewFrame(view,frame);
        layoutControlsInView(view);
    }

    /**
     * Renders without refreshing, so item positions come from the last refresh pass; a null or
     * empty list shows the empty state instead.
     */
    private void refresh() {
        ArrayList documents = documents();
        if ((documents != null ? documents().size() : 0) != 0) {
            //do rendering here
            documentPickerSource().renderDocuments();
        } else {
            refreshNoDocuments();
        }
    }

    /**
     * Rebuilds the empty state. Any earlier placeholder is removed first; a null list then gets a
     * spinner covering the picker, and an empty list gets the error message box if a non-empty
     * message is set. An empty list with no message shows nothing.
     */
    private void refreshNoDocuments() {

        if (noDocsView() != null) {
            ViewGroup parent = ((ViewGroup)noDocsView().getParent());
            parent.removeView(noDocsView());
            setNoDocsView(null);
        }

        if (documents() == null) {
            ActivityIndicatorView view = new ActivityIndicatorView(getContext());
            Rect frame = new Rect();
            frame.size = new Size(getWidth(), getHeight());
            // With the frame as large as the picker both offsets are 0; Gravity.CENTER in the
            // layout params does the placing.
            frame.origin.x = (getWidth() - frame.size.width) / 2f;
            frame.origin.y = (getHeight() - frame.size.height) / 2f;
            view.setStyleForColor(ViewUtils.getBackgroundColor(this));
            addView(view,new LayoutParams((int) frame.size.width, (int) frame.size.height, Gravity.CENTER));
            setNoDocsView(view);
        }

        if (documents() != null && blankErrorMessage() != null && blankErrorMessage().length() > 0) {
            //add error message, if available
            float height = getHeight();
            // The text is limited to 80% of the width, or 80% of the height when that is smaller:
            // 1000 by 600 gives 800, then 600 < 800 so 480.
            float width = getWidth() * 0.8f;
            width = height < width ? height * 0.8f : width;
            // One density-scaled value serves as font size, inner margin and, halved, corner
            // radius.
            float margin = 14 * ViewUtils.screenDensity();
            // Black at alpha 63 of 255, a translucent backing for the white text.
            int backgroundColor = Color.argb(63, 0, 0, 0);

            Font font = new Font("Helvetica", 1, margin);
            String blankError = blankErrorMessage();
            // The measured text size sizes the label, and the holder adds the margin on each side.
            Size size = StringUtils.stringSizeWithFont(blankError, font, new Size(width, height));

            Rect frame = new Rect();
            frame.size.width = size.width + 2*margin;
            frame.size.height = size.height + 2*margin;
            frame.origin.x = (getWidth() - frame.size.width) / 2f;
            frame.origin.y = (getHeight() - frame.size.height) / 2f;

            FrameLayout holder = new FrameLayout(getContext());
            holder.setLayoutParams(new LayoutParams((int)frame.size.width, (int)frame.size.height, Gravity.CENTER));
            addView(holder);
            holder.setBackgroundColor(backgroundColor);

            ViewUtils.setCornerRadius(holder, margin/2);

            Label label = new Label(getContext());
            holder.addView(label, new LayoutParams((int)size.width, (int)size.height, Gravity.CENTER));
            label.setText(blankError);
            label.setBackgroundColor(Color.TRANSPARENT);
            label.setTextColor(Color.WHITE);
            label.setShadowLayer(1.0f, 1.0f, 1.0f, Color.DKGRAY);
            label.setGravity(Gravity.CENTER);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setMaxLines(10);
            label.setFont(font);

            setNoDocsView(holder);
        }

    }

    /**
     * Derives the cell size from the scroll view and the per-line count. Vertically, the width is
     * the scroll width split evenly less one spacing, using integer division (800 / 3 gives 266 -
     * 40 = 226). The cover is 1.33 times that, and the name, button and issuePadding bands are
     * added below it at the ratios layoutControlsInView uses. Horizontally, the height splits the
     * scroll height the same way and the width is three quarters of it plus issuePadding.
     */
    private void setItemHeightAndWidth() {
        int rowsPerPage;

        if (isPortrait()) {
            rowsPerPage = numberOfRowsInPortrait();
        } else {
            rowsPerPage = numberOfRowsInLandscape();
        }

        if (scrollDirection() == ScrollDirection.Vertical) {
            setItemWidth(scrollView.getWidth() / rowsPerPage - gridSpacing());
            setItemHeight(itemWidth() * 1.33f);

            float padding = itemHeight() * 0.0125f;
            float labelHeight = Math.max(0.06f * itemHeight(), 21);
            float buttonHeight = Math.max(0.075f * itemHeight(), 30);

            setItemHeight(shouldShowDocumentName() ? labelHeight + padding + itemHeight() : itemHeight());
            setItemHeight(shouldShowDownloadButton() ? buttonHeight + (shouldShowDocumentName()? padding : 2*padding) + itemHeight() : itemHeight());
            setItemHeight(itemHeight() + issuePadding());
        } else {
            setItemHeight(scrollView.getHeight() / rowsPerPage - gridSpacing());
            setItemWidth(itemHeight() * 0.75f + issuePadding());
        }
    }

    /**
     * Keeps views near the screen. The picker's bounds are widened by twice their width and height
     * through negative insets, and the view's frame is shifted by the scroll offset into picker
     * coordinates before the overlap test. documentPickerSourceWillRenderDocument hides views that
     * fail it.
     */
    private boolean shouldShowView(View view) {
        Rect intersection = new Rect(0, 0, getWidth(), getHeight());
        intersection = Rect.inset(intersection, -2 * intersection.size.width, -2 * intersection.size.height);
        Rect viewFrame = new Rect(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
        viewFrame.origin.x -= scrollView.contentOffset().x;
        viewFrame.origin.y -= scrollView.contentOffset().y;

        return intersection.intersects(viewFrame);
    }

    /**
     * A square parent counts as portrait. This view must be attached to a parent when called.
     */
    private boolean isPortrait() {
        View parent = (View)getParent();
        return parent.getHeight() >= parent.getWidth();
    }


    // implementation of AbstractDocumentPicker interface.

    public Document documentForView(View view) {
        // Maps an item view back to its document through the source.
        return documentPickerSource().documentForView(view);
    }

    protected DocumentPickerDelegate delegate;

    public DocumentPickerDelegate delegate() {
        return delegate;
    }

    public void setDelegate(DocumentPickerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public ArrayList documents() {
        return documentPickerSource.documents();
    }

    @Override
    public void setDocuments(ArrayList documents) {
        documentPickerSource.setDocuments(documents);
        refresh();
    }


    /**
     * Holds the target-action registrations; every control event method below forwards to it.
     */
    private EventManager em = new EventManager(this);

    @Override
    public void sendActionsForControlEvents(int controlEvents) {
        em.sendActionsForControlEvents(controlEvents, this);
    }

    public void sendActionsForControlEvent(int controlEvent, Object sender) {
        em.sendActionsForControlEvents(controlEvent, sender);
    }

    @Override
    public void addActionForControlEvents(Object target, String actionMethodName, int controlEvents) {
        em.addActionForControlEvents(target, actionMethodName, controlEvents);
    }

    @Override
    public void removeActionForControlEvents(Object target, String actionMethodName, int controlEvents) {
        em.removeActionForControlEvents(target, actionMethodName, controlEvents);
    }


    // implementation of DocumentPickerSourceDelegate interface

    @Override
    public void documentPickerSourceDidAddControlsForDocument(DocumentPickerSource source, Document document, View view) {
        // The first item view added replaces any empty-state placeholder.
        if (noDocsView() != null) {
            ViewGroup parent = (ViewGroup)noDocsView().getParent();
            parent.removeView(noDocsView());
            setNoDocsView(null);
        }

        scrollView().addView(view);
        FixedAbsoluteLayout frameView = (FixedAbsoluteLayout)view.findViewWithTag(1);
        Button button = (Button)view.findViewWithTag(4);

        // Taps on the cover and on the button both reach itemSelected, which tells them apart by
        // the tag of the tapped view.
        frameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentGridPicker.this.itemSelected(v);
            }
        });
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentGridPicker.this.itemSelected(v);
            }
        });

        DocumentPickerDelegate delegate = this.delegate;

        if (delegate != null) {
            delegate.documentPickerDidAddControlsForDocument(this, document, view);
        }
    }

    @Override
    public void documentPickerSourceDidRefreshDocument(DocumentPickerSource source, Document document, View items) {
        // The cell size is recomputed only when index 0 refreshes; other items reuse the last
        // computed size. With a hero, later indexes move back one slot so the first grid item
        // takes slot 0.
        int index = documents().indexOf(document);

        if (index == 0) {
            setItemHeightAndWidth();
            if (shouldShowLatestAsHero()) {
                formatHeroView(items);
            } else {
                placeView(items, index);
            }
        } else {
            placeView(items, shouldShowLatestAsHero()? index - 1: index);
        }

        if (delegate != null) {
            delegate().documentPickerDidRefreshDocument(this, document, items);
        }
    }

    @Override
    public void documentPickerSourceDidRemoveDocument(DocumentPickerSource source, Document document, View view) {
        // The delegate may keep the view in place by returning false; click listeners are cleared
        // either way.
        boolean shouldRemoveView = true;
        DocumentPickerDelegate delegate = this.delegate;
        if (delegate != null) {
            shouldRemoveView = delegate.documentPickerDidRemoveDocument(this, document, view);
        }

        if (shouldRemoveView) {
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }

        FixedAbsoluteLayout imageBubble = (FixedAbsoluteLayout)view.findViewWithTag(1);
        Button button = (Button)view.findViewWithTag(4);

        imageBubble.setOnClickListener(null);
        button.setOnClickListener(null);
    }

    @Override
    public void documentPickerSourceWillRenderDocument(DocumentPickerSource source, Document document, View view) {
        int index = documents().indexOf(document);
        // Visibility is recomputed on every render, and scrolling triggers renders.
        view.setVisibility(shouldShowView(view) ? VISIBLE : GONE);

        if (delegate != null) {
            delegate().documentPickerWillRenderDocument(this, document, view, 0);
        }

        // Content size is set when the last document renders and depends on the current cell size.
        if (index == documents().size() - 1) {
            scrollView().setContentSize(contentSizeThatFits());
        }
    }


    //implementation of ScrollViewDelegate

    @Override
    public void scrollViewDidScroll(ScrollView scrollView) {
        // Each scroll re-renders so items coming near the screen are shown and far ones hidden.
        documentPickerSource.renderDocuments();
    }

    @Override
    public void scrollViewWillBeginDecelerating(ScrollView scrollView) {

    }

    @Override
    public void scrollViewDidEndDecelerating(ScrollView scrollView) {

    }

    @Override
    public void scrollViewWillBeginDragging(ScrollView scrollView) {

    }

    @Override
    public void scrollViewDidEndDragging(ScrollView scrollView, boolean willDecelerate) {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Size currentSize = new Size(getWidth(), getHeight());
        // Only a size change triggers a relayout. The first one resolves a negative heroIssueSize
        // to two-thirds of the shorter side (768 by 1024 gives 512); later size changes keep that
        // value.
        if (!lastLayoutSize.equals(currentSize)) {
            if (heroIssueSize < 0) {
                heroIssueSize = 0.6667f * Math.min(currentSize.width, currentSize.height);
            }
            layoutSubviews();
            lastLayoutSize = currentSize;
        }
    }

    /**
     * Unlike refresh, this first refreshes every document, which resizes cells and re-places
     * views, then renders them.
     */
    public void layoutSubviews() {
        ArrayList documents = documents();
        if ((documents != null ? documents().size() : 0) != 0) {
            documentPickerSource().refreshDocuments();
            documentPickerSource().renderDocuments();
        } else {
            refreshNoDocuments();
        }
    }

    /**
     * A tap on the button, tag 4, while the network is reachable ignores the cache state; cover
     * taps and offline taps respect it. The tag must be a Number.
     */
    void itemSelected(Object sender) {
        Document document = documentPickerSource().documentForView((View)sender);
        View senderView = (View)sender;
        if (document != null) {
            primaryDocumentActionFor(document, NetworkReachability.isNetworkReachable() && ((Number)senderView.getTag()).intValue() == 4);
        }
    }

    /**
     * Checks the cache, then either opens the document, storing it as selectedDocument and sending
     * control event 2, or starts authorising and downloading it. Any state other than 1 or 5
     * always downloads.
     */
    void primaryDocumentActionFor(Document document, boolean ignoreCacheState) {
        document.checkCacheStatus();

        boolean stateIsFive = (document.state() == 5);
        boolean stateIsOne = (document.state() == 1);

        // state 1 opens unless the cache state is ignored; otherwise only state 5 opens
        if ((ignoreCacheState || !stateIsOne) ? stateIsFive : true) {
            setSelectedDocument(document);
            sendActionsForControlEvents(2);
        } else {
            document.authoriseAndDownload();
        }
    }
}
