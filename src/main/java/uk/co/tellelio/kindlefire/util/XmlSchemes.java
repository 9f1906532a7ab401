/*
 * Shared string constants: schema URIs that name metadata properties, the page-type values such a
 * property can hold, and the literal flag and level values paired with them.
 */
package uk.co.tellelio.kindlefire.util;

public interface XmlSchemes {

    String SCHEME_PAGE_TYPE = "http://schema.pugpig.com/pagetype";

    String SCHEME_FRONTPAGE = "http://schema.pugpig.com/is_frontpage";

    String SCHEME_MAIN_NEWS = "http://schema.pugpig.com/is_mainnews";

    String SCHEME_CAMPAIGN_URL = "http://schema.pugpig.com/atx-campaign-url";

    String SCHEME_DISPLAY_FRACTIONAL = "http://schema.pugpig.com/display_fractional_advert";

    String SCHEME_SECTION_LABEL = "http://schema.pugpig.com/section_label";

    String SCHEME_SECTION_COLOR = "http://schema.pugpig.com/section_main_color";

    String SCHEME_SECTION = "http://schema.pugpig.com/section";

    /**
     * Despite lacking the SCHEME_ prefix, this is a schema URI like the others.
     */
    String EDITION_SIZE = "http://schema.pugpig.com/download_size";

    String SCHEME_LEVEL = "http://schema.pugpig.com/level";

    String SCHEME_SHARE_LINK = "http://schema.pugpig.com/share-link";

    String SCHEME_HIDE_MASTER_HEAD = "http://schema.pugpig.com/hide-masterhead";

    String ARTICLE_PAGETYPE = "article";

    String SECTION_PAGETYPE = "section";

    String PACKAGE_PAGETYPE = "package";

    String PUZZLE_PAGETYPE = "puzzle";

    String AD_PACKAGE_PAGETYPE = "ad_package";

    String SCHEME_ATX_SPONSORED = "http://schema.pugpig.com/atx-sponsored";

    String SCHEME_ATX_CAMPAIGN_ID = "http://schema.pugpig.com/atx-campaign-id";

    String INTERSTITIAL_AD_PAGETYPE = "interstitial_ad_placeholder";

    String PUZZLES_SECTION_IDENTIFIER = "puzzles";

    /**
     * Level and flag values are kept as the string "1" rather than as numbers.
     */
    String SECTION_SUB_SECTION_LEVEL = "1";

    /**
     * The URI is split over two literals, but as a constant expression it is joined at compile
     * time into a single constant string.
     */
    String SCHEME_HIDE_SECTION_INTERSTITIAL_ADVERT = "http://schema.pugpig"
            + ".com/hide-section-interstitial-advert";

    String SHOULD_HIDE_SECTION_INTERSTITIAL = "1";
}
