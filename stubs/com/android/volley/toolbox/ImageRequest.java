// Stand-in for Volley (the app's changed version): a request for an image, decoded to a Bitmap no larger than
// needed for the given bounds (0 = unbounded) and cached for the given validity.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

public class ImageRequest extends Request<Bitmap> {
    private final Response.Listener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config config;
    private final long cacheValidity;

    /**
     * @param scaleType     how the image will be shown; the decoded size depends only on the bounds here
     * @param cacheValidity ms the image stays in the cache; 0 follows the response headers
     */
    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ScaleType scaleType, Bitmap.Config config, long cacheValidity,
                        Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.config = config;
        this.cacheValidity = cacheValidity;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        int wantedWidth = maxWidth > 0 ? maxWidth : options.outWidth;
        int wantedHeight = maxHeight > 0 ? maxHeight : options.outHeight;
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= wantedWidth
                && options.outHeight / (sampleSize * 2) >= wantedHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        if (bitmap == null) {
            return Response.error(new ParseError(new IllegalArgumentException("Not an image: " + getUrl())));
        }
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (cacheValidity > 0) {
            if (entry == null) {
                entry = new Cache.Entry();
                entry.data = response.data;
                entry.responseHeaders = response.headers;
            }
            entry.softTtl = System.currentTimeMillis() + cacheValidity;
            entry.ttl = entry.softTtl;
        }
        return Response.success(bitmap, entry);
    }

    @Override
    protected void deliverFinalResponse(Bitmap response, boolean fromCache) {
        listener.onFinalResponse(response, fromCache);
    }

    @Override
    protected void deliverIntermediateResponse(Bitmap response) {
        listener.onIntermediateResponse(response);
    }
}
