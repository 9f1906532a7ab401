package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;

/**
 * A single image page shown by the {@link ImageViewController}, with its caption,
 * copyright and position labels.
 */
class ImageViewInstance extends AbsoluteLayout
{
    protected String caption;
    protected Label  captionLabel;
    /**
     * Caption line limit taken from the template at init; a tap on the caption toggles between
     * this value and 0, which Label treats as no limit.
     */
    protected int captionNumberOfLines;
    protected View   captionView;
    protected ImageViewController controller;
    protected String copyright;
    protected Label  copyrightLabel;
    protected Label  countLabel;
    /**
     * Space reserved beside the caption for the count, measured once at init for the widest
     * expected text.
     */
    protected Size   countSize;
    protected Bitmap image;
    protected ZoomableImageView imageView;
    protected int pageCount;
    /**
     * Zero-based; -1 until a page is assigned.
     */
    protected int pageNumber;
    protected boolean showingCaption;
    protected boolean showingCount;

    public ImageViewInstance (Context context) {
        super(context);
    }

    public ImageViewInstance (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewInstance (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Label captionLabel() {
        return captionLabel;
    }

    /**
     * Expands a collapsed caption by setting max lines to 0 (no limit), or collapses it back to
     * captionNumberOfLines, then refreshes so the strip and image are resized. Does nothing when
     * the caption is empty or the template set no limit.
     */
    private void captionTapHandler() {
        if (showingCaption && captionNumberOfLines > 0) {
            captionLabel.setMaxLines(captionLabel.getMaxLines() == 0 ? captionNumberOfLines : 0);
            refresh();
        }
    }

    private View captionView() {
        return captionView;
    }

    private ImageViewController controller() {
        return controller;
    }

    private Label copyrightLabel() {
        return copyrightLabel;
    }

    private Label countLabel() {
        return countLabel;
    }

    private Size countSize() {
        return countSize;
    }

    /**
     * Copies the template's font, colours, shadow, line limit, ellipsizing, rotation, gravity and
     * padding into a new hidden Label; the template itself is never added here.
     */
    private Label createLabelFromTemplate(Label labelTmpl) {
        Label label = new Label(getContext());
        label.setFont(labelTmpl.getFont());
        label.setBackgroundColor(ViewUtils.getBackgroundColor(labelTmpl));
        label.setTextColor(labelTmpl.getTextColors());
        label.setShadowLayer(labelTmpl.getShadowRadius(), labelTmpl.getShadowDx(), labelTmpl.getShadowDy(), labelTmpl.getShadowColor());
        label.setMaxLines(labelTmpl.getMaxLines());
        label.setEllipsize(labelTmpl.getEllipsize());
        label.setRotation(labelTmpl.getRotation());
        label.setGravity(labelTmpl.getGravity());
        label.setEdgeInsets(labelTmpl.getEdgeInsets());
        label.setVisibility(GONE);
        return label;
    }

    /**
     * Computes the caption strip height. Text is measured in the bounds' width minus the left and
     * right insets, and also minus the count width when the count shows, capped at
     * maxNumberOfLines lines (0 means no cap); the top and bottom insets are then added. E.g. a
     * width of 1080 with 16 px insets and a 200 px count leaves 848 px for the text.
     */
    private float heightOfLabel (Label label, Rect bounds, EdgeInsets edgeInsets, int maxNumberOfLines) {
        Size size = new Size(bounds.size.width - edgeInsets.left - edgeInsets.right, label.getExpectedHeight(maxNumberOfLines));

        if (showingCount) {
            size.width -= countSize.width;
        }
        // A narrow view can go negative once the count is subtracted.
        if (size.width < 0) {
            size.width = 0;
        }
        size = StringUtils.stringSizeWithLabel(label.getText(), label, size);

        size.height += edgeInsets.top + edgeInsets.bottom;
        // Keeps the strip tall enough for the count even when the caption is short or empty.
        if (showingCount) {
            size.height =  Math.max(size.height, countSize.height);
        }
        return size.height;
    }

    private ImageView imageView() {
        return imageView;
    }

    private int pageCount () {
        return pageCount;
    }

    private void setCaptionLabel(Label label) {
        captionLabel = label;
    }

    private void setCaptionView(View view) {
        captionView = view;
    }

    private void setController(ImageViewController controller) {
        this.controller = controller;
    }

    private void setCopyrightLabel(Label label) {
        copyrightLabel = label;
    }

    private void setCountLabel(Label label) {
        countLabel = label;
    }

    private void setCountSize(Size size) {
        countSize = size;
    }

    private void setImageView(ZoomableImageView view) {
        imageView = view;
    }

    private void setPageCount(int num) {
        pageCount = num;
    }

    private void setShowingCount(boolean show) {
        showingCount = show;
    }

    private boolean showingCount() {
        return showingCount;
    }

    /**
     * Measures the text wrapped within the bounds' width less insets, with a fixed height limit of
     * 1000, and adds the left and right insets back.
     */
    private float widthOfLabel (Label label, Rect bounds, EdgeInsets edgeInsets) {
        Size size = new Size(Math.max(bounds.size.width - edgeInsets.left - edgeInsets.right, 0),
                             1000);
        size = StringUtils.stringSizeWithLabel(label.getText(), label, size);

        return size.width + edgeInsets.left + edgeInsets.right;
    }

    String caption () {
        return caption;
    }

    String copyright () {
        return copyright;
    }

    Bitmap image () {
        return image;
    }

    /**
     * Must be called before other use; returns this. The count shows only when the controller
     * enables a position indicator and there is more than one page.
     */
    Object initWithController (ImageViewController controller, int pageCount) {
        if (this != null) {
            setController(controller);
            setPageNumber(-1);
            setPageCount(pageCount);
            setShowingCount(this.controller.showsPositionIndicator() && this.pageCount > 1);

            setImageView(new ZoomableImageView(getContext()));
            imageView.setBackgroundColor(controller.backgroundColor());
            imageView.setOnChangeStart (new Runnable() {
                @Override
                public void run() {
                    // Hidden without a fade, since overlaid labels would no longer line up with
                    // the moving image.
                    if (ImageViewInstance.this.controller.captionOverlaysImage())
                        showLabels(false);
                }
            });
            imageView.setOnChangeEnd(new Runnable() {
                @Override
                public void run() {
                    if (ImageViewInstance.this.controller.captionOverlaysImage())
                        positionLabels (imageView.imageRect());
                }
            });

            imageView.setOnZoomChanged(new RunnableWith<Boolean>() {
                @Override
                public void run(Boolean object) {
                    // While the image is zoomed in, the controller's touch handling is switched
                    // off so gestures reach the image.
                    controller().setTouchesEnabled(!object);
                }
            });

            imageView.setOnDismiss(new Runnable() {
                @Override
                public void run() {
                    ImageViewInstance.this.controller.dismissAction(null);
                }
            });

            ViewUtils.setViewFrame(imageView, new Rect(0, 0, -1, -1));

            setCaptionView(new View(getContext()));
            captionView.setBackgroundColor(ViewUtils.getBackgroundColor(this.controller.captionLabel()));
            captionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captionTapHandler();
                }
            });

            setCaptionLabel(createLabelFromTemplate(this.controller.captionLabel()));
            captionNumberOfLines = captionLabel.getMaxLines();
            setCopyrightLabel(createLabelFromTemplate(this.controller.copyrightLabel()));
            setCountLabel(createLabelFromTemplate(this.controller.captionLabel()));

            // The caption strip behind the caption and count supplies one background colour, so
            // both labels are made transparent.
            captionLabel.setBackgroundColor(Color.TRANSPARENT);
            countLabel.setBackgroundColor(Color.TRANSPARENT);
            countLabel.setGravity(Gravity.RIGHT);

            // Adding order is drawing order: the strip is drawn before the labels, so text stays
            // above it.
            addView(imageView);
            addView(captionView);
            addView(captionLabel);
            addView(copyrightLabel);
            addView(countLabel);

            // Measures the text "999 of 999" in the caption font, plus the caption insets, so
            // every page reserves the same width and the caption does not shift as the numbers
            // change.
            countSize = new Size(1000, 1000);
            countSize = StringUtils.stringSizeWithLabel(String.format(StringUtils.getLocalizedString("pugpig_label_image_position", "%d of %d"), 999, 999), captionLabel, countSize);
            EdgeInsets edgeInsets = this.controller.captionEdgeInsets();
            countSize.width += edgeInsets.left + edgeInsets.right;
            countSize.height += edgeInsets.top + edgeInsets.bottom;
        }

