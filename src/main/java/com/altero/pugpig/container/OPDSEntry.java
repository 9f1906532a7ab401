/*
 * Extends the Atom entry with OPDS lookups. These cover acquisition, buy, image and thumbnail
 * links chosen by their OPDS rel URI (optionally filtered by media type), the dcterms:issued date
 * and the app:control draft flag. All of them use the inherited query helpers, so the entry must
 * first be initialised with a feed and node.
 */
package com.altero.pugpig.container;

import java.net.URL;
import java.util.Date;

public class OPDSEntry extends AtomEntry {
    public URL acquisitionBuyLink() {
        return super.urlFromQuery("atom:link[@rel='http://opds-spec.org/acquisition/buy']/@href");
    }

    public URL acquisitionBuyLinkOfType(String type) {
        return super.urlFromQuery(String.format("atom:link[@rel='http://opds-spec.org/acquisition/buy' and @type='%s']/@href", new Object[]{type}));
    }

    public URL acquisitionLink() {
        return super.urlFromQuery("atom:link[@rel='http://opds-spec.org/acquisition']/@href");
    }

    public URL acquisitionLinkOfType(String type) {
        return super.urlFromQuery(String.format("atom:link[@rel='http://opds-spec.org/acquisition' and @type='%s']/@href", new Object[]{type}));
    }

    /**
     * Returns true only when the draft element's text equals yes in any letter case. A missing
     * element or any other text gives false.
     */
    public boolean draft() {
        String result = super.stringFromQuery("app:control/app:draft");
        return result != null && result.compareToIgnoreCase("yes") == 0;
    }

    public URL imageLink() {
        return super.urlFromQuery("atom:link[@rel='http://opds-spec.org/image']/@href");
    }

    protected Object init() {
        return super.init();
    }

    public Date issuedDate() {
        return super.dateFromQuery("dcterms:issued");
    }

    public URL thumbnailLink() {
        return super.urlFromQuery("atom:link[@rel='http://opds-spec.org/image/thumbnail']/@href");
    }
}
