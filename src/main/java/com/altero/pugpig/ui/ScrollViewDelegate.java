package com.altero.pugpig.ui;

/**
 * Told by a ScrollView as it scrolls, is dragged and decelerates.
 */
public interface ScrollViewDelegate {
    void scrollViewDidScroll(ScrollView scrollView);
    void scrollViewWillBeginDragging(ScrollView scrollView);
    void scrollViewDidEndDragging(ScrollView scrollView, boolean willDecelerate);
    void scrollViewWillBeginDecelerating(ScrollView scrollView);
    void scrollViewDidEndDecelerating(ScrollView scrollView);
}
