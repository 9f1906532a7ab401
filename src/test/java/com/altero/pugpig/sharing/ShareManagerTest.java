/*
 * Tests sharing from a paged reader that shows page 1 of a downloaded edition, and the file
 * provider's limits. ShareManager collects four sharing services and starts a chooser with one
 * intent per target app. Each intent carries its service's subject, text and image URI. Apps are
 * made visible by adding activities with intent filters to Robolectric's package manager.
 * Providers are registered with Robolectric and also put in DeclaredProviders' static list, which
 * its queryContentProviders returns. The second test checks that FileProvider issues content URIs
 * only for files with listed extensions in the caches Library folder, and refuses to open others.
 */
package com.altero.pugpig.sharing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.imagestore.InMemoryImageStore;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.DownloadedEdition;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.URLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing the page a reader shows, to apps the package manager is told about, with the page's
 * snapshot served by the library's providers (declared here as the manifest would).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareManagerTest.DeclaredProviders.class)
public class ShareManagerTest {
    /** Robolectric's package manager lists no content providers; this one lists those declared. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class DeclaredProviders extends ShadowApplicationPackageManager {
        /**
         * Static, because Robolectric creates the shadow instance itself; the test fills the list
         * through declareProvider.
         */
        static final ArrayList<ProviderInfo> declared = new ArrayList<ProviderInfo>();

