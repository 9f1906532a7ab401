package uk.co.tellelio.kindlefire;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.ui.TurnerDocumentLinearPicker;
import com.altero.pugpig.ui.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's reader on the sample edition "Friday 5 January" (2024-01-05), reached from the
 * launcher's edition carousel as a user reaches it. For the app's tests, which run in the app's
 * sandbox ({@code @GraphicsMode(NATIVE)}, see AppTestSupport).
 */
public class ReaderScreens {
    public static final String EDITION = "2024-01-05";
    private static EditionCarouselActivity carousel;

    /** Starts the carousel from the launcher and downloads the edition with its manage button. */
    public static Document edition() throws Exception {
        AppTestSupport.startFeedServer();
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), EditionCarouselActivity.class);
        carousel = Robolectric.buildActivity(EditionCarouselActivity.class, launcher).setup().get();
        TurnerDocumentLinearPicker picker = carousel.findViewById(R.id.edition_picker);
        AppTestSupport.waitFor(() -> DocumentManager.sharedManager().documentWithUuid(EDITION) != null
                && manageButton(picker, DocumentManager.sharedManager().documentWithUuid(EDITION).name()) != null);
        Document edition = DocumentManager.sharedManager().documentWithUuid(EDITION);
        if (edition.state() != 5)
            manageButton(picker, edition.name()).performClick();
        AppTestSupport.waitFor(() -> edition.state() == 5);
        return edition;
    }

    /** The manage (download / read) button of the carousel's cell that shows the title. */
    private static View manageButton(View view, String title) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && title.equals(((TextView) child).getText().toString())
                        && group.findViewWithTag("ManageEditionButton") != null)
                    return group.findViewWithTag("ManageEditionButton");
                View found = manageButton(child, title);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Opens the reader: at the first page with the carousel's read button, at an article as a deep
     * link does.
     */
    public static ActivityController<EditionReaderActivity> openReader(Document edition, String articleId) {
        while (shadowOf(carousel).getNextStartedActivity() != null) ;
        if (articleId == null)
            manageButton(carousel.findViewById(R.id.edition_picker), edition.name()).performClick();
        else
            EditionReaderActivity.start(carousel, edition, articleId);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(carousel).getNextStartedActivity();
        ActivityController<EditionReaderActivity> reader = Robolectric.buildActivity(EditionReaderActivity.class, intent).setup();
        PagedDocControlEx pages = pages(reader.get());
        AppTestSupport.waitFor(() -> pages.numberOfPages() > 0 && pages.currentPageView() != null);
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
