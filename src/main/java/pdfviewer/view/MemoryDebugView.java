/*
 * A text overlay on a semi-transparent black background. Callers refresh its text through
 * updateMemoryUsage and toggle it with setIsVisible, where GONE takes no layout space.
 */
package pdfviewer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Debug overlay that shows the Java heap in use.
 */
public class MemoryDebugView extends TextView {
    private static final long MB = 1024 * 1024;

    public MemoryDebugView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
    }

    public void setIsVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated memory minus free memory, cut to whole megabytes.
        long used = (runtime.totalMemory() - runtime.freeMemory()) / MB;
        setText("Heap " + used + " / " + runtime.maxMemory() / MB + " MB");
    }
}
