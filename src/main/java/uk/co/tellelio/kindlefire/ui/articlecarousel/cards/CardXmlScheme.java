/*
 * Names the card properties read from the feed, each keyed by its full scheme URI and tagged with
 * a Type saying what kind of value it holds. fromXmlScheme turns a URI back into its constant by
 * exact string match. Any URI not listed maps to UNKNOWN, typed as STRING. The other files here
 * use SECTION_LABEL to read each card's section name.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.cards;

public enum CardXmlScheme {
    /**
     * Typed NUMBER, so its value is numeric rather than a flag string.
     */
    HIDE_CARD("http://schema.pugpig.com/hide-card",         Type.NUMBER),
    TYPE("http://schema.pugpig.com/card-type",              Type.STRING),
    TOPIC("http://schema.pugpig.com/card-topic",            Type.STRING),
    HEADING("http://schema.pugpig.com/card-heading",        Type.STRING),
    HEADLINE("http://schema.pugpig.com/card-headline",      Type.STRING),
    HEADLINE2("http://schema.pugpig.com/card-headline2",    Type.STRING),
    HEADLINE3("http://schema.pugpig.com/card-headline3",    Type.STRING),
    BODY("http://schema.pugpig.com/card-body",              Type.STRING),
    SPONSORED_BY_LABEL("http://schema.pugpig.com/card-sponsored-by",
                                                            Type.STRING),
    SPONSORED_BY_LOGO("http://schema.pugpig.com/card-sponsored-by-logo",
                                                            Type.IMAGE_URL),
    SPONSORED_BY_LOGO_ALT("http://schema.pugpig.com/card-sponsored-by-logo-alt",
                                                            Type.STRING),
    IMAGE("http://schema.pugpig.com/card-image",            Type.IMAGE_URL),
    IMAGE_ALT("http://schema.pugpig.com/card-image-alt",    Type.STRING),
    /**
     * Unlike the card-prefixed keys, this and SECTION_LABEL use an underscore form. The URI must
     * match the feed character for character.
     */
    SECTION_COLOR("http://schema.pugpig.com/section_main_color",
                                                            Type.COLOR),
    MATCH_TEAM_ONE_NAME("http://schema.pugpig.com/card-team1-name",
                                                            Type.STRING),
    MATCH_TEAM_TWO_NAME("http://schema.pugpig.com/card-team2-name",
                                                            Type.STRING),
    MATCH_TEAM_ONE_SCORE("http://schema.pugpig.com/card-team1-score",
                                                            Type.STRING),
    MATCH_TEAM_TWO_SCORE("http://schema.pugpig.com/card-team2-score",
                                                            Type.STRING),
    CARTOON_LOGO("http://schema.pugpig.com/card-cartoon-logo",
                                                            Type.IMAGE_URL),
    CARTOON_LOGO_ALT("http://schema.pugpig.com/card-cartoon-logo-alt",
                                                            Type.STRING),
    BYLINE("http://schema.pugpig.com/card-byline",          Type.STRING),
    BYLINE_IMAGE("http://schema.pugpig.com/card-byline-image",
                                                            Type.IMAGE_URL),
    BYLINE_IMAGE_ALT("http://schema.pugpig.com/card-byline-image-alt",
                                                            Type.STRING),
    REVIEW_RATING("http://schema.pugpig.com/card-review-rating",
                                                            Type.NUMBER),
    OBITUARY_DATE("http://schema.pugpig.com/card-date",     Type.STRING),
    /**
     * Read by RelevantSectionInCarouselDetector and SectionRail, both to match cards to tabs and
     * to detect section changes.
     */
    SECTION_LABEL("http://schema.pugpig.com/section_label", Type.STRING),
    /**
     * Fallback key. Its URI is a plain word, so a feed entry carrying that exact word would also
     * resolve here.
     */
    UNKNOWN("unknown",                                      Type.STRING);

    private final String xmlScheme;
    private final Type type;

    CardXmlScheme(String xmlScheme, Type type) {
        this.xmlScheme = xmlScheme;
        this.type = type;
    }


    public Type getType() {
        return type;
    }

    public String getXmlScheme() {
        return xmlScheme;
    }

    /**
     * Linear scan in declaration order with equals, so a null or unlisted URI returns UNKNOWN
     * rather than throwing.
     */
    public static CardXmlScheme fromXmlScheme(String type) {
        for (CardXmlScheme t : values()) {
            if (t.xmlScheme.equals(type)) {
                return t;
            }
        }
        return UNKNOWN;
    }

    /**
     * Only names the value categories. No parsing is done in this enum.
     */
    public enum Type {
        NUMBER, STRING, COLOR, IMAGE_URL
    }
}