        return this;
    }

    int pageNumber () {
        return pageNumber;
    }

    public void positionLabels (Rect imageRect) {
        showLabels(true);

        Rect bounds = new Rect(0, 0, getWidth(), getHeight());

        if (controller.captionOverlaysImage()) {
            bounds.origin.x = Math.max(imageRect.origin.x, 0);
            bounds.origin.y = Math.max(imageRect.origin.y, 0);
            bounds.size.width = Math.min(imageRect.size.width, bounds.size.width);
            bounds.size.height = Math.min(imageRect.size.height, bounds.size.height);
        }
        float height = heightOfLabel(captionLabel, bounds, controller.captionEdgeInsets(), captionLabel.getMaxLines());
        Rect labelFrame = new Rect(bounds.origin.x, bounds.origin.y + bounds.size.height - height, bounds.size.width, height);
        ViewUtils.setViewFrame(captionView, labelFrame);
        if (showingCount) {
            labelFrame.size.width -= countSize.width;
        }
        ViewUtils.setViewFrame(captionLabel, labelFrame);
        Rect countFrame = new Rect(labelFrame);
        countFrame.size = countSize;
        countFrame.origin.x += labelFrame.size.width;
        ViewUtils.setViewFrame(countLabel, countFrame);

        float x = bounds.origin.x + bounds.size.width;
        float y = bounds.origin.y;
        float width = copyrightLabel.getLineHeight() + controller.copyrightEdgeInsets().top + controller.copyrightEdgeInsets().bottom;
        float maxHeight = bounds.size.height;
        // Since x is the bounds' right edge and origin.x is never negative, this holds for any
        // positive width, pulling the label inside the edge and keeping it clear of the caption
        // strip.
        if (x > bounds.size.width - width) {
            x -= width;
            if (captionLabel.getVisibility() == VISIBLE) {
                maxHeight -= height;
            }
        }
        // The label's length is its text width wrapped within maxHeight, measured with the
        // available height passed as the width.
        height = widthOfLabel(copyrightLabel, new Rect(0, 0,  maxHeight, 1000), controller.copyrightEdgeInsets());
        ViewUtils.setViewFrame(copyrightLabel, new Rect(x, y, width, height));
    }

    /**
     * Hides the page when no image is set. Otherwise, when the caption does not overlay, the image
     * frame loses the caption height; e.g. a 1920 px view with a 140 px caption leaves 1780 px for
     * the image.
     */
    void refresh() {
        if (image == null) {
            setVisibility(View.GONE);
        } else {
            showingCaption = caption.length() != 0;
            captionLabel.setText(caption);
            copyrightLabel.setText(copyright);
            // Page 0 of 5 reads "1 of 5" with the default format.
            countLabel.setText(String.format(StringUtils.getLocalizedString("pugpig_label_image_position", "%d of %d"), pageNumber + 1, pageCount));

            Rect bounds = new Rect(0, 0, getWidth(), getHeight());
            float width = bounds.size.width;
            float height = bounds.size.height;
            if (!controller.captionOverlaysImage()) {
                height -= heightOfLabel(captionLabel, bounds, controller.captionEdgeInsets(), captionLabel.getMaxLines());
            }
            ViewUtils.setViewFrame(imageView, new Rect(0, 0,  width, height));
            imageView.setImageBitmap(image);

            positionLabels(imageView.imageRect());
            setVisibility(View.VISIBLE);
        }
    }

    void setCaption (String caption) {
        this.caption = caption;
    }

    void setCopyright (String copyright) {
        this.copyright = copyright;
    }

    void setImage (Bitmap image) {
        this.image = image;
    }

    void setPageNumber (int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * The flag picks show or hide: true shows the labels, with a fade on API 23 and later, and
     * false hides all four at once. The strip shows only when there is a caption or a count.
     */
    public void showLabels (boolean animated) {
        if (animated) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TransitionManager.beginDelayedTransition(this, new Fade());
            }
            captionView.setVisibility((showingCaption || showingCount) ? VISIBLE : GONE);
            captionLabel.setVisibility (VISIBLE);
            copyrightLabel.setVisibility (VISIBLE);
            countLabel.setVisibility(showingCount ? VISIBLE : GONE);
        } else {
            captionView.setVisibility (GONE);
            captionLabel.setVisibility (GONE);
            copyrightLabel.setVisibility (GONE);
            countLabel.setVisibility(GONE);
        }
    }
}
