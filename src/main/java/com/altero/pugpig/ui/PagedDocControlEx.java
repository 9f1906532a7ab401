package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.panemanagement.DocumentPaneManagement;
import com.altero.pugpig.panemanagement.SinglePanePartitioning;
import com.altero.pugpig.panemanagement.SnapshotCompletionCallback;
import com.altero.pugpig.panemanagement.SnapshotProgressCallback;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.Observable;
import com.altero.pugpig.util.StringUtils;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

/**
 * The paged reader view. Each page of the data source is a pane laid side by side with the others
 * in a content layout that is scrolled to the current one; the current page and its two
 * neighbours are each loaded into a library WebView, whose kgdoccache: requests the document cache
 * answers. A horizontal drag pages through the document, reporting fractionalPageNumber as it
 * goes and pageNumber once it settles.
 *
 * Control events: the page source, as a StringBuilder listeners may change, before the current
 * page (DataSourceDidLoadForeground) or a neighbour (DataSourceDidLoadBackground) is loaded; when
 * the current page has loaded, its URL (InjectJSParamsReady), then LoadFinished, then its WebView
 * once its snapshot is taken (SnapshotFinished); SizeChanged after the view is resized.
 */
public class PagedDocControlEx extends PagedDocControl implements Control, Observable, WebViewDelegate {

    public static final int ControlEventInjectJSParamsReady = 1 << 20;
    public static final int ControlEventDataSourceDidLoadForeground = 1 << 22;
    public static final int ControlEventDataSourceDidLoadBackground = 1 << 23;
    public static final int ControlEventLoadFinished = 1 << 24;
    public static final int ControlEventSnapshotFinished = 1 << 25;
    public static final int ControlEventSizeChanged = 1 << 27;

    /** The user defaults key the reader's font size is kept under. */
    static final String FontSizeKey = "fontSize";

    private static final String HighlightClassPrefix = "pugpig-highlight-";

    protected DocumentDataSource dataSource;
    protected DocumentImageStore imageStore;
    protected DocumentPaneManagement paneManager;
    protected PagedDocControlDelegate delegate;
    protected int pageNumber;
    protected float fractionalPageNumber;
    protected boolean scrollEnabled = true;
    protected boolean userInteractionEnabled = true;
    protected boolean imageViewingEnabled;
    protected boolean snapshotting;
    protected boolean monitorPageUpdates;
    protected String storagePath;
    protected String fontSizeScript;
    protected float fontSize;
    /** The highlights of the current page; they go when another page shows or it is refreshed. */
    protected ArrayList<Highlight> highlights = new ArrayList<Highlight>();
    private int lastHighlightNumber;

    private FixedAbsoluteLayout contentView;
    /** The WebViews, each tagged with the page number it holds (-1 when spare). */
    private ArrayList<WebView> webViews = new ArrayList<WebView>();
    private Size lastLayoutSize = new Size(0, 0);

    private int touchSlop;
    private float touchStartX;
    private int touchStartScroll;
    private boolean dragging;

    private Control.EventManager em = new Control.EventManager(this);
    private Observable.ObservationManager om = new Observable.ObservationManager(this);

    public PagedDocControlEx(Context context) {
        super(context);
        initControl();
    }

