package com.altero.pugpig.ui;

/**
 * One row of a table of contents: the page it leads to and its kind.
 */
class TableOfContentsRowItem {
    int page;
    TableOfContentsItemType type;
}
