package pdfviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import pdfviewer.util.DeviceUtils;

/**
 * This class exists to encapsulate all public facing settings so they can easily and safely be provided to the PdfViewer.
 */
public final class PdfViewerSettings {
    /**
     * The chosen default tile grid cell size
     */
    public final int cellSize = 512;

    // Size of the rendered parts, smaller below API 26
    public final int partSize = Build.VERSION.SDK_INT < 26 ? 256 : 512;

    /**
     * The minimal zoom level/scale factor that can be used.
     */
    public final float minZoom = 1;

    /**
     * The medium zoom level/scale factor that the user can zoom to, starting at the minimal one.
     */
    public final float midZoom = 4;

    /**
     * The maximum zoom level/scale factor that the user can zoom to, above the other ones.
     */
    public final float maxZoom = 16;

    /**
     * The time until the event of a page being in view is triggered
     */
    public final int areaInViewDebounceTimeMillis = 200;

    /**
     * Time since the first queued area in view event after which it is triggered regardless of newer events.
     */
    public final int areaInViewDeadManTimeMillis = 1000;

    /**
     * The number of views kept left and right of the current one in the view pager.
     */
    public final int viewPagerNbOffscreenViewsLeftRight = 1;

    /**
     * Setting true shows debug dark gray (and red for funky page) outlines showing the actual rendered PDF area.
     */
    public final boolean showDebugOutlines;

    /**
     * Shows a debug grid of normalized page coordinates.
     */
    public final boolean showNormalizedGridDebugOutlines;

    /**
     * Shows a logo on the loading the page screen.
     */
    public final Bitmap loadingLogo;

    /**
     * When true, this enables rendering pdfCells for neighboring pages not currently visible in the viewPager.
     * Only enabled from API 26 on.
     */
    public final boolean shouldRenderPdfCellsForNeighbouringInvisiblePages;

    /**
     * When true, when on a tablet in landscape mode, you will get two publication pages presented next to each other.
     * When on a phone or on portrait or both, you will get only one.
     */
    private final boolean dualPageModeAllowed;

    /**
     * Whether or not to capture and treat double taps.
     */
    public final boolean doubleTapEnabled;

    /**
     * Only reachable through Builder. The fixed and API-derived fields are not parameters.
     */
    private PdfViewerSettings(boolean dualPageModeAllowed, boolean doubleTapEnabled, boolean showDebugOutlines,
        boolean showNormalizedGridDebugOutlines, Bitmap loadingLogo) {
        // Tied to the API level like partSize, so a Builder can neither carry nor change it.
        shouldRenderPdfCellsForNeighbouringInvisiblePages = Build.VERSION.SDK_INT >= 26;

        this.dualPageModeAllowed = dualPageModeAllowed;
        this.doubleTapEnabled = doubleTapEnabled;
        this.showDebugOutlines = showDebugOutlines;
        this.showNormalizedGridDebugOutlines = showNormalizedGridDebugOutlines;
        this.loadingLogo = loadingLogo;
    }

    /**
     * Reads tablet and orientation from the context on every call, so the answer can change after
     * a rotation while the settings stay the same.
     */
    public boolean shouldDisplayInDualPageMode(Context context) {
        boolean isTablet = DeviceUtils.isTablet(context);
        boolean isLandscape = DeviceUtils.isLandscape(context);
        return dualPageModeAllowed && isTablet && isLandscape;
    }

    /**
     * Copies only the five builder values. Calling build() on the result gives equal settings,
     * with the fixed and API-derived fields recomputed.
     */
    public Builder toBuilder() {
        return new Builder().withDualPageModeAllowed(this.dualPageModeAllowed).withDoubleTapEnabled(this.doubleTapEnabled)
            .withShowDebugOutlines(this.showDebugOutlines).withShowNormalizedGridDebugOutlines(this.showNormalizedGridDebugOutlines)
            .withLoadingLogo(this.loadingLogo);
    }

    /**
     * Package-private with a package-private constructor, so builders are made only inside
     * pdfviewer.view or through toBuilder.
     */
    static final class Builder {
        /**
         * Defaults: dual page mode and debug outlines off, double tap on, and no logo, which makes
         * addLogo show a progress bar.
         */
        private boolean dualPageModeAllowed = false;
        private boolean doubleTapEnabled = true;
        private boolean showDebugOutlines = false;
        private boolean showNormalizedGridDebugOutlines = false;
        private Bitmap loadingLogo = null;

        Builder() {
        }

        public Builder withLoadingLogo(Bitmap loadingLogo) {
            this.loadingLogo = loadingLogo;
            return this;
        }

        public Builder withDualPageModeAllowed(boolean dualPageModeAllowed) {
            this.dualPageModeAllowed = dualPageModeAllowed;
            return this;
        }

        public Builder withDoubleTapEnabled(boolean doubleTapEnabled) {
            this.doubleTapEnabled = doubleTapEnabled;
            return this;
        }

        public Builder withShowDebugOutlines(boolean showDebugOutlines) {
            this.showDebugOutlines = showDebugOutlines;
            return this;
        }

        public Builder withShowNormalizedGridDebugOutlines(boolean showNormalizedGridDebugOutlines) {
            this.showNormalizedGridDebugOutlines = showNormalizedGridDebugOutlines;
            return this;
        }

        public PdfViewerSettings build() {
            return new PdfViewerSettings(dualPageModeAllowed, doubleTapEnabled, showDebugOutlines, showNormalizedGridDebugOutlines, loadingLogo);
        }
    }
}
