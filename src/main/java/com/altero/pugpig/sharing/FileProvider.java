package com.altero.pugpig.sharing;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileProvider extends ContentProvider {
    /**
     * Set in onCreate; every static helper here reads it.
     */
    private static Context activeContext;
    private static String cachedAuthority = null;
    private static Set<String> cachedWhitelist = null;

    @Override
    public boolean onCreate() {
        activeContext = getContext();
        return true;
    }

    public static Uri externalUriForURL(URL internalUrl) {
        Uri externalUri = null;
        if (FileProvider.canShareURL(internalUrl)) {
            externalUri = Uri.parse("content://" + authority() + internalUrl.getPath());
            if (!FileProvider.canLaunchUri(externalUri)) {
                externalUri = null;
            }
        }
        return externalUri;
    }

    /**
     * Returns null for any other scheme or authority; the Uri path becomes a file URL path.
     */
    private static URL internalUrlForUri(Uri externalUri) {
        URL internalUrl = null;
        if (externalUri.getScheme().equals("content") &&
                externalUri.getHost().equals(authority())) {
            internalUrl = URLUtils.fileURLWithPath(externalUri.getPath());
        }
        return internalUrl;
    }

    /**
     * Repeats the lookup on each call while the authority is still unknown, resetting the
     * whitelist to an empty set each time. The provider is matched by its fully qualified class
     * name. Extensions are comma-separated, trimmed, and empty entries dropped, so " pdf, epub,"
     * yields {pdf, epub}; they are later compared as exact strings.
     */
    private static String authority() {
        if (cachedAuthority == null && activeContext != null) {
            cachedWhitelist = new HashSet<String>();
            ActivityManager am = (ActivityManager) activeContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null)
                return null;

            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            if (procs == null) {
                return null;
            }

            // Find the name of our own process.
            String ours = "";
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.pid == Process.myPid()) {
                    ours = proc.processName;
                    break;
                }
            }

            // Get a list of our content providers.
            List<ProviderInfo> providers =
                    activeContext .getPackageManager().queryContentProviders(ours, Process.myUid(),
                            PackageManager.GET_META_DATA);
            if (providers != null && providers.size() > 0) {
                for (ProviderInfo pi : providers) {
                    if (pi.name.equals("com.altero.pugpig.sharing.FileProvider")) {
                        cachedAuthority = pi.authority;
                        if (pi.metaData != null) {
                            String allowedExtensions = pi.metaData.getString("allowedExtensions");
                            if (allowedExtensions != null) {
                                String extensions[] = allowedExtensions.split(",");
                                for (String extension : extensions) {
                                    String trimmedExtension = StringUtils.stringByTrimmingWhitespaceCharacters(extension);
                                    if (trimmedExtension.length() > 0) {
                                        cachedWhitelist.add(trimmedExtension);
                                    }
                                }
                            }
                        }

                        break;
                    }
                }
            }
        }

        return cachedAuthority;
    }

    /**
     * Triggers the combined lookup only when no whitelist exists yet.
     */
    private static Set<String> whitelist() {
        if (cachedWhitelist == null) {
            authority();
        }

        return cachedWhitelist;
    }

    private static boolean canShareURL(URL inputURL) {
        // Checks include:
        // - Authority exists.
        // - URL is file, in Library folder and has a whitelisted extension.
        if (inputURL == null || authority() == null) {
            return false;
        }

        boolean isAllowed = false;
        String protocol = inputURL.getProtocol();

        if (protocol != null && protocol.equalsIgnoreCase("file")) {
            isAllowed = canSharePath(inputURL.getPath());
        }

        return isAllowed;
    }

    /**
     * Both paths are canonicalised, so ".." segments and symbolic links resolve before the prefix
     * test and the file must really lie inside Library. The trailing separator excludes Library
     * itself and siblings such as "Library2". When no caches path is known, the app's files
     * directory stands in as the base.
     */
    private static boolean canSharePath(String path) {
        if (path == null || authority() == null) {
            return false;
        }

        String cachesPath =	FileManager.cachesDirectoryPath();
        if (cachesPath == null) {
            try {
                cachesPath = activeContext.getFilesDir().getCanonicalPath();
            } catch (IOException e) {}
        }
        String libraryPath = StringUtils.stringByAppendingPathComponent(cachesPath, "Library");

        try {
            String canonicalLibraryPath = new File(libraryPath).getCanonicalPath();
            String canonicalPath = new File(path).getCanonicalPath();
            if (canonicalPath.startsWith(canonicalLibraryPath + File.separator)) {
                String extension = StringUtils.stringPathExtension(canonicalPath);
                return whitelist().contains(extension);
            }
        } catch (IOException e) {}

        return false;
    }

    /**
     * Builds a VIEW intent with a MIME type guessed from the name; the type is null for unknown
     * extensions, in which case matching relies on the Uri alone. Returns true only if at least
     * one activity resolves it.
     */
    private static boolean canLaunchUri(Uri uri) {
        // Do the full check to make sure the MIME type is OK & intent is currently handled.
        String type = URLConnection.guessContentTypeFromName(uri.toString());

        Intent intent = new Intent();
        intent.setComponent(null);
        intent.setDataAndType(uri, type);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = activeContext.getPackageManager();
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, 0);

        return handlers != null && handlers.size() != 0;
    }

    //// Provider overrides
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public String getType(Uri uri) {
        // Guessed from the extension; null when the name has no known type.
        return URLConnection.guessContentTypeFromName(uri.toString());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        // No rows are served; clients get null for any query.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        URL url = internalUrlForUri(uri);
        // Both the URL mapped through the authority and the raw Uri path must pass; either failing
        // surfaces as FileNotFoundException.
        if (!canShareURL(url) || !canSharePath(uri.getPath())) {
            throw new FileNotFoundException();
        }
        // The Uri path is used directly as the filesystem path and is opened read-only whatever
        // mode is requested.
        File f = new File(uri.getPath());
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

}
