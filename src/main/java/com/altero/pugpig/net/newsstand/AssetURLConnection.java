package com.altero.pugpig.net.newsstand;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.RunnableWith;

import java.net.URL;

/**
 * One download of an issue's asset, waiting in LibraryHelper's queue until a connection is free.
 * The starter does the download and must call finished() when it is over.
 */
public class AssetURLConnection {
    private final URL url;
    private final Dictionary userInfo;
    private final Issue issue;
    private final RunnableWith<AssetURLConnection> starter;

    public AssetURLConnection(URL url, Dictionary userInfo, Issue issue, RunnableWith<AssetURLConnection> starter) {
        this.url = url;
        this.userInfo = userInfo;
        this.issue = issue;
        this.starter = starter;
    }

    public URL URL() { return url; }

    public Dictionary userInfo() { return userInfo; }

    public Issue issue() { return issue; }

    void start() { starter.run(this); }

    public void finished() { LibraryHelper.connectionFinished(this); }
}
