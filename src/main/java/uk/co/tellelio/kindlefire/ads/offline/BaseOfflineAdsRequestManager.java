package uk.co.tellelio.kindlefire.ads.offline;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ads.AdsParams;
import uk.co.tellelio.kindlefire.identity.nitro.model.EmptyResponse;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.Util;
import uk.co.tellelio.kindlefire.util.ZipFileRequest;

/**
 * Handles the offline ad download and provision process.
 */
public abstract class BaseOfflineAdsRequestManager implements AdsParams {
    /**
     * Page served by getNextAdPath while no ad directory is known. This includes the time right
     * after a download run starts, because the run empties the list.
     */
    public static final String FILE_OFFLINE_AD_404_HTML = "file:///android_asset/offline_ad_404.html";
    public static final String FILE_STORAGE_ABSOLUTE_PREFIX = "file:///";
    public static final String OFFLINE_AD_BASE_URL = "http://ad-emea.doubleclick.net/NETWORK_CODE/adx/AD_UNIT_PREFIX.";
    public static final String OFFLINE_AD_INFO_FILE_PREFIX = "offlineId-";
    public static final String OFFLINE_AD_INDEX_HTML = "index.html";

    public static final String REQUEST_TAG = "offline_ad_request";

    /**
     * Keys always run from 0 to n-1 with no gaps, because entries are only appended at key size()
     * or rebuilt from 0. advanceAdIndex and getNextAdPath rely on this.
     */
    private final Map<Integer, String> adDirectories;
    /**
     * Creative IDs seen during the current run. When a run finishes, every storage entry not named
     * here is deleted.
     */
    private final Set<String> downloadedIds;
    private AtomicBoolean downloading;
    private int currentAdIndex = 0;
    private RequestQueue requestQueue;
    /**
     * Positions 1 to 9 are requested, since the chain stops once the next position would reach 10.
     */
    private final int maxAdCount = 10;

    /**
     * Base constructor.
     */
    protected BaseOfflineAdsRequestManager() {
        downloading = new AtomicBoolean(false);
        adDirectories = new ConcurrentHashMap<>();
        downloadedIds = Collections.synchronizedSet(new HashSet<String>());

        // This calls the abstract getDownloadDirectoryPath before any subclass constructor body
        // runs, so implementations must not depend on subclass instance fields.
        reloadAdDirectories();
    }

    /**
     * Extracts the ad creative ID from the server response.
     *
     * @param response the server response
     * @return the creative id as a string
     */
    private String extractCreativeId(OfflineAdResponse response) {
        return response.getCreativeId();
    }

