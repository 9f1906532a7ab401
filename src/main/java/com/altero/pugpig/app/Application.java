/*
 * Holds the process-wide state that the rest of the app reads through static accessors: a weak
 * reference to the context, shared preferences, the files directory, assets, the
 * ApplicationDelegate named in the manifest, the version name and a lazily cached device size.
 * initialise fills these fields once and then sets a flag, so later calls do nothing. That single
 * run also installs the URL stream handler factory and protocol handlers, registers the document
 * types and scales cover image limits to the heap size. openURL turns a URL into an Intent and
 * starts it as a shared content URI or as an external browsable link.
 */
package com.altero.pugpig.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PugpigURLCacheProtocol;
import com.altero.pugpig.net.documenttype.AtomFeedDocumentType;
import com.altero.pugpig.net.documenttype.EPUBDocumentType;
import com.altero.pugpig.net.documenttype.HTMLManifestDocumentType;
import com.altero.pugpig.net.documenttype.OPFPackageDocumentType;
import com.altero.pugpig.net.documenttype.PugpigPackageDocumentType;
import com.altero.pugpig.sharing.FileProvider;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.util.BitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;

public class Application {
    /**
     * LicenceManager observes DidBecomeActiveNotification through NotificationCenter to run its
     * one-time licence check.
     */
    public static String DidBecomeActiveNotification = "UIApplicationDidBecomeActiveNotification";
    public static String DidEnterBackgroundNotification = "UIApplicationDidEnterBackgroundNotification";
    public static String DidFinishLaunchingNotification = "UIApplicationDidFinishLaunchingNotification";
    public static String WillEnterForegroundNotification = "UIApplicationWillEnterForegroundNotification";
    public static String WillResignActiveNotification = "UIApplicationWillResignActiveNotification";
    public static String WillTerminateNotification = "UIApplicationWillTerminateNotification";
    
