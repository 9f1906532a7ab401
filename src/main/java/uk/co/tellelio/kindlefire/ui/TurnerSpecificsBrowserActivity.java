/*
 * Shows a support page (privacy policy, terms, FAQ or credits) in a WebView. onCreate takes the
 * support type from a deep-link URI or an intent extra and maps it through getSupportUrl to a
 * remote-configured URL, falling back to a URL extra. The title is resolved the same way. When the
 * device is offline, or a load fails with a host lookup error, handleLoadError either loads a
 * bundled credits page or shows an offline dialog that closes the activity. handledDeepLink marks
 * a deep-link launch so the exit animation matches, and it is saved with instance state.
 */
package uk.co.tellelio.kindlefire.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.services.ConfigurationData;
import uk.co.tellelio.kindlefire.ui.components.dialogs.OfflineDialog;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.UiUtil;

public class TurnerSpecificsBrowserActivity extends AppCompatActivity implements View.OnClickListener {

  public static final String LINK_PACKAGE_NAME = "uk.co.tellelio.kindlefire";

  private WebView webView;
  private boolean handledDeepLink = false;

  /**
   * Compares supportType against each type's string resource. Null, empty or unrecognised types
   * return null, which sends onCreate to the URL extra instead.
   */
  private String getSupportUrl(String supportType) {
    String url = null;
    ConfigurationData remoteConfig = TurnerApplication.remoteConfig();
    if (!TextUtils.isEmpty(supportType)) {
      if (getResources().getString(R.string.support_type_privacy_policy).equals(supportType)) {
        url = remoteConfig.getPrivacyPolicyUrl();
      } else if (getResources().getString(R.string.support_type_legal).equals(supportType)) {
        url = remoteConfig.getTermsOfUseUrl();
      } else if (getResources().getString(R.string.support_type_faq).equals(supportType)) {
        url = remoteConfig.getFaqUrl();
      } else if (getResources().getString(R.string.support_type_credits).equals(supportType)) {
        url = remoteConfig.getCreditsUrl();
      }
    }
    return url;
  }

  /**
   * For credits, the bundled page loads only when the failing URL equals the configured credits
   * URL, ignoring case, so other failing pages are left alone. All other types get the offline
   * dialog.
   */
  private void handleLoadError(String supportType, String failingUrl) {
    if (getResources().getString(R.string.support_type_credits).equals(supportType)) {
      if (!TextUtils.isEmpty(failingUrl) && failingUrl.equalsIgnoreCase(getSupportUrl(supportType))) {
        webView.loadUrl("file:///android_asset/ThirdPartyCredits-Android_t4.html");
      }
    } else {
      OfflineDialog.OnActionClickedListener listener =
          () -> TurnerSpecificsBrowserActivity.this.finish();
      OfflineDialog dialog = OfflineDialog.newInstance(R.string.offline_description);
      // The tag lookup prevents a second copy of the dialog. When one already exists, the
      // finishing listener is re-attached to it instead.
      if (getFragmentManager().findFragmentByTag(dialog.getUniqueTag()) == null) {
        dialog.setOnActionClickListener(listener);
        dialog.show(getFragmentManager(), dialog.getUniqueTag());
      } else {
        ((OfflineDialog) getFragmentManager().findFragmentByTag(dialog.getUniqueTag()))
            .setOnActionClickListener(listener);
      }
    }
  }

  /**
   * Uses the same matching as getSupportUrl. Unknown types return null, which then reaches
   * setTitle.
   */
  private String getSupportTitle(String supportType) {
    String title = null;
    if (!TextUtils.isEmpty(supportType)) {
      if (getResources().getString(R.string.support_type_privacy_policy).equals(supportType)) {
        title = getString(R.string.settings_entry_privacy_policy);
      } else if (getResources().getString(R.string.support_type_legal).equals(supportType)) {
        title = getString(R.string.settings_entry_legal);
      } else if (getResources().getString(R.string.support_type_faq).equals(supportType)) {
        title = getString(R.string.faq_page_title);
      } else if (getResources().getString(R.string.support_type_credits).equals(supportType)) {
        title = getString(R.string.settings_entry_credits);
      }
    }
    return title;
  }

