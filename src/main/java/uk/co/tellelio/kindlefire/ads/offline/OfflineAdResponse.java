package uk.co.tellelio.kindlefire.ads.offline;

/**
 * Contains a successful server response for an offline ad request.
 * <p/>
 * {"ad":
 * {"adlinkID":"YYYYMMDDhhmmss-AAAAAAAAA",
 * "creativeID":"YYYYMMDDhhmmss",
 * "advertiser":"AAAAA",
 * "adtype":"BBBBBBBB",
 * "url":"htt://www.xxxxxxxxxxxxxxxx",
 * "width":"234",
 * "height":"98",
 * "updateDate":"AAAA-MM-DD HH:MM:SS Z"}}
 */
public class OfflineAdResponse {

    // JSON data keys for base data.
    public static final String OFFLINE_AD_RESPONSE_JSON_KEY = "ad";
    /**
     * The deserializer reads "id", "creativeID", "url" and "updateDate" from inside the "ad"
     * object. Other keys are ignored.
     */
    public static final String CREATIVE_ID_JSON_KEY = "creativeID";
    public static final String ID_JSON_KEY = "id";
    public static final String URL_JSON_KEY = "url";
    public static final String UPDATE_DATE_JSON_KEY = "updateDate";

    /**
     * Used as the on-disk directory name for the ad.
     */
    private String creativeId;
    /**
     * Stored in the name of the ad's info file.
     */
    private String adId;
    /**
     * Location of the ad zip. A response with an empty URL is not downloaded and requests no
     * further position.
     */
    private String url;
    private String updateDate;

    /**
     * @return the creativeId
     */
    public String getCreativeId() {
        return creativeId;
    }

    /**
     * @return the ID
     */
    public String getId() {
        return adId;
    }

    /**
     * @return the updateDate
     */
    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the creativeId.
     *
     * @param creativeId the creativeId to set
     */
    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    /**
     * Sets the id.
     *
     * @param id the ID to set
     */
    public void setId(String id) {
        this.adId = id;
    }

    /**
     * Sets the updateDate.
     *
     * @param updateDate the updateDate to set
     */
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Sets the url.
     *
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
