/*
 * Hosts a WebView screen with back, forward and open-in-browser action bar items. The web view
 * exists only between viewDidLoad and viewDidUnload, so loadURL and loadHTMLString store their
 * input in activeUrl or pendingHTMLContent, and viewDidLoad loads it once the view exists. After
 * each page the inner WebViewClient updates the title and activeUrl. It also shows an error page
 * when a load fails, and it can send every link to the external browser. Navigation changes
 * trigger a delayed refresh of the menu items' enabled state.
 */
package com.altero.pugpig.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * A web-view based UI
 *
 */
public class BrowserViewController extends StandardViewController {
	/**
	 * White by default; a value of 0 is not applied when the view loads (see viewDidLoad).
	 */
	protected int backgroundColor = Color.WHITE;
	protected WebView webView;
	protected MenuItem backItem, forwardItem, browserItem;
	protected boolean canOpenExternalBrowser;
	protected URL activeUrl;
	protected boolean linksOpenInExternalBrowser;
	/**
	 * Takes precedence over activeUrl when the view loads.
	 */
	protected String pendingHTMLContent;

	/**
	 * Shared by all instances and built on first use; setSupportedSchemes replaces it with the
	 * caller's own list object.
	 */
	private static ArrayList<String>StaticSupportedSchemes = null;
	public static ArrayList<String>supportedSchemes() {
		if ( StaticSupportedSchemes == null ) {
			StaticSupportedSchemes = new ArrayList<String>(Arrays.asList("http", "https", "file"));
		}
		return StaticSupportedSchemes;
	}

	protected String errorMessageTemplate;

    public BrowserViewController() {
		super();
	}
    
	public static boolean isSupportedScheme(String scheme) {
		// The match ignores case, so "HTTPS" matches "https"; a null scheme matches nothing.
		for(String supported:supportedSchemes()) {
			if (supported.equalsIgnoreCase(scheme)) {
				return true;
			}
		}
		return false;
	}

