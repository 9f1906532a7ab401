/*
 * Exposes a PdfViewer to React Native as the "RCTReplicaReader" component and turns its props,
 * child views and callbacks into viewer calls and JS events. The "publication" prop builds a
 * document source. When every page has a PDF path it tries a static multi-file source; otherwise
 * it uses a progressive source, and later updates with the same id and viewer feed it the newly
 * available pages. React children are not added as Android children; they are kept as interstitial
 * views in an RCTInterstitialManager, and bursts of changes are merged into one posted refresh per
 * viewer. The current-publication fields are instance fields, so they track a single publication
 * across every view this manager creates, and they are reset on drop, on a new publication and on
 * host destroy.
 */
package com.belrevik;

import android.util.SparseArray;
import android.view.View;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import pdfviewer.exception.IllegalEnrichmentException;
import pdfviewer.model.Enrichment;
import pdfviewer.source.DocumentSource;
import pdfviewer.source.ProgressiveDocumentSource;
import pdfviewer.source.StaticMultiFileDocumentSource;
import pdfviewer.view.PdfViewer;

public class RCTReplicaReaderManager extends ViewGroupManager<PdfViewer<RCTInterstitialManager>> {

    /**
     * Holds at most one queued refresh per viewer. An entry exists only while its runnable is
     * queued, because the runnable removes itself when it runs and cancelling removes it too.
     */
    private final Map<PdfViewer<RCTInterstitialManager>, Runnable> pendingInterstitialRefreshes = new HashMap<>();
    /**
     * Each viewer's listener, removed in onDropViewInstance.
     */
    private final Map<PdfViewer<RCTInterstitialManager>, LifecycleEventListener> lifecycleEventListeners = new HashMap<>();

    /**
     * Name returned by getName, under which the JS side refers to this native component.
     */
    public static final String REACT_CLASS = "RCTReplicaReader";
    /**
     * The event names below double as registration names in
     * getExportedCustomDirectEventTypeConstants. The key names are handed to the listeners in
     * registerEventListeners to label fields in the event payloads.
     */
    private static final String onPageChangedEvtName = "onActivePageChanged";
    private static final String onPageChangeResultValueKeyName = "publicationPageIds";
    private static final String onTapEvtName = "onReplicaClick";
    private static final String onTapXCoordKeyName = "x";
    private static final String onTapYCoordKeyName = "y";
    private static final String onTapPageIdKeyName = "publicationPageId";
    private static final String onPercentageInViewChangedEvtName = "onPercentageInViewChanged";
    private static final String onInterstitialViewedEvtName = "onInterstitialViewed";
    private static final String onDebugLogEvtName = "onDebugLog";
    private static final String onDebugLogValueTagKeyName = "tag";
    private static final String onDebugLogValueMessageKeyName = "message";

    /**
     * Keys read from the publication prop: the top-level map, each entry of its pages array, and
     * each entry of a page's enrichment array.
     */
    private static final String publicationIdKey = "id";
    private static final String publicationPagesKey = "pages";
    private static final String pagePdfPathKey = "pdfPath";
    private static final String pagePreviewImgPathKey = "imagePath";
    private static final String pageNbKey = "pageNumber";
    private static final String pageIdKey = "publicationPageId";
    private static final String pageEnrichmentsKey = "enrichmentCoordinates";
    private static final String enrichmentImageFilePathKey = "symbolPath";
    private static final String enrichmentXCoordinateKey = "xCoordinatePage";
    private static final String enrichmentYCoordinateKey = "yCoordinatePage";
    private static final String enrichmentAlignmentXCoordinateKey = "xCoordinateAlignment";
    private static final String enrichmentAlignmentYCoordinateKey = "yCoordinateAlignment";

    /**
     * Null means no source is loaded for the tracked publication. It is assigned only after a
     * builder returns, so a throwing builder leaves it null.
     */
    private DocumentSource currPublicationDocumentSource = null;
    /**
     * Set only after a static source loads without throwing. While it is true, same-publication
     * updates skip progressive page feeding.
     */
    private boolean loadedFullPublication = false;
    /**
     * The id and viewer together decide in setPublication whether a prop change updates the loaded
     * publication or starts a new load.
     */
    private Integer currPublicationId = null;
    private PdfViewer<RCTInterstitialManager> currPublicationViewer = null;

    /**
     * Passed to every Enrichment constructor.
     */
    ReactApplicationContext mCallerContext;

