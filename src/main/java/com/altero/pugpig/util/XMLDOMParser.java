package com.altero.pugpig.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * A namespace-aware DOM of one XML document, queried with XPath. Prefixes used in queries must be
 * registered first. Relative URLs found by urlFromQuery resolve against the base URL.
 */
public class XMLDOMParser {
    protected Document document;
    protected URL baseURL;
    protected final HashMap<String, String> namespaces = new HashMap<String, String>();
    private XPath xpath;

    public URL baseURL() { return baseURL; }

    public void setBaseURL(URL baseURL) { this.baseURL = baseURL; }

    protected Object init() { return this; }

    /**
     * Null or malformed data leaves an empty parser: every query then finds nothing.
     */
    public Object initWithData(byte[] data) {
        if (data != null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
            } catch (Exception e) {
                Helper.Log("XML parse error: %s", e);
                document = null;
            }
        }
        xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                String uri = namespaces.get(prefix);
                return uri != null ? uri : XMLConstants.NULL_NS_URI;
            }
            public String getPrefix(String uri) { return null; }
            public Iterator getPrefixes(String uri) { return null; }
        });
        return this;
    }

    public Object initWithContentsOfURL(URL url) {
        Object result = initWithData(url != null ? DataUtils.dataWithContentsOfURL(url) : null);
        setBaseURL(url);
        return result;
    }

    public void registerNamespacePrefix(String prefix, String uri) { namespaces.put(prefix, uri); }

    public Node nodeFromQuery(String query) { return nodeFromQuery(query, null); }

    public Node nodeFromQuery(String query, Node context) {
        Node[] nodes = nodesFromQuery(query, context);
        return nodes != null && nodes.length > 0 ? nodes[0] : null;
    }

    public Node[] nodesFromQuery(String query) { return nodesFromQuery(query, null); }

    /**
     * Returns an empty array when nothing matches, and null when there is no document or the query
     * is not valid XPath.
     */
    public Node[] nodesFromQuery(String query, Node context) {
        if (document == null)
            return null;
        try {
            NodeList list = (NodeList) xpath.evaluate(query, context != null ? context : document, XPathConstants.NODESET);
            Node[] nodes = new Node[list.getLength()];
            for (int i = 0; i < nodes.length; i++)
                nodes[i] = list.item(i);
            return nodes;
        } catch (XPathExpressionException e) {
            Helper.Log("XPath %s: %s", query, e);
            return null;
        }
    }

    public String stringFromQuery(String query) { return stringFromQuery(query, null); }

    /**
     * The trimmed text of the first match, or null when nothing matches.
     */
    public String stringFromQuery(String query, Node context) {
        Node node = nodeFromQuery(query, context);
        return node != null ? node.getTextContent().trim() : null;
    }

    public URL urlFromQuery(String query) { return urlFromQuery(query, null); }

    public URL urlFromQuery(String query, Node context) {
        String string = stringFromQuery(query, context);
        return string != null ? URLUtils.URLWithString(string, baseURL) : null;
    }

    /**
     * Reads an ISO 8601 date-time such as "2024-01-02T05:00:00Z" or "2024-01-02T05:00:00+01:00".
     */
    public Date dateFromQuery(String query, Node context) {
        return DateUtils.dateWithISO8601String(stringFromQuery(query, context));
    }
}
