package uk.co.tellelio.kindlefire;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.app.Application;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.FeedServer;
import uk.co.tellelio.kindlefire.environment.profiles.MockProfile;
import uk.co.tellelio.kindlefire.environment.profiles.ProfileType;
import unnamed.ProfileStore;

/**
 * The host's part of an app run (the start command and the app's tests): the feed server stand-in
 * on the sample editions, the settings that point the app at it, and the main looper.
 * <p>
 * The app keeps process-wide state (the reader library's Application and delegate, the singletons
 * TurnerApplication sets up once), and each test class runs in a JVM of its own (pom.xml), while
 * Robolectric gives each test a new application.
 */
public class AppTestSupport {
    private static FeedServer server;

    /** Remote-config values that name servers: their host is replaced by the stand-in's. */
    private static final String[] SERVER_KEYS = { "microService_pugPigURL", "coreAPI_baseURL", "ad_offlineRequestURL",
            "PrivacyPolicyURL", "TermsOfUseURL", "FAQsURL", "CreditsURL" };

    /**
     * Starts the feed server stand-in (once per process) on a copy of the sample editions moved
     * in time so that the newest is dated today (the app lists only editions within its keep
     * period), points the Mock profile and the servers of the remote config at it, and chooses the
     * Mock profile through ProfileStore. Robolectric's clock, which Android's classes read (the
     * app's "today"), is set to this machine's time. Returns the server's base URL.
     */
    public static synchronized String startFeedServer() throws IOException {
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        if (server == null) {
            server = new FeedServer(editionsDatedToday(), 0);
            server.start();
        }
        String baseUrl = server.baseUrl();
        System.setProperty(MockProfile.MOCK_SERVER_PROPERTY, baseUrl);
        Map<String, String> values = new HashMap<>();
        for (String key : SERVER_KEYS) {
            String value = FirebaseRemoteConfig.getInstance().getString(key);
            values.put(key, value.replaceFirst("^https?://[^/]+", baseUrl.substring(0, baseUrl.length() - 1)));
        }
        FirebaseRemoteConfig.setServerValues(values);
        Context context = RuntimeEnvironment.getApplication();
        new ProfileStore(context).saveProfile(context, ProfileType.MOCK);
        pointLibraryAtCurrentApplication();
        return baseUrl;
    }

    /**
     * The reader library starts once per process and holds the first application; later tests
     * point it at theirs (as the library's own test support does).
     */
    private static void pointLibraryAtCurrentApplication() {
        if (Application.delegate() == null || Application.context() == RuntimeEnvironment.getApplication())
            return;
        ReaderTestSupport.pointAtCurrentApplication();
    }

    /** A copy of stubs/editions with every date of its edition.properties moved by the same days. */
    private static File editionsDatedToday() throws IOException {
        Path source = new File("stubs/editions").toPath();
        Path target = Files.createTempDirectory("editions");
        List<Path> propertiesFiles = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path copy = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy);
                    if (path.getFileName().toString().equals("edition.properties"))
                        propertiesFiles.add(copy);
                }
            }
        }
        LocalDate newest = null;
        for (Path file : propertiesFiles) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.startsWith("issued=")) {
                    LocalDate issued = OffsetDateTime.parse(line.substring(7)).toLocalDate();
                    newest = newest == null || issued.isAfter(newest) ? issued : newest;
                }
            }
        }
        long days = ChronoUnit.DAYS.between(newest, LocalDate.now(ZoneOffset.UTC));
        for (Path file : propertiesFiles) {
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int equals = line.indexOf('=');
                String key = equals > 0 ? line.substring(0, equals) : "";
                if (key.matches("issued|published|updated|valid|deleted"))
                    line = key + "=" + OffsetDateTime.parse(line.substring(equals + 1)).plusDays(days);
                lines.add(line);
            }
            Files.write(file, lines, StandardCharsets.UTF_8);
        }
        return target.toFile();
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        ReaderTestSupport.waitFor(condition, 30000);
    }

    /**
     * Runs the jobs that the app put on the job scheduler as the system runs them: creates each
     * job's service, starts the job through the binder the service returns and hands the service
     * its work when it asks, until it asks again and gets none. Robolectric's scheduler keeps a
     * job but not its work, so an empty intent (what the app enqueues) stands in for it. Returns
     * the jobs run.
     */
    public static List<JobInfo> runScheduledJobs() throws Exception {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            Queue<JobWorkItem> work = new ConcurrentLinkedQueue<>();
            work.add(new JobWorkItem(new Intent()));
            AtomicBoolean drained = new AtomicBoolean();
            IJobCallback.Stub callback = new IJobCallback.Stub() {
                @Override public JobWorkItem dequeueWork(int jobId) {
                    JobWorkItem next = work.poll();
                    drained.set(next == null);
                    return next;
                }
                @Override public boolean completeWork(int jobId, int workId) { return true; }
                @Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
                @Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
                @Override public void jobFinished(int jobId, boolean reschedule) { }
                @Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
                @Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
                @Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long download, long upload) { }
                @Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long download, long upload) { }
                @Override public void setNotification(int jobId, int id, android.app.Notification notification, int policy) { }
            };
            JobParameters parameters = new JobParameters(callback, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, true, false, false, null, null, null);
            Service service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
            IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(parameters);
            waitFor(drained::get);
            scheduler.cancel(job.getId());
        }
        return jobs;
    }
}
