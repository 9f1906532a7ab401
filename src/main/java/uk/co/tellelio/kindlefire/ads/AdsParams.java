package uk.co.tellelio.kindlefire.ads;

/**
 * The names of the targeting values that the app's ad requests carry.
 */
public interface AdsParams {
    String PARAM_SECTION = "section";
    String PARAM_PAGE_ID = "pageId";
    String PARAM_CONTENT_URL = "contentUrl";
}