  /**
   * Builds an implicit intent with a custom action. The title and type are resolved to text now
   * and stored under resource-named keys, which onCreate reads back.
   */
  public static Intent openSupportBrowser(int titleResId, int typeResId, Context context) {
    Intent supportActivity = new Intent();
    supportActivity.setAction(context.getResources().getString(R.string.turner_action_open_turner_browser));
    supportActivity.putExtra(context.getResources().getString(R.string.browser_turner_title), context.getResources().getString(titleResId));
    supportActivity.putExtra(context.getResources().getString(R.string.support_type_flag), context.getResources().getString(typeResId));
    return supportActivity;
  }

  @Override
  public void onBackPressed() {
    // Back walks the WebView history first and leaves only at its start. The slide-down exit
    // mirrors the slide-up entry used for deep links.
    if(webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
      if(handledDeepLink) {
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_down_out);
      }
    }
  }


  class SupportWebViewClient extends WebViewClient {
    private final String supportType;

    SupportWebViewClient(String supportType) {
      this.supportType = supportType;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Only DNS failures, the usual sign of no connection, go to handleLoadError. Other errors
      // keep the default handling.
      if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
        handleLoadError(supportType, failingUrl);
      } else {
        super.onReceivedError(view, errorCode, description, failingUrl);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Every non-empty URL the page navigates to is handed to another app through ACTION_VIEW,
      // while the WebView stays where it is. This class's own loadUrl calls do not pass through
      // here.
      boolean handled = false;
      if (!TextUtils.isEmpty(url)) {
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        handled = true;
      }
      return handled;
    }

  }

  @Override
  public void onClick(View v) {
    // The toolbar back button always closes with the slide-down animation, whether or not the
    // activity was opened by a deep link.
    finish();
    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_down_out);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UiUtil.lockOrientationForHandsets(this);
    setContentView(R.layout.activity_turner_specifics_browser);

    String title = getIntent().getStringExtra(getResources().getString(R.string.browser_turner_title));
    String supportType = null;
    Intent intent = getIntent();
    if (intent != null) {
      String dataString = intent.getDataString();
      if (!TextUtils.isEmpty(dataString)) {
        String deepLink = LINK_PACKAGE_NAME + "://";
        String[] chunks = dataString.split(deepLink);
        if (chunks.length > 1) {
          supportType = chunks[1];
          handledDeepLink = true;
          // Slide-up entry for deep-link launches, matched by the slide-down exit.
          overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
      }
    }
    // The type extra is consulted only when no deep-link type was found.
    if (TextUtils.isEmpty(supportType)) {
      supportType = getIntent().getStringExtra(getResources().getString(R.string.support_type_flag));
    }
    String url = getSupportUrl(supportType);
    if (TextUtils.isEmpty(url)) {
      url = getIntent().getStringExtra(getResources().getString(R.string.browser_turner_url));
    }

    if (TextUtils.isEmpty(title)) {
      title = getSupportTitle(supportType);
    }
    setTitle(title);

    webView = (WebView) findViewById(R.id.webView);
    webView.setWebViewClient(new SupportWebViewClient(supportType));
    //Toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    TextView textViewTitle = (TextView) toolbar.findViewById(R.id.title);
    textViewTitle.setText(title);
    ImageView back = (ImageView) toolbar.findViewById(R.id.back_button);
    back.setOnClickListener(this);

    // Offline, nothing is loaded. handleLoadError receives the configured URL, so credits can
    // still show the bundled page.
    if (TurnerApplication.network().isConnected()) {
      if (!TextUtils.isEmpty(url)) {
        webView.loadUrl(url);
      }
    } else {
      handleLoadError(supportType, getSupportUrl(supportType));
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Reads back the flag written in onSaveInstanceState under the same key.
    this.handledDeepLink = savedInstanceState.getBoolean("IS_DATA_ACTION_KEY");
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("IS_DATA_ACTION_KEY", handledDeepLink);
  }

}
