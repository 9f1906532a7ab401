/*
 * Represents one item of an OPF package as a DOM node plus its package. It reads the item's id and
 * its href, resolved as a URL, through the package's query helpers with the stored node as the
 * context.
 */
package com.altero.pugpig.container;

import java.net.URL;

import org.w3c.dom.Node;

public class OPFItem {
    protected Node node;
    protected OPFPackage pkg;

    private Node node() {
        return node;
    }

    private OPFPackage pkg() {
        return pkg;
    }

    private void setNode(Node node) {
        this.node = node;
    }

    private void setPkg(OPFPackage opfPackage) {
        pkg = opfPackage;
    }

    public URL href() {
        return pkg.urlFromQuery("@href", node);
    }

    public String id() {
        return pkg.stringFromQuery("@id", node);
    }

    protected Object init() {
        return this;
    }

    /**
     * The package is set before the block runs because the block receives it. When a block is
     * given, id and href are read from the node it returns rather than from n.
     */
    Object initWithPackage(OPFPackage opfPackage, Node n, OPFItemQueryBlock block) {
        if (this != null) {
            setPkg(opfPackage);
            if (block != null) {
                setNode(block.run(pkg, n));
            } else {
                setNode(n);
            }
        }
        return this;
    }
}
