package com.altero.pugpig.net.newsstand;

import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The issues on this device, one folder each under <caches>/KGIssues, named by fileNameForName of
 * the issue name; so the library survives restarts.
 */
public class Library {
    private static Library sharedLibrary = null;

    private final String basePath;
    private final ArrayList<Issue> issues = new ArrayList<Issue>();
    private Issue currentlyReadingIssue;

    /**
     * A file name for any name, in letters, digits and "-" only, so that it reads the same as a
     * path and inside a URL: other characters become "_" and the hex of their UTF-8 bytes
     * ("urn:a" gives "urn_3Aa").
     */
    public static String fileNameForName(String name) {
        StringBuilder sb = new StringBuilder();
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-')
                sb.append((char) b);
            else
                sb.append(String.format("_%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static String nameForFileName(String fileName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            if (c == '_' && i + 2 < fileName.length()) {
                bytes.write(Integer.parseInt(fileName.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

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
            String folder = (String) folders.get(i);
            issues.add(newIssue(nameForFileName(folder), folder));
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
            issue = newIssue(name, fileNameForName(name));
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