	public int backgroundColor() {
		return backgroundColor;
	}
	public boolean canOpenExternalBrowser() {
		return canOpenExternalBrowser;
	}
	protected void configureWebView() {
        // Remote debugging of web contents is turned on only on KitKat or later, and only when the
        // app's debuggable flag is set. The setting is static and covers every WebView in the
        // process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Context context = getContext();
            if (context != null) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext != null) {
                    int debuggableFlag = ApplicationInfo.FLAG_DEBUGGABLE;
                    boolean isDebuggable = (0 != (applicationContext.getApplicationInfo().flags & debuggableFlag));
                    if (isDebuggable) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                }
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Console output from the page goes to the app log; returning false leaves WebView's own
        // handling in place.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                Helper.Log("Internal browser web console %s - %s (line %d) - %s",
                        consoleMessage.messageLevel().name(), consoleMessage.sourceId(), consoleMessage.lineNumber(),
                        consoleMessage.message());
                return false;
            }
        });
	}
	@Override
	public void didReceiveMemoryWarning() {
		super.didReceiveMemoryWarning();
	}
	/**
	 * Called by name through Dispatch, so this method's name must match the string in
	 * scheduleNavButtonUpdate. It does nothing until the menu items and the web view all exist,
	 * and it dims disabled items to alpha 64 out of 255.
	 */
	void enableNavButtons() {
		if (webView!=null && backItem != null && forwardItem != null && browserItem != null) {			
			boolean hasBack = webView.canGoBack();
			backItem.setEnabled( hasBack );
			backItem.getIcon().setAlpha(hasBack?255:64);
			
			boolean hasForward = webView.canGoForward();
			forwardItem.setEnabled( hasForward );
			forwardItem.getIcon().setAlpha(hasForward?255:64);
			
			// The external browser is offered only when allowed and for a URL whose scheme is in supportedSchemes.
			boolean hasBrowser = canOpenExternalBrowser && activeUrl!=null && isSupportedScheme(activeUrl.getProtocol());
			browserItem.setEnabled( hasBrowser );
			browserItem.getIcon().setAlpha(hasBrowser?255:64);
		}
	}
	public String errorMessageTemplate() {
		return errorMessageTemplate;
	}
	@Override
	public ActionBar getActionBar(){
		ActionBar actionBar = null;

		// Below API 11 this returns null, so callers must check for it.
		if (Build.VERSION.SDK_INT >= 11) { /*HONEYCOMB*/
			actionBar = super.getActionBar();
		}

		return actionBar;
	}
	@Override
	public void init() {
		super.init();
	}
	public boolean linksOpenInExternalBrowser() {
		return linksOpenInExternalBrowser;
	}
	public void loadHTMLString(String htmlContent) {
		// HTML given before viewDidLoad is loaded when the view is created. The field is never
		// cleared, so viewDidLoad prefers it over activeUrl even after a later loadURL.
		pendingHTMLContent = htmlContent;
		if (webView!=null) {
			webView.loadDataWithBaseURL("", htmlContent, null, null, null);
		}
	}
	public void loadURL(URL url) {
		activeUrl = url;
		if (webView!=null) {
			webView.loadUrl(url.toString());
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added to the window, so this
        // comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so repeated calls do not stack duplicate items; the ids 0, 1 and 2 used
		// here are the cases handled in onOptionsItemSelected.
		menu.clear();

		int order = Menu.NONE;

		backItem = menu.add(0, 0, order, "<");
		backItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		backItem.setIcon(getResources().getDrawable(android.R.drawable.ic_media_previous));

		forwardItem = menu.add(0, 1, order, ">");
		forwardItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		forwardItem.setIcon(getResources().getDrawable(android.R.drawable.ic_media_next));

		browserItem = menu.add(0, 2, order, "Browse");
		browserItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		browserItem.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_view));

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			goBack();
			break;
		case 1:
			goForward();
			break;
		case 2:
			openInBrowserAction();
			break;
		case android.R.id.home:
			dismissViewController();
			break;
		}

		// Every item, handled here or not, still reaches the superclass.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause and onResume are called only on API 11 and later.
		if (webView!=null && Build.VERSION.SDK_INT >= 11) {
			webView.onPause();
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Enabled states are refreshed each time the menu is prepared.
		enableNavButtons();
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (webView!=null && Build.VERSION.SDK_INT >= 11) {
			webView.onResume();
		}
	}
	void openInBrowserAction() {
		// Uses activeUrl as last set by loadURL or by a finished page.
		Application.openURL(activeUrl);
	}
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		// Needs both view() and webView, so it may only be called after viewDidLoad.
		view().setBackgroundColor(this.backgroundColor);
		webView.setBackgroundColor(this.backgroundColor);
		webView.setDrawingCacheBackgroundColor(this.backgroundColor);
	}
	public void setCanOpenExternalBrowser(boolean canOpenExternalBrowser) {
		this.canOpenExternalBrowser = canOpenExternalBrowser;
	}
	public void setErrorMessageTemplate(String errorMessageTemplate) {
		this.errorMessageTemplate = errorMessageTemplate;
	}
	public void setLinksOpenInExternalBrowser(boolean support) {
		linksOpenInExternalBrowser = support;
	}
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();
		
		if (Build.VERSION.SDK_INT >= 11) { // Only do this for Honeycomb or >

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.show();
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		
		// A new WebView is created on each load and fills its parent.
		webView = new WebView(getContext());
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		configureWebView();

		view().addView(webView);
		
		// 0 is Color.TRANSPARENT; in that case no colour is applied.
		if (backgroundColor!=0) {
			setBackgroundColor(backgroundColor);
		}

		// Pending HTML takes precedence; otherwise the last URL is reloaded.
		if (pendingHTMLContent != null) {
			webView.loadDataWithBaseURL("", pendingHTMLContent, null, null, null);			
		} else if (activeUrl!=null) {
			webView.loadUrl(activeUrl.toString());
		}
	}
	@Override
	public void viewDidUnload() {
		super.viewDidUnload();
		if (webView!=null) {
			// Detaching the client and clearing the field means any late callback, which checks
			// webView, does nothing.
			webView.setWebViewClient(null);
			webView = null;
		}
	}

	class WebViewClient extends android.webkit.WebViewClient {			
		public WebViewClient() {}
		public void onPageFinished(WebView view, String url) {
			if (webView != null) {
				if (getActionBar()!=null) {
				    // Blank title while waiting for javascript (which will give us the real title)
				    getActionBar().setTitle("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // evaluateJavascript returns a JSON-encoded value: a title Home arrives
                        // with surrounding quotes, and a missing title arrives as null or the text
                        // "null", which both become "".
                        webView.evaluateJavascript("document.title", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                String title = value;
                                if (title == null) title = "";
                                if (title.contentEquals("null")) title = "";

                                // Strip surrounding double quotes from the JSON-encoded result
                                if (title.length() > 1 && title.startsWith("\"") && title.endsWith("\"")) {
                                    title = title.substring(1, title.length() - 1);

                                }
                                getActionBar().setTitle(title);
                            }
                        });
                    }
				}
				// getOriginalUrl keeps activeUrl at the URL requested for this page, before any
				// redirects, and that URL decides whether the external browser item is enabled.
				activeUrl = URLUtils.URLWithString( webView.getOriginalUrl() );
				scheduleNavButtonUpdate();
			}
		}
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (webView!=null) {
				scheduleNavButtonUpdate();
				// A custom errorMessageTemplate needs one %s for the description and no other
				// format conversions, since String.format is given only one argument.
				String error = String.format(
					errorMessageTemplate != null ? errorMessageTemplate : "<html><style>body { font-size:26pt; }</style><body><p>%s</p></body></html>", 
					description);
				webView.loadDataWithBaseURL("", error, null, null, null);
			}
		}
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the link, so every navigation it
			// offers here goes to the external app instead.
			if (linksOpenInExternalBrowser) {
				Application.openURL( URLUtils.URLWithString(url) );
				return true;
			}
			
			// Page request is proceeding
			return false;
		}
	}
	private void goBack() {
		if (webView!=null) {			
			webView.goBack();
			// The buttons are refreshed after a delay rather than at once, so the history state
			// they read reflects the navigation.
			scheduleNavButtonUpdate();
		}
	}
	private void goForward() {
		if (webView!=null) {			
			webView.goForward();
			scheduleNavButtonUpdate();
		}
	}
	private void scheduleNavButtonUpdate() {
		// Passes the method name "enableNavButtons" to Dispatch with a delay of 0.1.
		Dispatch.performSelectorAfterDelay(this, "enableNavButtons", null, 0.1f);
	}

	public static void setSupportedSchemes(
			ArrayList<String> supportedSchemes) {
		// Stores the given list itself, so later changes made by the caller affect
		// isSupportedScheme; passing null brings back the default list on its next use.
		if (StaticSupportedSchemes != supportedSchemes) {
			StaticSupportedSchemes = supportedSchemes;
		}
	}
	
}
