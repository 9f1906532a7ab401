// Stand-in for Volley (the app's changed version): loads images through a RequestQueue, keeping decoded bitmaps in
// an in-memory ImageCache.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ImageLoader {

    /** Decoded bitmaps by key. */
    public interface ImageCache {
        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);

        /** How long (ms) a fetched image stays in the disk cache. */
        long getDefaultCacheValidity();
    }

    public interface ImageListener extends Response.ErrorListener {
        /**
         * @param isImmediate true for the call made from within get(): with the cached bitmap, or with none while
         *                    the image loads
         */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /** One get() call: its URL, its bitmap once loaded, and the request that loads it. */
    public class ImageContainer {
        private final String requestUrl;
        private Bitmap bitmap;
        private Request<?> request;

        ImageContainer(String requestUrl, Bitmap bitmap) {
            this.requestUrl = requestUrl;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /** The listener is not called after this. */
        public void cancelRequest() {
            if (request != null) {
                request.cancel();
            }
        }
    }

    private final RequestQueue requestQueue;
    private final ImageCache imageCache;

    public ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0, ScaleType.CENTER_INSIDE);
    }

    public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight,
                              ScaleType scaleType) {
        final String key = "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType.ordinal() + requestUrl;
        final ImageContainer container = new ImageContainer(requestUrl, imageCache.getBitmap(key));
        listener.onResponse(container, true);
        if (container.bitmap != null) {
            return container;
        }
        container.request = requestQueue.add(new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onFinalResponse(Bitmap response, boolean fromCache) {
                deliver(response);
            }

            @Override
            public void onIntermediateResponse(Bitmap response) {
                deliver(response);
            }

            private void deliver(Bitmap response) {
                imageCache.putBitmap(key, response);
                container.bitmap = response;
                listener.onResponse(container, false);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, imageCache.getDefaultCacheValidity(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }));
        return container;
    }
}
