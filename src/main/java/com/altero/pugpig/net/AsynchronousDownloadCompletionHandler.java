package com.altero.pugpig.net;

/**
 * Called on the main thread when an AsynchronousDownloader has finished. On failure error is set;
 * data is null when the body went to an output stream.
 */
public interface AsynchronousDownloadCompletionHandler {
    void run(URLResponse response, byte[] data, Exception error);
}
