/*
 * Provides a Volley request base class that adds the core API's app_key, app_id and Accept headers
 * and parses JSON bodies with a shared Gson into the requested class. Cache lifetimes come from
 * fixed constants instead of server headers. The final and intermediate responses go to a listener
 * with onFinalResponse and onIntermediateResponse. Subclasses supply the Accept value and may add
 * headers on top of getHeaders.
 */
package uk.co.tellelio.kindlefire.identity.nitro.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import uk.co.tellelio.kindlefire.TurnerApplication;

public abstract class NitroRequest<T> extends Request<T> {
  /**
   * 1000 × 60 × 60 × 24 = 86,400,000 ms, i.e. an entry expires 24 hours after it is stored.
   */
  public static final long CACHE_EXPIRED = 1000 * 60 * 60 * 24;
  /**
   * An entry is fresh for only 1 s; after that, until the 24 h ttl, Volley treats it as needing a
   * refresh.
   */
  public static final long CACHE_HIT_BUT_REFRESHED = 1000;

  private static final SimpleDateFormat dateFormat =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.UK);
  private static Gson gson = new GsonBuilder().create();
  private final Class<T> responseClass;
  private final Response.Listener<T> listener;
  private boolean ignoreCacheHeaders;

  public NitroRequest(int method, String url, Class<T> clazz,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
    super(method, url, errorListener);

    responseClass = clazz;
    this.listener = listener;
    // Always true here, so parseNetworkResponse takes the fixed lifetimes from
    // parseIgnoreCacheHeaders.
    ignoreCacheHeaders = true;
  }

  public static Gson getGson() {
    return gson;
  }

  /**
   * Keeps the server Date (or 0 if absent), the ETag and the headers for conditional revalidation,
   * but ignores the Cache-Control and Expires values.
   */
  public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
    long now = System.currentTimeMillis();
    Map<String, String> headers = response.headers;
    long serverDate = 0;
    String serverEtag = null;
    String headerValue;

    headerValue = headers.get("Date");
    if (headerValue != null) {
      serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
    }

    serverEtag = headers.get("ETag");

    Cache.Entry entry = new Cache.Entry();
    entry.data = response.data;
    entry.softTtl = now + CACHE_HIT_BUT_REFRESHED;
    entry.ttl = now + CACHE_EXPIRED;
    entry.etag = serverEtag;
    entry.serverDate = serverDate;
    entry.responseHeaders = headers;

    return entry;
  }

  @Override
  protected void deliverFinalResponse(T response, boolean fromCache) {
    listener.onFinalResponse(response, fromCache);
  }

  @Override
  protected void deliverIntermediateResponse(T response) {
    listener.onIntermediateResponse(response);
  }

  protected abstract String getAcceptRequestHeader();

  @Override
  public Map<String, String> getHeaders() {
    // Builds a new map on each call, so a subclass can add to the returned map without touching
    // shared state.
    Map<String, String> headers = new HashMap<String, String>();

    headers.put("app_key", TurnerApplication.remoteConfig().getCoreApiAppKey());
    headers.put("app_id", TurnerApplication.remoteConfig().getCoreAppId());
    headers.put("Accept", getAcceptRequestHeader());
    return headers;
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    Response<T> parsed;

    try {
      // Decodes with the charset named in the Content-Type header and Volley's default otherwise.
      // Malformed JSON or an unknown charset becomes a ParseError and reaches the error listener.
      String result =
          new String(response.data, HttpHeaderParser.parseCharset(response.headers));

      if (ignoreCacheHeaders) {
        parsed = Response.success(gson.fromJson(result, responseClass),
            parseIgnoreCacheHeaders(response));
      } else {
        parsed = Response.success(gson.fromJson(result, responseClass),
            HttpHeaderParser.parseCacheHeaders(response));
      }
    } catch (UnsupportedEncodingException e) {
      parsed = Response.error(new ParseError(e));
    } catch (JsonSyntaxException jse) {
      parsed = Response.error(new ParseError(jse));
    }

    return parsed;
  }

  @Override
  protected NetworkResponse preProcessNetworkResponse(NetworkResponse response) {
    return super.preProcessNetworkResponse(response);
  }
}
