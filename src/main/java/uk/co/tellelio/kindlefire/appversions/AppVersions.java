/*
 * Runs a one-off background job at startup, chosen by the installed version code. getVersionTask
 * maps the code to a Runnable, and executeVersionSpecificBehaviourOnStartup starts that Runnable
 * on a new Thread, or does nothing when no task matches.
 */
package uk.co.tellelio.kindlefire.appversions;

import android.content.Context;
import android.content.pm.PackageManager;

import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.Util;

public class AppVersions {

    private static final TurnerLog log = TurnerLog.getLogger(AppVersions.class);

    private static Runnable getVersionTask(int currentVersionCode) {
        Runnable task = null;
        // Only version code 12035 yields a task; every other code leaves task null.
        switch (currentVersionCode) {
            case 12035:
                task = new SendCredentialsToCoreApiTask();
                break;
        }
        return task;
    }

    public static void executeVersionSpecificBehaviourOnStartup(Context context) {
        try {
            final int currentVersionCode = Util.getVersionCode(context);
            final Runnable task = getVersionTask(currentVersionCode);
            if (task != null) {
                new Thread(task).start();
            }
        } catch (PackageManager.NameNotFoundException e) {
            log.e(e.getMessage());
        }
    }
}
