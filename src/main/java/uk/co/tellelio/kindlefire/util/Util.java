/*
 * Static helpers that query the device, the installed package and the app's resources. They cover
 * version data, free storage and memory, connection type, email-capable apps, orientation, class
 * names in the app's own code file, and asset text. getEnvironmentInfo gathers several of these
 * into one multi-line report. Several helpers turn lookup failures into a fixed fallback such as
 * "-1", "N/A", an empty string or an empty array, while getVersionCode and getLastUpdateTime throw
 * instead.
 */
package uk.co.tellelio.kindlefire.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;

public class Util {

    private static final TurnerLog LOG = TurnerLog.getLogger(Util.class);

    private Util() {
    }

    /**
     * Formats the default zone's current offset, daylight saving included, as a sign plus hh:mm.
     * For -19,800,000 ms the sign is '-', the hours are |-19800000 / 3600000| = 5 and the minutes
     * are |(-330) % 60| = 30, giving "-05:30". abs is needed because Java division and remainder
     * keep the sign.
     */
    private static String getTimeZoneOffsetString() {
        TimeZone tz = TimeZone.getDefault();
        Calendar c = Calendar.getInstance(tz);
        int offSetValue = tz.getOffset(c.getTimeInMillis());
        final int minutesInMilliSecond = 60000;
        final int hoursInMilliSecond = minutesInMilliSecond * 60;

        String offSet = "";
        // A zero offset takes '+', so UTC renders as "+00:00".
        if (offSetValue >= 0) {
            offSet = "+";
        } else {
            offSet = "-";
        }

        offSet += String.format("%02d:%02d", Math.abs(offSetValue / hoursInMilliSecond),
                Math.abs((offSetValue / minutesInMilliSecond) % 60));

        return offSet;
    }

