package uk.co.tellelio.kindlefire.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import uk.co.tellelio.kindlefire.images.cache.EditionImageCacheManager;

/**
 * An ImageView that loads remote images through the current edition's image cache and fades
 * them in once loaded.
 */

public class CardImageView extends ImageView {
    /**
     * Shared by every instance; each setImageBitmap call fades from this drawable into the new
     * bitmap.
     */
    private static final Drawable placeholderDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);

    int defaultImageResId;
    int errorImageResId;
    String imageUrl;

    private ImageLoader.ImageContainer imageContainer;

    public CardImageView(Context context) {
        this(context, null);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Without a default image, a null bitmap is set, which still goes through the fade in
     * setImageBitmap.
     */
    private void showDefaultImage() {
        // Show default image, if provided
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    /**
     * fromLayout is true only when called from onLayout. It decides whether an immediate response
     * must be posted rather than applied at once.
     */
    void loadImage(final boolean fromLayout) {
        int width = getWidth();
        int height = getHeight();
        ImageView.ScaleType scaleType = getScaleType();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Only request if widths and heights (or views configured to wrap those dimensions are available)
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // Before the first layout both sizes are 0, so the request is deferred. onLayout calls
        // this again once the view has a size. Only when both are 0 is it skipped; one known
        // dimension is enough.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(imageUrl)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showDefaultImage();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {

            // the pre-existing url is the same - skip with no changes
            if (imageContainer.getRequestUrl().equals(imageUrl)) {
                // onLayout runs this on every layout pass, so an unchanged URL must not restart
                // the request.
                return;
            }

            // the pre-existing url changed - cancel
            else {
                imageContainer.cancelRequest();
                showDefaultImage();
            }
        }

        // Calculate the max image width / height to use while ignoring WRAP_CONTENT dimens.
        width = wrapWidth ? 0 : width;
        height = wrapHeight ? 0 : height;

        imageContainer = EditionImageCacheManager.instanceForCurrentlyReadingDocument()
                .getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no error image set, the image already shown stays in place.
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // Applying a bitmap here would request a layout from inside onLayout.
                // deliverResponse passes false so the posted call takes the normal branch below,
                // including the URL check.
                if (isImmediate && fromLayout) {
                    // Delivered immediately during layout, so defer handling until the next loop.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            deliverResponse(response);
                        }
                    });
                } else if (response.getRequestUrl().equals(imageUrl)) {
                    // only handle responses for the url this view still wants
                    if (response.getBitmap() != null) {
                        setImageBitmap(response.getBitmap());
                    }

                    // fall back to the default image, if provided
                    else if (defaultImageResId != 0) {
                        // With no bitmap and no default, the current drawable stays.
                        setImageResource(defaultImageResId);
                    }
                }
            }

            private void deliverResponse(ImageLoader.ImageContainer response) {
                onResponse(response, false);
            }
        }, width, height, scaleType);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so state-dependent drawables show the new state.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing imageContainer means a reattach requests the URL again instead of returning
        // early on an unchanged URL.
        if (imageContainer != null) {

            // Cancel the pending request
            imageContainer.cancelRequest();
            setImageBitmap(null);
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImage(true);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    public void setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                placeholderDrawable,
                new BitmapDrawable(getContext().getResources(), bitmap)
        });
        setImageDrawable(drawable);
        // The fade lasts 1000 ms.
        drawable.startTransition(1000);
    }

    /**
     * Sets URL of an image to be loaded. A previous request using this ImageView is automatically
     * canceled.
     * <p/>
     * If the download fails, the previous image will be presented unless errorImageResId has been
     * specified.
     */
    public void setImageUrl(String url) {
        imageUrl = url;

        // The request will only be performed if there are heights available
        loadImage(false);
    }
}
