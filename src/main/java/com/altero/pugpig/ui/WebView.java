/*
 * Extends the platform web view for HTML loaded with a base URL: it serves cached resources,
 * reports finished loads, errors and link taps to a delegate, and evaluates JavaScript
 * synchronously. A synchronous evaluation appends a result slot to pendingJsResults and closes
 * jsEventWait. It then pumps the current thread's message queue until a ValueCallback, a
 * JavascriptInterface call or a prompt fills the last slot and opens the condition. bringToFront
 * is deferred until rendering settles: from KitKat on, by timing the gaps between invalidate
 * calls; before KitKat, from the idle handler; in both cases a one second fallback applies. Scroll
 * changes not made through scrollTo or an over-scroll are reverted, and touches are swallowed
 * while loading or while a bring-to-front is pending. Full-screen video from the page is shown in
 * a container added to the activity's decor view.
 */
package com.altero.pugpig.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.altero.pugpig.net.PugpigURLCacheProtocol;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;

/**
 * Registered as an idle handler on the attaching thread's queue in onAttachedToWindow and removed
 * in onDetachedFromWindow; queueIdle only acts before KitKat.
 */
public class WebView extends android.webkit.WebView implements MessageQueue.IdleHandler{

    /**
     * Set by loadHTMLString and cleared in onPageFinished only when the finished URL equals
     * activeBaseURLString; while set, touches are swallowed and only pugpig-scheme links reach the
     * delegate.
     */
    private boolean isLoading;
    private WebViewDelegate delegate;

    /**
     * Each pending synchronous evaluation appends "" and every result handler writes into the last
     * element, so the innermost call always receives the newest result.
     */
    private ArrayList<String> pendingJsResults = new ArrayList<>(4); // Support for recursive calls to stringByEvaluatingJavascript
    /**
     * Null when no evaluation is outstanding; created closed by the first call, closed again for
     * each nested one, and opened by whichever handler fills the last result slot.
     */
    private ConditionVariable jsEventWait;
    /**
     * True from bringToFront until rendered, the pre-KitKat idle action or detachment clears it;
     * touches are swallowed while it is set.
     */
    private boolean pendingBringToFront = false;
    /**
     * Posted with a one second delay so a bring-to-front still happens if the settle or idle path
     * never fires.
     */
    private Runnable pendingBringToFrontFallback = null;
    /**
     * From KitKat on, the timer rescheduled by each invalidate; before KitKat, the 50 ms runnable
     * posted by queueIdle. Non-null means a run is scheduled.
     */
    private Runnable pendingBringToFrontAction = null;
    /**
     * Read only on the pre-KitKat path, where the first bring-to-front also forces a body redraw.
     */
    private boolean firstBringToFront = true;
    /**
     * Keeps startPictureListener from registering a second listener and stopPictureListener from
     * clearing one that was never set.
     */
    private boolean pictureListenerActive = false;
    private boolean snapshotSettled = false; // Set to true when a render callback has triggered our delegate call
    /**
     * Created in onPageFinished and posted with a 500 ms delay; a render callback may run it
     * earlier. It clears itself when run, and setDelegate and stopLoading cancel it.
     */
    private Runnable delegateRunnable; // Runnable (if set) to call the webview delegate

    protected boolean scrollEnabled;
    protected boolean pagingEnabled;
    /**
     * Shared by every instance; each load increments it, so two views loading in turn get keys 1,
     * 2, 3 and so on, and no two loads share an id.
     */
    protected static int loadKey = 0;
    /**
     * Passed as the visual state request id and compared in onComplete, so a callback belonging to
     * an earlier load of this view is ignored.
     */
    private int activeLoadKey = 0; // This view's own value of loadKey for its current load
    protected boolean userInteractionEnabled = true;
    /**
     * The exact base URL string handed to loadDataWithBaseURL; onPageFinished matches the finished
     * URL against it, and stopLoading loads a blank page only while it is non-null.
     */
    protected String activeBaseURLString = null;

    /**
     * Stays null when getWebViewProvider cannot be found; the reflective code then looks for its
     * fields and methods on android.webkit.WebView instead.
     */
    private Object rWebViewProvider;
    private Field rSelectingText;
    private Field rSelectionStarted;

    private WebViewCustomViewDelegate webViewCallback = null;

    // Constants for tracking the invalidates that precede a pending bring-to-front action
    // Invalidate gaps of pendingBringToFrontInvalidateGapMax or more are ignored
    // Gaps are only measured once pendingBringToFrontRenderDurationMin has passed since the first invalidate
    private final int pendingBringToFrontRenderDurationMin = 100; // ms
    private final int pendingBringToFrontInvalidateGapMax = 200; // ms
    /**
     * Largest qualifying gap between invalidates since the last bringToFront, which resets it to
     * 0; the settle timeout is derived from it.
     */
    private long pendingBringToFrontInvalidateGap = 0;
    private long pendingBringToFrontFirstInvalidate = 0;
    private long pendingBringToFrontLastInvalidate = 0;

    /**
     * Kept by the setBackgroundColor override so avoidBlankScreen can restore the colour after its
     * temporary change.
     */
    private int backgroundColor = Color.WHITE;

    // Track calls to scrollTo and onOverScrolled
    private boolean inScrollTo = false;
    /**
     * Both flags are true only for the duration of the matching super call, which lets
     * onScrollChanged tell where a scroll came from.
     */
    private boolean inOverScroll = false;
    /**
     * Last scroll position accepted by onScrollChanged; any other scroll is undone by returning
     * here.
     */
    private int lastScrollX = 0;
    private int lastScrollY = 0;

