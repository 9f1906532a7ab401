package unnamed;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of the Nitro (core identity API) request queue: plain HttpURLConnection
 * exchanges, where the Content-Type that a request puts in its headers is the one sent.
 */
public class NitroHttpStack extends HurlStack {
}
