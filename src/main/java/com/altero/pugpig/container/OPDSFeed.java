package com.altero.pugpig.container;

/**
 * An OPDS catalogue feed: an Atom feed whose entries are OPDSEntry objects.
 */
public class OPDSFeed extends AtomFeed {
    @Override
    public OPDSEntry entryAtIndex(int index) {
        return (OPDSEntry) new OPDSEntry().initWithFeed(this, entries[index]);
    }
}