    // Vertical panning support
    private boolean trackingTouches = false;
    /**
     * Vertical movement beyond this many pixels from ACTION_DOWN starts vertical tracking in
     * onTouchEvent.
     */
    private int touchSlop;
    /**
     * Position of the last ACTION_DOWN; while tracking, move events are given this x so only
     * vertical motion remains.
     */
    private Point startTouch = new Point();

    // full screen video
    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * From KitKat on, the decor view's UI visibility before going full screen; before KitKat, -1
     * marks that showCustomView added FLAG_FULLSCREEN and hideCustomView must clear it.
     */
    private int defaultSystemVisibility = 0;
    /**
     * Orientation requested before the video went full screen, restored by hideCustomView.
     */
    private int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Each constructor ends in initControl, so every instance gets the same settings, clients and
     * reflective hooks.
     */
    WebView(Context context) {
        super(context);
        initControl();
    }

    WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl();
    }

    /**
     * Tries abortAnimation on the provider object first and returns on success, otherwise on
     * android.webkit.WebView itself; all failures are ignored, so where neither exists this does
     * nothing.
     */
    private void abortPendingScrollAnimation() {

        if (rWebViewProvider != null) {
            try {
                Method abortAnimation = rWebViewProvider.getClass().getDeclaredMethod("abortAnimation");
                abortAnimation.setAccessible(true);
                abortAnimation.invoke(rWebViewProvider);
                return;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) { }
        }

        try {
            Method abortAnimation = android.webkit.WebView.class.getDeclaredMethod("abortAnimation");
            abortAnimation.setAccessible(true);
            abortAnimation.invoke(this);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) { }
    }

    private void avoidBlankScreen() {
        // Briefly switch to a near-transparent background, then restore the standard background colour in a post call
        super.setBackgroundColor(1);
        post(new Runnable() {
            @Override
            public void run() {
                // Uses super so the stored field is not touched; the temporary colour above also
                // went through super, so backgroundColor still holds the colour to restore.
                WebView.super.setBackgroundColor(backgroundColor);
            }
        });
    }

    /**
     * Content height is scaled to view pixels and floored; for example 333 with scale 1.5 gives
     * 499.5, returned as 499.
     */
    private int contentHeight() {

        return (int)Math.floor(getContentHeight() * getScale());
    }

    private int contentWidth() {

        // getContentWidth is not public API; fall back to the view width
        try {
            // getMethod finds public methods only; any failure, including the method not existing
            // or the call throwing, falls back to the view width.
            Method mWidth = android.webkit.WebView.class.getMethod("getContentWidth");
            return (Integer)mWidth.invoke(this);
        } catch (Exception nsm) {
            return getWidth();
        }
    }

    /**
     * The escaped text is placed between the double quotes of eval("...") in the javascript: URLs
     * built by stringByEvaluatingJavaScriptFromString.
     */
    private String escapeJavaScriptStringForEval(String jsString) {

        return StringUtils.stringAsJavascriptEscapedString(jsString);
    }

    /**
     * Returns at once when no custom view is shown, so destroy can call it unconditionally;
     * otherwise the context must be an Activity, as it is cast to one.
     */
    private void hideCustomView() {
        if (this.customView == null) {
            return;
        }

        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();

        // Undoes the INVISIBLE set by showCustomView.
        this.setVisibility(View.VISIBLE);

        // Show status bar and command bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // Remove the custom view.
        ViewGroup decorView = (ViewGroup)window.getDecorView();
        // The container, not the video view itself, is what showCustomView added to the decor
        // view.
        decorView.removeView(this.customViewContainer);

        // Show the navigation bar again
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(defaultSystemVisibility);
        } else {
            // -1 is set only when showCustomView added the flag, so a window that was already full
            // screen keeps it.
            if (this.defaultSystemVisibility == -1) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // Set the original orientation.
        Activity mActivity = (Activity) getContext();
        mActivity.setRequestedOrientation(defaultOrientation);

        // Hands control back to the callback received in showCustomView before the references are
        // dropped.
        this.customViewCallback.onCustomViewHidden();

        // cleanup
        customViewCallback = null;
        customViewContainer = null;
        customView = null;
    }

    /**
     * The provider is fetched before the handler swap and selection tracking because both choose
     * their target class and object from rWebViewProvider.
     */
    private void initControl() {

        // Allow debugging of WebView content in debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Context context = getContext();
            if (context != null) {
                Context appContext = context.getApplicationContext();
                if (appContext != null) {
                    // Remote debugging of page content is enabled only when the application is
                    // built debuggable.
                    if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        setWebContentsDebuggingEnabled(true);
                    }
                }
            }
        }

        // Reset the layer type, accessed (safely) via reflection
        try {
            // Looked up as a public method on the runtime class; any failure leaves the layer type
            // unchanged.
            Method setLayerType = getClass().getMethod("setLayerType", Integer.TYPE, Paint.class);
            setLayerType.invoke(this, View.LAYER_TYPE_NONE, null);
        } catch (Exception nsm) { }

        // Pick up the private field WebViewProvider
        try {

            Method getWebViewProvider = android.webkit.WebView.class.getDeclaredMethod("getWebViewProvider");
            rWebViewProvider = getWebViewProvider.invoke(this);

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) { }

        // Insert a replacement handler in front of mPrivateHandler that drops messages with what == 113
        // before passing everything else on to the original handler
        try {
            // Without a provider, the handler field is looked for on android.webkit.WebView and
            // read from this view.
            Class mWebViewProviderClass = rWebViewProvider != null ? rWebViewProvider.getClass() : android.webkit.WebView.class;
            Object mWebViewProvider = rWebViewProvider != null ? rWebViewProvider : this;
            Field mPrivateHandlerField = mWebViewProviderClass.getDeclaredField("mPrivateHandler");
            mPrivateHandlerField.setAccessible(true);
            final Handler originalHandler = (Handler)mPrivateHandlerField.get(mWebViewProvider);
            if (originalHandler != null) {
                // Created on the calling thread's looper; replaces the stored handler only when
                // the original was non-null, and everything but code 113 is passed straight to the
                // original's handleMessage.
                Handler ourHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what != 113) {
                            originalHandler.handleMessage(msg);
                        }
                    }
                };
                mPrivateHandlerField.set(mWebViewProvider, ourHandler);
            }
        } catch(Exception ignored) { }

        // Defaults: vertical scrolling allowed, paging off; the setters below can change both
        // later.
        scrollEnabled = true;
        pagingEnabled = false;

        // Pick up the private fields mSelectionStarted, mSelectingText
        initSelectionTracking();

        // Scaled to the device density, so the pan threshold is the same physical distance on
        // every screen.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        ViewUtils.disableViewOverscroll(this);
        getSettings().setJavaScriptEnabled(true);
        // The inner WebViewClient tracks load completion, reports errors and navigation to the
        // delegate, and serves cached responses.
        setWebViewClient(new WebViewClient());

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // Before KitKat the initial scale is fixed at 100 percent.
            setInitialScale(100);
        }

        // With overview mode, wide viewport and zoom all off, the page is laid out at the view's
        // own width and the user cannot zoom it.
        getSettings().setLoadWithOverviewMode(false);
        getSettings().setUseWideViewPort(false);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);

        // Allow file URLs to access other file URLs, but not other origins
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(true);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getSettings().setOffscreenPreRaster(true);
        }

        // Enable plugins
        WebSettings.PluginState pluginState;
        // Plugins are switched on unconditionally.
        pluginState = WebSettings.PluginState.ON;

        getSettings().setPluginState(pluginState);

        // Console messages are logged with level, source and line; returning false leaves the
        // default handling in place.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                Helper.Log("Web console %s - %s (line %d) - %s", consoleMessage.messageLevel().name(), consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                return false;
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Before Jelly Bean MR1, javascript results are returned through prompt (see stringByEvaluatingJavaScriptFromString)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && message != null && message.startsWith("PugpigAndroid") && !pendingJsResults.isEmpty()) {
                    JavaScriptForwarder forwarder = new JavaScriptForwarder(WebView.this);
                    // The injected script reports a caught exception with the message
                    // PugpigAndroid:error and puts the value or error text in the default value
                    // argument.
                    if (message.equals("PugpigAndroid:error")) {
                        forwarder.forwardJSError(defaultValue);
                    } else {
                        forwarder.forwardJSResult(defaultValue);
                    }
                    // Confirming closes the prompt without showing a dialog, and returning true
                    // tells the engine it was handled.
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                // The registered callback hears of the view before it is shown; on hide the order
                // is reversed, so the callback sees the view after it has been removed.
                if (webViewCallback != null) {
                    webViewCallback.onShowCustomView(view, callback);
                }
                showCustomView(view, callback);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (webViewCallback != null) {
                    webViewCallback.onShowCustomView(view, callback);
                }
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
                if (webViewCallback != null) {
                    webViewCallback.onHideCustomView();
                }
            }
        });

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);

        // KitKat onwards we use evaluateJavascript instead (see stringByEvaluatingJavaScriptFromString).
        // For Jelly Bean MR1 up to KitKat, results are returned through the "PugpigAndroid" JavascriptInterface;
        // before that, through prompt (see onJsPrompt).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Registered under the same name that the injected script calls, and only for the
            // versions that use this path.
            addJavascriptInterface(new JavaScriptForwarder(this), "PugpigAndroid");
        }

        // Goes through the override, so backgroundColor is set to white as well.
        setBackgroundColor(Color.WHITE);
        setDrawingCacheBackgroundColor(Color.WHITE);
    }

    /**
     * Looks for the two fields on android.webkit.WebView first, then on the provider class;
     * NoSuchFieldException is ignored, leaving a field null when it is not found.
     */
    private void initSelectionTracking() {

        try {
            rSelectingText = android.webkit.WebView.class.getDeclaredField("mSelectingText");
            rSelectingText.setAccessible(true);
            rSelectionStarted = android.webkit.WebView.class.getDeclaredField("mSelectionStarted");
            rSelectionStarted.setAccessible(true);
        } catch (NoSuchFieldException ignored) { }

        if (rSelectingText == null && rWebViewProvider != null) {
            try {
                rSelectingText = rWebViewProvider.getClass().getDeclaredField("mSelectingText");
                rSelectingText.setAccessible(true);
                rSelectionStarted = rWebViewProvider.getClass().getDeclaredField("mSelectionStarted");
                rSelectionStarted.setAccessible(true);
            } catch (NoSuchFieldException ignored) { }
        }
    }

    /**
     * Reads both flags from the provider when one exists, otherwise from this view; returns true
     * only when both are set, and false when a field is missing or access fails.
     */
    private boolean isSelectionInProgress() {

        try {
            if (rSelectingText != null && rSelectionStarted != null) {
                boolean selectingText = rSelectingText.getBoolean(rWebViewProvider != null ? rWebViewProvider : this);
                if (selectingText && rSelectionStarted.getBoolean(rWebViewProvider != null ? rWebViewProvider : this)) {
                    return true;
                }
            }
        } catch (IllegalAccessException ignored) {
        }
        return false;
    }

    /**
     * Uses super to skip the deferring override. Only the settle action is cancelled; a
     * still-posted fallback does nothing because it checks pendingBringToFront first.
     */
    private void rendered() {
        if (pendingBringToFront) {
            super.bringToFront(); // Using super here to perform the actual bring-to-front
            pendingBringToFront = false;
            if (pendingBringToFrontAction != null) {
                removeCallbacks(pendingBringToFrontAction);
            }
            pendingBringToFrontAction = null;
        }
    }

    /**
     * Sends a bare message with code 7 to the view's private handler, then clears a skip-draw flag
     * on the provider's core object; any failure in either step is ignored.
     */
    private void resetWebViewRendering() {

        try {

            Field mPrivateHandler = android.webkit.WebView.class.getDeclaredField("mPrivateHandler");
            mPrivateHandler.setAccessible(true);
            Handler h = (Handler)mPrivateHandler.get(WebView.this);
            h.sendEmptyMessage(7);

        } catch (Exception ignored) { }

        // Clear the webview core's m_skipDrawFlag so drawing is not skipped
        if (rWebViewProvider != null) {
            try {
                Field f1 = rWebViewProvider.getClass().getDeclaredField("mWebViewCore");
                f1.setAccessible(true);
                Object webViewCore = f1.get(rWebViewProvider);
                Field f2 = webViewCore.getClass().getDeclaredField("m_skipDrawFlag");
                f2.setAccessible(true);
                f2.setBoolean(webViewCore, false);
            } catch (NoSuchFieldException | IllegalAccessException ignored) { }
        }
    }

    /**
     * Only one custom view is shown at a time; a second request is ended at once through its own
     * callback while the first stays on screen.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();

        FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A black container that consumes every touch, so nothing behind the video reacts.
        customViewContainer = new CustomViewContainer(getContext());
        customViewContainer.addView(view, layoutParameters);
        customViewCallback = callback;
        customView = view;

        // Add the custom view to the decor view.
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        decorView.addView(customViewContainer, layoutParameters);

        // Go full screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Saves the current UI visibility so hideCustomView can restore it exactly.
            defaultSystemVisibility = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            // Before KitKat the flag is added only if it is not already set, and -1 records that
            // it was added here.
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                defaultSystemVisibility = -1;
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // Remember the orientation and allow all orientations.
        Activity mActivity = (Activity) getContext();
        // The previous orientation is kept before all sensor orientations are allowed, and
        // hideCustomView puts it back.
        defaultOrientation = mActivity.getRequestedOrientation();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // Hide this view.
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * The first new picture after a load runs delegateRunnable at once; its delayed post is
     * removed first so it does not run twice, and snapshotSettled is true during the call, so the
     * timeout is not logged.
     */
    private void startPictureListener() {
        // Before Marshmallow, listen for new pictures to detect when rendering has completed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !pictureListenerActive) {
            setPictureListener(new PictureListener() {
                @Override
                public void onNewPicture(android.webkit.WebView view, Picture picture) {
                    if (delegateRunnable != null) {
                        if (getHandler() != null)
                            getHandler().removeCallbacks(delegateRunnable);
                        snapshotSettled = true;
                        delegateRunnable.run();
                        snapshotSettled = false;
                    }
                }
            });
            pictureListenerActive = true;
        }
    }

    /**
     * Called from the pre-KitKat idle action once a bring-to-front has been carried out.
     */
    private void stopPictureListener() {
        // Picture listener no longer required
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && pictureListenerActive) {
            setPictureListener(null);
            pictureListenerActive = false;
        }
    }

    // Waits for jsEventWait to open while dispatching due messages from the current thread's queue,
    // so that javascript results arriving on this thread can be delivered
    void blockWithMessagePump() {

        try {

            // Reflective access to the queue's next method, its head message and each message's
            // due time.
            MessageQueue queue = Looper.myQueue();
            Method next = MessageQueue.class.getDeclaredMethod("next");
            next.setAccessible(true);
            Field mMessages = MessageQueue.class.getDeclaredField("mMessages");
            mMessages.setAccessible(true);
            Field when = Message.class.getDeclaredField("when");
            when.setAccessible(true);

            // When no message was processed last time round, wait a little longer before scanning the queue again
            boolean idle = true;

            // Each pass waits 1 ms for the result; after an idle pass it waits a further 10 ms. So
            // the loop scans at most every 11 ms when nothing is due and about every 1 ms while
            // messages are flowing, and it ends as soon as either wait sees the condition open.
            while (!jsEventWait.block(1) && (!idle || !jsEventWait.block(10))) {

                // The head is checked under the queue's lock, and next is not called when the
                // queue is empty or the head is not yet due, because next would block until a
                // message became due.
                synchronized(queue) {

                    long now = SystemClock.uptimeMillis();
                    Message msg = (Message)mMessages.get(queue);
                    if (msg == null || now < when.getLong(msg)) {
                        idle = true;
                        continue;
                    }
                }

                // The head was due, so next returns it without waiting.
                Message msg = (Message)next.invoke(queue);
                idle = msg == null;
                if (!idle) {

                    Handler target = msg.getTarget();
                    // A message without a target ends the pump and returns without waiting for the
                    // result.
                    if (target == null) {
                        return;
                    }

                    target.dispatchMessage(msg);

                    try {
                        // A message that cannot be recycled because it is still in use raises
                        // IllegalStateException, which is ignored.
                        msg.recycle();
                    } catch (IllegalStateException ignored) { }
                }
            }
        }
        catch (Exception whatHappened) {

            jsEventWait.block(); // Don't process messages - instead treat like a synchronous request
        }
    }

    /**
     * Overrides the platform call to defer it; the real bring-to-front is performed later through
     * super in rendered or in the idle action.
     */
    @Override
    public void bringToFront() {

        // For KitKat onwards the actual bring-to-front waits for the invalidates to settle (see invalidate)
        // For earlier versions it is triggered from queueIdle

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Starts the timing used by invalidate; the last-invalidate time starts equal to the
            // first, and the largest gap starts at 0.
            pendingBringToFrontFirstInvalidate = System.currentTimeMillis();
            pendingBringToFrontInvalidateGap = 0;
            pendingBringToFrontLastInvalidate = pendingBringToFrontFirstInvalidate;
            if (pendingBringToFrontFallback != null) {
                removeCallbacks(pendingBringToFrontFallback);
            }
            if (pendingBringToFrontAction != null) {
                removeCallbacks(pendingBringToFrontAction);
            }
            pendingBringToFrontAction = null;
            pendingBringToFront = true;
            // If the invalidates never settle, rendered runs after one second.
            pendingBringToFrontFallback = new Runnable() {
                @Override
                public void run() {
                    pendingBringToFrontFallback = null;
                    if (pendingBringToFront) {
                        Helper.Log("BringToFront: FALLBACK");
                        rendered();
                    }
                }
            };
            postDelayed(pendingBringToFrontFallback, 1000);
            // Changes the background for one frame, which also causes a redraw and so starts the
            // invalidate timing.
            avoidBlankScreen();
        } else {
            if (pendingBringToFrontFallback != null) {
                removeCallbacks(pendingBringToFrontFallback);
            }
            if (pendingBringToFrontAction != null) {
                removeCallbacks(pendingBringToFrontAction);
            }
            pendingBringToFrontAction = null;
            pendingBringToFront = true;
            pendingBringToFrontFallback = new Runnable() {
                @Override
                public void run() {
                    pendingBringToFrontFallback = null;
                    if (pendingBringToFront) {
                        // Before KitKat the fallback goes through queueIdle, which schedules the
                        // same 50 ms action as the idle path.
                        queueIdle();
                    }
                }
            };
            postDelayed(pendingBringToFrontFallback, 1000);
            // An empty message gives the queue work to process and then return to idle, which lets
            // queueIdle run.
            post(new Runnable() {
                @Override
                public void run() {
                }
            });

            if (firstBringToFront) {

                firstBringToFront = false;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Touch the body style to force a redraw
                    evaluateJavaScriptFromString("document.body.style.clear = 'both'", null);
                    evaluateJavaScriptFromString("document.body.style.clear = ''", null);
                }
            }
        }
    }

    /**
     * The current scroll position in view pixels.
     */
    public Point contentOffset() {

        return new Point(getScrollX(), getScrollY());
    }

    Size contentSize () {

        return new Size(contentWidth(), contentHeight());
    }

    /**
     * Any full-screen video is dismissed first, then the view is taken out of its parent without a
     * layout request, and only then destroyed.
     */
    @Override
    public void destroy() {

        hideCustomView();
        ViewParent parent = getParent();
        if (parent != null && ViewGroup.class.isAssignableFrom(parent.getClass())) {

            ((ViewGroup)parent).removeViewInLayout(this);
        }
        super.destroy();
    }

    /**
     * From KitKat on, the callback runs later with the value as JSON, so strings arrive quoted;
     * before KitKat, it runs before this method returns, with the unquoted text produced by the
     * synchronous path.
     */
    public void evaluateJavaScriptFromString(String jsString, ValueCallback<String> callback) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(jsString, callback);
        }
        else {

            // Before KitKat, evaluate synchronously and hand the result to the callback
            String result = stringByEvaluatingJavaScriptFromString(jsString);
            if (callback != null) {
                callback.onReceiveValue(result);
            }
        }
    }

    /**
     * Returns null for a view with no size or when no picture can be captured; otherwise the
     * bitmap from createBitmap, which may itself be null.
     */
    public Bitmap getImageFromView() {

        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }

        Bitmap image = BitmapUtils.createBitmap(getWidth(), getHeight(), BitmapUtils.preferredConfig);
        if (image != null) {

            Canvas canvas = new Canvas(image);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                canvas.clipRect(0, 0, getWidth(), getHeight());
                canvas.drawColor(Color.WHITE);
                draw(canvas);
            } else {
                Picture picture = capturePicture();
                if (picture != null) {

                    // In picture form, we scale up as needed (unlike, by default, draw())
                    float scale = getScale();
                    canvas.scale(scale, scale);
                    canvas.clipRect(0, 0, getWidth(), getHeight());
                    canvas.drawColor(Color.WHITE);
                    canvas.drawPicture(picture);
                } else {
                    return null;
                }
            }
        }

        return image;
    }

    /**
     * Produces a bitmap of frame's size; only frame.origin.x shifts the drawing, and the vertical
     * origin is not applied.
     */
    public Bitmap getImageFromViewInRect (Rect frame) {

        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }

        Bitmap image = BitmapUtils.createBitmap(frame.size.width, frame.size.height, BitmapUtils.preferredConfig);
        if (image != null) {

            Canvas canvas = new Canvas(image);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                canvas.clipRect((float)0, (float)0, frame.size.width, frame.size.height);
                canvas.drawColor(Color.WHITE);
                canvas.translate(-frame.origin.x, (float)0);
                draw(canvas);
            }
            else {

                Picture picture = capturePicture();
                if (picture != null) {

                    // In picture form, we scale up as needed (unlike, by default, draw())
                    float scale = getScale();
                    canvas.scale(scale, scale);
                    canvas.clipRect((float)0, (float)0, frame.size.width, frame.size.height);
                    canvas.drawColor(Color.WHITE);
                    // The canvas is already scaled, so the shift is divided by the scale; origin.x
                    // 300 at scale 1.5 becomes -200 picture units, which is 300 bitmap pixels.
                    canvas.translate(-frame.origin.x / scale, (float)0);
                    canvas.drawPicture(picture);
                }
                else {

                    return null;
                }
            }
        }

        return image;
    }

    /**
     * Returns this so creation and sizing can be chained.
     */
    WebView initWithFrame(Rect frame) {

        ViewUtils.setViewFrame(this, frame);
        return this;
    }

    /**
     * Worked example: bringToFront at t=0, then invalidates at 50 ms (too early to record; timeout
     * 200), 120 ms (gap 70 recorded; timeout 105) and 150 ms (gap 30 not larger; timeout 105). The
     * action then runs at 255 ms unless another invalidate comes first.
     */
    @Override
    public void invalidate() {
        super.invalidate();

        // KitKat onwards: a pending bringToFront is performed once invalidates stop arriving.
        // The largest gap seen (after the initial render period, below the maximum) sets the timeout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && pendingBringToFront) {
            long now = System.currentTimeMillis();
            long gap = now - pendingBringToFrontLastInvalidate;
            long overall = now - pendingBringToFrontFirstInvalidate;
            pendingBringToFrontLastInvalidate = now;
            if (overall > pendingBringToFrontRenderDurationMin) {
                if (gap > pendingBringToFrontInvalidateGap && gap < pendingBringToFrontInvalidateGapMax) {
                    pendingBringToFrontInvalidateGap = gap;
                }
            }
            long bringToFrontTimeout = (long)(1.5f * pendingBringToFrontInvalidateGap);
            // No gap recorded yet gives 0, so the full 200 ms is used, and any result above 200 is
            // cut to 200.
            if (bringToFrontTimeout <= 0 || bringToFrontTimeout > pendingBringToFrontInvalidateGapMax)
                bringToFrontTimeout = pendingBringToFrontInvalidateGapMax;
            // Each invalidate replaces the previous timer, so the action runs only after a quiet
            // period.
            if (pendingBringToFrontAction != null) {
                removeCallbacks(pendingBringToFrontAction); // Remove if not yet executed
            }
            pendingBringToFrontAction = new Runnable() {
                @Override
                public void run() {
                    pendingBringToFrontAction = null;
                    if (pendingBringToFront) {
                        rendered();
                    }
                }
            };
            postDelayed(pendingBringToFrontAction, bringToFrontTimeout);
        }
    }

    public boolean isBringingToFront() {

        return pendingBringToFront;
    }

    public boolean isLoading() {
        return isLoading || delegateRunnable != null; // Still loading until the delegate has been told
    }

    /**
     * Always reported as opaque, so the views behind it are not drawn.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    boolean isPagingEnabled() {

        return pagingEnabled;
    }

    public boolean isUserInteractionEnabled() {

        return userInteractionEnabled;
    }

    void loadHTMLString(String string, URL baseURL) {

        string = (string != null)? string : "";

        String baseURLString;
        if (baseURL == null) {
            baseURLString = null;
        }
        else if (baseURL.getProtocol().equals("file")) {


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                baseURLString = "file:/" + baseURL.getFile();
            } else {

                baseURLString = "file://" + baseURL.getFile();
            }

        }
        else {
            baseURLString = baseURL.toString();
        }

        // isLoading, the base string and a fresh key are set before the load starts, because
        // onPageFinished and the visual state callback read them.
        isLoading = true;
        activeBaseURLString = baseURLString;
        activeLoadKey = ++loadKey;

        // A null MIME type and encoding leave the platform defaults in place.
        loadDataWithBaseURL(baseURLString /* base URL */, string, null /* mimeType */, null /* encoding */, null /* history URL*/);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on the thread that attaches the view, the queue that queueIdle watches.
        Looper.myQueue().addIdleHandler(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Looper.myQueue().removeIdleHandler(this);

        // Drop any pending bring-to-front work for this view
        pendingBringToFront = false;
        if (pendingBringToFrontFallback != null) {
            removeCallbacks(pendingBringToFrontFallback);
            pendingBringToFrontFallback = null;
        }
        if (pendingBringToFrontAction != null) {
            removeCallbacks(pendingBringToFrontAction);
            pendingBringToFrontAction = null;
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        inOverScroll = true;
        // The flag is set only while super runs, because super may call onScrollChanged.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        inOverScroll = false;
    }

    @Override
    public void onPause() {
        // The public pause and resume calls start with Honeycomb; older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onPause();
        }
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onResume();
        }
    }

    @Override
    // Only accept scroll changes made through scrollTo or an over-scroll; undo any others
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // With scrolling disabled, any vertical offset is removed at once while x is kept; the
        // scrollTo call re-enters this method with inScrollTo set and records the new position.
        if (!scrollEnabled && scrollY != 0) {
            abortPendingScrollAnimation();
            scrollTo(scrollX, 0);
        } else if ((inScrollTo || (inOverScroll && scrollX == oldScrollX))) {
            lastScrollX = scrollX;
            lastScrollY = scrollY;
            super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        } else {
            // Any other change is undone: with (0,0) last accepted, a scroll to (0,400) from
            // elsewhere returns to (0,0).
            scrollTo(lastScrollX, lastScrollY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true consumes the event, so nothing reaches the page while loading or while a
        // bring-to-front is pending.
        if (isLoading || pendingBringToFront)
            return true;

        final int action = event.getAction();

        if (!userInteractionEnabled && ((action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_CANCEL)) {
            // Block everything but a cancel while user interaction is disabled
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                startTouch.x = event.getX();
                startTouch.y = event.getY();
                trackingTouches = false;
                break;

            case MotionEvent.ACTION_MOVE:

                // Don't mess with things if selection is in progress
                if (isSelectionInProgress()) {
                    break;
                }

                // Once a vertical pan passes the touch slop, keep the touches and lock the horizontal position
                if (!trackingTouches) {
                    float verticalShift = Math.abs(event.getY() - startTouch.y);
                    // With a slop of 16, a vertical shift of 20 starts tracking and stops the
                    // parent from intercepting the rest of the gesture; horizontal movement alone
                    // never does.
                    if ((int)verticalShift > touchSlop) {
                        ViewGroup parent = (ViewGroup)getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        trackingTouches = true;
                    }
                } else {
                    // Pinning x to the down position turns a diagonal drag into a purely vertical
                    // one.
                    event.setLocation(startTouch.x, event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                trackingTouches = false;
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Always returns true so the handler stays registered for later idle periods.
     */
    @Override
    public boolean queueIdle() {

        // Before KitKat, a pending bringToFront is performed shortly after the message queue goes idle
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && pendingBringToFront && pendingBringToFrontAction == null && getParent() != null) {
            pendingBringToFrontAction = new Runnable() {
                @Override
                public void run() {
                    // Conditions are checked again because detachment or a new bringToFront may
                    // have changed them during the 50 ms; the pending state is cleared either way.
                    if (pendingBringToFront && pendingBringToFrontAction != null && getParent() != null) {
                        WebView.super.bringToFront();
                        // Before KitKat the invalidate override does no timing, so this only
                        // requests a redraw.
                        invalidate();
                        getParent().requestLayout();
                    }
                    pendingBringToFront = false;
                    pendingBringToFrontAction = null;
                    stopPictureListener();
                }
            };

            postDelayed(pendingBringToFrontAction, 50);
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        inScrollTo = true;
        super.scrollTo(x, y);
        inScrollTo = false;
    }

    /**
     * Remembered so avoidBlankScreen can restore it.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public void setContentOffset(Point point) {

        scrollTo((int)point.x, (int)point.y);
    }

    void setContentOffset(Point point, Boolean animated) {

        scrollTo((int)point.x, (int)point.y);
    }

    void setDatabaseStorageEnabled(boolean databaseStorageEnabled, String databaseStorageLocation) {

        getSettings().setDatabaseEnabled(databaseStorageEnabled);
        getSettings().setDatabasePath(databaseStorageLocation);
    }

    /**
     * Cancelling matters because delegateRunnable reads the delegate field when it runs, so a
     * finish scheduled for the old delegate would otherwise be delivered to the new one.
     */
    void setDelegate(WebViewDelegate pWebViewDelegate) {
        delegate = pWebViewDelegate;

        // Cancel any pending delegate call
        if (delegateRunnable != null && getHandler() != null) {
            getHandler().removeCallbacks(delegateRunnable);
            delegateRunnable = null;
        }
    }

    void setLocalStorageEnabled(boolean localStorageEnabled) {

        getSettings().setDomStorageEnabled(localStorageEnabled);
    }

    /**
     * Looked up as a public method on the runtime settings class; any failure leaves the default.
     */
    void setMediaPlaybackRequiresUserAction(boolean mediaPlaybackRequiresUserAction) {

        WebSettings webSettings = getSettings();

        // Use reflection to check the existence of the accessor
        try {

            Class webSettingsClass = webSettings.getClass();
            Method setMediaPlaybackRequiresUserGesture = webSettingsClass.getMethod("setMediaPlaybackRequiresUserGesture", Boolean.TYPE);
            setMediaPlaybackRequiresUserGesture.invoke(webSettings, mediaPlaybackRequiresUserAction);
        } catch (Exception nsm) {
            // The method does not exist. Leave default setting.
        }
    }

    void setPagingEnabled(boolean pagingEnabled) {

        this.pagingEnabled = pagingEnabled;
    }

    void setScrollEnabled(boolean scrollEnabled) {

        this.scrollEnabled = scrollEnabled;
    }

    public void setUserInteractionEnabled(boolean userInteractionEnabled) {

        this.userInteractionEnabled = userInteractionEnabled;
    }

    public void setWebViewCallback(WebViewCustomViewDelegate pWebViewCallback) {
        this.webViewCallback = pWebViewCallback;
    }

    /**
     * Also drops the custom view callback and any pending delegate call, blanks the page if HTML
     * was loaded, resets scroll and drawing state, and then resets rendering.
     */
    @Override
    public void stopLoading() {
        super.stopLoading();

        webViewCallback = null;

        // Cancel any pending delegate call
        if (delegateRunnable != null && getHandler() != null) {
            getHandler().removeCallbacks(delegateRunnable);
            delegateRunnable = null;
        }

        // Clear the current document
        if (activeBaseURLString != null) {
            activeBaseURLString = null;
            // Clearing the base string first means onPageFinished for the blank page is not taken
            // as the end of a tracked load.
            loadUrl("about:blank");
        }

        scrollTo(0,0);
        invalidate();
        clearAnimation();

        destroyDrawingCache();
        clearDisappearingChildren();

        resetWebViewRendering();
    }

    public String stringByEvaluatingJavaScriptFromString(String jsString) {

        // Synchronous javascript evaluation: push a result slot, start the evaluation, then pump messages
        // until the result has arrived and pop it off again. Nested calls are supported.

        if (jsEventWait != null) {
            blockWithMessagePump();
        }
        pendingJsResults.add("");
        // The first call creates the condition; later calls close it again so the pump below waits
        // for this call's own result.
        if (jsEventWait == null)
            jsEventWait = new ConditionVariable(false);
        else
            jsEventWait.close();

        // KitKat onwards we can use evaluateJavascript.
        // For Jelly Bean MR1 up to KitKat, we use the "PugpigAndroid" JavascriptInterface; before that, prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The value arrives as JSON: null or the text null becomes an empty string,
                    // and a quoted string loses its outer quotes, so 'abc' arrives as "abc" and
                    // becomes abc; 42 stays 42.
                    if (value == null) {
                        value = "";
                    }
                    if (value.contentEquals("null") /* literally text as returned from Javascript */) {
                        value = "";
                    } else if (value.length() > 1) {
                        if (value.startsWith("\"") && value.endsWith("\"")) {
                            value = value.substring(1, value.length() - 1);
                        }
                    }
                    // Written into the innermost slot, then the condition is opened so the pump
                    // returns.
                    pendingJsResults.set(pendingJsResults.size() - 1, value);
                    jsEventWait.open(); // Will unblock us immediately
                }
            });
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // Before Jelly Bean MR1: null or undefined results become "", anything else passes
            // through String, and exceptions are reported through the error prompt; onJsPrompt
            // receives both.
            loadUrl(String.format("javascript:try { void prompt(\"PugpigAndroid\", (function(r) { return r == null ? \"\" : String(r); })(eval(\"%s\"))); } catch(e) { void prompt(\"PugpigAndroid:error\", e.toString()); }",
                    escapeJavaScriptStringForEval(jsString)));
        } else {

            // Jelly Bean MR1 up to KitKat: the result of eval is passed as is to the forwarder
            // registered in initControl.
            loadUrl(String.format("javascript:try { PugpigAndroid.forwardJSResult(eval(\"%s\")); } catch(e) { PugpigAndroid.forwardJSError(e.toString()); }",
                    escapeJavaScriptStringForEval(jsString)));
        }

        blockWithMessagePump();

        // The slot is removed only after the pump returns; once the outermost call finishes, the
        // condition is dropped so the next call starts fresh.
        String jsResult = pendingJsResults.remove(pendingJsResults.size() - 1);
        if (pendingJsResults.isEmpty())
            jsEventWait = null;

        return jsResult;
    }

    /**
     * Full-screen host for page video: black background, and every touch is consumed.
     */
    final class CustomViewContainer extends FrameLayout {
        private CustomViewContainer(Context pContext) {
            super(pContext);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        // Prevent events from percolating down to whatever is behind the custom view
        public boolean onTouchEvent(@NonNull MotionEvent ev) {
            return true;
        }
    }

    static final class JavaScriptForwarder {
        // Receives javascript results on behalf of the WebView (before KitKat), through the interface or a prompt

        private WebView webView;

        private JavaScriptForwarder(WebView pWebView) {
            webView = pWebView;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void forwardJSError(String jsResult) {
            if (jsResult == null) {
                jsResult = "";
            }
            Helper.Log("Exception in javascript: %s", jsResult);
            webView.pendingJsResults.set(webView.pendingJsResults.size() - 1, jsResult);
            webView.jsEventWait.open();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void forwardJSResult(String jsResult) {
            if (jsResult == null) {
                jsResult = "";
            }
            webView.pendingJsResults.set(webView.pendingJsResults.size() - 1, jsResult);
            webView.jsEventWait.open();
        }
    }

    class WebViewClient extends android.webkit.WebViewClient {
        public WebViewClient() {
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, final String url) {
            // Only the page loaded by loadHTMLString counts, matched by exact URL; other finished
            // pages, such as the blank page from stopLoading, leave the state alone.
            if (isLoading && activeBaseURLString != null && url.equals(activeBaseURLString)) {
                isLoading = false;
                if (delegate != null) {
                    startPictureListener();
                    // The delegate is told once rendering has completed (picture listener or visual state callback),
                    // or after a timeout at the latest
                    final WebView webView = (WebView)view;
                    // snapshotSettled is false when this runs from the 500 ms post, so that path
                    // logs the timeout before the delegate is told.
                    delegateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!snapshotSettled) {
                                Helper.Log("Webview snapshot timed out on %s", url == null ? "(unknown)" : url);
                            }
                            delegateRunnable = null;
                            if (delegate != null) {
                                delegate.webViewDidFinishLoad(webView);
                            }
                        }
                    };
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Marshmallow on, a visual state callback keyed by this load's id can
                        // run the delegate call as soon as the content is drawn.
                        postVisualStateCallback(activeLoadKey, new VisualStateCallback() {
                            @Override
                            public void onComplete(long requestId) {
                                // Ids from earlier loads are ignored, so only the current load can
                                // end the wait.
                                if (requestId == activeLoadKey) {
                                    if (delegateRunnable != null) {
                                        if (getHandler() != null)
                                            getHandler().removeCallbacks(delegateRunnable);
                                        snapshotSettled = true;
                                        delegateRunnable.run();
                                        snapshotSettled = false;
                                    }
                                }
                            }
                        });
                    }
                    // The timeout path: if no render callback runs first, the delegate is told
                    // after 500 ms.
                    postDelayed(delegateRunnable, 500);
                }
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {

            if (delegate != null) {
                // Builds a message such as "Host lookup failed (ErrorCode=5)" and passes it to the
                // delegate as an Exception.
                String errorMessage = String.format("%s (ErrorCode=%d)", description, errorCode);
                delegate.webViewDidFailLoadWithError((com.altero.pugpig.ui.WebView)view, new Exception(errorMessage));
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String urlString) {

            URL url = URLUtils.URLWithString(urlString);
            if (url != null) {

                if (PugpigURLCacheProtocol.canInitWithURL(url)) {

                    WebResourceResponse response = PugpigURLCacheProtocol.responseForURL(url);
                    if (response != null) {

                        return response;
                    }
                }
            }

            return super.shouldInterceptRequest(view, urlString);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, final String urlString) {
            final URL url = URLUtils.URLWithString(urlString);
            boolean handled = false;

            // While loading, only pugpig-scheme links are forwarded; after the load, any parseable
            // URL is.
            boolean pugpigScheme = url != null && url.getProtocol().equals("pugpig");
            if ((!isLoading || pugpigScheme) && delegate != null && url != null) {
                final WebView webView = (WebView)view;
                // Forwarded later on the main queue; the request is still reported as handled, so
                // the web view itself does not navigate.
                Dispatch.mainQueue().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) { // The delegate may have been cleared in the meantime
                                    URLRequest request = new URLRequest(url);
                                    delegate.webViewShouldStartLoadWithRequest(webView, request, 0);
                                }
                            }
                        }
                );
                handled = true;
            }

            // False when nothing was forwarded, which lets the web view load the URL itself.
            return handled;
        }
    }
}
