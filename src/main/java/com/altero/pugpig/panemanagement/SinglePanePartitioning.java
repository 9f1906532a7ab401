/*
 * Treats every page of the data source as one pane, lays web views side by side horizontally by
 * pane index, and saves page snapshots into an image store keyed by page number and orientation
 * text. A snapshot request checks the web view's page tag and the current orientation. If the
 * store lacks that image, it defers a capture through Dispatch, which saves the bitmap and checks
 * the store again. The done callback runs on whichever path ends without a new capture scheduled.
 * The snapshot methods use imageStore without a null check, so it must be set first.
 */
package com.altero.pugpig.panemanagement;

import android.graphics.Bitmap;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.ui.Rect;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.ui.ViewUtils;
import com.altero.pugpig.ui.WebView;
import com.altero.pugpig.util.Dispatch;

import java.util.ArrayList;
import java.util.Arrays;

/*
@class SinglePanePartitioning

Treats each page as a single pane, and does very little else.
*/

public class SinglePanePartitioning implements DocumentPaneManagement
{	
	protected DocumentDataSource dataSource;
	protected DocumentImageStore imageStore;
	
	public Object init() { return this; }
	public Object initWithPath(String path) { return this; }

	/*-- Setup ------------------------------------------------------------------------------------*/	

	public void setDataSource(DocumentDataSource source) { dataSource = source; }
	public DocumentDataSource dataSource() { return dataSource; }
	
	public void setImageStore(DocumentImageStore store) { imageStore = store; }
	public DocumentImageStore imageStore() { return imageStore; }

	/*-- Relationship between pages, panes and webviews -------------------------------------------*/

	public boolean canChangeWidth() { return false; }
	
	public boolean canTakeForegroundSnapshots() { return true; }
	
	/**
	 * The pane count equals the page count, and is zero while no data source is set.
	 */
	public int numberOfPanesInOrientation(int interfaceOrientation) { return dataSource != null ? dataSource.numberOfPages() : 0; }
	public int offsetForPaneNumber(int paneNumber, int interfaceOrientation) { return 0; }
	public int widthForPageNumber(int pageNumber, int interfaceOrientation) { return 1; }
	/**
	 * Page and pane numbers are the same value because every page has width 1 and offset 0.
	 */
	public int pageForPaneNumber(int paneNumber, int interfaceOrientation) { return paneNumber; }
	public int paneForPageNumber(int pageNumber, int interfaceOrientation) { return pageNumber; }
	public float fractionalPageFromPane(float paneNumber, int interfaceOrientation) { return paneNumber; }

	public boolean isVerticalLayout() { return false; }
	
	public boolean canScrollPageNumber(int page, int interfaceOrientation) { return true; }
		
	/*-- Managing WebViews ------------------------------------------------------------------------*/

	public boolean layoutWebView(WebView webView, Size size, int interfaceOrientation) { return false; }

	public void displayWebView(WebView webView, int paneNumber, Size constrainedSize, int interfaceOrientation)
	{
		// Panes sit end to end along the x axis; for example, pane 3 at width 768 starts at left
		// 2304.
		float left = paneNumber * constrainedSize.width;		
		ViewUtils.setViewFrame(webView, new Rect(left, 0.0F, constrainedSize.width, constrainedSize.height));
	}
	
	public int paneFromFragment(String fragment, WebView webView, Size webViewSize, int interfaceOrientation) { return -1; }
	public void resetPageNumber(int pageNumber) {}
	public void resetAllPages() {}
	
	/*-- Persistent state for panes ---------------------------------------------------------------*/
	
	public Object persistentStateForPaneNumber(int paneNumber, int interfaceOrientation) { return new Integer(paneNumber); }
	/**
	 * This expects the Number made by persistentStateForPaneNumber; any other type throws
	 * ClassCastException and null throws NullPointerException.
	 */
	public int paneFromPersistentState(Object stateObj, int interfaceOrientation) { return ((Number)stateObj).intValue(); }
	
	/*-- Data source interface --------------------------------------------------------------------*/

	public boolean hasSnapshotsForPageNumber(int pageNumber, int interfaceOrientation) 
	{
		// The orientation becomes its decimal string as the store key, so 2 becomes "2", the same
		// key format the save step uses.
		return imageStore.hasImageForPageNumber(pageNumber, String.format("%d", interfaceOrientation));
	}
	
