/*
 * Opens the edition reader with ads switched on or off through remote config and checks where ad
 * pages and fractional ads land. pageTypes reads the filtered data source page by page. adIn and
 * offlineAdIn search a view tree depth first for the first ad view. The interstitial test moves to
 * an article and then to the inserted ad page, checking the ad unit of each ad view. The offline
 * test first runs the offline ads download and waits until both creatives alternate. It then cuts
 * the network, so the article shows a downloaded file instead.
 */
package uk.co.tellelio.kindlefire.ui.editionreader.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.ui.WebView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import uk.co.tellelio.kindlefire.AppTestSupport;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ReaderScreens;
import uk.co.tellelio.kindlefire.ads.offline.FractionalOfflineAdsRequestManager;
import uk.co.tellelio.kindlefire.datasource.filters.DataFilter;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's ads: an interstitial page after the remote config's number of articles and a
 * fractional ad on the articles that carry one, both filled through the ads SDK stand-in; the
 * offline ads fetched from the ad server stand-in; none with ads turned off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderAdsTest {
    /**
     * Edition fetched in download after the ad flags are set.
     */
    private Document edition;

    @Before
    public void download() throws Exception {
        Map<String, String> on = new HashMap<String, String>();
        on.put("ad_turnOnFractionalAd", "true");
        on.put("ad_turnOnInterstitialAd", "true");
        // Both flags are turned on before the edition is fetched; withAdsTurnedOffNoAdIsPlaced
        // overrides them again before opening its reader.
        FirebaseRemoteConfig.setServerValues(on);
        edition = ReaderScreens.edition();
    }

    private static void idle(int seconds) {
        // Runs the main-looper tasks due within the given seconds, so delayed ad loading and
        // placement finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ArrayList<String> pageTypes(PagedDocControlEx pages) {
        // The data source is cast to DataFilter, the type that reports page types and ad
        // positions; any other source would throw ClassCastException here.
        DataFilter source = (DataFilter) pages.dataSource();
        ArrayList<String> types = new ArrayList<String>();
        for (int i = 0; i < source.numberOfPages(); i++)
            types.add(source.getAtomEntryModelForPage(i).getPageType());
        return types;
    }

    /**
     * Depth-first search for the first PublisherAdView under container; returns null when there is
     * none. A matching subtree is searched twice, once to test it and once to return the result.
     */
    private static PublisherAdView adIn(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof PublisherAdView)
                return (PublisherAdView) child;
            if (child instanceof ViewGroup && adIn((ViewGroup) child) != null)
                return adIn((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void anInterstitialPageFollowsTheThirdArticleAndArticlesGetTheirFractionalAd() {
        EditionReaderActivity reader = ReaderScreens.openReader(edition, null).get();
        PagedDocControlEx pages = ReaderScreens.pages(reader);
        // Seven pages, with the interstitial placeholder at index 5, right after the third
        // article; with ads off the list has six.
        assertEquals(Arrays.asList("section", "article", "article", "section", "article", "interstitial_ad_placeholder", "puzzle"), pageTypes(pages));
        // Indexes 1 and 4 are the article pages that carry a fractional ad; the article at index 2
        // carries none.
        assertEquals(Arrays.asList(1, 4), ((DataFilter) pages.dataSource()).getPositionsForArticlesWithAds());

        pages.setPageNumber(1, true);
        // finishLoading returns the article WebView once it has loaded, and the fractional ad is
        // then placed inside it.
        WebView article = ReaderScreens.finishLoading(reader);
        // Three seconds of looper time let the ad request and its placement complete.
        idle(3);
        PublisherAdView fractional = adIn(article);
        // Both ad kinds are filled with the default ad unit id from resources.
        assertEquals(reader.getString(R.string.default_ad_unit_id), fractional.getAdUnitId());

        // Page 5 is the interstitial placeholder.
        pages.setPageNumber(5, true);
        idle(1);
        PublisherAdView interstitial = adIn(reader.findViewById(R.id.interstitial_ads_content));
        assertEquals(reader.getString(R.string.default_ad_unit_id), interstitial.getAdUnitId());
        // The ad's parent container must be visible, not only filled.
        assertEquals(View.VISIBLE, ((View) interstitial.getParent()).getVisibility());
    }

    @Test
    public void withAdsTurnedOffNoAdIsPlaced() {
        Map<String, String> off = new HashMap<String, String>();
        off.put("ad_turnOnFractionalAd", "false");
        off.put("ad_turnOnInterstitialAd", "false");
        FirebaseRemoteConfig.setServerValues(off);

        EditionReaderActivity reader = ReaderScreens.openReader(edition, null).get();
        PagedDocControlEx pages = ReaderScreens.pages(reader);
        // Without the interstitial flag no placeholder page is inserted, so the list is one entry
        // shorter.
        assertEquals(Arrays.asList("section", "article", "article", "section", "article", "puzzle"), pageTypes(pages));
        pages.setPageNumber(1, true);
        WebView article = ReaderScreens.finishLoading(reader);
        idle(3);
        // The article WebView has no child at all, not even an empty ad container.
        assertEquals(0, article.getChildCount());
    }

    @Test
    public void offlineAdsAreFetchedFromTheAdServerUnzippedAndShownOffline() throws Exception {
        // As when an edition's content arrives (TurnerFileURLCache).
        FractionalOfflineAdsRequestManager.getInstance().startAdsDownloadProcess();
        // Downloaded creatives are unzipped into the app-private fractionals directory, each in
        // its own folder with an index.html.
        File fractionals = RuntimeEnvironment.getApplication().getDir("fractionals", Context.MODE_PRIVATE);
        File ferries = new File(fractionals, "fractional-harbour-ferries/index.html");
        File library = new File(fractionals, "fractional-city-library/index.html");
        // Both creatives are served once two calls in a row give different ads.
        FractionalOfflineAdsRequestManager ads = FractionalOfflineAdsRequestManager.getInstance();
        // Polls until two consecutive getNextAdPath calls differ, which needs both creatives on
        // disk; waiting for a single file could pass too early.
        AppTestSupport.waitFor(() -> !ads.getNextAdPath().equals(ads.getNextAdPath()));
        assertTrue(new String(Files.readAllBytes(library.toPath()), StandardCharsets.UTF_8).contains("City Library"));

        // Two calls in a row cover both creatives in either order, so the checks below test the
        // concatenation.
        String first = FractionalOfflineAdsRequestManager.getInstance().getNextAdPath();
        String second = FractionalOfflineAdsRequestManager.getInstance().getNextAdPath();
        assertTrue(first + " " + second, (first + second).contains("fractional-harbour-ferries/index.html"));
        assertTrue(first + " " + second, (first + second).contains("fractional-city-library/index.html"));
        // The offline id is looked up by the index.html path built from the creative's folder.
        assertEquals("fractional-city-library-1", FractionalOfflineAdsRequestManager.getInstance().getOfflineIdInfo(library.getParentFile().getPath() + "/index.html"));

        // Offline, an article that carries a fractional ad shows a downloaded offline ad instead.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the reader take the offline path for fractional ads.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EditionReaderActivity reader = ReaderScreens.openReader(edition, null).get();
        ReaderScreens.pages(reader).setPageNumber(1, true);
        WebView article = ReaderScreens.finishLoading(reader);
        idle(3);
        android.webkit.WebView offlineAd = offlineAdIn(article);
        String shown = shadowOf(offlineAd).getLastLoadedUrl();
        // Either creative may come next, so either file path is accepted, as long as it is loaded
        // as a file: URL.
        assertTrue(shown, shown.startsWith("file:") && (shown.endsWith(ferries.getPath()) || shown.endsWith(library.getPath())));
    }

    /**
     * The same depth-first search as adIn, here for a plain WebView holding the offline creative.
     */
    private static android.webkit.WebView offlineAdIn(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof android.webkit.WebView)
                return (android.webkit.WebView) child;
            if (child instanceof ViewGroup && offlineAdIn((ViewGroup) child) != null)
                return offlineAdIn((ViewGroup) child);
        }
        return null;
    }
}
