package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.panemanagement.DocumentPaneManagement;

/**
 * A view that shows a document one page at a time, as its delegates and the sharing services see
 * it: where its pages come from, which page is showing, its page snapshots, and script run on the
 * current page. PagedDocControlEx is the view itself.
 */
public abstract class PagedDocControl extends FrameLayout {

    /** Orientations as the pane manager and image store name them. */
    public static final int OrientationLandscape = 1;
    public static final int OrientationPortrait = 2;

    public PagedDocControl(Context context) {
        super(context);
    }

    public PagedDocControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract DocumentDataSource dataSource();

    public abstract DocumentImageStore imageStore();

    public abstract DocumentPaneManagement paneManager();

    public abstract int pageNumber();

    /**
     * Runs the script in the current page and returns its result as text, or "" without a page.
     */
    public abstract String stringByEvaluatingScript(String script);

    /**
     * A size wider than it is high is landscape; any other, square included, is portrait.
     */
    public int orientationForSize(Size size) {
        return size.width > size.height ? OrientationLandscape : OrientationPortrait;
    }
}