    public static AssetManager assets() {
        return assets;
    }
    /**
     * Measures the physical screen and stores it in portrait order. Three sources are tried in
     * turn, each overriding the last: the getRawWidth/getRawHeight methods looked up by
     * reflection, the deprecated getWidth/getHeight when reflection fails, and then getRealSize
     * when that method exists. It reads context(), so it needs a context to have been set.
     */
    private static void cacheDeviceSize() {
        WindowManager wm = (WindowManager)context().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int screenWidth = 0;
        int screenHeight = 0;

        try {
            Method methodWidth = Display.class.getMethod("getRawWidth");
            Method methodHeight = Display.class.getMethod("getRawHeight");
            screenWidth = (Integer)methodWidth.invoke(display);
            screenHeight = (Integer)methodHeight.invoke(display);
        } catch (Exception e) {
            // If in get any exception, old way
            //noinspection deprecation
            screenWidth = display.getWidth();
            //noinspection deprecation
            screenHeight = display.getHeight();
        }

        // Whenever getRealSize is available its result wins. Any failure here silently keeps the
        // values from the block above.
        try {
            Point point = new Point();
            Method methodRealSize = Display.class.getMethod("getRealSize", new Class[]{Point.class});
            methodRealSize.invoke(display, point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (Exception e) {
        }

        // Sort into portrait orientation
        if (screenWidth > screenHeight) {
            // The swap makes width the shorter side whatever the current rotation, so a landscape
            // reading of 1920x1080 becomes width 1080 and height 1920.
            int x = screenHeight;
            screenHeight = screenWidth;
            screenWidth = x;
        }

        deviceWidth = screenWidth;
        deviceHeight = screenHeight;
        deviceSizeCached = true;
    }
    private static Configuration configuration() {
        // Returns null when no context is held, and orientation() and screenSize() turn that null
        // into their defaults.
        return context() != null ? context().getResources().getConfiguration() : null;
    }
    public static Context context() { return context.get(); }
    public static ApplicationDelegate delegate() { return delegate; }
    /**
     * Both getters share one cached measurement. The first call to either one measures, and the
     * size is not refreshed after that.
     */
    public static int deviceHeight() {
        if (!deviceSizeCached) cacheDeviceSize();
        return deviceHeight;
    }
    public static int deviceWidth() {
        if (!deviceSizeCached) cacheDeviceSize();
        return deviceWidth;
    }
    public static File filesDir() {
        return filesDir;
    }
    /**
     * Uses a fixed preferences name, while initialiseFromActivity names the preferences after the
     * calling activity's local class name.
     */
    public static void initialise(Context context) {
        initialise(context, "Pugpig.Application");
    }
    static void initialise(Context context, String sharedPreferencesNamePrefix) {
        // The guard also protects the call below, because the JDK allows
        // setURLStreamHandlerFactory only once per process and throws an Error on a second call.
        if (!initialised) {
            String applicationDelegateClassName = null;
            URL.setURLStreamHandlerFactory(PugpigStreamHandlerFactory.getInstance());
            // Handlers are registered by protocol name with the factory installed above:
            // kgdoccache goes to the cache protocol handler, while pugpig and mailto share
            // PugpigStreamHandler.
            registerProtocolHandler("kgdoccache", PugpigURLCacheProtocol.Handler.class);
            registerProtocolHandler("pugpig", PugpigStreamHandler.class);
            registerProtocolHandler("mailto", PugpigStreamHandler.class);
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = pi.versionName;
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // The delegate class name comes from the application meta-data entry
                // ApplicationDelegate. A missing entry stops start-up with an Error, and any
                // failure to look up or instantiate the class below is rethrown as an Error too.
                applicationDelegateClassName = ai.metaData.getString("ApplicationDelegate");
                if (applicationDelegateClassName == null) {
                    throw new Error("ApplicationDelegate not specified in Android manifest");
                }
                // newInstance needs an accessible no-argument constructor. An instance that is not
                // an ApplicationDelegate is created and dropped, which leaves delegate null.
                Object instance = Class.forName(applicationDelegateClassName).newInstance();
                if (instance instanceof ApplicationDelegate) {
                    delegate = (ApplicationDelegate)instance;
                }
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                throw new Error(e);
            } catch (ClassNotFoundException e) {
                throw new Error(e);
            } catch (InstantiationException e) {
                throw new Error(e);
            } catch (IllegalAccessException e) {
                throw new Error(e);
            }

            // This must be set before the activity manager lookup below, which goes through
            // context() rather than the parameter.
            Application.context = new WeakReference<Context>(context);
            preferences = context.getSharedPreferences(sharedPreferencesNamePrefix, Context.MODE_PRIVATE);
            filesDir = context.getFilesDir();
            assets = context.getAssets();

            PugpigPackageDocumentType.register();
            AtomFeedDocumentType.register();
            HTMLManifestDocumentType.register();
            OPFPackageDocumentType.register();
            EPUBDocumentType.register();

            ActivityManager am = (ActivityManager)context().getSystemService(Activity.ACTIVITY_SERVICE);
            // The thresholds are checked in rising order, and each later match overwrites the
            // earlier one. A memory class of 64 gives 512x512; 128 gives 1024x1024 with ARGB_8888
            // bitmaps, since 128 is not above 128; 256 ends with Size(-1, -1). At 48 or below,
            // Document keeps its existing limit.
            if (am.getMemoryClass() > 48) {
                Document.coverImageSizeLimit = new Size(512, 512);
            }
            if (am.getMemoryClass() > 96) {
                Document.coverImageSizeLimit = new Size(1024, 1024);
                BitmapUtils.preferredConfig = Bitmap.Config.ARGB_8888;
            }
            if (am.getMemoryClass() > 128) {
                Document.coverImageSizeLimit = new Size(-1, -1);
            }

            // Set only after every step above has succeeded, so an Error thrown earlier leaves the
            // flag false.
            initialised = true;
        }
    }
    /**
     * Passes the application context rather than the activity, and names the preferences after the
     * activity's local class name.
     */
    static void initialiseFromActivity(Activity activity) {
        if (!initialised) {
            initialise(activity.getApplicationContext(), activity.getLocalClassName());
        }
    }
    /**
     * Marks the class initialised with only a context. No handlers, preferences, files, assets or
     * delegate are set, and any later initialise call becomes a no-op.
     */
    public static void initialiseInEditModeForView(View view) {
        if (!initialised) {
            initialised = true;
            context = new WeakReference<>(view.getContext());
        }

    }
    /**
     * Returns true only when an activity was started. A URI that cannot be parsed, no matching
     * activity, or disabled external opening all give false.
     */
    public static boolean openURL(URL url) {
        boolean result = false;

        try {
            Intent intent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);
            // Clearing the component and selector leaves the parsed intent to be resolved by its
            // action, data and categories alone. NEW_TASK is needed because startActivity is
            // called on a context that need not be an activity.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_TASK);

            // A non-null result replaces the intent's data with the FileProvider content URI. Its
            // MIME type is guessed from the URI's name, and read permission is granted to the
            // receiving app.
            Uri contentUri = FileProvider.externalUriForURL(url);
            if (contentUri != null) {
                // Special case for FileProvider content:// URIs
                intent.setDataAndType(contentUri, URLConnection.guessContentTypeFromName(contentUri.toString()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context().startActivity(intent);
                result = true;
            } else if (canOpenExternalApplications &&
                       url.getProtocol() != null &&
                       !url.getProtocol().equals("file")) {
                // Only URLs that are not file URLs reach this point, and only while
                // canOpenExternalApplications is true. The queryIntentActivities check means
                // nothing starts when no installed app can handle the link.
                intent.addCategory("android.intent.category.BROWSABLE");
                List<ResolveInfo> activities = context().getPackageManager().queryIntentActivities(intent, 0);
                if (activities != null && activities.size() != 0) {
                    context().startActivity(intent);
                    result = true;
                }
            }
        } catch (URISyntaxException e) {
        } catch (ActivityNotFoundException e) { }

        return result;
    }
    public static int orientation() {
        Configuration configuration = configuration();
        return configuration != null ? configuration.orientation : Configuration.ORIENTATION_UNDEFINED;
    }
    public static SharedPreferences preferences() {
        return preferences;
    }
    public static void registerProtocolHandler(String protocol, Class<? extends URLStreamHandler> handlerClass) {
        PugpigStreamHandlerFactory.registerProtocolHandler(protocol, handlerClass);
    }
    public static int screenSize() {
        Configuration configuration = configuration();
        // Masks screenLayout down to its size bits and reports normal when there is no context.
        return configuration != null ? (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) : Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
    public static void setNetworkActivityIndicatorVisible(boolean set) {
        // Not supported on Android
    }
    /**
     * Prefers the explicitly set topActivity; otherwise it casts topViewController, as fits
     * controllers that are activities, such as DigitalEditionActivityBase.
     */
    public static Activity topActivity() { return topActivity != null ? topActivity : (Activity)topViewController; }
    public static ViewController topViewController() {
        return topViewController;
    }
    public static void unregisterProtocolHandler(String protocol) {
        PugpigStreamHandlerFactory.unregisterProtocolHandler(protocol);
    }
    public static String versionName() {
        // Reports "unknown" until initialise has read the package info.
        return versionName != null ? versionName : "unknown";
    }
    private static AssetManager assets = null;
    /**
     * When this is false, openURL still opens FileProvider content URIs but refuses every other
     * URL.
     */
    public static boolean canOpenExternalApplications = true;
    /**
     * Held weakly, so this static field does not by itself keep the context alive, and context()
     * can return null once the context has been collected.
     */
    private static WeakReference<Context> context = null;
    private static int deviceHeight;
    private static boolean deviceSizeCached = false;
    private static int deviceWidth;
    static ApplicationDelegate delegate = null;
    private static File filesDir;
    private static boolean initialised = false;
    // Created eagerly so that the licence check is registered for the first activation
    private static LicenceManager licenseManager = LicenceManager.getInstance();
    private static SharedPreferences preferences = null;
    public static Activity topActivity = null;

    static ViewController topViewController = null;
    private static String versionName = null;
}
