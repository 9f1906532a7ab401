package com.altero.pugpig.ui;

/**
 * The kinds of row in a table of contents.
 */
public enum TableOfContentsItemType {
    Separator, Section, Article
}