    /**
     * Checks that the given name denotes an entry placed directly inside the given directory.
     *
     * @param directory the parent directory
     * @param name      the name of the entry
     * @return true if the entry resolves to a direct child of the directory
     */
    private static boolean isDirectChild(File directory, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // Canonical paths resolve "..", extra separators and links. For example, "../x" or "a/b"
        // fails because the resolved parent is not the directory. An I/O failure counts as not a
        // child.
        try {
            File canonicalDirectory = directory.getCanonicalFile();
            File canonicalChild = new File(canonicalDirectory, name).getCanonicalFile();
            return canonicalDirectory.equals(canonicalChild.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cleanup tasks required for a finished or failed download.
     */
    private void finishDownload() {
        // Runs on both the success and the error path, so a new run can be started afterwards.
        downloading.set(false);
        deleteStaleDirectories();
    }

    /**
     * Requests an offline ad for the given ad position.
     *
     * @param adPosition the position number of the ad, starting at 1
     */
    private void requestAd(final int adPosition) {
        // Each successful response triggers the next position, so the requests run one after
        // another, never in parallel.
        Response.Listener<OfflineAdResponse> adResponseListener = new Response.Listener<OfflineAdResponse>() {
            @Override
            public void onFinalResponse(OfflineAdResponse response, boolean valueIsFinal) {
                if (response != null && !TextUtils.isEmpty(response.getUrl())) {
                    String creativeId = extractCreativeId(response);
                    File adStorageDirectory = TurnerApplication.getInstance().getDir(getDownloadDirectoryPath(), Context.MODE_PRIVATE);

                    // The creative ID becomes a directory name, so it must be new in this run and
                    // resolve directly inside the storage directory. Marking it seen before
                    // downloading keeps it from being deleted as stale, and from being fetched
                    // twice when several positions return it.
                    if (!downloadedIds.contains(creativeId) && isDirectChild(adStorageDirectory, creativeId)) {
                        downloadedIds.add(creativeId);

                        if (!containsAdDirectory(creativeId)) {
                            downloadZipAd(response.getUrl(), creativeId, extractId(response));
                        }
                    }

                    // Any response with a URL advances the chain, even when its creative was
                    // skipped as a duplicate.
                    int newAdPosition = adPosition + 1;

                    if (newAdPosition < maxAdCount) {
                        requestAd(newAdPosition);
                    } else {
                        finishDownload();
                        getLogger().d("Offline ads download finished successfully!");
                    }
                } else {
                    finishDownload();
                }
            }

            @Override
            public void onIntermediateResponse(OfflineAdResponse response) {
            }
        };

        // A failed ad request ends the whole run, and later positions are not requested.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finishDownload();
                getLogger().d("Offline ads download finished with an error!");
            }
        };

        // Not tagged with REQUEST_TAG, so cancelAllRequests leaves these requests in the queue.
        OfflineAdRequest request = new OfflineAdRequest(Request.Method.GET, getUrl(adPosition), adResponseListener, errorListener);
        requestQueue.add(request);
    }

    /**
     * Creates the offline ad id info file.
     *
     * @param adDownloadDirectory the download directory
     * @param id                  the id to be stored
     */
    private void createInfoFile(File adDownloadDirectory, String id) {
        // For id "123" this gives "offlineId-123". The empty file carries the id in its name,
        // which getOfflineIdInfo reads back.
        StringBuilder filename = new StringBuilder();
        filename.append(OFFLINE_AD_INFO_FILE_PREFIX);
        filename.append(id);
        // An id containing separators or "..", which would place the file outside the ad
        // directory, leaves no info file.
        if (!isDirectChild(adDownloadDirectory, filename.toString())) {
            return;
        }
        File fileToCreate = new File(adDownloadDirectory, filename.toString());
        try {
            // An existing file is left as it is.
            fileToCreate.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads and extracts the ad zip file to an offline cache directory.
     *
     * @param adZipUrl       the ad zip url to download
     * @param creativeId     the creative id of the ad
     * @param adInformationId the offline id of the ad
     */
    private void downloadZipAd(String adZipUrl, final String creativeId, final String adInformationId) {
        // The directory is created before the request starts, and the zip is extracted into it.
        final File downloadDirectory = getDownloadDirectory(creativeId);

        // The creative is appended to the served list only on success, and the info file is
        // written after that.
        Response.Listener<EmptyResponse> emptyResponseListener = new Response.Listener<EmptyResponse>() {
            @Override
            public void onFinalResponse(EmptyResponse emptyResponse, boolean valueIsFinal) {
                // there is no response body
                adDirectories.put(adDirectories.size(), creativeId);
                createInfoFile(downloadDirectory, adInformationId);
            }

            @Override
            public void onIntermediateResponse(EmptyResponse response) {
            }
        };

        // A failed zip download is printed, and its directory is removed unless an earlier run left
        // a page in it. The ad request chain carries on with the next position.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                if (!new File(downloadDirectory, OFFLINE_AD_INDEX_HTML).isFile()) {
                    try {
                        FileUtils.deleteDirectory(downloadDirectory);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        ZipFileRequest zipFileRequest = new ZipFileRequest(adZipUrl, emptyResponseListener, errorListener, downloadDirectory);
        // Only zip downloads carry this tag, so they are the only requests cancelAllRequests
        // stops.
        zipFileRequest.setTag(REQUEST_TAG);
        requestQueue.add(zipFileRequest);
    }

    /**
     * Does an ad directory exist on the local storage.
     *
     * @param creativeId the creative ID state
     * @return true if there is a directory with the provided creative ID
     */
    private boolean containsAdDirectory(String creativeId) {
        return adDirectories.containsValue(creativeId);
    }

    /**
     * Extracts the ad ID from the server response.
     *
     * @param response the server response
     * @return the id as a string
     */
    private String extractId(OfflineAdResponse response) {
        return response.getId();
    }

    /**
     * Delete all old and unused ad directories.
     */
    private void deleteStaleDirectories() {
        // A run that recorded no creative IDs deletes nothing, so the existing cache on disk is
        // kept.
        if (!downloadedIds.isEmpty()) {

            File adStorageDirectory = TurnerApplication.getInstance().getDir(getDownloadDirectoryPath(), Context.MODE_PRIVATE);
            String[] existingDirectories = adStorageDirectory.list();

            for (String existingDirectory : existingDirectories) {
                // Entries are matched by name against creative IDs, so only directories named
                // after an ID seen in this run survive.
                if (!downloadedIds.contains(existingDirectory)) {
                    File toDelete = new File(adStorageDirectory, existingDirectory);

                    try {
                        FileUtils.deleteDirectory(toDelete);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Checks if this class currently has ad directories to serve.
     *
     * @return true if there are no cached ads to serve
     */
    private boolean hasNoAds() {
        return adDirectories.size() == 0;
    }

    /**
     * Moves the current ad index to the new ad index.
     */
    private void advanceAdIndex() {
        // Wraps to 0 after the last entry: with 3 ads the index goes 0, 1, 2, 0. With no ads it
        // stays 0.
        currentAdIndex++;

        if (currentAdIndex > (adDirectories.size() - 1)) {
            currentAdIndex = 0;
        }
    }

    /**
     * Reloads offline ad directories from local storage.
     */
    private void reloadAdDirectories() {
        Context context = TurnerApplication.getInstance();

        File adStorageDirectory = context.getDir(getDownloadDirectoryPath(), Context.MODE_PRIVATE);
        // File.list gives no guaranteed order, so the serving order after a reload can differ from
        // the download order.
        String[] availableAdDirectories = adStorageDirectory.list();

        adDirectories.clear();

        int index = 0;

        for (String directory : availableAdDirectories) {
            adDirectories.put(index, directory);
            index++;
        }

        // Reset because the old index may exceed the new size.
        currentAdIndex = 0;
    }

    /**
     * Cancels all open offline ad download requests.
     */
    public void cancelAllRequests() {
        // Requires startAdsDownloadProcess to have run, since the queue is created there.
        requestQueue.cancelAll(REQUEST_TAG);
    }

    /**
     * Deletes all cached ads.
     */
    public void deleteAds() {
        getLogger().d("deleting ads");

        File adStorageDirectory = TurnerApplication.getInstance().getDir(getDownloadDirectoryPath(), Context.MODE_PRIVATE);
        String[] existingDirectories = adStorageDirectory.list();

        for (String existingDirectory : existingDirectories) {
            File toDelete = new File(adStorageDirectory, existingDirectory);

            try {
                FileUtils.deleteDirectory(toDelete);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Everything has been deleted, so the reload leaves the list empty and the 404 page is
        // served until a new download completes.
        reloadAdDirectories();
    }

    /**
     * Descendant classes need to implement this method for a proper ad size string.
     *
     * @return the ad size
     */
    protected abstract String getAdSize();

    /**
     * Creates and returns the download directory for the given creative ID.
     *
     * @param creativeId the creative ID state
     * @return the new ad download directory
     */
    protected File getDownloadDirectory(String creativeId) {
        Context context = TurnerApplication.getInstance();
        File adStorageDirectory = context.getDir(getDownloadDirectoryPath(), Context.MODE_PRIVATE);

        File adDownloadDirectory = new File(adStorageDirectory, creativeId);
        // The return value is ignored, so an existing directory is reused.
        adDownloadDirectory.mkdir();

        return adDownloadDirectory;
    }

    /**
     * Descendant classes need to implement this method for a proper download directory path.
     *
     * @return the new ad download directory
     */
    protected abstract String getDownloadDirectoryPath();

    /**
     * The logger implementation returned by descendant classes.
     *
     * @return the logger implementation
     */
    protected abstract TurnerLog getLogger();

    /**
     * Gets the next local ad URI.
     *
     * @return the local path for the next ad
     */
    public String getNextAdPath() {
        StringBuilder adStringBuilder = new StringBuilder();

        if (adDirectories.size() == 0) {
            // offline ads are not available yet
            adStringBuilder.append(FILE_OFFLINE_AD_404_HTML);
        } else {
            // assemble the path
            adStringBuilder.append(FILE_STORAGE_ABSOLUTE_PREFIX);

            Context context = TurnerApplication.getInstance();
            File adDownloadDirectory = context.getDir(getDownloadDirectoryPath(), Context.MODE_PRIVATE);

            adStringBuilder.append(adDownloadDirectory.getAbsolutePath());
            adStringBuilder.append(File.separator);
            adStringBuilder.append(adDirectories.get(Integer.valueOf(currentAdIndex)));
            adStringBuilder.append(File.separator);
            adStringBuilder.append(OFFLINE_AD_INDEX_HTML);
        }

        // Advanced in both branches, so consecutive calls rotate through the cached ads.
        advanceAdIndex();
        return adStringBuilder.toString();
    }

    /**
     * Gets an offline ad info from an offline ad's path URI.
     *
     * @param offlineAdPath the local path and filename of the offline ad
     * @return the offline ad info or null if the ad's id is unknown
     */
    public String getOfflineIdInfo(String offlineAdPath) {
        // Expects a path ending in "/index.html". The last remaining segment is taken as the
        // creative directory, e.g. ".../abc/index.html" gives "abc".
        String creativeId = offlineAdPath.replaceAll(File.separator + OFFLINE_AD_INDEX_HTML, "");

        Context context = TurnerApplication.getInstance();
        File adStorageDirectory = context.getDir(getDownloadDirectoryPath(), Context.MODE_PRIVATE);
        File adDirectory = new File(adStorageDirectory, creativeId.substring(creativeId.lastIndexOf(File.separator) + 1));

        // listFiles returns null when the directory is missing, and that case falls through to
        // null.
        File[] infoFiles = adDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                return filename.contains(OFFLINE_AD_INFO_FILE_PREFIX);
            }
        });

        if (infoFiles != null && infoFiles.length > 0) {
            // The first matching file wins. Removing the prefix leaves the stored id, e.g.
            // "offlineId-123" gives "123".
            return infoFiles[0].getName().replace(OFFLINE_AD_INFO_FILE_PREFIX, "");
        }

        return null;
    }

    /**
     * Generates a valid offline ad URL for the given ad position.
     *
     * @param adPosition the position of the required offline ad
     * @return the properly formatted offline ad URL
     */
    protected String getUrl(int adPosition) {
        // The current time fills the cache-buster parameter, so every request URL is distinct.
        Date timeNow = new Date();

        OfflineAdUrl offlineAdUrlWrapper = new OfflineAdUrl();
        // The same position feeds both the pos and the tile parameter.
        offlineAdUrlWrapper
                .setRoot(TurnerApplication.remoteConfig().getOfflineAdRequestUrl())
                .setAppVersion(Util.getApplicationVersionNo())
                .setAt(TurnerApplication.getInstance().getResources().getString(R.string.ads_offline_at_param))
                .setAdUnitId(TurnerApplication.getInstance().getResources().getString(R.string.ads_offline_ad_unit_id))
                .setIdfa(TurnerApplication.getInstance().getAdvertisingId())
                .setOrd(timeNow)
                .setPos(adPosition)
                .setTile(adPosition)
                .setSize(getAdSize());

        return offlineAdUrlWrapper.toString();
    }

    /**
     * Method for triggering offline ad initialisation.
     */
    public void initializeAdsCache() {
        // Starts only when nothing is cached and no run is in progress. startAdsDownloadProcess by
        // itself refreshes regardless of the cache.
        if (hasNoAds() && !downloading.get()) {
            // only perform this, if there are no cached offline ads
            getLogger().d("Initialising offline ads!");
            startAdsDownloadProcess();
        }
    }

    /**
     * Method for triggering offline ads downloading.
     */
    public void startAdsDownloadProcess() {
        if (!downloading.get()) {
            getLogger().d("Downloading offline ads!");
            // Clearing both collections means ads cached before this run are not served until they
            // are re-downloaded here. Any ad not seen again is deleted when the run ends.
            adDirectories.clear();
            downloadedIds.clear();
            currentAdIndex = 0;

            downloading.set(true);

            // create the request queue once and reuse it for later runs
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(TurnerApplication.getInstance());
            }

            // start requesting the offline ads
            requestAd(1);
        } else {
            getLogger().d("Offline ads already downloading; cannot start another download process!");
        }
    }

}
