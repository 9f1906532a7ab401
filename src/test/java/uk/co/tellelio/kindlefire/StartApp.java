package uk.co.tellelio.kindlefire;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import uk.co.tellelio.kindlefire.prefs.EditionManager;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;

/**
 * The start command (run by name: its name matches no test pattern, so "mvn test" leaves it out):
 * <pre>
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=...] [-Dextras=key=value,...] [-Dscreenshot=file.png]
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dread[=articleId]   (the reader on the sample edition 2024-01-05)
 * </pre>
 * Starts the feed server stand-in with the sample editions, lets Robolectric create the
 * application named by the manifest and open the activity (default: the launcher,
 * EditionCarouselActivity, as the launcher opens it), runs the main looper until the screen
 * settles, then prints the screen's visible text and writes a screenshot of it. Extras "true" and
 * "false" are booleans, others strings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startFeedServer();
        Class<? extends Activity> activityClass = Class.forName(
                System.getProperty("activity", EditionCarouselActivity.class.getName())).asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(TurnerApplication.getInstance(), activityClass.getName());
        String extras = System.getProperty("extras", "");
        if (extras.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        for (String extra : extras.split(",")) {
            String[] keyValue = extra.split("=", 2);
            if (keyValue.length == 2) {
                if (keyValue[1].equals("true") || keyValue[1].equals("false"))
                    intent.putExtra(keyValue[0], Boolean.parseBoolean(keyValue[1]));
                else
                    intent.putExtra(keyValue[0], keyValue[1]);
            }
        }
        String read = System.getProperty("read");
        if (read != null) {
            // -Dread[=articleId]: the sample edition, downloaded from the carousel, in the reader.
            EditionManager.setCurrentReadingEdition(ReaderScreens.edition());
            activityClass = EditionReaderActivity.class;
            intent.setClassName(TurnerApplication.getInstance(), activityClass.getName());
            if (!read.isEmpty())
                intent.putExtra("SHARED_ARTICLE_ID_KEY", read);
        }
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        for (JobInfo job : AppTestSupport.runScheduledJobs())
            System.out.println("---- job " + job.getId() + " (" + job.getService().getShortClassName() + "): enqueued at start, done");

        // Settled: the visible text has not changed for two seconds (at most a minute in all).
        String text = visibleText(activity);
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 60000;
        while (System.currentTimeMillis() - stableSince < 2000 && System.currentTimeMillis() < end) {
            AppTestSupport.waitFor(() -> true);
            Thread.sleep(100);
            String now = visibleText(activity);
            if (!now.equals(text)) {
                text = now;
                stableSince = System.currentTimeMillis();
            }
        }
        System.out.println("---- " + activityClass.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println(text);
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        writeScreenshot(activity, file);
        System.out.println("---- screenshot: " + file.getAbsolutePath());
    }

    private static String visibleText(Activity activity) {
        StringBuilder text = new StringBuilder();
        appendText(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]\n");
            appendText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void appendText(View view, StringBuilder text) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                appendText(group.getChildAt(i), text);
        }
    }

    /** The activity's window, and a showing dialog drawn over it at its place on the screen. */
    private static void writeScreenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
