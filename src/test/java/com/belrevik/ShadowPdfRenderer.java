/*
 * Replaces PdfRenderer and PdfRenderer.Page for the tests. The renderer's constructor parses the
 * MediaBox size from the start of the file, and every renderer reports one page. openPage builds a
 * real Page object whose constructor ShadowPage replaces; this links the page to the renderer's
 * shadow, so the page's size and drawing come from the parsed box. render paints the transformed
 * page rectangle in PAGE_COLOUR over the destination bitmap.
 */
package com.belrevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PdfRenderer's engine (pdfium) is native and not in Robolectric. In the tests a page is as big as
 * the MediaBox of its file and renders as one solid colour; a file without one does not open.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    static final int PAGE_COLOUR = 0xFF3366CC;
    /**
     * Matches only a box whose origin is written as 0 0 and whose sizes are integers; "/MediaBox
     * [0 0 100 200]" gives 100 and 200.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)\\s*]");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private int width;
    private int height;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        byte[] bytes = new byte[4096];
        // Makes one read of at most 4096 bytes, so a box further into the file is not found. An
        // empty file gives -1, which Math.max turns into an empty string and therefore into the
        // IOException.
        int length = new FileInputStream(input.getFileDescriptor()).read(bytes);
        Matcher matcher = MEDIA_BOX.matcher(new String(bytes, 0, Math.max(0, length), StandardCharsets.ISO_8859_1));
        if (!matcher.find()) {
            throw new IOException("not a PDF file");
        }
        width = Integer.parseInt(matcher.group(1));
        height = Integer.parseInt(matcher.group(2));
    }

    @Implementation
    protected int getPageCount() {
        return 1;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Calls Page's constructor through reflection with this renderer and the index; the index
        // is not checked.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        // Closing the renderer closes the descriptor it was given.
        input.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer renderer;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Shadow.extract gives the owning renderer's shadow, and the page reports that
            // shadow's parsed width and height.
            this.renderer = Shadow.extract(renderer);
        }

        @Implementation
        protected int getWidth() {
            return renderer.width;
        }

        @Implementation
        protected int getHeight() {
            return renderer.height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Maps the page rectangle through transform and fills it; destClip and renderMode are
            // not used, and pixels outside the mapped rectangle keep their colour. A matrix
            // scaling by 2 fills 200 x 400 pixels for a 100 x 200 page.
            RectF page = new RectF(0, 0, renderer.width, renderer.height);
            transform.mapRect(page);
            Paint paint = new Paint();
            paint.setColor(PAGE_COLOUR);
            new Canvas(destination).drawRect(page, paint);
        }

        @Implementation
        protected void close() {
        }
    }
}
