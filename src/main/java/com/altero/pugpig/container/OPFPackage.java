package com.altero.pugpig.container;

import com.altero.pugpig.util.XMLDOMParser;

import org.w3c.dom.Node;

import java.net.URL;

/**
 * The OPF package document of an EPUB: its manifest and reading order (spine). Hrefs resolve
 * against the package's own URL.
 */
public class OPFPackage extends XMLDOMParser {
    @Override
    public Object initWithData(byte[] data) {
        super.initWithData(data);
        registerNamespacePrefix("opf", "http://www.idpf.org/2007/opf");
        return this;
    }

    private Node manifestItemWithId(String id) {
        return id != null ? nodeFromQuery(String.format("/opf:package/opf:manifest/opf:item[@id='%s']", id)) : null;
    }

    /**
     * The spine's itemrefs, each read as the manifest item it refers to.
     */
    public OPFItemArray spine() {
        Node[] itemrefs = nodesFromQuery("/opf:package/opf:spine/opf:itemref");
        return (OPFItemArray) new OPFItemArray().initWithPackage(this, itemrefs, new OPFItemQueryBlock() {
            public Node run(OPFPackage opfPackage, Node node) {
                return opfPackage.manifestItemWithId(opfPackage.stringFromQuery("@idref", node));
            }
        });
    }

    /**
     * The table of contents: the item the spine names as toc, else the first NCX item.
     */
    public URL ncxURL() {
        Node item = manifestItemWithId(stringFromQuery("/opf:package/opf:spine/@toc"));
        if (item == null)
            item = nodeFromQuery("/opf:package/opf:manifest/opf:item[@media-type='application/x-dtbncx+xml']");
        return item != null ? urlFromQuery("@href", item) : null;
    }
}
