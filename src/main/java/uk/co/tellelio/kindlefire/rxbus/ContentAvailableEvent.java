/*
 * Event value that carries one Document, set once at construction and stored with no null check.
 */
package uk.co.tellelio.kindlefire.rxbus;

import com.altero.pugpig.net.Document;

public class ContentAvailableEvent {
    private final Document document;

    public ContentAvailableEvent(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
