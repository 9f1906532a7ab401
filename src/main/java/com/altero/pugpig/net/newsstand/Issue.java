package com.altero.pugpig.net.newsstand;

import java.net.URL;

/**
 * One edition's place in the Library: a name (the document's uuid) and the folder that holds its
 * downloaded content.
 */
public class Issue {
    /** Posted with the Issue as object when all of an issue's downloads have finished. */
    public static String DownloadCompletedNotification = "NKIssueDownloadCompletedNotification";

    private final String name;
    private final URL contentURL;

    Issue(String name, URL contentURL) {
        this.name = name;
        this.contentURL = contentURL;
    }

    public String name() { return name; }

    public URL contentURL() { return contentURL; }
}
