/*
 * Builds one controls view per document, holding a cover image, activity indicator, progress bar,
 * label and download button, and keeps it in step with that document. The documents, views and
 * coverImageStates lists run in parallel, so index i in each refers to the same document.
 * setDocuments moves the observers to the new documents, then refreshWithPreviousDocuments reuses
 * the views of documents that are still present and tells the delegate what was added or removed.
 * Covers load one at a time: updateCoverImageForItem queues visible items, and
 * scheduleCoverUpdates picks the queued item nearest the priority document. It builds the bitmap
 * on a background queue, applies it on the main queue, then schedules the next load.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class DocumentPickerSource
{
  private Context context;
  
  protected DocumentPickerSourceDelegate delegate;

  /**
   * Parallel to views and coverImageStates; all three must keep the same length and order.
   */
  protected ArrayList<Document> documents;
  protected ArrayList<View> views;
  
  /**
   * Cover lifecycle: Hidden to Queued to Loading to Ready. A null image turns Loading into Failed.
   * A Failed item is retried through RetryLoading and becomes Broken if that load fails too. Ready
   * becomes NeedsRefresh when the cover is resized or its view is reused.
   */
  protected final int KGCoverStateHidden = 0;
  protected final int KGCoverStateQueued = 1;
  protected final int KGCoverStateLoading = 2;
  protected final int KGCoverStateFailed = 3;
  protected final int KGCoverStateRetryLoading = 4;
  protected final int KGCoverStateBroken = 5;
  protected final int KGCoverStateReady = 6;
  protected final int KGCoverStateNeedsRefresh = 7;

  protected ArrayList<Integer> coverImageStates;

  /**
   * Reset to the first document on every rebuild; nextQueuedItem searches outward from this
   * document's index.
   */
  protected Document priorityDocument;

  protected ArrayList<String> buttonTitles;
  /**
   * True while a cover load is in flight, so scheduleCoverUpdates starts only one load at a time.
   */
  protected boolean loadingCover;

  private Context getContext()
  {
    return context;
  }

  /**
   * True only when the image is larger than the target size in both width and height.
   */
  boolean shouldScaleImage(Bitmap image, Size scaled)
  {
    return image.getWidth() > scaled.width && image.getHeight() > scaled.height;
  }

  /**
   * Returns a Queued index near the priority document, else the first Failed index, else -1. With
   * priority index p the checks visit p, p-1, p+1, p-2, p+2 and so on, skipping indexes out of
   * range. For example, with 4 items and p = 1 the order is 1, 0, 2, then 3.
   */
  private int nextQueuedItem() 
  {
    int i = -1;
    if (coverImageStates != null) {
      // Search outwards from the priority document, alternating after and before it
      int tryItem = documents.indexOf(priorityDocument);
      for (int offset = 2; offset <= coverImageStates.size() * 2; offset++) {
        if (tryItem >= 0 && tryItem < coverImageStates.size() &&
            coverImageStates.get(tryItem) == KGCoverStateQueued) {
          i = tryItem;
          break;
        }
        
        int delta = (offset / 2) * (offset % 2 != 0 ? 1 : -1);
        tryItem = documents.indexOf(priorityDocument) + delta;
      }
      if (i == -1) {
        i = coverImageStates.indexOf(KGCoverStateFailed);  //-- if there were no clean tiles waiting for load, reloads now get a look-in.
      }
    }
    return i;
  }

  void addDownloadObservers()
  {
    if (documents != null)
    {
      for (int ix = 0; ix < documents.size(); ++ix)
      {
        Document oneDocument = documents.get(ix);

        // Changes to these keys reach observeValueForKeyPath.
        oneDocument.addObserver(this, "state", 0, null);
        oneDocument.addObserver(this, "downloadProgress", 0, null);
        oneDocument.addObserver(this, "coverImage", 0, null);
      }
    }
  }

  ArrayList<String> buttonTitles() { return buttonTitles; }
  ArrayList<Integer> coverImageStates() { return coverImageStates; }

  public DocumentPickerSourceDelegate delegate() { return delegate; }

  /**
   * Returns the document whose controls are the given view or one of its ancestors, or null when
   * views is null or nothing matches.
   */
  public Document documentForView(View controls)
  {
    Document document = null;
    
    if (views != null)
    {
      for (int ix = 0, iy = 0; ix < views.size(); ++ix, ++iy)
      {
        ViewGroup oneControl = (ViewGroup) views.get(ix);
        if (oneControl == controls)
        {
          document = documents.get(iy);
          break;
        }
        else
        {
          for (ViewParent parent = controls.getParent(); parent != null; parent = parent.getParent())
          {
            if (oneControl == parent)
            {
              document = documents.get(iy);
              break;
            }
          }
        }
      }
    }

    return document;
  }

  public ArrayList<Document> documents()
  {
    return documents;
  }
  
  void forceImageUpdate(ImageView coverView, Bitmap image)
  {
    // Remove and re-add the view so that it is redrawn with the new image.

    ViewGroup parent = (ViewGroup) coverView.getParent();
    // The view is put back at the same child index, so its place among its siblings does not
    // change.
    int coverIndex = parent.indexOfChild(coverView);
    parent.removeView(coverView);

    // Blank current image before recycling its bitmap

    BitmapDrawable drawable = (BitmapDrawable)coverView.getDrawable();
    Bitmap bitmap = drawable != null? drawable.getBitmap(): null;
    
    // The drawable is cleared before the bitmap is recycled, so the view never keeps a recycled
    // bitmap; a null image leaves the cover blank.
    coverView.setImageBitmap(null);
    coverView.setImageDrawable(null);

    if (bitmap != null)
      bitmap.recycle();

    parent.addView(coverView, coverIndex);

    if (image != null)
      coverView.setImageBitmap(image);
  }

  public Object init()
  {
    if (this != null)
    {
      // The order matters: refreshButton indexes this list by document state. Indexes 0 to 6 are
      // Download, Update, Authorising, Downloading, Unpacking, Read and Resetting, and 7 is Buy.
      ArrayList<String> titles = new ArrayList<String>(Arrays.asList(
          StringUtils.getLocalizedString("pugpig_button_docpicker_new", "Download"), StringUtils.getLocalizedString("pugpig_button_docpicker_updated", "Update"),
          StringUtils.getLocalizedString("pugpig_button_docpicker_authorising", "Authorising..."),
          StringUtils.getLocalizedString("pugpig_button_docpicker_downloading", "Downloading..."),
          StringUtils.getLocalizedString("pugpig_button_docpicker_processing", "Unpacking..."),
          StringUtils.getLocalizedString("pugpig_button_docpicker_downloaded", "Read"),
          StringUtils.getLocalizedString("pugpig_button_docpicker_clearing", "Resetting..."),
          StringUtils.getLocalizedString("pugpig_button_docpicker_requiresauthorisation", "Buy")
          ));
      setButtonTitles(titles);
      
      // Network reachability changes and auth-change notifications both lead to refreshButtons,
      // because the chosen title depends on both.
      NetworkReachability.addObserver(this, "refreshButtons");
      NotificationCenter.addObserver(this, "refreshButtons", "KGAuthChangeNotification", null);
    }
    return this;
  }

  boolean loadingCover() { return loadingCover; }

  public void observeValueForKeyPath(String path, Object object, Dictionary changes, Object context)
  {
    // Only coverImage reloads the cover; state and downloadProgress changes both update the
    // progress bar and button.
    if (path.equals("coverImage"))
      refreshCoverImageForDocument((Document) object);
    else
      refreshProgressForDocument((Document) object);
  }

  public Document priorityDocument() { return priorityDocument; }
   
  /**
   * States 2, 3, 4 and 6 show their own title and disable the button. State 5, or state 1 while
   * offline, shows Read and enables it. Next, an unpurchased document that needs authorisation
   * shows Buy. Otherwise states 0 and 1 show Download or Update. Because the offline check comes
   * first, an offline updatable document offers Read rather than Buy. For example, state 1 online
   * with no authorisation needed gives "Update", enabled. Any other state leaves the title empty.
   */
  public void refreshButton(Button button, Document document)
  {
    String title = "";

    boolean networkUnreachable = !NetworkReachability.isNetworkReachable();
    
    if (document.state() == 6) 
    {
      title = buttonTitles.get(document.state());
      button.setEnabled(false);
    } 
    else if (document.state() == 3)
    {
      title = buttonTitles.get(document.state());
      button.setEnabled(false);
    }
    else if (document.state() == 4) 
    {
      title = buttonTitles.get(document.state());
      button.setEnabled(false);
    }
    else if (document.state() == 2) 
    {
      title = buttonTitles.get(document.state());
      button.setEnabled(false);
    }
    else if (document.state() == 5 || 
            (document.state() == 1 && networkUnreachable)) 
    {
      title = buttonTitles.get(5);
      button.setEnabled(true);
    }
    else if (document.requiresAuthorisation() && !document.isPurchased()) 
    {
      title = buttonTitles.get(7);
      button.setEnabled(true);
    }
    else
    {
      if (document.state() == 1)
      {
        title = buttonTitles.get(document.state());
        button.setEnabled(true);
      }
      else if (document.state() == 0)
      {
        title = buttonTitles.get(document.state());
        button.setEnabled(true);
      }
    }

    button.setText(title);
  }

  void refreshButtons()
  {
    if (views != null)
    {
      // Loops over documents but reads views at the same index, which relies on the parallel
      // lists.
      for (int ix = 0; ix < documents.size(); ++ix)
      {
        Button button = (Button) views.get(ix).findViewWithTag(KGButtonViewTag);
        if (button != null)
          refreshButton(button, documents.get(ix));
      }
    }
  }

  void refreshCoverImageForDocument(Document document)
  {
    // Clears the shown cover and marks it Hidden; renderDocuments then queues it again if its view
    // is visible, which starts a fresh load.
    int index = documents.indexOf(document);

    if (index != -1)
    {
      View controls = views.get(index);
      ImageView coverView = (ImageView) controls.findViewWithTag(KGCoverViewTag);

      if (coverView != null)
        forceImageUpdate(coverView, null);

      coverImageStates.set(index, KGCoverStateHidden);

      View activityIndicatorView = controls.findViewWithTag(KGActivityIndicatorViewTag);

      if (activityIndicatorView != null)
        activityIndicatorView.setVisibility(View.GONE);

      renderDocuments();
    }
  }
  
  /**
   * Lets the delegate update each controls view and compares the cover size before and after. If
   * the size changed on a Ready cover, it is marked NeedsRefresh so the next render loads a bitmap
   * at the new size.
   */
  public void refreshDocuments()
  {
    if (delegate != null && documents != null)
    {
      for (int ix = 0; ix < documents.size(); ++ix)
      {
        View controls = views.get(ix);
        Document document = documents.get(ix);

        View coverView = controls.findViewWithTag(KGCoverViewTag);
        Size originalSize = new Size(coverView.getWidth(), coverView.getHeight());
        delegate.documentPickerSourceDidRefreshDocument(this, document, controls);

        if (!originalSize.equals(new Size(coverView.getWidth(), coverView.getHeight())))
        {
          if (coverImageStates.get(ix) == KGCoverStateReady)
            coverImageStates.set(ix, KGCoverStateNeedsRefresh);
        }
      }
    }
  }

  void refreshProgressForDocument(Document document)
  {
    int index = documents.indexOf(document);
    
    if (index != -1)
    {
      View controls = views.get(index);
      
      ProgressView progressView = (ProgressView) controls.findViewWithTag(KGProgressViewTag);
      
      if (progressView != null) 
      {
        // The progress bar shows only in states 3 and 4, which are the Downloading and Unpacking
        // titles.
        progressView.setVisibility((document.state() == 3 ||
                                    document.state() == 4?
                                    View.VISIBLE : View.GONE));
        progressView.setProgress(document.downloadProgress());
      }

      Button downloadButton = (Button) controls.findViewWithTag(KGButtonViewTag);

      if (downloadButton != null) 
        refreshButton(downloadButton, document);
    }
  }

  /**
   * Called after this.documents has already been replaced; previousDocuments is the old list. The
   * count taken here is of the new list.
   */
  void refreshWithPreviousDocuments(ArrayList previousDocuments)
  {
    ArrayList<View> previousViews = null;
    ArrayList<Integer> previousCoverImageStates = null;

    int previousDocumentsCount = (documents != null ? documents.size() : 0);

    // The old views and states are indexed by the old list, so they are kept only when that list
    // exists.
    if (previousDocuments != null)
    {
      previousViews = views;
      previousCoverImageStates = coverImageStates;
    }
    
    if (previousDocumentsCount == 0) 
    {
      setViews(null);
      setCoverImageStates(null);
    } 
    else 
    {
      setViews(new ArrayList<View>(previousDocumentsCount));
      setCoverImageStates(new ArrayList<Integer>(previousDocumentsCount));
      
      setPriorityDocument(documents.get(0));
      
      for (int ix = 0; ix < documents.size(); ++ix)
      {
        Document document = documents.get(ix);
        int previousIndex;
        int coverImageState = KGCoverStateHidden;
        View controls = null;
        
        // A document that was already present keeps its controls. A Ready cover becomes
        // NeedsRefresh, which reloads it without showing the activity indicator; any other cover
        // starts Hidden.
        if (previousDocuments != null && (previousIndex = previousDocuments.indexOf(document)) != -1)
        {
          controls = previousViews.get(previousIndex);
          
          if (previousCoverImageStates.get(previousIndex) == KGCoverStateReady)
            coverImageState = KGCoverStateNeedsRefresh;
        } 
        
        if (controls == null)
        {
          controls = createViewForDocument(document, new Size(768, 1024));
          
          if (delegate != null)
            delegate.documentPickerSourceDidAddControlsForDocument(this, document, controls);
        } 

        views.add(controls);
        coverImageStates.add(coverImageState);
      }
    }

    // Old controls that were not reused are reported as removed, together with the old document at
    // the same index.
    if (previousViews != null && delegate != null)
    {
      for (int ix = 0; ix < previousViews.size(); ++ix)
      {
        View controls = previousViews.get(ix);

        if (views == null || !views.contains(controls))
          delegate.documentPickerSourceDidRemoveDocument(this, (Document) previousDocuments.get(ix), controls);
      }
    }

    // Order matters: refreshDocuments may resize covers and mark them NeedsRefresh before
    // renderDocuments queues the loads.
    refreshButtons();
    refreshDocuments();
    renderDocuments();  // Will affect refresh state
  }

  void removeDownloadObservers()
  {
    if (documents != null)
    {
      for (int ix = 0; ix < documents.size(); ++ix)
      {
        Document oneDocument = documents.get(ix);

        oneDocument.removeObserver(this, "state");
        oneDocument.removeObserver(this, "downloadProgress");
        oneDocument.removeObserver(this, "coverImage");
      }
    }
  }

  public void renderDocuments()
  {
    if (documents != null) 
    {
      // Send the renderDocument message for each document, then update its cover image if needed

      for (int ix = 0; ix < documents.size(); ++ ix) 
      {
        Document document = documents.get(ix);
        // Relies on views being the same length as documents.
        View controls = views.get(ix);

        if (delegate != null)
          delegate.documentPickerSourceWillRenderDocument(this, document, controls);

        updateCoverImageForItem(ix);
      }
    }
  }
  
  void scheduleCoverUpdates()
  {
    // Failed items are moved to RetryLoading so that a second failure marks them Broken.
    if (!loadingCover) 
    {
      int item = nextQueuedItem();
      
      if (item != -1 )
      {
        coverImageStates.set(item, (coverImageStates.get(item) == KGCoverStateFailed ? KGCoverStateRetryLoading : KGCoverStateLoading));
        setLoadingCover(true);
        
        final Document finalDoc = documents.get(item);
        final View finalController = views.get(item);
        final DocumentPickerSource finalDocPicker = this;
        
        // The cover size is read here on the calling thread, before the work moves to the
        // background queue.
        final Size coverSize = new Size(finalController.findViewWithTag(KGCoverViewTag).getWidth(), finalController.findViewWithTag(KGCoverViewTag).getHeight());

        Dispatch.globalQueue(0).post(new Runnable() 
        {
          @Override
          public void run()
          {
            final Bitmap finalImage = finalDoc.coverImage(coverSize);
            
            Dispatch.mainQueue().post(new Runnable()
            {
              @Override
              public void run()
              {
                // The document list may have been replaced, or set to null, while the bitmap was
                // being built, so the document is looked up again by identity.
                if (documents != null)
                {
                  int oldIndex = documents.indexOf(finalDoc);
                  
                  if (oldIndex != -1)
                  {
                    int oldState = coverImageStates.get(oldIndex);
                    
                    // If the state changed during the load, for example reset to Hidden, the
                    // result is discarded.
                    if (oldState == KGCoverStateLoading || oldState == KGCoverStateRetryLoading)
                    {
                      if (finalImage != null)
                      {
                        View controls = views.get(oldIndex);
                        ImageView coverView = (ImageView) controls.findViewWithTag(KGCoverViewTag);
                        forceImageUpdate(coverView, finalImage);
                        
                        View activityIndicatorView = controls.findViewWithTag(KGActivityIndicatorViewTag);
                        
                        if (activityIndicatorView != null) 
                          activityIndicatorView.setVisibility(View.GONE);
                        
                        coverImageStates.set(oldIndex, KGCoverStateReady);
                      }
                      else
                      {
                        // A first failure becomes Failed, which nextQueuedItem can pick again; a
                        // failed retry becomes Broken and is not chosen again.
                        coverImageStates.set(oldIndex, (oldState == KGCoverStateLoading ? KGCoverStateFailed : KGCoverStateBroken));
                      }
                    }
                  }
                }

                // The flag is cleared before the next load is scheduled, otherwise
                // scheduleCoverUpdates would do nothing.
                setLoadingCover(false);
                Dispatch.performSelectorAfterDelay(finalDocPicker, "scheduleCoverUpdates", null, 0.0);
              }
            });
          }
        });
      }
    }
  }

  /**
   * Builds the view tree for one document; other methods later find its children with
   * findViewWithTag.
   */
  private View createViewForDocument(Document document, Size previewSize)
  {
    Rect rect = new Rect(0, 0, previewSize.width, previewSize.height);

    FixedAbsoluteLayout controls = new FixedAbsoluteLayout(getContext());
    ViewUtils.setViewFrame(controls, rect);

    // Create the cover: an image with activity and progress indicators

    FixedAbsoluteLayout cover = new FixedAbsoluteLayout(getContext());
    ViewUtils.setViewFrame(cover, rect);
    float coverWidth = cover.getWidth();
    float coverHeight = cover.getHeight();
    cover.setTag(KGShelfCellViewTag);
    cover.setBackgroundColor(Color.TRANSPARENT);

    ImageView coverImageView = new ImageView(getContext());
    if (Build.VERSION.SDK_INT < 19)
      coverImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    coverImageView.setTag(KGCoverViewTag);
    coverImageView.setBackgroundColor(Color.WHITE);
    coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    ViewUtils.addSubview(cover, coverImageView, new Rect(0, 0, coverWidth, coverHeight));

    ActivityIndicatorView activityIndicatorView = new ActivityIndicatorView(getContext());
    activityIndicatorView.setTag(KGActivityIndicatorViewTag);
    ViewUtils.addSubview(cover, activityIndicatorView, new Rect(0, 0, cover.getWidth(), cover.getHeight()));

    ProgressView progressView = new ProgressView(getContext());
    progressView.setTag(KGProgressViewTag);
    // The bar is 80% of the cover width, centred, and 10 high, with its bottom edge 10% of the
    // height above the cover's bottom. At 768x1024 this gives x 76.8, y 911.6 and width 614.4.
    ViewUtils.addSubview(cover, progressView, new Rect((coverWidth - (0.8f * coverWidth)) / 2,
            coverHeight - 10 - ((coverHeight * 0.1f)), 0.8f * coverWidth, 10));
    progressView.setVisibility(document.state() == 3 ||
                               document.state() == 4?
                               View.VISIBLE : View.GONE);

    controls.addView(cover);

    // Create the document label

    Label label = new Label(getContext());
    label.setTag(KGLabelViewTag);
    label.setTextColor(Color.WHITE);
    label.setShadowLayer(1.0f, 1.0f, 1.0f, Color.DKGRAY);
    label.setBackgroundColor(Color.TRANSPARENT);
    label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    label.setEllipsize(TextUtils.TruncateAt.END);
    label.setMaxLines(1);
    label.setText(document.name());
    controls.addView(label);

    // Create the download button

    Button downloadButton = new Button(getContext());
    downloadButton.setTag(KGButtonViewTag);
    downloadButton.setTextColor(Color.BLACK);
    StateListDrawable selectDrawable = new StateListDrawable();
    selectDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.DKGRAY));
    // An empty state set matches any state. It must come after the pressed entry, because
    // StateListDrawable uses the first entry that matches.
    selectDrawable.addState(new int[] { }, new ColorDrawable(Color.WHITE));
    downloadButton.setBackgroundDrawable(selectDrawable);
    downloadButton.setPadding(0, 0, 0, 0);
    controls.addView(downloadButton);

    return controls;
  }

  void setButtonTitles(ArrayList<String> buttonTitles) 
  { 
    this.buttonTitles = buttonTitles; 
  }

   public void setContext(Context context)
   {
      this.context = context;
   }

   void setCoverImageStates(ArrayList<Integer> coverImageStates) 
   { 
     this.coverImageStates = coverImageStates; 
   }

  /**
   * The old delegate is told that each controls view was removed and the new one that each was
   * added, so each delegate sees the complete set; passing the current delegate does nothing.
   */
  public void setDelegate(DocumentPickerSourceDelegate delegate)
  {
    if (delegate != this.delegate)
    {
      if (views != null && this.delegate != null)
      {
        for (int ix = 0; ix < views.size(); ++ix)
        {
          Document document = documents.get(ix);
          View controls = views.get(ix);

          this.delegate.documentPickerSourceDidRemoveDocument(this, document, controls);
        }
      }

      this.delegate = delegate;

      if (views != null && this.delegate != null)
      {
        for (int ix = 0; ix < views.size(); ++ix)
        {
          Document document = documents.get(ix);
          View controls = views.get(ix);

          this.delegate.documentPickerSourceDidAddControlsForDocument(this, document, controls);
        }
      }
    }
  }

  public void setDocuments(ArrayList<Document> documents)
  {
    // The check is by identity, so passing the same list instance again does not rebuild anything.
    if (documents != this.documents)
    {
      setPriorityDocument(null);

      // Observers come off the old documents before the list is replaced, and go onto the copy
      // afterwards.
      removeDownloadObservers();
      ArrayList<Document> previousDocuments = this.documents;
      this.documents = documents != null ? new ArrayList<Document>(documents): null;
      addDownloadObservers();
      
      refreshWithPreviousDocuments(previousDocuments);
    }
  }

  void setLoadingCover(boolean loadingCover)
  {
    this.loadingCover = loadingCover;
  }

  public void setPriorityDocument(Document priorityDocument)
  {
    this.priorityDocument = priorityDocument;
  }

  void setViews(ArrayList<View> views) 
  {
    this.views = views; 
  }

  /**
   * A visible item that is Hidden or NeedsRefresh is queued. The spinner shows only for a first
   * load, not for a refresh. A hidden item gives up its image and bitmap and goes back to Hidden.
   */
  void updateCoverImageForItem(int item)
  {
    View controls = views.get(item);
    int state = coverImageStates.get(item);
    View activityIndicatorView = controls.findViewWithTag(KGActivityIndicatorViewTag);

    if (controls.getVisibility() == View.VISIBLE)
    {
      if (state == KGCoverStateHidden || state == KGCoverStateNeedsRefresh)
      {
        coverImageStates.set(item, KGCoverStateQueued);

        if (activityIndicatorView != null) 
          activityIndicatorView.setVisibility(state == KGCoverStateNeedsRefresh ? View.GONE : View.VISIBLE);
        Dispatch.performSelectorAfterDelay(this, "scheduleCoverUpdates", null, 0.0);
      }
    }
    else
    {
      if (state != KGCoverStateHidden)
      {
        coverImageStates.set(item, KGCoverStateHidden);
        
        if (activityIndicatorView != null) 
          activityIndicatorView.setVisibility(View.GONE);
        
        ImageView coverView = (ImageView) controls.findViewWithTag(KGCoverViewTag);
        forceImageUpdate(coverView, null);
      }
    }
  }

  ArrayList<View> views() 
  { 
    return views; 
  }

   /**
    * The values are boxed when set as tags; findViewWithTag compares them with equals, so each
    * kind of child needs its own value.
    */
   private final static int KGCoverViewTag = 2;
   private final static int KGLabelViewTag = 3;
   private final static int KGButtonViewTag = 4;
   private final static int KGProgressViewTag = 5;
   private final static int KGActivityIndicatorViewTag = 6;
   private final static int KGShelfCellViewTag = 1;
}
