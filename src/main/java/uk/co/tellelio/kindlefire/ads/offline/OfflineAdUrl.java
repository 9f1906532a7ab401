package uk.co.tellelio.kindlefire.ads.offline;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles the custom formatting and URL string manipulation for offline adverts.
 */
public class OfflineAdUrl {

    // The offline ad parameter keys.
    public static final String AD_UNIT_KEY = "$$ADUNIT$$";
    public static final String APP_VERSION_KEY = "$$APP_VERSION$$";
    public static final String AT_KEY = "$$AT$$";
    public static final String IDFA_KEY = "$$IDFA$$";
    public static final String ORD_KEY = "$$CACHEBUSTER$$";
    public static final String POS_KEY = "$$POS_NUMBER$$";
    public static final String SIZE_KEY = "$$SIZE$$";
    /**
     * Identical to POS_KEY, so the position replacement consumes every occurrence and the tile
     * value never appears in the URL.
     */
    public static final String TILE_KEY = "$$POS_NUMBER$$";

    // The default iDFA param.
    public static final String DEFAULT_IDFA_PARAM = "000000";

    // Url parts.
    private String rootUrl;

    // The ad unit.
    private String adUnitId;

    // The application version.
    private String appVersion;

    // The "at" parameter.
    private String atParam;

    // The iDFA parameter.
    private String idfa;

    // The date used as a cache buster.
    private String cacheBuster;

    // The ad size.
    private String adSize;

    // The ad position.
    private int position;

    // The ad tile param.
    private int tile;

    /**
     * Produces 18 digits: year down to seconds, then milliseconds padded to four digits, e.g. 5 ms
     * gives "0005".
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");

    /**
     * Removes all disallowed characters from the given string.
     *
     * @param string a string to be sanitised
     * @return the sanitised string
     */
    private String sanitize(String string) {
        // Keeps only ASCII letters, digits and dots, e.g. "ab-12_c" gives "ab12c".
        return string.replaceAll("[^a-zA-Z0-9.]", "");
    }

    /**
     * @param adUnitId the adUnitId to set.
     * @return  this
     */
    public OfflineAdUrl setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * @param appVersion the appVersion to set.
     * @return  this
     */
    public OfflineAdUrl setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * @param atParam set the at param.
     * @return this
     */
    public OfflineAdUrl setAt(String atParam) {
        this.atParam = atParam;
        return this;
    }

    /**
     * @param idfa the idfa to set.
     * @return  this
     */
    public OfflineAdUrl setIdfa(String idfa) {
        // A null id falls back to the default. The value is sanitized again in toString.
        this.idfa = (idfa != null) ? sanitize(idfa) : DEFAULT_IDFA_PARAM;
        return this;
    }

    /**
     * @param currentTime the current time, used as cache buster.
     * @return this
     */
    public OfflineAdUrl setOrd(Date currentTime) {
        cacheBuster = dateFormat.format(currentTime);
        return this;
    }

    /**
     * @param position the position of the current ad
     * @return this
     */
    public OfflineAdUrl setPos(int position) {
        this.position = position;
        return this;
    }

    /**
     * Sets the tile param.
     *
     * @param tile tile position
     * @return this
     */
    public OfflineAdUrl setTile(int tile) {
        this.tile = tile;
        return this;
    }

    /**
     * Sets the base url.
     *
     * @param root the root url to set.
     * @return this
     */
    public OfflineAdUrl setRoot(String root) {
        rootUrl = root;
        return this;
    }

    /**
     * Sets the ad size.
     *
     * @param size the ad size to set
     * @return this
     */
    public OfflineAdUrl setSize(String size) {
        adSize = size;
        return this;
    }

    /**
     * We need to replace the parameters including the adunit, with the sanitised values.
     *
     */
    @Override
    public String toString() {

        // format ad unit.
        rootUrl = rootUrl.replace(SIZE_KEY, adSize);
        // Replacements are written back into rootUrl, so after the first call the placeholders are
        // gone and later setter changes no longer show. Every value must be non-null, as
        // String.replace throws on a null replacement. Only the idfa is sanitized; the other
        // values go in as given.
        rootUrl = rootUrl.replace(AD_UNIT_KEY, adUnitId);
        rootUrl = rootUrl.replace(AT_KEY, atParam);
        rootUrl = rootUrl.replace(POS_KEY, String.valueOf(position));
        rootUrl = rootUrl.replace(TILE_KEY, String.valueOf(tile));
        rootUrl = rootUrl.replace(APP_VERSION_KEY, appVersion);
        rootUrl = rootUrl.replace(IDFA_KEY, sanitize(idfa));
        rootUrl = rootUrl.replace(ORD_KEY, cacheBuster);

        return rootUrl;
    }

}
