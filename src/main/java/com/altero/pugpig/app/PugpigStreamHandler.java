package com.altero.pugpig.app;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Lets pugpig: command URLs and mailto: links be made as URL objects. They are handed to
 * delegates or to other applications, never fetched, so opening one fails.
 */
public class PugpigStreamHandler extends URLStreamHandler {
    public PugpigStreamHandler() { }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        throw new IOException("Cannot open " + url.getProtocol() + ": URLs");
    }
}
