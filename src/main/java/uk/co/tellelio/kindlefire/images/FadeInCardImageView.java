/*
 * Makes bitmaps fade in: each bitmap passed to setImageBitmap is wrapped in a two-layer
 * TransitionDrawable that starts on a transparent colour layer and cross-fades to the bitmap over
 * 1000 ms.
 */
package uk.co.tellelio.kindlefire.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FadeInCardImageView extends ImageView {
    /**
     * Static, so this one transparent drawable is the first layer of every instance's transition.
     */
    private static final Drawable placeholderDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);


    public FadeInCardImageView(Context context) {
        super(context);
    }

    public FadeInCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInCardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this path fades; setImageResource and setImageDrawable are not routed through it.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                placeholderDrawable,
                new BitmapDrawable(getContext().getResources(), bitmap)
        });
        setImageDrawable(drawable);
        drawable.startTransition(1000);
    }
}
