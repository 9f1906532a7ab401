/*
 * Wraps one DOM node of an Atom feed together with the feed that owns it. It answers questions
 * about that entry by running relative queries through the feed's helpers, with the node as the
 * context. Every accessor delegates to the feed's string, date, URL or node query helpers.
 * initWithFeed, or initWithEntry, must therefore run before any accessor, or the unset feed and
 * node would be dereferenced. Categories and links are picked out by their scheme, rel and type
 * attributes.
 */
package com.altero.pugpig.container;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AtomEntry {
    protected AtomFeed feed;
    protected Node node;

    private void setFeed(AtomFeed feed) {
        this.feed = feed;
    }

    private void setNode(Node node) {
        this.node = node;
    }

    /**
     * A link counts as alternate when its rel is 'alternate' or when it has no rel at all, because
     * Atom treats a missing rel as alternate.
     */
    public URL alternateLink() {
        return urlFromQuery("atom:link[@rel='alternate' or not(@rel)]/@href");
    }

    /**
     * Builds, for each node the query matches, a Dictionary of its attributes keyed by attribute
     * name. Returns null when nothing matches or when no matched node has a named, valued
     * attribute. A node with no usable attributes adds no dictionary, so list positions need not
     * line up with node order: two links carrying rel and href plus one bare link give a list of
     * two dictionaries.
     */
    public ArrayList attributesForNodeFromQuery(String query) {
        ArrayList result = null;
        Node[] nodes = feed.nodesFromQuery(query, node);
        if (nodes != null && nodes.length != 0) {
            int nc = nodes.length;
            result = null;
            for (int i = 0; i < nc; i++) {
                NamedNodeMap attrs = nodes[i].getAttributes();
                Dictionary dict = null;
                for (int j = 0; j < attrs.getLength(); j++) {
                    Attr a = (Attr) attrs.item(j);
                    String name = a.getName();
                    String value = a.getValue();
                    if (name != null && value != null) {
                        // The dictionary and the result list are created lazily, so a node with no
                        // usable attributes adds nothing and an all-empty match still returns
                        // null.
                        if (dict == null) {
                            if (result == null) {
                                result = new ArrayList(nc);
                            }
                            dict = new Dictionary();
                            result.add(dict);
                        }
                        // The value goes first and the key second, which is the order the data
                        // source's objectForKey("rel") and objectForKey("href") lookups rely on.
                        dict.setObject(value, name);
                    }
                }
            }
        }
        return result;
    }

    public String author() {
        return stringFromQuery("atom:author/atom:name");
    }

    public ArrayList categories() {
        return categoriesWithScheme(null);
    }

    /**
     * A null scheme matches every category; otherwise only categories whose scheme attribute
     * equals the argument are matched. Returns null rather than an empty list when none match, and
     * each element is the category's term attribute.
     */
    public ArrayList categoriesWithScheme(String scheme) {
        String query = scheme != null ? String.format("atom:category[@scheme='%s']", scheme) : "atom:category";
        Node[] nodes = feed.nodesFromQuery(query, node);
        if (nodes == null || nodes.length == 0) {
            return null;
        }
        int nc = nodes.length;
        ArrayList result = new ArrayList(nc);
        for (int i = 0; i < nc; i++) {
            result.add(feed.stringFromQuery("@term", nodes[i]));
        }
        return result;
    }

    public String category() {
        return categoryWithScheme(null);
    }

    /**
     * Gives the term of the first matching category, or null when there is none.
     */
    public String categoryWithScheme(String scheme) {
        ArrayList categories = categoriesWithScheme(scheme);
        if (categories != null && categories.size() > 0) {
            return (String) categories.get(0);
        }
        return null;
    }

    public Date dateFromQuery(String query) {
        return feed.dateFromQuery(query, node);
    }

    /**
     * Reads the when attribute, which is where a deleted-entry node carries its deletion time.
     */
    public Date deletedDate() {
        return dateFromQuery("@when");
    }

    /**
     * A deleted entry is recognised only by its node's local name, not by namespace.
     */
    public boolean deletedEntry() {
        return node.getLocalName().equals("deleted-entry");
    }

    /**
     * For a deleted-entry node, the ref attribute holds the id of the removed entry.
     */
    public String deletedUniqueId() {
        return stringFromQuery("@ref");
    }

    public AtomFeed feed() {
        return feed;
    }

    protected Object init() {
        return this;
    }

    /**
     * Shares the other entry's feed and node references, so both objects read from the same DOM.
     */
    public Object initWithEntry(AtomEntry entry) {
        return initWithFeed(entry.feed(), entry.node());
    }

    Object initWithFeed(AtomFeed feed, Node node) {
        if (this != null) {
            setFeed(feed);
            setNode(node);
        }
        return this;
    }

    public Node node() {
        return node;
    }

    public Date publishedDate() {
        return dateFromQuery("atom:published");
    }

    public URL relatedLinkOfType(String type) {
        return urlFromQuery(String.format("atom:link[@rel='related' and @type='%s']/@href", type));
    }

    public String stringFromQuery(String query) {
        return feed.stringFromQuery(query, node);
    }

    public String summary() {
        return stringFromQuery("atom:summary");
    }

    public String title() {
        return stringFromQuery("atom:title");
    }

    public String uniqueId() {
        return stringFromQuery("atom:id");
    }

    public Date updatedDate() {
        return dateFromQuery("atom:updated");
    }

    public URL urlFromQuery(String query) {
        return feed.urlFromQuery(query, node);
    }

    public Date validityDate() {
        return dateFromQuery("dcterms:valid");
    }
}
