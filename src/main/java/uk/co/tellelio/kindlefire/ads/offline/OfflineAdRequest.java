package uk.co.tellelio.kindlefire.ads.offline;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Handles the response of a typical offline ad request.
 */
public class OfflineAdRequest extends Request<OfflineAdResponse> {

    /**
     * Shared by all requests. The registered deserializer unwraps the "ad" object instead of
     * mapping fields by name.
     */
    private static Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(OfflineAdResponse.class, new OfflineAdResponseDeserializer());
        gson = gsonBuilder.create();
    }

    private final Response.Listener<OfflineAdResponse> listener;

    /**
     * Constructor method.
     *
     * @param requestMethod the HTTP method to use
     * @param url           the URL to fetch the JSON from
     * @param listener      the listener to receive OfflineAdResponse events
     * @param errorListener the error listener
     */
    public OfflineAdRequest(
            final int requestMethod,
            final String url,
            final Response.Listener<OfflineAdResponse> listener,
            final Response.ErrorListener errorListener) {

        super(requestMethod, url, errorListener);
        this.listener = listener;
        // Responses are never stored in Volley's cache, so each position is fetched from the
        // network.
        setShouldCache(false);
    }

    /**
     * Sends the final response object to the listener.
     *
     * @param response the response data
     * @param isFresh  was the data freshly requested or served from a cache
     */
    @Override
    protected void deliverFinalResponse(final OfflineAdResponse response, boolean isFresh) {
        listener.onFinalResponse(response, isFresh);
    }

    /**
     * Sends the intermediate response object to the listener.
     *
     * @param response the response data
     */
    @Override
    protected void deliverIntermediateResponse(final OfflineAdResponse response) {
        listener.onIntermediateResponse(response);
    }

    /**
     * Parses a network response into the desired response model.
     *
     * @param networkResponse raw network response
     * @return a successfully parsed response or an error with potential cache entry
     */
    @Override
    protected Response<OfflineAdResponse> parseNetworkResponse(final NetworkResponse networkResponse) {
        Response<OfflineAdResponse> parsedResponse;

        try {
            // The body is decoded with the charset named in the response headers.
            String encoding = HttpHeaderParser.parseCharset(networkResponse.headers);
            String responseBody = new String(networkResponse.data, encoding);

            // Cache headers are still parsed, although caching is disabled for this request.
            parsedResponse = Response.success(gson.fromJson(responseBody, OfflineAdResponse.class), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            // Both an unknown charset and malformed JSON reach the error listener as a ParseError,
            // and that ends the download run.
            parsedResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            parsedResponse = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }
}