    private static String getVersionName(final Context context) throws NameNotFoundException {
        int flags = PackageManager.GET_META_DATA;

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), flags);

        return packageInfo.versionName;
    }

    private static String[] toStringArray(ArrayList<String> d) {
        String[] s = new String[d.size()];

        s = d.toArray(s);

        return s;
    }

    public static void deleteFileTree(File file) {

        // Children are deleted first because a directory can only be deleted once it is empty.
        // listFiles returns null on an I/O error, which is treated as having no children.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children != null ? children : new File[0]) {
                deleteFileTree(child);
            }
        }

        file.delete();

    }

    public static String getApplicationVersionNo() {
        // Stays "-1" when the package lookup fails.
        String versionNumber = "-1";

        try {
            Context context = TurnerApplication.getInstance();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionNumber = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        LOG.d("application version no " + versionNumber);
        return versionNumber;
    }

    public static String[] getClassesInPackage(String packageName, Context context) {
        ArrayList<String> classes = new ArrayList<>();
        try {
            String packageCodePath = context.getPackageCodePath();
            // Scans every class name in the app's own code file. The match is a substring test, so
            // a package name also matches deeper packages and any name that merely contains it. An
            // IOException yields an empty array.
            DexFile df = new DexFile(packageCodePath);
            for (Enumeration<String> iter = df.entries(); iter.hasMoreElements(); ) {
                String className = iter.nextElement();
                if (className.contains(packageName)) {
                    classes.add(className);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return toStringArray(classes);
    }

    public static String getCurrentOrientationAsString(Context context) {
        String orientation;
        int currentOrientation = context.getResources().getConfiguration().orientation;

        // Every configuration value other than landscape, including undefined, is reported as
        // portrait.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
        } else {
            orientation = "portrait";
        }
        return orientation;
    }

    public static List<String> getEmailAppsPackageNames(Context ctx) {

        // ACTION_SENDTO with a bare mailto: URI resolves only activities that handle email. An app
        // exposing several such activities contributes its package name once per activity.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));

        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(emailIntent, 0);

        List<String> appNames = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            appNames.add(info.activityInfo.packageName);
        }
        return appNames;
    }

    public static String getEnvironmentInfo(Context ctx) {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        SimpleDateFormat t = new SimpleDateFormat("HH:mm:ss", Locale.UK);
        Calendar c = Calendar.getInstance();

        ConnectivityManager connManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        String connectionType = "Unknown";
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                connectionType = networkInfo.getTypeName();
            }
        }

        long availableMemoryInMB;
        ActivityManager activityManager =
                (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // 0x100000 is 2^20, so bytes become whole MiB: 536,870,912 bytes gives 512. The -1 set
            // when the service is absent selects the "Unknown" line below.
            availableMemoryInMB = memoryInfo.availMem / 0x100000L;
        } else {
            availableMemoryInMB = -1;
        }

        sb.append("\nDate: ").append(f.format(c.getTime()));
        sb.append("\nTime: ").append(t.format(c.getTime()));
        sb.append("\nOS Version: ").append("android ").append(android.os.Build.VERSION.RELEASE);
        // DEVICE and MODEL are concatenated without a separator.
        sb.append("\nDevice version: ").append(android.os.Build.DEVICE).append(android.os.Build.MODEL);

        if (availableMemoryInMB != -1) {
            sb.append("\nMemory available: ").append(String.valueOf(availableMemoryInMB)).append(" MB");
        } else {
            sb.append("\nMemory available: ").append("Unknown");
        }

        sb.append("\nConnection type: ").append(connectionType);

        // If the version name cannot be found, the App Version line is left out entirely.
        try {
            String versionName = getVersionName(ctx);
            sb.append("\nApp Version: ").append(versionName);
        } catch (NameNotFoundException ignored) {

        }
        sb.append("\nTime zone setting: ").append("GMT").append(getTimeZoneOffsetString());

        return sb.toString();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static double getFreeSpaceInMB(String path) {

        StatFs stat = new StatFs(path);

        // The long getters exist from API 18; older releases fall back to the int getters.
        // @TargetApi only quiets lint about the newer calls.
        long blockSize = android.os.Build.VERSION.SDK_INT >= android.os
                .Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong()
                : stat.getBlockSize();

        long availableBlocks = android.os.Build.VERSION.SDK_INT >= android.os
                .Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBlocksLong()
                : stat.getAvailableBlocks();

        // The product is formed in long before dividing by 2^20: 262,144 free blocks of 4,096
        // bytes is 1,073,741,824 bytes, or 1024.0 MB.
        double megAvailable = (blockSize * availableBlocks) / (Math.pow(2, 20));

        LOG.d("Free space on " + path + " = " + megAvailable + " MB");

        return megAvailable;

    }

    public static long getLastUpdateTime(final Context ctx) throws NameNotFoundException {
        // Milliseconds since the epoch of the last install or update of this package.
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                PackageManager.GET_META_DATA).lastUpdateTime;
    }

    public static String getUserEmailAddress() {
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        final AccountManager mAccountManager = AccountManager.get(TurnerApplication.getInstance());
        Account[] accounts = mAccountManager.getAccounts();
        // Returns the first account whose whole name matches the email pattern, in the order
        // AccountManager reports them, or "N/A" when none match.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return "N/A";
    }

    public static int getVersionCode(final Context context) throws NameNotFoundException {

        int flags = PackageManager.GET_META_DATA;

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), flags);

        return packageInfo.versionCode;
    }

    public static boolean isTabletDevice() {
        return TurnerApplication.getInstance().getResources().getBoolean(R.bool.isDeviceTablet);
    }

    public static String readFileFromAssets(String filename, final Context context) {

        InputStream ins = null;

        try {

            ins = context.getAssets().open(filename);

            StringBuilder builder = new StringBuilder();

            // readLine strips line terminators and no separator is added back, so a file holding
            // "a\nb" returns "ab". The reader uses the platform default charset.
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(ins));

            String temp = null;
            while ((temp = bfReader.readLine()) != null) {
                builder.append(temp);
            }

            return builder.toString();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (null != ins) {

                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        // Reached only after an IOException; the finally block closes the stream on both paths.
        return "";

    }

}
