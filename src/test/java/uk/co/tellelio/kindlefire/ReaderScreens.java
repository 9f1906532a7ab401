package uk.co.tellelio.kindlefire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.DownloadedEdition;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.ui.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's reader on the sample edition 2024-01-05 of the feed server stand-in (tests run with
 * {@code @Config(application = TurnerApplication.class)}). The sample editions are older than any
 * keep period, so the reader's keep-issues setting is set to keep them.
 */
public class ReaderScreens {
    public static Document edition() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.settings_key_keep_issues_for), 100000).commit();
        Document edition = DownloadedEdition.download("2024-01-05");
        useAppDelegate();
        return edition;
    }

    /**
     * The library's test start names a recording delegate; the app's screens want the app's own,
     * as its manifest names it.
     */
    private static void useAppDelegate() throws ReflectiveOperationException {
        if (com.altero.pugpig.app.Application.delegate() instanceof AppDelegate)
            return;
        AppDelegate delegate = new AppDelegate();
        TurnerApplication.components().inject(delegate);
        java.lang.reflect.Field field = com.altero.pugpig.app.Application.class.getDeclaredField("delegate");
        field.setAccessible(true);
        field.set(null, delegate);
    }

    /** Opens the reader as the edition carousel does, at the first page or at the given article. */
    public static ActivityController<EditionReaderActivity> openReader(Document edition, String articleId) {
        Activity carousel = Robolectric.buildActivity(Activity.class).setup().get();
        EditionReaderActivity.start(carousel, edition, articleId);
        Intent intent = shadowOf(carousel).getNextStartedActivity();
        ActivityController<EditionReaderActivity> reader = Robolectric.buildActivity(EditionReaderActivity.class, intent).setup();
        PagedDocControlEx pages = pages(reader.get());
        ReaderTestSupport.waitFor(() -> pages.numberOfPages() > 0 && pages.currentPageView() != null);
        return reader;
    }

    public static PagedDocControlEx pages(Activity reader) {
        return reader.findViewById(R.id.paged_doc_control);
    }

    /** Finishes the current page's load as the WebView reports it, and waits out its render delay. */
    public static WebView finishLoading(Activity reader) {
        WebView page = pages(reader).currentPageView();
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return page;
    }

    /** A page's link or script asks for a URL, as the WebView does on a tap. */
    public static void tap(Activity reader, String url) {
        WebView page = pages(reader).currentPageView();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
