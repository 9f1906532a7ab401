package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the thumbnails of a PagedDocThumbnailControl that fall inside this view's frame. The
 * frame is a window onto the control's content, so a page's place is its content position less
 * this view's left edge.
 */
class PagedDocThumbnailContentView extends View {

    private PagedDocThumbnailControl control;

    PagedDocThumbnailContentView(Context context) {
        super(context);
    }

    void setControl(PagedDocThumbnailControl control) {
        this.control = control;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (control == null || control.pageSize() == null || control.pageSize().width <= 0)
            return;

        Size pageSize = control.pageSize();
        float slot = pageSize.width + control.pageSeparation();
        float padding = control.horizontalPadding();
        float left = getLeft();
        int first = Math.max(0, (int) Math.floor((left - padding) / slot));
        int last = Math.min(control.numberOfPages() - 1, (int) Math.ceil((left + getWidth() - padding) / slot));

        for (int page = first; page <= last; page++) {
            Bitmap image = control.imageForPageNumber(page, control.pageOrientation());
            if (image != null) {
                float x = padding + (page * slot) - left;
                float y = control.pageSeparation();
                canvas.drawBitmap(image, null, new RectF(x, y, x + pageSize.width, y + pageSize.height), null);
            }
        }
    }
}