        /**
         * Returns a new list of the declared providers whose process name matches; uid and flags
         * are ignored.
         */
        @Implementation
        protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
            ArrayList<ProviderInfo> found = new ArrayList<ProviderInfo>();
            for (ProviderInfo info : declared)
                if (info.processName.equals(processName))
                    found.add(info);
            return found;
        }
    }

    private ShadowPackageManager packages;
    private PagedDocControlEx reader;

    /**
     * Registers an activity "<package>.Main" with a filter for the action and MIME type.
     * CATEGORY_DEFAULT is needed because implicit intents sent with startActivity only resolve to
     * activities whose filters list the default category.
     */
    private void app(String packageName, String mimeType, String action) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action, mimeType);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(component, filter);
    }

    /**
     * Registers the provider three times: its info with the package manager, a live instance for
     * the authority so the content resolver can open its URIs, and an entry in the shadow's list.
     * The process name is set to the package name so a query by the app's process finds it.
     */
    private void declareProvider(Class<? extends android.content.ContentProvider> type, String authority, Bundle metaData) {
        ProviderInfo info = new ProviderInfo();
        info.name = type.getName();
        info.authority = authority;
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.processName = info.packageName;
        info.metaData = metaData;
        packages.addOrUpdateProvider(info);
        Robolectric.setupContentProvider(type, authority);
        DeclaredProviders.declared.add(info);
    }

    /**
     * Counts the bytes by reading one at a time until end of stream.
     */
    private static int length(InputStream in) throws Exception {
        int n = 0;
        while (in.read() != -1)
            n++;
        // Not closed: closing a ParcelFileDescriptor reaches into java.io, which this JDK keeps shut.
        return n;
    }

    @Before
    public void showArticle() throws Exception {
        Document edition = DownloadedEdition.download("2024-01-05");
        // Taken before any test calls app or declareProvider, both of which use it.
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        reader = DownloadedEdition.reader(600, 800);
        reader.setImageStore((DocumentImageStore) new InMemoryImageStore().init());
        reader.setDataSource(edition.dataSource());
        // Page 1 is the page shared; the snapshot in the first test is saved under this page
        // number.
        reader.setPageNumber(1);
    }

    @Test
    public void shareOffersTheCurrentPageToMailFacebookTwitterAndOtherApps() throws Exception {
        app("com.example.mail", "message/rfc822", Intent.ACTION_SEND);
        app("com.facebook.katana", "text/plain", Intent.ACTION_SEND);
        app("com.twitter.android", "text/plain", Intent.ACTION_SEND);
        app("com.example.notes", "text/plain", Intent.ACTION_SEND);
        declareProvider(FileSharingProvider.class, "uk.co.tellelio.kindlefire.sharing", null);
        // The page's snapshot, saved under page 1 and key "2", is what the sharing provider serves
        // as the image.
        reader.imageStore().saveImage(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888), 1, "2");

        ShareManager manager = new ShareManager("Share");
        manager.addSharingService(new EmailSharing(reader));
        manager.addSharingService(new FacebookSharing(reader));
        manager.addSharingService(new TwitterSharing(reader));
        manager.addSharingService(new GenericSharing(reader));
        Activity activity = (Activity) reader.getContext();
        // share starts a chooser on this activity, and the shadow returns it as the next started
        // activity.
        manager.share(activity);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser puts one target in EXTRA_INTENT and the rest in EXTRA_INITIAL_INTENTS. Keyed
        // by package, the map reaches four entries only if each service targets a different app.
        HashMap<String, Intent> targets = new HashMap<String, Intent>();
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
            targets.put(((Intent) p).getPackage(), (Intent) p);
        Intent primary = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        targets.put(primary.getPackage(), primary);
        assertEquals(4, targets.size());

        String title = "Harbour bridge reopens after repairs";
        Intent mail = targets.get("com.example.mail");
        assertEquals(title, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body is the page's text, so a phrase from the article must appear in it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("six months"));
        // The page's paragraphs stay apart in the mail's plain text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("By Ann Reporter\r\n\r\nThe harbour bridge carried traffic"));
        // The social targets get different texts: one gets the page's link, the other its title.
        // The last app gets the title as its subject.
        assertEquals("http://www.example.com/news/harbour-bridge-reopens", targets.get("com.facebook.katana").getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(title, targets.get("com.twitter.android").getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(title, targets.get("com.example.notes").getStringExtra(Intent.EXTRA_SUBJECT));

        // Mail and the title-sharing app get the same content URI from the sharing provider.
        // Opening it through the content resolver yields bytes, so the provider serves the saved
        // snapshot.
        Uri image = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://uk.co.tellelio.kindlefire.sharing/shared-image.png", image.toString());
        assertEquals(image, targets.get("com.twitter.android").getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(length(activity.getContentResolver().openInputStream(image)) > 0);
    }

    @Test
    public void fileProviderServesOnlyListedKindsOfFileFromTheLibraryFolder() throws Exception {
        Bundle metaData = new Bundle();
        // The provider reads its allowed kinds from meta-data as a comma-separated list with
        // spaces, here pdf and epub.
        metaData.putString("allowedExtensions", "pdf, epub");
        declareProvider(FileProvider.class, "uk.co.tellelio.kindlefire.files", metaData);
        app("com.example.viewer", "application/pdf", Intent.ACTION_VIEW);
        String library = FileManager.cachesDirectoryPath() + "/Library";
        new File(library).mkdirs();
        ArrayList<File> files = new ArrayList<File>();
        // Three 3-byte files: an allowed PDF in Library, a .txt in Library whose extension is not
        // listed, and a PDF outside Library.
        for (String name : new String[] { library + "/guide.pdf", library + "/notes.txt", FileManager.cachesDirectoryPath() + "/other.pdf" }) {
            File file = new File(name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[] { 1, 2, 3 });
            out.close();
            files.add(file);
        }

        Uri guide = FileProvider.externalUriForURL(URLUtils.fileURLWithPath(files.get(0).getPath()));
        // The URI is the provider's authority followed by the file's absolute path.
        assertEquals("content://uk.co.tellelio.kindlefire.files" + files.get(0).getPath(), guide.toString());
        assertEquals(3, length(reader.getContext().getContentResolver().openInputStream(guide)));

        // Both the unlisted extension and the file outside Library get no URI.
        assertNull(FileProvider.externalUriForURL(URLUtils.fileURLWithPath(files.get(1).getPath())));
        assertNull(FileProvider.externalUriForURL(URLUtils.fileURLWithPath(files.get(2).getPath())));
        // A URI built by hand for the outside file is also refused when opened, so the limit holds
        // when a file is served, not only when a URI is issued.
        try {
            reader.getContext().getContentResolver().openInputStream(Uri.parse("content://uk.co.tellelio.kindlefire.files" + files.get(2).getPath()));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
