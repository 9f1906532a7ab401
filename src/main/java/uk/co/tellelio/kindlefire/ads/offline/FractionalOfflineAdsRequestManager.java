package uk.co.tellelio.kindlefire.ads.offline;

import com.google.android.gms.ads.AdSize;

import uk.co.tellelio.kindlefire.ads.AdsConfigurationManager;
import uk.co.tellelio.kindlefire.util.TurnerLog;

/**
 * Handles the fractional ad download and provision process.
 */
public class FractionalOfflineAdsRequestManager extends BaseOfflineAdsRequestManager {

    private static final TurnerLog logger = TurnerLog.getLogger(FractionalOfflineAdsRequestManager.class);
    private static FractionalOfflineAdsRequestManager instance;

    /**
     * Private constructor.
     */
    private FractionalOfflineAdsRequestManager() {
        // DO NOTHING
    }

    /**
     * The getInstance method.
     *
     * @return the single instance of this class
     */
    public static FractionalOfflineAdsRequestManager getInstance() {
        // initialize must be called once before getInstance. A second initialize throws rather
        // than replacing the instance.
        if (instance == null) {
            throw new RuntimeException("Call the initialize() method first!");
        }

        return instance;
    }

    /**
     * The initializer method.
     */
    public static void initialize() {
        if (instance != null) {
            throw new RuntimeException("This singleton has already be initialized!");
        }

        instance = new FractionalOfflineAdsRequestManager();
    }

    /**
     * Gets the ad size string.
     *
     * @return the ad size
     */
    @Override
    protected String getAdSize() {
        // The result has the form "WIDTHxHEIGHT", e.g. a 300 by 250 size gives "300x250".
        AdSize fractionalSize = AdsConfigurationManager.getAdSizeForType((short) 1);
        return fractionalSize.getWidth() + "x" + fractionalSize.getHeight();
    }

    /**
     * Gets the download directory path for these ads.
     *
     * @return the new ad download directory
     */
    @Override
    protected String getDownloadDirectoryPath() {
        // A constant, since the base constructor calls this before this class's constructor runs.
        return "fractionals";
    }

    /**
     * Gets this class's logger implementation instance.
     *
     * @return the logger implementation
     */
    @Override
    public TurnerLog getLogger() {
        return logger;
    }
}
