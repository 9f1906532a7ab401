package com.altero.pugpig.net.newsstand;

import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The issues on this device, one folder each under <caches>/KGIssues, named by the URL-encoded
 * issue name; so the library survives restarts.
 */
public class Library {
    private static Library sharedLibrary = null;

    private final String basePath;
    private final ArrayList<Issue> issues = new ArrayList<Issue>();
    private Issue currentlyReadingIssue;

    public static synchronized Library sharedLibrary() {
        if (sharedLibrary == null)
            sharedLibrary = new Library();
        return sharedLibrary;
    }

    private Library() {
        basePath = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "KGIssues");
        FileManager.createDirectoryAtPath(basePath, true);
        ArrayList folders = FileManager.contentsOfDirectoryAtPath(basePath);
        for (int i = 0; folders != null && i < folders.size(); i++) {
            try {
                String folder = (String) folders.get(i);
                issues.add(newIssue(URLDecoder.decode(folder, "UTF-8"), folder));
            } catch (UnsupportedEncodingException e) {
                throw new Error(e);
            }
        }
    }

    private Issue newIssue(String name, String folder) {
        String path = StringUtils.stringByAppendingPathComponent(basePath, folder);
        FileManager.createDirectoryAtPath(path, true);
        return new Issue(name, URLUtils.fileURLWithPath(path + "/"));
    }

    /**
     * Returns the issue of that name, adding it (and its folder) if there is none.
     */
    public synchronized Issue addIssueWithName(String name) {
        Issue issue = issueWithName(name);
        if (issue == null) {
            try {
                issue = newIssue(name, URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new Error(e);
            }
            issues.add(issue);
        }
        return issue;
    }

    public synchronized Issue currentlyReadingIssue() { return currentlyReadingIssue; }

    public synchronized void setCurrentlyReadingIssue(Issue issue) { currentlyReadingIssue = issue; }

    public synchronized ArrayList issues() { return new ArrayList<Issue>(issues); }

    public synchronized Issue issueWithName(String name) {
        for (Issue issue : issues) {
            if (issue.name().equals(name))
                return issue;
        }
        return null;
    }

    /**
     * Forgets the issue and deletes its folder.
     */
    public synchronized void removeIssue(Issue issue) {
        issues.remove(issue);
        if (issue == currentlyReadingIssue)
            currentlyReadingIssue = null;
        FileManager.removeItemAtURL(issue.contentURL());
    }
}
