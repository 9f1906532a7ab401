package com.altero.pugpig.container;

import org.w3c.dom.Node;

/**
 * Maps a node of an OPF package to the node an OPFItem should wrap.
 */
public interface OPFItemQueryBlock {
    Node run(OPFPackage opfPackage, Node node);
}
