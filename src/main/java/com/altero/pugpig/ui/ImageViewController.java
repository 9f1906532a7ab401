package com.altero.pugpig.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ImageViewController extends StandardViewController implements ScrollViewDelegate
{
    protected ScrollView scrollView;
    protected ImageViewInstance leftView;
    protected ImageViewInstance centerView;
    protected ImageViewInstance rightView;
    protected boolean rotating;
    /**
     * Zero-based index into imageURLs of the page being shown; scrollViewDidScroll derives it from
     * the scroll offset.
     */
    protected int page;
    protected ArrayList imageURLs;
    protected ArrayList captions;
    protected ArrayList copyrights;
    protected Label captionLabel;
    protected Label copyrightLabel;
    protected boolean captionOverlaysImage;
    protected int backgroundColor;
    protected boolean showsPositionIndicator;
    protected boolean dismissing;

    private ArrayList captions()
    {
        return captions;
    }

    private ImageViewInstance centerView()
    {
        return centerView;
    }

    private ArrayList copyrights()
    {
        return copyrights;
    }

    private boolean dismissing()
    {
        return dismissing;
    }

    private ArrayList imageURLs()
    {
        return imageURLs;
    }

    private static String javaScriptStringContent(String s)
    {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == ' ')
                sb.append(ch);
            else
                sb.append(String.format(Locale.US, "\\u%04x", (int)ch));
        }
        return sb.toString();
    }

    /**
     * Writes backslash, both quote marks, control characters and DEL as CSS hex escapes followed
     * by a space, which ends the escape. For example, '"' becomes "\22 ", so the group name can
     * sit inside a quoted attribute selector.
     */
    private static String cssStringContent(String s)
    {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\' || ch == '\'' || ch == '"' || ch < 0x20 || ch == 0x7f)
                sb.append('\\').append(Integer.toHexString(ch)).append(' ');
            else
                sb.append(ch);
        }
        return sb.toString();
    }

    private void initControllerDefaults()
    {
        // 32 is only an initial capacity; the lists grow as pages are added.
        setImageURLs(new ArrayList(32));
        setCaptions(new ArrayList(32));
        setCopyrights(new ArrayList(32));

        setCaptionLabel(new Label(getContext()));
        captionLabel().setFont(new Font("Georgia", Typeface.ITALIC, 16*ViewUtils.screenDensity()));
        captionLabel().setBackgroundColor(Color.argb(191, 0, 0, 0));
        captionLabel().setTextColor(Color.WHITE);
        captionLabel().setMaxLines(0);
        captionLabel().setEllipsize(TextUtils.TruncateAt.END);

        setCopyrightLabel(new Label(getContext()));
        copyrightLabel().setFont(new Font("Helvetica", Typeface.NORMAL, 12*ViewUtils.screenDensity()));
        copyrightLabel().setBackgroundColor(Color.TRANSPARENT);
        copyrightLabel().setTextColor(Color.WHITE);
        copyrightLabel().setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        copyrightLabel().setMaxLines(1);
        copyrightLabel().setEllipsize(TextUtils.TruncateAt.END);
        copyrightLabel().setRotation(90);

        // The inset setters write through to the labels, so they must run after both labels are
        // created.
        setCaptionEdgeInsets(new EdgeInsets(10, 10, 10, 10));
        setCopyrightEdgeInsets(new EdgeInsets(5, 10, 5, 10));

        // The setter also reapplies the caption background chosen by the overlay flag.
        setCaptionOverlaysImage(true);
        setBackgroundColor(Color.BLACK);
        setShowsPositionIndicator(true);
    }

    /**
     * Only the frame's size is used. The content is one frame width per image, so 4 images at
     * width 1080 give 4320. Resetting every slot to page -1 makes positionView treat each slot as
     * changed, so all three are reframed for the new size and their images reloaded.
     */
    private void layoutToFrame(Rect frame)
    {
        scrollView().setContentSize(new Size(frame.size.width * imageURLs().size(), frame.size.height));
        leftView().setPageNumber(-1);
        centerView().setPageNumber(-1);
        rightView().setPageNumber(-1);
        positionViewsForPage(page());
    }

    private ImageViewInstance leftView()
    {
        return leftView;
    }

    private int page()
    {
        return page;
    }

    private void positionView(final ImageViewInstance view, final int pageNumber)
    {
        // Pages outside the list are hidden, which covers the left slot on page 0 and the right
        // slot on the last page.
        if (pageNumber < 0 || pageNumber >= imageURLs().size()) {
            view.setVisibility(View.GONE);
        }
        else if (view.pageNumber() != pageNumber) {
            view.setPageNumber(pageNumber);
            view.setCaption((String)captions().get(pageNumber));
            view.setCopyright((String)copyrights().get(pageNumber));
            // The image is fetched and decoded off the main thread whenever a slot changes page,
            // and is shown only if the slot still holds that page when it arrives.
            final String imageURL = (String)imageURLs().get(pageNumber);
            // Clearing the slot first keeps the previous page's bitmap from showing while the new
            // one loads.
            view.setImage(null);
            Dispatch.globalQueue(0).post(new Runnable() {
                @Override
                public void run() {
                    final Bitmap image = BitmapUtils.decodeByteArray(DataUtils.dataWithContentsOfURL(URLUtils.URLWithString(imageURL)));
                    Dispatch.mainQueue().post(new Runnable() {
                        @Override
                        public void run() {
                            // The slot may have been moved to another page while the bitmap
                            // loaded, so a late result is dropped unless the slot still holds this
                            // page.
                            if (view.pageNumber() == pageNumber) {
                                view.setImage(image);
                                view.refresh();
                            }
                        }
                    });
                }
            });
            // The slot takes the scroll view's size and is shifted right by pageNumber page
            // widths, which puts it over that page's part of the content.
            Rect frame = new Rect(scrollView().getLeft(), scrollView().getTop(), scrollView().getWidth(), scrollView().getHeight());
            frame.origin.x += pageNumber * frame.size.width;
            ViewUtils.setViewFrame(view, frame);
            view.refresh();
        }
        else if (view.image() != null) {
            view.refresh();
        }
    }

    /**
     * The swap pass turns the three slots into the best permutation. Moving from page 3 to 4 with
     * slots L=2, C=3, R=4: for i=0 (want 3), C is swapped in, giving [C,L,R]; for i=1 (want 4), R
     * is swapped in, giving [C,R,L]; for i=2 (want 5), nothing matches. So only L, now on the
     * right, loads a new image.
     */
    private void positionViewsForPage(int pageNumber)
    {
        // While rotating, the slots keep their roles and are only repositioned.
        if (!rotating()) {
            // Reuse views that already show one of the wanted pages so they keep their slot
            ImageViewInstance[] views = { leftView(), centerView(), rightView() };

            for (int i=0; i<3; i++) {
                int page = pageNumber + i - 1;
                ImageViewInstance view = views[i];
                for (int j=0; j<3; j++) {
                    ImageViewInstance jView = views[j];
                    if (i!=j && jView.pageNumber()==page) {
                        views[i] = jView;
                        views[j] = view;
                        break;
                    }
                }
            }

            setLeftView(views[0]);
            setCenterView(views[1]);
            setRightView(views[2]);
        }

        // The centre page is positioned, and its load posted, before its neighbours.
        positionView(centerView(), pageNumber);
        positionView(leftView(), pageNumber-1);
        positionView(rightView(), pageNumber+1);
    }

    private ImageViewInstance rightView()
    {
        return rightView;
    }

    private boolean rotating()
    {
        return rotating;
    }

    private ScrollView scrollView()
    {
        return scrollView;
    }

    private void setCaptionLabel(Label captionLabel)
    {
        this.captionLabel = captionLabel;
    }

    private void setCaptions(ArrayList captions)
    {
        this.captions = captions;
    }

    private void setCenterView(ImageViewInstance centerView)
    {
        this.centerView = centerView;
    }

    private void setCopyrightLabel(Label copyrightLabel)
    {
        this.copyrightLabel = copyrightLabel;
    }

    private void setCopyrights(ArrayList copyrights)
    {
        this.copyrights = copyrights;
    }

    private void setDismissing(boolean dismissing)
    {
        this.dismissing = dismissing;
    }

    private void setImageURLs(ArrayList imageURLs)
    {
        this.imageURLs = imageURLs;
    }

    private void setLeftView(ImageViewInstance leftView)
    {
        this.leftView = leftView;
    }

    private void setPage(int page)
    {
        this.page = page;
    }

    private void setRightView(ImageViewInstance rightView)
    {
        this.rightView = rightView;
    }

    private void setRotating(boolean rotating)
    {
        this.rotating = rotating;
    }

    private void setScrollView(ScrollView scrollView)
    {
        this.scrollView = scrollView;
    }

    public int backgroundColor()
    {
        return backgroundColor;
    }

    public EdgeInsets captionEdgeInsets()
    {
        return captionLabel().getEdgeInsets();
    }

    public Label captionLabel()
    {
        return captionLabel;
    }

    public boolean captionOverlaysImage()
    {
        return captionOverlaysImage;
    }

    public EdgeInsets copyrightEdgeInsets()
    {
        return copyrightLabel().getEdgeInsets();
    }

    public Label copyrightLabel()
    {
        return copyrightLabel;
    }

    @Override
    public void didReceiveMemoryWarning()
    {
        super.didReceiveMemoryWarning();
    }

    @Override
    public void didRotateFromInterfaceOrientation(int fromInterfaceOrientation)
    {
        // The layout is rebuilt for the new size, then the offset is set back to the current page
        // while rotating is still true, so any scroll callback this raises does not recompute the
        // page. After that, the flag is cleared.
        layoutToFrame(new Rect(0, 0, view().getWidth(), view().getHeight()));
        scrollView().setContentOffset(new Point(page() * scrollView().getWidth(),0), Boolean.FALSE);
        setRotating(false);
    }

    void dismissAction(Object sender)
    {
        // The flag makes repeated dismiss actions call dismissViewController only once.
        if (!dismissing()) {
            setDismissing(true);
            dismissViewController();
        }
    }

    public Object initWithPagedDocControl(PagedDocControl pagedDocControl, String pageComponentId)
    {
        if (this != null) {
            initControllerDefaults();
            setPage(0);

            ArrayList imageIds;

            // Reads the data-image-group attribute of the tapped element. An empty or null result
            // means the element is shown on its own.
            String imgGroup = pagedDocControl.stringByEvaluatingScript(String.format("document.getElementById('%s').getAttribute('data-image-group')", javaScriptStringContent(pageComponentId)));

            if (imgGroup != null && imgGroup.length()>0) {
                // The script returns the ids of every figure in the group, in document order and
                // joined by single spaces, which are then split back apart. The group name is
                // CSS-escaped for the selector and then script-escaped, because the selector
                // itself sits inside a script string.
                String imgIds = pagedDocControl.stringByEvaluatingScript(String.format("function getFigureGroup() {" +
                        "  var figs = document.querySelectorAll('figure[data-image-group=\\'%s\\']');" +
                        "  var groupFigIds = '';" +
                        "  for (var i = 0; i < figs.length; i++) {" +
                        "    if (i != 0) groupFigIds += ' ';" +
                        "    groupFigIds += figs[i].id;" +
                        "  }" +
                        "  return groupFigIds;" +
                        "}" +
                        "getFigureGroup();", javaScriptStringContent(cssStringContent(imgGroup))));

                imageIds = StringUtils.componentsSeparatedByString(imgIds, " ");
            }
            else {
                // Without a group, the gallery holds only the tapped element.
                imageIds = new ArrayList(Arrays.asList(pageComponentId));
            }

            for (int i=0; i<imageIds.size();i++) {
                String pageId = (String)imageIds.get(i);

                // The page is set to the current list size before this figure is appended, so it
                // equals the number of images found earlier. With ids [a,b,c], b tapped and a
                // having an image, the page is 1.
                if (pageId.equals(pageComponentId))
                    setPage(imageURLs().size());

                String scriptPageId = javaScriptStringContent(pageId);
                String imageURL = pagedDocControl.stringByEvaluatingScript(String.format("var els = document.getElementById('%s').getElementsByTagName('img'); els.length ? els[0].src : ''", scriptPageId));
                String caption=pagedDocControl.stringByEvaluatingScript(String.format("var els = document.getElementById('%s').getElementsByTagName('figcaption'); els.length ? els[0].textContent : ''", scriptPageId));
                String copyright =pagedDocControl.stringByEvaluatingScript(String.format("var els = document.getElementById('%s').getElementsByClassName('copyright'); els.length ? els[0].textContent : ''", scriptPageId));

                // A figure without an image URL is skipped entirely, keeping the three lists
                // aligned.
                if (imageURL != null && imageURL.length() != 0) {
                    imageURLs().add(imageURL);
                    captions().add(caption.trim());
                    copyrights().add(copyright.trim());
                }
            }
        }

        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button dismisses directly, without going through the dismissing flag that
        // dismissAction checks.
        switch (item.getItemId()) {
            case android.R.id.home:
                dismissViewController();
                break;

            default:
                break;
        }

        // Every item is reported as handled, including ones this switch ignores.
        return true;
    }

    @Override
    public void scrollViewDidEndDecelerating(ScrollView scrollView) {}

    @Override
    public void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate) {}

    @Override
    public void scrollViewDidScroll(ScrollView scrollView)
    {
        if (!rotating()) {
            // The page is the horizontal offset divided by the page width, rounded; an offset of
            // 2160 at width 1080 gives page 2.
            setPage(Math.round(scrollView().contentOffset().x / scrollView().getWidth()));
            positionViewsForPage(page());
        }
    }

    @Override
    public void scrollViewWillBeginDecelerating(ScrollView scrollView) {}

    @Override
    public void scrollViewWillBeginDragging(ScrollView scrollView) {}

    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setCaptionEdgeInsets(EdgeInsets captionEdgeInsets)
    {
        captionLabel().setEdgeInsets(captionEdgeInsets);
    }

    public void setCaptionOverlaysImage(boolean captionOverlaysImage)
    {
        this.captionOverlaysImage = captionOverlaysImage;
        // When the caption overlays the image it gets black at 191/255 alpha, so the image shows
        // through; otherwise it gets opaque black.
        captionLabel().setBackgroundColor(captionOverlaysImage ? Color.argb(191, 0, 0, 0) : Color.BLACK);
    }

    public void setCopyrightEdgeInsets(EdgeInsets copyrightEdgeInsets)
    {
        copyrightLabel().setEdgeInsets(copyrightEdgeInsets);
    }

    public void setShowsPositionIndicator(boolean showsPositionIndicator)
    {
        this.showsPositionIndicator = showsPositionIndicator;
    }

    void setTouchesEnabled(boolean touchesEnabled)
    {
        // This reads and writes a field of the scroll view, so it needs viewDidLoad to have
        // created it.
        scrollView().interceptTouches = touchesEnabled;
    }

    public boolean showsPositionIndicator()
    {
        return showsPositionIndicator;
    }

    boolean touchesEnabled()
    {
        return scrollView().interceptTouches;
    }

    protected void willAnimateRotationToInterfaceOrientation(int interfaceOrientation, float duration) {}

    protected void willRotateToInterfaceOrientation(int interfaceOrientation, float duration) {}

    @Override
    public void willRotateToInterfaceOrientation(int interfaceOrientation) { setRotating(true); }

    @Override
    public void viewDidAppear()
    {
        super.viewDidAppear();
        // Also clears the rotating flag here, so it does not stay set if no didRotate callback
        // follows.
        setRotating(false);
    }

    @Override
    public void viewDidLoad()
    {
        super.viewDidLoad();

        setScrollView(new ScrollView(getContext()));
        ((View)scrollView()).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView().setHorizontalScrollBarEnabled(false);
        scrollView().setVerticalScrollBarEnabled(false);
        scrollView().setPagingEnabled(true);
        scrollView().setDelegate(this);

        // The image count is read here, so the lists must already be filled by
        // initWithPagedDocControl.
        int q = imageURLs().size();
        setLeftView((ImageViewInstance)new ImageViewInstance(getContext()).initWithController(this, q));
        setCenterView((ImageViewInstance)new ImageViewInstance(getContext()).initWithController(this, q));
        setRightView((ImageViewInstance)new ImageViewInstance(getContext()).initWithController(this, q));

        view().addView((View) scrollView());
        scrollView().addView(leftView());
        scrollView().addView(centerView());
        scrollView().addView(rightView());
    }

    @Override
    public void viewDidUnload()
    {
        // Releases the scroll view and slots. Posted loads still hold their own slot and only
        // update it if its page is unchanged.
        setScrollView(null);
        setLeftView(null);
        setCenterView(null);
        setRightView(null);

        super.viewDidUnload();
    }

    @Override
    public void viewWillAppear()
    {
        super.viewWillAppear();

        // Lay out once the view has been measured
        view().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The view's measured size feeds the layout, and the offset is then moved to the
                // page chosen in initWithPagedDocControl, so the gallery opens on the tapped
                // image.
                layoutToFrame(new Rect(0, 0, view().getWidth(), view().getHeight()));
                scrollView().setContentOffset(new Point(page()*scrollView().getWidth(),0), Boolean.FALSE);
            }
        }, 50);
    }
}
