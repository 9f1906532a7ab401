/*
 * Reads a named asset fully into memory, decodes it as UTF-8 and evaluates it in the given
 * WebView; failures to open or read are logged, not thrown.
 */
package uk.co.tellelio.kindlefire.util;

import android.content.Context;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs one of the app's scripts (assets) in a page's WebView.
 */
public class WebViewJSInjector {
    private static final TurnerLog log = TurnerLog.getLogger(WebViewJSInjector.class);

    private final Context context;
    private final WebView webView;

    public WebViewJSInjector(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void injectJavascriptFileFromAssets(String fileName) {
        try (InputStream input = context.getAssets().open(fileName)) {
            ByteArrayOutputStream script = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream;
            // try-with-resources closes the stream.
            for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
                script.write(buffer, 0, read);
            }
            // No callback is passed, so the script's result is ignored.
            webView.evaluateJavascript(script.toString("UTF-8"), null);
        } catch (IOException e) {
            log.e("Unable to inject script " + fileName, e);
        }
    }
}
