/*
 * Presents a set of OPF nodes as OPFItem objects. It keeps the package, the raw nodes and an
 * optional query block, and hands the block to every item it builds so each item maps its node the
 * same way.
 */
package com.altero.pugpig.container;

import org.w3c.dom.Node;

public class OPFItemArray {
    protected Node[] nodes;
    protected OPFPackage pkg;
    protected OPFItemQueryBlock query;

    private Node[] nodes() {
        return nodes;
    }

    private OPFPackage pkg() {
        return pkg;
    }

    private OPFItemQueryBlock query() {
        return query;
    }

    private void setNodes(Node[] nodeArr) {
        nodes = nodeArr;
    }

    private void setPkg(OPFPackage opfPackage) {
        pkg = opfPackage;
    }

    private void setQuery(OPFItemQueryBlock oPFItemQueryBlock) {
        query = oPFItemQueryBlock;
    }

    protected Object init() {
        return this;
    }

    Object initWithPackage(OPFPackage opfPackage, Node[] nodeArr, OPFItemQueryBlock block) {
        if (this != null) {
            setPkg(opfPackage);
            setNodes(nodeArr);
            setQuery(block);
        }
        return this;
    }

    /**
     * A new OPFItem is built on every call, with no caching. The index must lie between 0 and
     * numberOfItems() minus 1.
     */
    public OPFItem itemAtIndex(int i) {
        return (OPFItem) new OPFItem().initWithPackage(pkg, nodes[i], query);
    }

    /**
     * A null node array counts as zero items.
     */
    public int numberOfItems() {
        return nodes != null ? nodes.length : 0;
    }
}
