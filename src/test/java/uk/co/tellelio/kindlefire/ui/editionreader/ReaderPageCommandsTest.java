package uk.co.tellelio.kindlefire.ui.editionreader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.content.ComponentName;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpig.app.ParcelableIntentExtra;
import com.altero.pugpig.app.ViewLauncher;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.panemanagement.DocumentPaneManagement;
import uk.co.tellelio.kindlefire.AppTestSupport;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.WebView;
import com.altero.pugpig.ui.ImageViewController;
import com.google.firebase.database.FirebaseDatabase;
import com.ooyala.android.OoyalaPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ReaderScreens;
import uk.co.tellelio.kindlefire.services.PuzzleCompetitionEntry;
import uk.co.tellelio.kindlefire.ui.components.dialogs.OfflineDialog;
import uk.co.tellelio.kindlefire.ui.ooyala.OOYalaPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the reader does with the commands its pages send (pugpig:// links and the injected
 * scripts' events), and its share action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPageCommandsTest {
    private Document edition;
    private EditionReaderActivity reader;

    @Before
    public void openReader() throws Exception {
        edition = ReaderScreens.edition();
        reader = ReaderScreens.openReader(edition, null).get();
    }

    @Test
    public void anImageTapOpensTheImageViewerOnThatImage() {
        ReaderScreens.finishLoading(reader);
        // The command names the image id lead, which must reach the viewer among its init
        // arguments.
        ReaderScreens.tap(reader, "pugpig://onImageClick/lead");

        Intent viewer = shadowOf(reader).getNextStartedActivity();
        assertEquals(ImageViewController.class.getName(), viewer.getComponent().getClassName());
        // The viewer's init arguments travel in the intent as a ParcelableIntentExtra under
        // initArguments, and its object() is the argument array.
        Object[] arguments = (Object[]) ((ParcelableIntentExtra) viewer.getParcelableExtra("initArguments")).object();
        assertTrue(Arrays.asList(arguments).contains("lead"));
    }

    @Test
    public void theImageViewerShowsAWebImageWhenItArrivesWithoutHoldingUpTheScreen() throws Exception {
        // The served image is the sample edition's own lead image, read from the stubs directory.
        byte[] png = Files.readAllBytes(Paths.get("stubs/editions/2024-01-05/front/lead.png"));
        // Holds the server's response until the test counts down, so the viewer can be checked
        // while its image is still on its way.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below for the URL. Backlog 0
        // selects the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lead.png", exchange -> {
            try {
                // Waits at most five seconds and then answers either way, so the handler ends even
                // without a countdown.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // The content length equals the PNG's byte count, so the body is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String imageURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/lead.png";
        // A page whose figure's image is on the web.
        PagedDocControl page = new PagedDocControl(reader) {
            public DocumentDataSource dataSource() { return null; }
            public DocumentImageStore imageStore() { return null; }
            public DocumentPaneManagement paneManager() { return null; }
            public int pageNumber() { return 0; }
            // Any script containing the quoted name 'img' gets the server's image URL, and every
            // other script gets an empty string. The other overrides give no data source, image
            // store or pane manager, and page 0.
            public String stringByEvaluatingScript(String script) { return script.contains("'img'") ? imageURL : ""; }
        };
        // Presents the viewer on that page and image id. The reader only queues the start, so the
        // test builds the activity from the queued intent.
        reader.presentViewController(ViewLauncher.launcherForClass(ImageViewController.class, page, "lead"));
        ImageViewController viewer = Robolectric.buildActivity(ImageViewController.class, shadowOf(reader).getNextStartedActivity()).setup().get();

        // While the response is held, 100 ms of main-looper work still runs and no image is shown
        // yet, so waiting for the image does not hold up the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, shownImages(viewer.getWindow().getDecorView()));
        answer.countDown();
        // Releasing the response lets the image arrive, after which exactly one image view must
        // show.
        AppTestSupport.waitFor(() -> shownImages(viewer.getWindow().getDecorView()) == 1);
        server.stop(0);
    }

    private static int shownImages(View view) {
        // Counts this view when its class's simple name is ImageViewInstance and it is VISIBLE,
        // then adds the counts of all descendants. The visibility of ancestors is not considered.
        int shown = view.getClass().getSimpleName().equals("ImageViewInstance") && view.getVisibility() == View.VISIBLE ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shown += shownImages(((ViewGroup) view).getChildAt(i));
        return shown;
    }

    @Test
    public void aVideoCommandPlaysTheVideoOnlineAndExplainsWhyNotOffline() {
        // The contentId becomes the player's embed code, which is checked below.
        ReaderScreens.tap(reader, "pugpig://ooyalaVideo?contentId=harbour-cam&playerId=p42");
        Intent video = shadowOf(reader).getNextStartedActivity();
        assertEquals(OOYalaPlayerActivity.class.getName(), video.getComponent().getClassName());
        ActivityController<OOYalaPlayerActivity> controller = Robolectric.buildActivity(OOYalaPlayerActivity.class, video).setup();
        OOYalaPlayerActivity player = controller.get();
        // Set up while online, the player is already playing.
        assertEquals(OoyalaPlayer.State.PLAYING, playerOf(player).getState());
        assertEquals("harbour-cam", playerOf(player).getEmbedCode());

        // The inline control pauses, and a paused video stays paused when the screen comes back.
        ViewGroup layout = player.findViewById(R.id.ooyalaPlayer);
        // Clicks the layout's last child, then takes the activity through pause, stop, restart,
        // start and resume, as when the screen is left and shown again.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        controller.pause().stop().restart().start().resume();
        assertEquals(OoyalaPlayer.State.PAUSED, playerOf(player).getState());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the reader is offline. The loop below empties the queue of
        // started activities, so the null check after the second tap sees only what that tap
        // started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        while (shadowOf(reader).getNextStartedActivity() != null) ;
        ReaderScreens.tap(reader, "pugpig://ooyalaVideo?contentId=harbour-cam&playerId=p42");
        assertNull(shadowOf(reader).getNextStartedActivity());
        // The tag comes from a new OfflineDialog for the ooyala offline description.
        Fragment dialog = reader.getFragmentManager().findFragmentByTag(OfflineDialog.newInstance(R.string.ooyala_offline_description).getUniqueTag());
        assertNotNull(dialog);
    }

    /**
     * Reads the activity's private player field. A missing field or denied access fails the test
     * as an AssertionError carrying the cause.
     */
    private static OoyalaPlayer playerOf(OOYalaPlayerActivity activity) {
        try {
            Field player = OOYalaPlayerActivity.class.getDeclaredField("player");
            player.setAccessible(true);
            return (OoyalaPlayer) player.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPuzzleEntryIsStoredAndConfirmedToThePage() throws Exception {
        ReaderScreens.pages(reader).setPageNumber(6, true); // the puzzle, after the advert page
        ReaderScreens.finishLoading(reader);
        // The command carries the email, puzzle date, puzzle id and a successful flag as query
        // parameters.
        ReaderScreens.tap(reader, "pugpig://submitPuzzleCompetition?email=ann@example.com&puzzleDate=2024-01-05&puzzleId=mini-2024-01-05&successful=true");

        // The entry is written on the io scheduler and confirmed on the main thread.
        WebView page = ReaderScreens.pages(reader).currentPageView();
        // The test waits for any loaded URL and then checks that it is the confirmSubmit(true)
        // call.
        AppTestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("javascript: pml.confirmSubmit(true);", shadowOf(page).getLastLoadedUrl());
        // Reads the database instance's private values map and keeps the value of the last key
        // starting with PuzzleCompetitionEntries/.
        Field values = FirebaseDatabase.class.getDeclaredField("values");
        values.setAccessible(true);
        PuzzleCompetitionEntry stored = null;
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) values.get(FirebaseDatabase.getInstance())).entrySet()) {
            if (entry.getKey().startsWith("PuzzleCompetitionEntries/"))
                stored = (PuzzleCompetitionEntry) entry.getValue();
        }
        assertEquals("ann@example.com", stored.getEmail());
        assertEquals("mini-2024-01-05", stored.getPuzzleId());
    }

    @Test
    public void theShareActionSharesTheArticleButNotASectionPage() {
        // The edition's entries are parsed in the background; the contents button shows once they are.
        AppTestSupport.waitFor(() -> reader.findViewById(R.id.contents_btn).getVisibility() == View.VISIBLE);
        // On the reader's first page, a section page, the share button is hidden.
        View share = reader.findViewById(R.id.share_btn_menu);
        assertEquals(View.GONE, share.getVisibility());

        // Page 1 is an article, and once it has loaded the share button is visible.
        ReaderScreens.pages(reader).setPageNumber(1, true);
        ReaderScreens.finishLoading(reader);
        assertEquals(View.VISIBLE, share.getVisibility());
        // The provider is the action provider of menu_item_share in the share button's
        // ActionMenuView.
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                ((android.support.v7.widget.ActionMenuView) share).getMenu().findItem(R.id.menu_item_share));
        try {
            // The provider keeps its intent in its (package-private) chooser model.
            Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
            // ActivityChooserModel.get is static, hence the null receiver. It is called with the
            // provider's default history file name.
            java.lang.reflect.Method get = model.getMethod("get", Context.class, String.class);
            get.setAccessible(true);
            Object chooser = get.invoke(null, reader, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
            java.lang.reflect.Method getIntent = model.getMethod("getIntent");
            getIntent.setAccessible(true);
            // A copy, so setting a component below does not change the intent held by the model.
            Intent shared = new Intent((Intent) getIntent.invoke(chooser));
            assertEquals(Intent.ACTION_SEND, shared.getAction());

            // The user picks a target: the reader adds the article's share link for it.
            shared.setComponent(new ComponentName("com.twitter.android", "com.twitter.android.Composer"));
            // After the intent is given a chosen component, as a pick in the chooser would, the
            // provider's private listener is read by reflection and called directly with the
            // provider and that intent.
            Field listener = ShareActionProvider.class.getDeclaredField("mOnShareTargetSelectedListener");
            listener.setAccessible(true);
            ((ShareActionProvider.OnShareTargetSelectedListener) listener.get(provider)).onShareTargetSelected(provider, shared);
            // The listener has added the article's link as the text and its headline as the
            // subject.
            assertEquals("http://www.example.com/news/harbour-bridge-reopens", shared.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("Harbour bridge reopens after repairs", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
