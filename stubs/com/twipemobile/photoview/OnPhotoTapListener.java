// Stand-in for the photoview fork's OnPhotoTapListener: the single-tap callback of a PhotoViewAttacher.
package com.twipemobile.photoview;

import android.view.View;

public interface OnPhotoTapListener {
    /**
     * @param view the attached view
     * @param x    tap position in the view's unzoomed coordinates
     * @param y    tap position in the view's unzoomed coordinates
     */
    void onPhotoTap(View view, float x, float y);
}
