package com.altero.pugpig.container;

import com.altero.pugpig.util.XMLDOMParser;

import org.w3c.dom.Node;

/**
 * An Atom feed. Its entries are the feed's entry elements and its tombstone deleted-entry
 * elements, in document order. Queries may use the prefixes atom, app, dcterms and at.
 */
public class AtomFeed extends XMLDOMParser {
    protected Node[] entries;

    @Override
    public Object initWithData(byte[] data) {
        super.initWithData(data);
        registerNamespacePrefix("atom", "http://www.w3.org/2005/Atom");
        registerNamespacePrefix("app", "http://www.w3.org/2007/app");
        registerNamespacePrefix("dcterms", "http://purl.org/dc/terms/");
        registerNamespacePrefix("at", "http://purl.org/atompub/tombstones/1.0");
        entries = nodesFromQuery("/atom:feed/atom:entry | /atom:feed/at:deleted-entry");
        return this;
    }

    public int numberOfEntries() {
        return entries != null ? entries.length : 0;
    }

    public AtomEntry entryAtIndex(int index) {
        return (AtomEntry) new AtomEntry().initWithFeed(this, entries[index]);
    }
}