    public RCTReplicaReaderManager(ReactApplicationContext reactApplicationContext) {
        super();
        mCallerContext = reactApplicationContext;
    }

    /**
     * Merges bursts of interstitial changes into one refresh. For example, three removeViewAt
     * calls before the viewer's queue runs post a single runnable. The runnable drops its own map
     * entry before updating, so a change made after it runs schedules a fresh refresh.
     */
    private void scheduleSwiperInterstitialsRefresh(PdfViewer<RCTInterstitialManager> pdfView) {
        if (pendingInterstitialRefreshes.containsKey(pdfView)) {
            return;
        }

        Runnable refreshRunnable = () -> {
            pendingInterstitialRefreshes.remove(pdfView);
            pdfView.updateSwiperInterstitials();
        };
        pendingInterstitialRefreshes.put(pdfView, refreshRunnable);
        pdfView.post(refreshRunnable);
    }

    /**
     * Called from onDropViewInstance before release, so a queued updateSwiperInterstitials does
     * not run on a released viewer.
     */
    private void cancelScheduledSwiperInterstitialsRefresh(PdfViewer<RCTInterstitialManager> pdfView) {
        Runnable refreshRunnable = pendingInterstitialRefreshes.remove(pdfView);
        if (refreshRunnable != null) {
            pdfView.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Returns true for an empty array because the loop never runs, so a publication with no pages
     * takes the static path.
     */
    private static boolean allPagesAvailable(ReadableArray pages) {
        for (int i = 0, length = pages.size(); i < length; i++) {
            if (!isPageAvailable(pages.getMap(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A page counts as available only on its PDF path: the path must be non-null and non-empty.
     * The preview image path is not checked here, so a page with a PDF but no image still makes
     * getStaticFullPublication throw, and the caller catches that.
     */
    private static boolean isPageAvailable(ReadableMap pageDescription) {
        String path = pageDescription.getString(pagePdfPathKey);
        return path != null && !path.isEmpty();
    }

    /**
     * Posted so it runs after the current UI work. It re-measures the viewer at its current size
     * with EXACTLY specs and lays it out at its current bounds, which makes the viewer lay out its
     * own contents. React Native does not do this for it, because needsCustomLayoutForChildren
     * returns true.
     */
    private static void refreshViewChildrenLayout(View viewGroup) {
        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                viewGroup.measure(View.MeasureSpec.makeMeasureSpec(viewGroup.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(viewGroup.getHeight(), View.MeasureSpec.EXACTLY));
                viewGroup.layout(viewGroup.getLeft(), viewGroup.getTop(), viewGroup.getRight(), viewGroup.getBottom());
            }
        });
    }

    /**
     * The first child creates the manager and installs it as the provider without a queued
     * refresh. Later children go to the existing manager and schedule a merged refresh. The index
     * is React's child index.
     */
    @Override
    public void addView(PdfViewer<RCTInterstitialManager> parent, View child, int index) {
        RCTInterstitialManager manager = parent.getInterstitialsProvider();
        if (manager == null) {
            manager = new RCTInterstitialManager();
            manager.addInterstitialView(child, index);
            parent.setInterstitialsProvider(manager);
        } else {
            manager.addInterstitialView(child, index);
            scheduleSwiperInterstitialsRefresh(parent);
        }
    }

    /**
     * Builds a source from page ids and enrichments only. PDF files are supplied later page by
     * page through onPageAvailable. A null page map throws IllegalArgumentException, and this
     * method is not wrapped in a catch by its callers.
     */
    private ProgressiveDocumentSource getProgressiveDocumentSource(ReadableArray pages) {
        int pageCount = pages.size();
        SparseArray<Double> ids = new SparseArray<>(pageCount);
        HashMap<Integer, ArrayList<Enrichment>> enrichments = new HashMap<>();
        for (int i = 0; i < pageCount; i++) {
            ReadableMap rctPageDescription = pages.getMap(i);
            if (rctPageDescription == null) {
                throw new IllegalArgumentException("Empty page data");
            } else {
                // Page ids are read as doubles and keyed by array position 0..n-1, the same index
                // used for onPageAvailable and updatePageEnrichments.
                ids.put(i, rctPageDescription.getDouble(pageIdKey));
            }
            ArrayList<Enrichment> pageEnrichments = getEnrichmentsFromPublicationPageMap(rctPageDescription, i);
            if (pageEnrichments != null) {
                enrichments.put(i, pageEnrichments);
            }
        }

        return new ProgressiveDocumentSource(pageCount, ids, enrichments);
    }

    /**
     * Throws IllegalArgumentException for a null page, a missing PDF or image path, or an empty
     * PDF path. An empty image path is accepted. All sparse arrays are keyed by page position.
     */
    private StaticMultiFileDocumentSource getStaticFullPublication(ReadableArray pages) throws IllegalArgumentException {
        int pageCount = pages.size();
        SparseArray<File> pdfPathAndIndex = new SparseArray<>(pageCount);
        SparseArray<File> imgPathAndIndex = new SparseArray<>(pageCount);
        SparseArray<Double> ids = new SparseArray<>(pageCount);
        HashMap<Integer, ArrayList<Enrichment>> enrichments = new HashMap<>();
        for (int i = 0; i < pageCount; i++) {
            ReadableMap rctPageDescription = pages.getMap(i);
            if (rctPageDescription == null) {
                throw new IllegalArgumentException("Empty page data");
            } else {
                String pdfPath = rctPageDescription.getString(pagePdfPathKey);
                String imgPath = rctPageDescription.getString(pagePreviewImgPathKey);
                if (pdfPath == null || imgPath == null || pdfPath.isEmpty()) {
                    throw new IllegalArgumentException("Empty page source");
                }
                pdfPathAndIndex.put(i, new File(pdfPath));
                imgPathAndIndex.put(i, new File(imgPath));
                ids.put(i, rctPageDescription.getDouble(pageIdKey));
            }
            ArrayList<Enrichment> pageEnrichments = getEnrichmentsFromPublicationPageMap(rctPageDescription, i);
            if (pageEnrichments != null) {
                enrichments.put(i, pageEnrichments);
            }
        }

        return new StaticMultiFileDocumentSource(pageCount, pdfPathAndIndex, imgPathAndIndex, ids, enrichments);
    }

    /**
     * Returns null when the enrichment array is absent or empty, or when every entry is rejected.
     * Entries whose constructor throws IllegalEnrichmentException are dropped, so three entries
     * with one invalid yield a list of two. Coordinates are narrowed from double to float.
     */
    @Nullable
    private ArrayList<Enrichment> getEnrichmentsFromPublicationPageMap(ReadableMap rctPageDescription, int pageIndex) {
        ReadableArray rctEnrichmentDescriptions = rctPageDescription.getArray(pageEnrichmentsKey);
        if (rctEnrichmentDescriptions == null || rctEnrichmentDescriptions.size() == 0) {
            return null;
        }
        ArrayList<Enrichment> enrichments = new ArrayList<>();
        for (int k = 0; k < rctEnrichmentDescriptions.size(); k++) {
            ReadableMap rctEnrichmentDescription = rctEnrichmentDescriptions.getMap(k);
            String symbolImagePath = rctEnrichmentDescription.getString(enrichmentImageFilePathKey);
            float xCoord = (float) rctEnrichmentDescription.getDouble(enrichmentXCoordinateKey);
            float yCoord = (float) rctEnrichmentDescription.getDouble(enrichmentYCoordinateKey);
            float alignmentXCoord = (float) rctEnrichmentDescription.getDouble(enrichmentAlignmentXCoordinateKey);
            float alignmentYCoord = (float) rctEnrichmentDescription.getDouble(enrichmentAlignmentYCoordinateKey);

            try {
                Enrichment newElement = new Enrichment(mCallerContext, xCoord, yCoord, alignmentXCoord, alignmentYCoord, symbolImagePath);
                enrichments.add(newElement);
            } catch (IllegalEnrichmentException e) {
                // Invalid enrichments are skipped; the remaining ones are kept
            }
        }
        return enrichments.size() == 0 ? null : enrichments;
    }

    /**
     * Maps each event name to a registrationName of the same text, so the JS component receives
     * each event through a prop of that name, such as onActivePageChanged.
     */
    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(onPageChangedEvtName, MapBuilder.of("registrationName", onPageChangedEvtName))
                .put(onTapEvtName, MapBuilder.of("registrationName", onTapEvtName))
                .put(onDebugLogEvtName, MapBuilder.of("registrationName", onDebugLogEvtName))
                .put(onPercentageInViewChangedEvtName, MapBuilder.of("registrationName", onPercentageInViewChangedEvtName))
                .put(onInterstitialViewedEvtName, MapBuilder.of("registrationName", onInterstitialViewedEvtName))
                .build();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Each viewer gets its own lifecycle listener, kept in lifecycleEventListeners so that
     * onDropViewInstance can unregister it. Resume re-runs the forced layout. Host destroy clears
     * the shared publication state, so the next publication prop goes through the new-load branch.
     */
    @Override
    protected PdfViewer<RCTInterstitialManager> createViewInstance(ThemedReactContext reactContext) {
        PdfViewer<RCTInterstitialManager> pdfView = new PdfViewer<>(reactContext);
        registerEventListeners(pdfView);
        LifecycleEventListener lifecycleEventListener;
        reactContext.addLifecycleEventListener(lifecycleEventListener =
                new LifecycleEventListener() {
                    @Override
                    public void onHostResume() {
                        refreshViewChildrenLayout(pdfView);
                    }

                    @Override
                    public void onHostPause() {
                    }

                    @Override
                    public void onHostDestroy() {
                        resetPublicationManagementVariables();
                    }
                });
        lifecycleEventListeners.put(pdfView, lifecycleEventListener);

        return pdfView;
    }

    /**
     * Cancels the pending refresh before release, clears the shared publication state whether or
     * not this view was the tracked viewer, and unregisters the listener using the view's own
     * React context.
     */
    @Override
    public void onDropViewInstance(PdfViewer<RCTInterstitialManager> pdfView) {
        super.onDropViewInstance(pdfView);
        cancelScheduledSwiperInterstitialsRefresh(pdfView);
        resetPublicationManagementVariables();
        UIManagerHelper.getReactContext(pdfView).removeLifecycleEventListener(lifecycleEventListeners.remove(pdfView));
        pdfView.release();
    }

    @Override
    public int getChildCount(PdfViewer<RCTInterstitialManager> parent) {
        int count = 0;
        if (parent != null) {
            final RCTInterstitialManager manager = parent.getInterstitialsProvider();
            if (manager != null) {
                count = manager.getInterstitialViewCount();
            }
        }
        return count;
    }

    @Override
    public View getChildAt(PdfViewer<RCTInterstitialManager> parent, int index) {
        View view = null;
        if (parent != null) {
            final RCTInterstitialManager manager = parent.getInterstitialsProvider();
            if (manager != null) {
                view = manager.getInterstitialViewAt(index);
            }
        }
        return view;
    }

    @Override
    public void removeViewAt(PdfViewer<RCTInterstitialManager> parent, int index) {
        if (parent != null) {
            final RCTInterstitialManager manager = parent.getInterstitialsProvider();
            if (manager != null) {
                manager.removeInterstitialViewAt(index);
                scheduleSwiperInterstitialsRefresh(parent);
            }
        }
    }

    @Override
    public void removeView(PdfViewer<RCTInterstitialManager> parent, View child) {
        if (parent != null && child != null) {
            final RCTInterstitialManager manager = parent.getInterstitialsProvider();
            if (manager != null) {
                manager.removeInterstitialView(child);
                scheduleSwiperInterstitialsRefresh(parent);
            }
        }
    }

    /**
     * An IllegalArgumentException from building or loading the static source, for example a page
     * without an image path, switches to a progressive source that is fed every page that already
     * has a PDF. loadedFullPublication then stays false, so later updates can add the remaining
     * pages.
     */
    private void loadStaticFullPublication(PdfViewer<RCTInterstitialManager> pdfView, ReadableArray pages) {
        try {
            currPublicationDocumentSource = getStaticFullPublication(pages);
            pdfView.load(currPublicationDocumentSource);
            loadedFullPublication = true;
        } catch (IllegalArgumentException e) {
            currPublicationDocumentSource = getProgressiveDocumentSource(pages);
            pdfView.load(currPublicationDocumentSource);
            loadAvailableProgressivePages(pages);
        }
    }

    /**
     * Installs a progressive source and immediately hands it the PDFs already present in the prop.
     */
    private void loadProgressivePublication(PdfViewer<RCTInterstitialManager> pdfView, ReadableArray pages) {
        currPublicationDocumentSource = getProgressiveDocumentSource(pages);
        pdfView.load(currPublicationDocumentSource);
        loadAvailableProgressivePages(pages);
    }

    /**
     * Trace: publication id 7 arrives with 2 of 3 pages having PDF paths, so a progressive source
     * is loaded with pages 0 and 1. The next prop with id 7 on the same viewer adds a path for
     * page 2, and loadAvailableProgressivePages feeds only index 2. A different id or viewer
     * resets the state and reloads. The id is read with getInt.
     */
    @ReactProp(name = "publication")
    public void setPublication(PdfViewer<RCTInterstitialManager> pdfView,
                               ReadableMap publication) {
        Integer newPublicationId = publication.getInt(publicationIdKey);
        ReadableArray rctPagesDescriptions = publication.getArray(publicationPagesKey);

        if (currPublicationId != null && currPublicationId.equals(newPublicationId) && currPublicationViewer == pdfView) {
            // Existing publication update, adjust mode if needed
            if (currPublicationDocumentSource == null) {
                // The source is null here when an earlier load for this id threw before a source
                // was assigned, so a progressive load is tried again.
                loadProgressivePublication(pdfView, rctPagesDescriptions);
            } else if (!loadedFullPublication) {
                // Static publications ignore further page updates. Only progressive ones are
                // offered newly available pages.
                loadAvailableProgressivePages(rctPagesDescriptions);
            }
        } else {
            // New publication load, reset management variables to reload source
            resetPublicationManagementVariables();
            // Identity is recorded before loading, so it stays set even if the load below throws.
            currPublicationId = newPublicationId;
            currPublicationViewer = pdfView;
            if (allPagesAvailable(rctPagesDescriptions)) {
                loadStaticFullPublication(pdfView, rctPagesDescriptions);
            } else {
                loadProgressivePublication(pdfView, rctPagesDescriptions);
            }
        }
        // Runs on every publication prop, after loading, so enrichment changes apply both to new
        // and to updated publications.
        loadEnrichments(rctPagesDescriptions);
    }

    /**
     * Like the other simple setters below, this forwards the value to the viewer and then forces a
     * posted re-layout.
     */
    @ReactProp(name = "dualPageModeAllowed", defaultBoolean = false)
    public void setDualPageModeAllowed(PdfViewer<RCTInterstitialManager> pdfView, boolean dualPageModeAllowed) {
        pdfView.setDualPageModeAllowed(dualPageModeAllowed);
        refreshViewChildrenLayout(pdfView);
    }

    /**
     * Jumps whenever the prop value changes, not only on first display. The default is page 0.
     */
    @ReactProp(name = "initialPage", defaultInt = 0)
    public void setInitialPage(PdfViewer<RCTInterstitialManager> pdfView, int initialPage) {
        pdfView.jumpTo(initialPage);
        refreshViewChildrenLayout(pdfView);
    }

    /**
     * The path is passed through unchanged to the viewer.
     */
    @ReactProp(name = "pagePlaceholderPath")
    public void setPagePlaceholderPath(PdfViewer<RCTInterstitialManager> pdfView, String imagePath) {
        pdfView.setPlaceholderAbsoluteFilePath(imagePath);
        refreshViewChildrenLayout(pdfView);
    }

    @ReactProp(name = "showDebugOutlines")
    public void setShowDebugOutlines(PdfViewer<RCTInterstitialManager> pdfView, boolean showDebugOutlines) {
        pdfView.setShowDebugOutlines(showDebugOutlines);
        refreshViewChildrenLayout(pdfView);
    }

    @ReactProp(name = "showNormalizedGridDebugOutlines")
    public void setShowNormalizedGridDebugOutlines(PdfViewer<RCTInterstitialManager> pdfView, boolean showNormalizedGridDebugOutlines) {
        pdfView.setShowNormalizedGridDebugOutlines(showNormalizedGridDebugOutlines);
        refreshViewChildrenLayout(pdfView);
    }

    @ReactProp(name = "doubleTapEnabled", defaultBoolean = true)
    public void setDoubleTapEnabled(PdfViewer<RCTInterstitialManager> pdfView, boolean enabled) {
        pdfView.setDoubleTapEnabled(enabled);
        refreshViewChildrenLayout(pdfView);
    }

    /**
     * Follows the same first-time pattern as addView: a new manager receives the placements before
     * it is installed, and an existing one gets them followed by a merged refresh. The array is
     * converted by RCTUtils.
     */
    @ReactProp(name = "interstitialPlacements")
    public void setInterstitialPlacements(PdfViewer<RCTInterstitialManager> pdfView, ReadableArray interstitialPlacements) {
        RCTInterstitialManager manager = pdfView.getInterstitialsProvider();
        if (manager == null) {
            manager = new RCTInterstitialManager();
            manager.setInterstitialPlacements(RCTUtils.readableArrayToListOfPlacements(interstitialPlacements));
            pdfView.setInterstitialsProvider(manager);
        } else {
            manager.setInterstitialPlacements(RCTUtils.readableArrayToListOfPlacements(interstitialPlacements));
            scheduleSwiperInterstitialsRefresh(pdfView);
        }
    }

    /**
     * Does nothing unless the current source is progressive. Pages the source already contains are
     * skipped, so repeated props do not add a page twice. Indexes are array positions.
     */
    private void loadAvailableProgressivePages(ReadableArray rctPagesDescriptions) {
        if (currPublicationDocumentSource != null && currPublicationDocumentSource.isProgressive()) {
            for (int index = 0, max = rctPagesDescriptions.size(); index < max; index++) {
                ReadableMap rctPageDescription = rctPagesDescriptions.getMap(index);
                if (isPageAvailable(rctPageDescription) && !((ProgressiveDocumentSource) currPublicationDocumentSource).containsPage(index)) {
                    ((ProgressiveDocumentSource) currPublicationDocumentSource).onPageAvailable(index, new File(rctPageDescription.getString(pagePdfPathKey)));
                }
            }
        }
    }

    /**
     * Null page maps are skipped. Pages with no valid enrichments receive an empty list rather
     * than null.
     */
    private void loadEnrichments(ReadableArray rctPagesDescriptions) {
        if (currPublicationDocumentSource != null) {
            for (int index = 0, max = rctPagesDescriptions.size(); index < max; index++) {
                ReadableMap rctPageDescription = rctPagesDescriptions.getMap(index);
                if (rctPageDescription != null) {
                    ArrayList<Enrichment> pageEnrichments = getEnrichmentsFromPublicationPageMap(rctPageDescription, index);
                    currPublicationDocumentSource.updatePageEnrichments(index, pageEnrichments == null ? new ArrayList<>() : pageEnrichments);
                }
            }
        }
    }

    /**
     * After this, setPublication treats the next prop as a new publication, because
     * currPublicationId is null.
     */
    private void resetPublicationManagementVariables() {
        loadedFullPublication = false;
        currPublicationId = null;
        currPublicationDocumentSource = null;
        currPublicationViewer = null;
    }

    /**
     * Registers the listeners that forward viewer events to React Native.
     *
     * @param pdfView viewer whose callbacks are set
     */
    private void registerEventListeners(PdfViewer<RCTInterstitialManager> pdfView) {
        // Each listener receives the viewer and the event and key names it emits with. They are
        // installed once per viewer, at creation.
        ReplicaReaderOnPageChangeListener onPageChangeListener = new ReplicaReaderOnPageChangeListener(onPageChangedEvtName, onPageChangeResultValueKeyName, pdfView);
        pdfView.callbacks.setOnPageChange(onPageChangeListener);
        ReplicaReaderOnTapListener onTapListener = new ReplicaReaderOnTapListener(onTapEvtName, onTapPageIdKeyName, onTapXCoordKeyName, onTapYCoordKeyName, pdfView);
        pdfView.callbacks.setOnPageTap(onTapListener);
        ReplicaReaderOnPercentageInViewChangedListener onPercentageInViewListener = new ReplicaReaderOnPercentageInViewChangedListener(onPercentageInViewChangedEvtName, pdfView);
        pdfView.callbacks.setOnVisibleAreaChangeListener(onPercentageInViewListener);
        ReplicaReaderOnDebugLogListener onDebugLogListener = new ReplicaReaderOnDebugLogListener(onDebugLogEvtName, onDebugLogValueTagKeyName, onDebugLogValueMessageKeyName, pdfView);
        pdfView.callbacks.setOnDebugLogListener(onDebugLogListener);
        ReplicaReaderOnInterstitialViewedListener onInterstitialViewedListener = new ReplicaReaderOnInterstitialViewedListener(onInterstitialViewedEvtName, pdfView);
        pdfView.callbacks.setOnInterstitialImpressionListener(onInterstitialViewedListener);
    }

    /**
     * Returning true stops React Native from positioning this viewer's children itself, which is
     * why refreshViewChildrenLayout forces measure and layout.
     */
    @Override
    public boolean needsCustomLayoutForChildren() {
        return true;
    }
}