	public Bitmap snapshotForPaneNumber(int paneNumber, int interfaceOrientation, int assetContentVersion)
	{
		// The pane number is passed as the page number, which holds only because panes map one to
		// one onto pages.
		return imageStore.imageForPageNumber(paneNumber, String.format("%d", interfaceOrientation), assetContentVersion);
	}
	
	public void takeSnapshotsForWebView(WebView webView, Size maxSize, int interfaceOrientation, 
									    SnapshotProgressCallback progressCallback, SnapshotCompletionCallback doneCallback)
	{
		boolean didSnapshot = false;
		if (dataSource != null) {
			// The web view's tag must hold a Number page index, or this cast throws.
			int pageNumber = ((Number)webView.getTag()).intValue();
			if (pageNumber >= 0 && pageNumber < dataSource.numberOfPages() && interfaceOrientationMatchesOrientation(interfaceOrientation)) {
				didSnapshot = scheduleSnapshotForPageNumber(pageNumber, webView, interfaceOrientation, progressCallback, doneCallback);
			}
		}
		// When nothing was deferred, completion is reported right away; otherwise the deferred
		// capture reports it later.
		if (!didSnapshot) { doneCallback.run(webView); }
	}
	
	// Only snapshot when the current device orientation matches the requested one
	private boolean interfaceOrientationMatchesOrientation(int interfaceOrientation)
	{
		// Device value 2 matches requested 1, device value 1 matches requested 2, and device value
		// 3 matches any request.
		int orientation = Application.orientation();
		return (orientation == 2 && interfaceOrientation == 1)
				|| (orientation == 1 && interfaceOrientation == 2)
				|| (orientation == 3);
	}
	
	private boolean scheduleSnapshotForPageNumber(int pageNumber, WebView webView, int interfaceOrientation, 
											   	  SnapshotProgressCallback progressCallback, SnapshotCompletionCallback doneCallback)
	{
		boolean didScheduleSnapshot = true;
		if (!imageStore.hasImageForPageNumber(pageNumber, String.format("%d", interfaceOrientation))) {		
			// Progress is reported as not finished before the capture is deferred.
			progressCallback.run(0, false);
			// The arguments go into a list in a fixed order that takeSnapshotWithParms unpacks by
			// index. The method is found by its name string, so renaming it breaks this call. A
			// zero delay still defers the capture instead of running it inline.
			Dispatch.performSelectorAfterDelay(this, "takeSnapshotWithParms", new ArrayList<Object>(Arrays.asList(webView, new Integer(interfaceOrientation), new Integer(pageNumber), progressCallback, doneCallback)), 0);
		} else {
			didScheduleSnapshot = false;
		}
		return didScheduleSnapshot;
	}
	
	/**
	 * This is reached only through the name lookup in Dispatch, so nothing calls it directly.
	 */
	@SuppressWarnings("unused")
	private void takeSnapshotWithParms(ArrayList parms) {
		WebView webView = (WebView)parms.get(0);
		int interfaceOrientation = ((Number)parms.get(1)).intValue();
		int pageNumber = ((Number)parms.get(2)).intValue();
		SnapshotProgressCallback progressCallback = (SnapshotProgressCallback)parms.get(3);
		SnapshotCompletionCallback doneCallback = (SnapshotCompletionCallback)parms.get(4);
		boolean didSnapshot = true;
		
		// The web view may have been given another page, or the device rotated, while the capture
		// waited; in that case no image is taken.
		if (((Number)webView.getTag()).intValue() != pageNumber || !interfaceOrientationMatchesOrientation(interfaceOrientation)) {
			didSnapshot = false;
		} else {
			Bitmap bitmap = webView.getImageFromView();
			imageStore.saveImage(bitmap, pageNumber, String.format("%d", interfaceOrientation));
			progressCallback.run(0, true);
			// The store is checked again here; after the save it normally finds the image and
			// returns false, so the done callback below runs.
			didSnapshot = scheduleSnapshotForPageNumber(pageNumber, webView, interfaceOrientation, progressCallback, doneCallback);
		}
		if (!didSnapshot) { doneCallback.run(webView); }
	}
	
}