    public PagedDocControlEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    private void initControl() {
        contentView = new FixedAbsoluteLayout(getContext());
        addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        paneManager = (DocumentPaneManagement) new SinglePanePartitioning().init();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /*-- Control and Observable -------------------------------------------------------------------*/

    @Override
    public void addActionForControlEvents(Object target, String selector, int controlEvents) {
        em.addActionForControlEvents(target, selector, controlEvents);
    }

    @Override
    public void removeActionForControlEvents(Object target, String selector, int controlEvents) {
        em.removeActionForControlEvents(target, selector, controlEvents);
    }

    @Override
    public void sendActionsForControlEvents(int controlEvents) {
        em.sendActionsForControlEvents(controlEvents, this);
    }

    public void sendActionsForControlEvent(int controlEvents, Object sender) {
        em.sendActionsForControlEvents(controlEvents, sender);
    }

    @Override
    public void addObserver(Object observer, String keyPath, int options, Object context) {
        om.addObserver(observer, keyPath, options, context);
    }

    @Override
    public void removeObserver(Object observer, String keyPath) {
        om.removeObserver(observer, keyPath);
    }

    @Override
    public void willChangeValueForKey(String key) {
        om.willChangeValueForKey(key);
    }

    @Override
    public void didChangeValueForKey(String key) {
        om.didChangeValueForKey(key);
    }

    /*-- Setup ------------------------------------------------------------------------------------*/

    @Override
    public DocumentDataSource dataSource() {
        return dataSource;
    }

    /**
     * Shows the new source's pages from its first one.
     */
    public void setDataSource(DocumentDataSource source) {
        dataSource = source;
        paneManager.setDataSource(source);
        for (WebView webView : webViews)
            webView.setTag(-1);
        removeAllHighlights();

        willChangeValueForKey("pageNumber");
        pageNumber = 0;
        didChangeValueForKey("pageNumber");
        setFractionalPageNumber(0);
        scrollToPane(false);
        loadPages();
    }

    @Override
    public DocumentImageStore imageStore() {
        return imageStore;
    }

    public void setImageStore(DocumentImageStore store) {
        imageStore = store;
        paneManager.setImageStore(store);
    }

    @Override
    public DocumentPaneManagement paneManager() {
        return paneManager;
    }

    public PagedDocControlDelegate delegate() {
        return delegate;
    }

    public void setDelegate(PagedDocControlDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    /**
     * Whether the pages scroll up and down within their WebViews.
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        for (WebView webView : webViews)
            webView.setScrollEnabled(enabled);
    }

    public boolean isUserInteractionEnabled() {
        return userInteractionEnabled;
    }

    /**
     * Without user interaction, touches neither page through the document nor reach the pages.
     */
    public void setUserInteractionEnabled(boolean enabled) {
        userInteractionEnabled = enabled;
        for (WebView webView : webViews)
            webView.setUserInteractionEnabled(enabled);
    }

    /**
     * Whether pugpig://onImageClick commands from the pages reach the delegate.
     */
    public void setImageViewingEnabled(boolean enabled) {
        imageViewingEnabled = enabled;
    }

    /**
     * Lets the pages keep local and database storage under the given directory.
     */
    public void enableStorage(String path) {
        storagePath = path;
        for (WebView webView : webViews)
            applyStorage(webView);
    }

    /**
     * The script that sets a page's font size. It runs on each page as it loads, with the size
     * from the user defaults in the variable fontSize.
     */
    public void setFontSizeScriptString(String script) {
        fontSizeScript = script;
    }

    /**
     * Reads the font size from the user defaults and sets it on the loaded pages. Without a size
     * there, pages keep their own.
     */
    public void initFontSizeFromUserDefaults() {
        fontSize = Application.preferences().getFloat(FontSizeKey, 0);
        for (WebView webView : webViews)
            if (pageOf(webView) >= 0 && !webView.isLoading())
                applyFontSize(webView);
    }

    /**
     * While on, a page that arrives in the document's cache is loaded again.
     */
    public void setMonitorPageUpdates(boolean monitor) {
        if (monitor == monitorPageUpdates)
            return;
        monitorPageUpdates = monitor;
        if (monitor)
            NotificationCenter.addObserver(this, "pageUpdated", Document.PageUpdatedNotification, null);
        else
            NotificationCenter.removeObserver(this, Document.PageUpdatedNotification, null);
    }

    @SuppressWarnings("unused")
    private void pageUpdated(Notification notification) {
        URL url = (URL) notification.userInfo().objectForKey("url");
        int page = (dataSource != null && url != null) ? dataSource.pageNumberForURL(url) : -1;
        if (page >= 0)
            refreshPageNumber(page, 1);
    }

    /**
     * Snapshots of the pages are taken into the image store while this is on.
     */
    public void startSnapshotting() {
        snapshotting = true;
        WebView current = currentPageView();
        if (current != null && !current.isLoading())
            takeSnapshots(current);
    }

    public void stopSnapshotting() {
        snapshotting = false;
    }

    /**
     * Lets go of the pages and their WebViews; the control is not used again.
     */
    public void destroy() {
        setMonitorPageUpdates(false);
        for (WebView webView : webViews) {
            webView.setDelegate(null);
            webView.destroy();
        }
        webViews.clear();
        delegate = null;
    }

    /*-- Pages ------------------------------------------------------------------------------------*/

    public int numberOfPages() {
        return dataSource != null ? dataSource.numberOfPages() : 0;
    }

    @Override
    public int pageNumber() {
        return pageNumber;
    }

    public float fractionalPageNumber() {
        return fractionalPageNumber;
    }

    private void setFractionalPageNumber(float value) {
        if (value != fractionalPageNumber) {
            willChangeValueForKey("fractionalPageNumber");
            fractionalPageNumber = value;
            didChangeValueForKey("fractionalPageNumber");
        }
    }

    public void setPageNumber(int page) {
        setPageNumber(page, false);
    }

    /**
     * Moves to the page, if the document has it. The move is immediate whether or not it is
     * animated.
     */
    public void setPageNumber(int page, boolean animated) {
        if (page < 0 || page >= numberOfPages())
            return;

        boolean changed = page != pageNumber;
        if (changed) {
            removeAllHighlights();
            willChangeValueForKey("pageNumber");
            pageNumber = page;
            didChangeValueForKey("pageNumber");
        }
        setFractionalPageNumber(page);
        scrollToPane(animated);
        loadPages();

        // A page already loaded as a neighbour is reported as if it had just loaded.
        WebView current = currentPageView();
        if (changed && current != null && !current.isLoading())
            currentPageDidLoad(current);
    }

    /**
     * Loads the page again. Page version 0 only drops its snapshots; 1 or more also reloads its
     * content, without the current page's highlights.
     */
    public void refreshPageNumber(int page, int pageVersion) {
        if (imageStore != null)
            imageStore.removeImagesForPageNumber(page);
        if (pageVersion > 0) {
            if (page == pageNumber)
                removeAllHighlights();
            WebView webView = webViewForPage(page);
            if (webView != null)
                loadPage(webView, page, page == pageNumber);
        }
    }

    /**
     * The WebView that holds the current page, or null while there is none.
     */
    public WebView currentPageView() {
        return webViewForPage(pageNumber);
    }

    @Override
    public String stringByEvaluatingScript(String script) {
        WebView current = currentPageView();
        return current != null ? current.stringByEvaluatingJavaScriptFromString(script) : "";
    }

    private int interfaceOrientation() {
        return orientationForSize(new Size(getWidth(), getHeight()));
    }

    private Size paneSize() {
        return new Size(getWidth(), getHeight());
    }

    private static int pageOf(WebView webView) {
        return ((Number) webView.getTag()).intValue();
    }

    private WebView webViewForPage(int page) {
        for (WebView webView : webViews)
            if (pageOf(webView) == page)
                return webView;
        return null;
    }

    private void scrollToPane(boolean animated) {
        int pane = paneManager.paneForPageNumber(pageNumber, interfaceOrientation());
        contentView.scrollTo(pane * getWidth(), 0);
    }

    /**
     * Keeps the current page and its neighbours loaded, the current one first, reusing the
     * WebViews of pages further away.
     */
    private void loadPages() {
        int count = numberOfPages();
        if (count == 0)
            return;

        int[] wanted = { pageNumber, pageNumber - 1, pageNumber + 1 };
        ArrayList<WebView> spare = new ArrayList<WebView>();
        for (WebView webView : webViews) {
            int page = pageOf(webView);
            if (page < 0 || page >= count || Math.abs(page - pageNumber) > 1)
                spare.add(webView);
        }

        for (int page : wanted) {
            if (page < 0 || page >= count || webViewForPage(page) != null)
                continue;
            WebView webView = spare.isEmpty() ? newWebView() : spare.remove(0);
            loadPage(webView, page, page == pageNumber);
        }
    }

    private WebView newWebView() {
        WebView webView = new WebView(getContext());
        webView.setTag(-1);
        webView.setDelegate(this);
        webView.setScrollEnabled(scrollEnabled);
        webView.setUserInteractionEnabled(userInteractionEnabled);
        applyStorage(webView);
        contentView.addView(webView, new android.widget.AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        webViews.add(webView);
        return webView;
    }

    private void loadPage(WebView webView, int page, boolean foreground) {
        URL url = dataSource.urlForPageNumber(page);
        webView.setTag(page);
        paneManager.displayWebView(webView, paneManager.paneForPageNumber(page, interfaceOrientation()), paneSize(), interfaceOrientation());

        StringBuilder source = url != null ? StringUtils.mutableStringWithContentsOfURL(url) : null;
        if (source == null)
            source = new StringBuilder();
        sendActionsForControlEvent(foreground ? ControlEventDataSourceDidLoadForeground : ControlEventDataSourceDidLoadBackground, source);
        webView.loadHTMLString(source.toString(), url);
    }

    private void applyStorage(WebView webView) {
        if (storagePath != null) {
            webView.setDatabaseStorageEnabled(true, storagePath);
            webView.setLocalStorageEnabled(true);
        }
    }

    private void applyFontSize(WebView webView) {
        if (fontSizeScript != null && fontSize > 0)
            webView.evaluateJavaScriptFromString("(function(fontSize){" + fontSizeScript + "\n})(" + fontSize + ");", null);
    }

    private void currentPageDidLoad(WebView webView) {
        sendActionsForControlEvent(ControlEventInjectJSParamsReady, dataSource.urlForPageNumber(pageNumber));
        for (Highlight highlight : highlights)
            webView.evaluateJavaScriptFromString(highlightScript(highlight), null);
        sendActionsForControlEvents(ControlEventLoadFinished);
        takeSnapshots(webView);
    }

    /**
     * SnapshotFinished follows for the current page, at once when snapshots are off or the page
     * has them already.
     */
    private void takeSnapshots(final WebView webView) {
        SnapshotCompletionCallback done = new SnapshotCompletionCallback() {
            @Override
            public void run(WebView view) {
                if (pageOf(view) == pageNumber)
                    sendActionsForControlEvent(ControlEventSnapshotFinished, view);
            }
        };
        // A page that has no size yet has nothing to snapshot.
        if (snapshotting && imageStore != null && webView.getWidth() > 0 && webView.getHeight() > 0) {
            paneManager.takeSnapshotsForWebView(webView, paneSize(), interfaceOrientation(), new SnapshotProgressCallback() {
                @Override
                public void run(int paneNumber, boolean finished) {
                }
            }, done);
        } else {
            done.run(webView);
        }
    }

    /*-- WebViewDelegate --------------------------------------------------------------------------*/

    @Override
    public void webViewDidFinishLoad(WebView webView) {
        int page = pageOf(webView);
        if (page < 0)
            return;
        applyFontSize(webView);
        if (page == pageNumber)
            currentPageDidLoad(webView);
        else if (snapshotting && imageStore != null)
            takeSnapshots(webView);
    }

    @Override
    public void webViewDidFailLoadWithError(WebView webView, Exception error) {
        Helper.Log("Page %d failed to load: %s", pageOf(webView), error.getMessage());
    }

    /**
     * pugpig: URLs are commands for the delegate. Other links go to the delegate first; one it
     * leaves is followed to its page of the document, or else opened outside the app.
     */
    @Override
    public void webViewShouldStartLoadWithRequest(WebView webView, URLRequest request, int navigationType) {
        URL url = request.URL();
        if (url.getProtocol().equals("pugpig")) {
            if (delegate != null && (imageViewingEnabled || !"onImageClick".equals(url.getHost())))
                delegate.documentDidExecuteCommand(this, url);
            return;
        }

        if (delegate != null && delegate.documentDidClickLink(this, url))
            return;

        int page = dataSource != null ? dataSource.pageNumberForURL(url) : -1;
        if (page >= 0)
            setPageNumber(page, true);
        else
            Application.openURL(url);
    }

    /*-- Highlights -------------------------------------------------------------------------------*/

    /**
     * Marks every occurrence of the string in the current page, and returns the number that names
     * this highlight.
     */
    public int addHighlightString(String string, int color) {
        Highlight highlight = (Highlight) new Highlight().initWithString(string, color, -1, ++lastHighlightNumber);
        highlights.add(highlight);
        WebView current = currentPageView();
        if (current != null && !current.isLoading())
            current.evaluateJavaScriptFromString(highlightScript(highlight), null);
        return highlight.idNumber();
    }

    /**
     * Colours one occurrence (counted from 0) of a highlight.
     */
    public void setColor(int color, int highlightNumber, int occurrence) {
        evaluateOnOccurrence(highlightNumber, occurrence, "e.style.backgroundColor='" + Highlight.transparentCssColorFromColor(color) + "';");
    }

    /**
     * Shows the pane that holds the occurrence: with one pane a page, that is the current page's.
     */
    public void moveToPaneforHighlightNumber(int highlightNumber, int occurrence, boolean animated) {
        scrollToPane(animated);
    }

    /**
     * Scrolls the current page to one occurrence of a highlight.
     */
    public void scrollToHighlightNumber(int highlightNumber, int occurrence) {
        evaluateOnOccurrence(highlightNumber, occurrence, "e.scrollIntoView();");
    }

    private void evaluateOnOccurrence(int highlightNumber, int occurrence, String action) {
        WebView current = currentPageView();
        if (current != null)
            current.evaluateJavaScriptFromString(String.format("(function(){var e=document.getElementsByClassName('%s%d')[%d];if(e){%s}})();",
                    HighlightClassPrefix, highlightNumber, occurrence, action), null);
    }

    private void removeAllHighlights() {
        for (WebView webView : webViews)
            if (pageOf(webView) >= 0 && !webView.isLoading())
                for (Highlight highlight : highlights)
                    webView.evaluateJavaScriptFromString("(function(k){var es=document.getElementsByClassName(k);while(es.length){var e=es[0],p=e.parentNode;"
                            + "p.replaceChild(document.createTextNode(e.textContent),e);p.normalize();}})("
                            + JSONObject.quote(HighlightClassPrefix + highlight.idNumber()) + ");", null);
        highlights.clear();
    }

    /**
     * Wraps each occurrence, matched without regard to case, in a span of the highlight's class
     * and colour.
     */
    private static String highlightScript(Highlight highlight) {
        return "(function(t,c,k){if(!t.length)return;var w=document.createTreeWalker(document.body,NodeFilter.SHOW_TEXT,null,false),n,ns=[],l=t.toLowerCase();"
                + "while(n=w.nextNode())ns.push(n);"
                + "ns.forEach(function(n){var s=n.nodeValue,p=n.parentNode,i;"
                + "while((i=s.toLowerCase().indexOf(l))>=0){var m=document.createElement('span');m.className=k;m.style.backgroundColor=c;"
                + "m.textContent=s.substr(i,t.length);p.insertBefore(document.createTextNode(s.substring(0,i)),n);p.insertBefore(m,n);s=s.substring(i+t.length);}"
                + "n.nodeValue=s;});})(" + JSONObject.quote(highlight.string()) + "," + JSONObject.quote(highlight.cssColor()) + ","
                + JSONObject.quote(HighlightClassPrefix + highlight.idNumber()) + ");";
    }

    /*-- Layout and touches -----------------------------------------------------------------------*/

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Size size = paneSize();
        if (!size.equals(lastLayoutSize)) {
            lastLayoutSize = size;
            for (WebView webView : webViews)
                if (pageOf(webView) >= 0)
                    paneManager.displayWebView(webView, paneManager.paneForPageNumber(pageOf(webView), interfaceOrientation()), size, interfaceOrientation());
            scrollToPane(false);
            sendActionsForControlEvents(ControlEventSizeChanged);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!userInteractionEnabled)
            return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartScroll = contentView.getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - touchStartX) > touchSlop)
                    dragging = true;
                break;
        }
        return dragging;
    }

    /**
     * A drag moves the panes with the finger; on release the control settles on the nearest page,
     * or the next one in the drag's direction once it has gone a fifth of the width.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!userInteractionEnabled || getWidth() == 0)
            return true;
        int orientation = interfaceOrientation();
        float panes = paneManager.numberOfPanesInOrientation(orientation);
        float dx = event.getX() - touchStartX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartScroll = contentView.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop)
                    dragging = true;
                if (dragging) {
                    float scroll = Math.max(0, Math.min(touchStartScroll - dx, (panes - 1) * getWidth()));
                    contentView.scrollTo((int) scroll, 0);
                    setFractionalPageNumber(paneManager.fractionalPageFromPane(scroll / getWidth(), orientation));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    int pane = paneManager.paneForPageNumber(pageNumber, orientation);
                    if (dx < -getWidth() / 5f)
                        pane++;
                    else if (dx > getWidth() / 5f)
                        pane--;
                    pane = Math.max(0, Math.min(pane, (int) panes - 1));
                    setPageNumber(paneManager.pageForPaneNumber(pane, orientation), true);
                    // A drag back to the same page still ends on it.
                    setFractionalPageNumber(pageNumber);
                    scrollToPane(true);
                }
                dragging = false;
                break;
        }
        return true;
    }
}
