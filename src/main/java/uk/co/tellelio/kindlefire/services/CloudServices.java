/*
 * Fronts Firebase remote config, Firebase push topics and the puzzle entry upload. The constructor
 * first deletes legacy Parse data, then creates the remote config and prefs. init must be called
 * after that: it initialises remote config and then subscribes the device to the topic bucket-N,
 * where N is a stored random bucket below the config's maxTopicNumber. Config refreshes come from
 * the remote config, and uploads do their work on the io scheduler and report on the main thread.
 */
package uk.co.tellelio.kindlefire.services;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.Random;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.tellelio.kindlefire.services.firebase.FBRemoteConfig;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.Util;

public final class CloudServices {

    private final TurnerLog log = TurnerLog.getLogger(getClass());
    private FBRemoteConfig remoteConfig;
    private CloudServicePrefs prefs;
    public static final String BUCKET_ID_PREFIX = "bucket-";

    @Inject
    public CloudServices(Context aContext) {
        clearLegacyParseData();
        remoteConfig = new FBRemoteConfig();
        prefs = new CloudServicePrefs(aContext);
    }

    /**
     * Generate and return an observable for posting data
     */
    static Observable<String> createUploadObservable(final PuzzleCompetitionEntry aEntry) {
        Observable<String> ob = Observable.create(new PuzzleEntryUpload(aEntry));

        // The Firebase write starts on an io thread, and the emitted string and the terminal
        // events reach the caller on the main thread.
        ob = ob.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return ob;
    }

    @Deprecated
    private void clearLegacyParseData() {
        CloudServicePrefs.purgeParseConfig();
        File dataDir = new File("/data/data/uk.co.tellelio.kindlefire/app_Parse");
        Util.deleteFileTree(dataDir);
    }

    private void subscribeToBucket() {
        // A stored bucket keeps the device on the same topic across launches. A new one is picked
        // only when none is stored or the stored one is not below maxTopicNumber.
        int bucketId = prefs.getNewsstandBucketId();
        if (bucketId == -1 || bucketId >= remoteConfig.maxTopicNumber()) {
            bucketId = randomBucketId();
            prefs.setNewsstandBucketId(bucketId);
        }
        // For example, bucket 3 gives the topic name bucket-3.
        String tag = BUCKET_ID_PREFIX + Integer.toString(bucketId);
        FirebaseMessaging.getInstance().subscribeToTopic(tag);
        log.d("Firebase push subscribed to bucket: " + bucketId);
    }

    private int randomBucketId() {
        Random rnd = new Random();
        // For example, maxTopicNumber 10 gives ids 0 to 9, and nextInt throws
        // IllegalArgumentException if the count is zero or negative.
        int count = (int) remoteConfig.maxTopicNumber();
        return rnd.nextInt(count);
    }

    public ConfigurationData configurationData() {
        return remoteConfig;
    }

    public void init() {
        // Remote config must be initialised before subscribeToBucket reads maxTopicNumber from it.
        remoteConfig.init();
        subscribeToBucket();
    }


    public Observable<ConfigurationData> refreshConfigFromCloud() {
        return remoteConfig.refresh();
    }

    public Observable<String> uploadPuzzleEntry(PuzzleCompetitionEntry aEntry) {
        return createUploadObservable(aEntry);
    }
}
