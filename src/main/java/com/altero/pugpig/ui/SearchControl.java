/*
 * Builds a search panel from a single-line text field, previous and next buttons and a TableView
 * of result rows, and serves as that table's own data source and delegate. Typing schedules a
 * delayed check that clears all search state once the trimmed text is empty. The keyboard search
 * action builds a new Search over the data source, then either fills the list with up to 50
 * results or, in page mode, steps straight to the next match. Choosing a row or pressing a button
 * stores currentResult and sends control event mask 2 through the EventManager, so listeners read
 * the result from this control. currentSearch, searchResults and selectedPath are shared by these
 * paths, and each path refreshes the button states after changing them.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Search;
import com.altero.pugpig.util.SearchResult;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;

public class SearchControl extends AbsoluteLayout implements Control, TableView.DataSource, TableView.Delegate
{
  /**
   * Copied onto each new Search when it is created in searchBarSearchButtonClicked, so changing it
   * affects only later searches.
   */
  public int maxResultsPerPage;


  protected DocumentDataSource dataSource;
  protected EditText searchBar;
  protected ImageButton prevButton;
  protected ImageButton nextButton;
  protected TableView resultView;
  protected Label titleLabel;
  protected Label resultLabel;
  /**
   * Holds SearchResult rows for list mode. Null means no search has been made, which gives zero
   * table rows. An empty list means the search found nothing, which gives one "no results" row.
   */
  protected ArrayList searchResults;
  protected Search currentSearch;
  protected SearchResult currentResult;
  /**
   * Index of the highlighted row, or null when nothing is selected. It is reset to null each time
   * the table is reloaded after a search, clear or data source change.
   */
  private Integer selectedPath = null;
  protected boolean showPageTitles;
  /**
   * True only when the data source is a DocumentExtendedDataSource, because only that type offers
   * titleForPageNumber for row titles.
   */
  protected boolean canShowTitles;
  private boolean showSearchBar;
  protected boolean showNavigationButtons;
  protected boolean showResultList;
  protected int resultBackgroundColor;
  protected int selectedResultBackgroundColor;
  /**
   * Null means the colour is never pushed to a new Search, which then keeps whatever colours it
   * already has.
   */
  protected Integer highlightColor;
  protected Integer activeHighlightColor;

  /**
   * Starts at 44, but initControl recomputes it from the search bar's line height plus padding. It
   * then sizes the search icon and both square buttons.
   */
  private int searchBarHeight = 44;
  private final int borderSize = 4;

  /**
   * Receives every add, remove and send call, so listener bookkeeping lives outside this view.
   */
  private Control.EventManager eventManager = new Control.EventManager(this);


  public SearchControl(Context context)
  {
    super(context);
    this.initControl();
  }

  public SearchControl(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.initControl();
  }

  public SearchControl(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.initControl();
  }

  /**
   * Copies visual attributes from a template label but not its text. This gives each cell its own
   * Label styled like titleLabel or resultLabel, while the templates stay unattached.
   */
  private Label createLabelFromTemplate(Label template) {
    Label newLabel = new Label(getContext());

    newLabel.setFont(template.getFont());
    newLabel.setBackgroundColor(ViewUtils.getBackgroundColor(template));
    newLabel.setTextColor(template.getTextColors());
    newLabel.setShadowLayer(template.getShadowRadius(),  template.getShadowDx(), template.getShadowDy(), template.getShadowColor());
    newLabel.setMaxLines(template.getMaxLines());
    newLabel.setEllipsize(template.getEllipsize());
    newLabel.setRotation(template.getRotation());
    newLabel.setGravity(template.getGravity());
    newLabel.setEdgeInsets(template.getEdgeInsets());

    return newLabel;
  }

  /**
   * Does nothing while the search bar is hidden, since there is no field to type into.
   */
  private void requestKeyboardFocus() {
    if (showSearchBar) {
      InputMethodManager imm = (InputMethodManager) Application.context().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  private void resignKeyboardFocus() {
    if (showSearchBar) {
      InputMethodManager imm = (InputMethodManager) Application.context().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
    }
  }

  // Request states based on number of results and if we're already at the either end
  // If we're in list mode we have a selected cell and can navigate up or down,
  // which is why we need to check to see if the selected cell is already the top or bottom
  private void updateNextPrevButtonStates() {
    // Example: with 3 results and selectedPath 2, idx is 2, so prev is enabled and next is
    // disabled because 3 < 3 fails. With no selection idx counts as 0, so only next can be
    // enabled.
    if (searchResults() != null) {
      int idx = (selectedPath != null) ? selectedPath : 0;
      prevButton.setEnabled(searchResults.size() > 0 && idx > 0);
      nextButton.setEnabled(searchResults.size() > 0 && idx + 1 < searchResults.size());
    } else if (!showResultList) {
      // If we're in page search mode allow navigation even though
      // we may not have done a search yet
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
    } else {
      // List mode with no search made yet has nothing to step through.
      prevButton.setEnabled(false);
      nextButton.setEnabled(false);
    }
  }

  /* Control */
  @Override
  public void addActionForControlEvents(Object target, String action, int controlEvents) {
    eventManager.addActionForControlEvents(target, action, controlEvents);
  }

  boolean canShowTitles() {
    return canShowTitles;
  }

  public SearchResult currentResult() {
    return currentResult;
  }

  Search currentSearch() {
    return currentSearch;
  }

  public DocumentDataSource dataSource() {
    return dataSource;
  }

  public Integer getActiveHighlightColor() { return activeHighlightColor; }

  public Integer getHighlightColor() { return highlightColor; }

  /**
   * Every constructor runs this, so searchBar, the buttons, the table and both template labels are
   * non-null once construction ends. The show flags default to true before any view is built.
   */
  void initControl() {
    // Create and initialise all the fields
    showPageTitles = true;
    showSearchBar = true;
    showNavigationButtons = true;
    showResultList = true;

    // Default selected color to gray
    selectedResultBackgroundColor = 0xff888888;

    // These two labels are never shown themselves; tableViewCellForRowAtIndexPath and the row
    // height code use them as style and size templates.
    setTitleLabel(new Label(getContext()));
    titleLabel().setEllipsize(TextUtils.TruncateAt.END);
    titleLabel().setMaxLines(1);
    titleLabel().setTextColor(0xff000000);
    titleLabel().setFont(new Font(Typeface.DEFAULT_BOLD, 14 * ViewUtils.screenDensity()));
    titleLabel().setBackgroundColor(Color.TRANSPARENT);

    setResultLabel(new Label(getContext()));
    resultLabel().setTextColor(0xff000000);
    resultLabel().setFont(new Font(Typeface.DEFAULT, 14 * ViewUtils.screenDensity()));
    resultLabel().setBackgroundColor(Color.TRANSPARENT);
    resultLabel().setMaxLines(2);
    resultLabel().setEllipsize(TextUtils.TruncateAt.END);

    searchBar = new EditText(getContext());
    searchBar.setTypeface(Typeface.DEFAULT);
    searchBar.setTextSize(14);
    searchBar.setSingleLine();
    searchBar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

    searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's search action starts a search. Returning false for other actions
        // lets the field handle them normally.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchBarSearchButtonClicked(searchBar());
          handled = true;
        }
        return handled;
      }
    });

    searchBar.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // Run searchBarTextDidChange one second after the last edit
        Dispatch.cancelPreviousPerformRequestsWithSelector(SearchControl.this, "searchBarTextDidChange", null);
        // Because the pending call is cancelled first, a burst of typing yields a single
        // searchBarTextDidChange, which acts only when the trimmed text is empty.
        Dispatch.performSelectorAfterDelay(SearchControl.this, "searchBarTextDidChange", null, 1);
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    // Draw search icon in search bar
    searchBarHeight = searchBar.getLineHeight() + searchBar.getPaddingTop() + searchBar.getPaddingBottom();
    Drawable searchBackground = getResources().getDrawable(android.R.drawable.ic_menu_search);
    // The square icon matches the measured bar height rather than the default 44.
    searchBackground.setBounds(0, 0, searchBarHeight, searchBarHeight);
    searchBar.setCompoundDrawables(searchBackground, null, null, null);
    addView(searchBar);

    nextButton = new ImageButton(getContext());
    nextButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_next));
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onNextClick(v);
      }
    });
    addView(nextButton);

    prevButton = new ImageButton(getContext());
    prevButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_previous));
    prevButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onPrevClick(v);
      }
    });
    addView(prevButton);

    // Update states - disable prev button
    updateNextPrevButtonStates();

    resultView = new TableView(getContext());
    // This frame is only provisional; onLayout recomputes the table frame on every layout pass.
    ViewUtils.setViewFrame(resultView,
        new Rect(borderSize,
                 searchBarHeight,
                 getWidth() - 2*borderSize,
                 getHeight() - searchBarHeight - borderSize));
    resultView.setDataSource(this);
    resultView.setDelegate(this);
    resultView.setShadowWidth(0);

    searchBar.setBackgroundColor(Color.WHITE);
    resultView.setBackgroundColor(Color.WHITE);

    addView(resultView);
    ViewUtils.setViewFrame(this, new Rect(getLeft(), getTop(), getWidth(), searchBarHeight));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);

    // A hidden bar counts as height 0, so the table moves up to sit just below the borders.
    int bottomOfSearchBar = showSearchBar ? searchBarHeight : 0;

    if (searchBar != null) {

      // Room for two square buttons plus their two borders is taken from the bar only when the
      // buttons are shown.
      int widthToAdjust = showNavigationButtons ? 2*searchBarHeight + 2*borderSize : 0;

      ViewUtils.setViewFrame(searchBar,
          new Rect(borderSize,
              borderSize,
              r-l-2*borderSize-widthToAdjust,
              bottomOfSearchBar));

      if (showNavigationButtons) {
        ViewUtils.setViewFrame(nextButton,
            new Rect(r-l-borderSize-searchBarHeight,
                     borderSize,
                     searchBarHeight,
                     searchBarHeight));
        ViewUtils.setViewFrame(prevButton,
            new Rect(r-l-2*borderSize-2*searchBarHeight,
                     borderSize,
                     searchBarHeight,
                     searchBarHeight));
      }
    }

    if (resultView != null) {
      // The table starts two borders below the bar. Its last value is the total height minus the
      // bar and three borders.
      ViewUtils.setViewFrame(resultView,
          new Rect(borderSize,
                  bottomOfSearchBar+2*borderSize,
                  r-l-2*borderSize,
                  b-t-(bottomOfSearchBar+3*borderSize)));
    }

  }

  /* Actions */
  void onNextClick(Object sender) {
    if (showResultList) {
      if (searchResults != null && searchResults.size() > 0) {
        Integer nextPath = (selectedPath != null) ? Math.min(selectedPath + 1, searchResults.size() - 1) : 0;

        tableViewDidSelectRowAtIndexPath(resultView, nextPath);
        resultView.smoothScrollToPosition(nextPath);
      }
    } else {
      // The buttons are enabled in page mode before any search has been made
      SearchResult result = (currentSearch != null) ? currentSearch.nextSearchResult() : null;

      if (result != null) {
        setCurrentResult(result);
        sendActionsForControlEvents(2);
      }
      resignKeyboardFocus();
      updateNextPrevButtonStates();
    }
  }

  /**
   * Mirrors onNextClick. In list mode, both no selection and row 0 select row 0; in page mode,
   * previousSearchResult is used.
   */
  void onPrevClick(Object sender) {
    if (showResultList) {
      if (searchResults != null && searchResults.size() > 0) {
        Integer prevPath = (selectedPath != null && selectedPath > 0) ? selectedPath - 1 : 0;

        tableViewDidSelectRowAtIndexPath(resultView, prevPath);
        resultView.smoothScrollToPosition(prevPath);
      }
    } else {
      // The buttons are enabled in page mode before any search has been made
      SearchResult result = (currentSearch != null) ? currentSearch.previousSearchResult() : null;

      if (result != null) {
        setCurrentResult(result);
        sendActionsForControlEvents(2);
      }
      resignKeyboardFocus();
      updateNextPrevButtonStates();
    }
  }

  public String placeholder() {
    CharSequence hint = searchBar().getHint();
    return (hint != null) ? hint.toString() : null;
  }

  /* Control */
  @Override
  public void removeActionForControlEvents(Object target, String action, int controlEvents) {
    eventManager.removeActionForControlEvents(target, action, controlEvents);
  }

  public int resultBackgroundColor() {
    return resultBackgroundColor;
  }

  public Label resultLabel() {
    return resultLabel;
  }

  TableView resultView() {
    return resultView;
  }

  EditText searchBar() {
    return searchBar;
  }

  /* UISearchBarDelegate */
  public void searchBarSearchButtonClicked(EditText sender) {
    // Resign first responder for search bar as search button has been clicked
    resignKeyboardFocus();

    Dispatch.cancelPreviousPerformRequestsWithSelector(this, "searchBarTextDidChange", null);
    String text = searchBar.getText().toString().trim();

    // Clear highlights
    if (currentSearch != null) {
      currentSearch.clearHighlights();
    }

    // Reset results
    setSearchResults(null);

    // Create new search and result
    setCurrentSearch((Search) new Search().initWithSearchTerm(text, this.dataSource));
    // Set before any result is fetched, so the first nextSearchResult call already uses it.
    currentSearch.maxResultsPerPage = maxResultsPerPage;
    setCurrentResult((SearchResult) new SearchResult().initWithSearch(currentSearch));
    currentResult().setEmptyResult(true);
    // Colours are applied only when they were set; a null leaves the new Search's colours
    // untouched.
    if (highlightColor != null) {
      currentSearch().setHighlightColor(highlightColor);
    }
    if (activeHighlightColor != null) {
      currentSearch().setActiveHighlightColor(activeHighlightColor);
    }

    // Send event immediately
    // We fetch up to 50 records - if our search field is blank then return nothing
    sendActionsForControlEvents(2);

    if (showResultList) {
      // An empty but non-null list makes the table show one "no results" row, and that happens for
      // blank text too.
      setSearchResults(new ArrayList());

      if (text.length() != 0) {
        // At most 50 results are pulled eagerly here; a null from nextSearchResult ends the loop
        // early.
        for (int i = 0; i < 50; i++) {
          SearchResult result = currentSearch.nextSearchResult();
          if (result == null) break;
          searchResults.add(result);
        }
      }

      // Reload table data and clear selection
      resultView.reloadData();
      // The selection is cleared after the reload, so no row stays highlighted and the buttons are
      // judged as if idx were 0.
      selectedPath = null;

      // Update button state
      updateNextPrevButtonStates();
    } else {
      // Page mode steps to the new search's next match as if next had been pressed, which also
      // hides the keyboard and updates the buttons.
      onNextClick(null);
    }
  }

  protected void searchBarTextDidChange() {
    this.searchBarUpdate(searchBar, searchBar.getText().toString().trim());
  }

  /**
   * Acts only on empty text. It returns currentSearch, currentResult and searchResults to null, so
   * the table shows zero rows. Non-empty text waits for an explicit search.
   */
  protected void searchBarUpdate(EditText searchBar, String searchText) {
    if (searchText.length() == 0) {
      // Clear highlights
      if (currentSearch != null) {
        currentSearch.clearHighlights();
      }

      // Reset search information
      setCurrentSearch(null);
      setCurrentResult(null);
      setSearchResults(null);
      updateNextPrevButtonStates();

      // Reload table data and clear selection
      resultView.reloadData();
      selectedPath = null;
    }
  }

  ArrayList searchResults() {
    return searchResults;
  }

  public String searchTerm() {
    return (currentSearch() != null) ? currentSearch().searchTerm() : null;
  }

  /**
   * Sets the text in code and runs a search at once, with null treated as "". setText also
   * schedules the delayed text check through the watcher, and the search call then cancels it.
   * Blank input ends with a single "no results" row in list mode.
   */
  public void searchText(String searchText) {
    searchText = (searchText != null) ? searchText : "";
    this.searchBar.setText(searchText);
    this.searchBarUpdate(searchBar, searchText.trim());
    searchBarSearchButtonClicked(searchBar);
  }

  public int selectedResultBackgroundColor() {
    return selectedResultBackgroundColor;
  }

  /* Control */
  public void sendActionsForControlEvent(int controlEventMask, Object controlEvent) {
    eventManager.sendActionsForControlEvents(controlEventMask, controlEvent);
  }

  @Override
  public void sendActionsForControlEvents(int controlEventMask) {
    eventManager.sendActionsForControlEvents(controlEventMask, this);
  }

  public void setActiveHighlightColor(Integer activeHighlightColor) {
    this.activeHighlightColor = activeHighlightColor;
  }

  @Override
  public void setBackgroundColor(int color) {
    super.setBackgroundColor(color);
  }

  public void setButtonImages(Drawable prevImage, Drawable nextImage) {
    // Set images on buttons
    prevButton.setImageDrawable(prevImage);
    nextButton.setImageDrawable(nextImage);
    invalidate();
  }

  void setCanShowTitles(boolean canShowTitles) {
    this.canShowTitles = canShowTitles;
  }

  void setCurrentResult(SearchResult currentResult) {
    this.currentResult = currentResult;
  }

  /**
   * Highlights of the outgoing search are cleared only when a different object is set, so setting
   * the same search again keeps its highlights.
   */
  void setCurrentSearch(Search currentSearch) {
    if (this.currentSearch != currentSearch) {
      if (this.currentSearch != null) {
        this.currentSearch.clearHighlights();
      }
      this.currentSearch = currentSearch;
    }
  }

  /**
   * A new data source discards every search, result and selection tied to the old one, and
   * recomputes canShowTitles from the new source's type. Clearing the text also schedules the
   * delayed text check, which later finds empty text and resets again. Setting the same source
   * does nothing.
   */
  public void setDataSource(DocumentDataSource dataSource) {
    if (this.dataSource != dataSource) {
      this.dataSource = dataSource;

      // Clear highlights
      if (currentSearch != null) {
        currentSearch.clearHighlights();
      }

      // Reset changed references and views
      setCurrentSearch(null);
      setCurrentResult(null);
      setSearchResults(null);
      if (searchBar != null)
        searchBar.setText("");
      setCanShowTitles(dataSource instanceof DocumentExtendedDataSource);
      updateNextPrevButtonStates();

      // Reload any data in our result view (if defined)
      if (resultView != null) {
        resultView.reloadData();
        selectedPath = null;
      }
    }
  }

  public void setHighlightColor(Integer highlightColor) {
    this.highlightColor = highlightColor;
  }

  public void setPlaceholder(String placeholder) {
    searchBar().setHint(placeholder);
  }

  public void setResultBackgroundColor(int resultBackgroundColor) {
    // The table is recoloured and reloaded only on an actual change.
    if (resultBackgroundColor != this.resultBackgroundColor) {
      this.resultBackgroundColor = resultBackgroundColor;
      resultView().setBackgroundColor(this.resultBackgroundColor);
      resultView.reloadData();
    }
  }

  void setResultLabel(Label resultLabel) {
    this.resultLabel = resultLabel;
  }

  void setResultView(TableView resultView) {
    this.resultView = resultView;
  }

  void setSearchBar(EditText searchBar) {
    this.searchBar = searchBar;
  }

  public void setSearchIconImage(Drawable searchIcon) {
    // The icon is sized as a square of the current bar height, like the default icon.
    searchIcon.setBounds(0, 0, searchBarHeight, searchBarHeight);
    searchBar.setCompoundDrawables(searchIcon, null, null, null);
    invalidate();
  }

  void setSearchResults(ArrayList searchResults) {
    this.searchResults = searchResults;
  }

  public void setSelectedResultBackgroundColor(int selectedResultBackgroundColor) {
    this.selectedResultBackgroundColor = selectedResultBackgroundColor;
  }

  public void setShowNavigationButtons(boolean showNavigationButtons) {
    if (this.showNavigationButtons != showNavigationButtons) {
      this.showNavigationButtons = showNavigationButtons;
      nextButton.setVisibility(this.showNavigationButtons ? VISIBLE : GONE);
      prevButton.setVisibility(this.showNavigationButtons ? VISIBLE : GONE);

      // Update views
      invalidate();
      requestLayout();
    }
  }

  public void setShowPageTitles(boolean showPageTitles) {
    this.showPageTitles = showPageTitles;
  }

  /**
   * Turning the list off fixes the layout height to the bar plus two borders, for example 48 + 8 =
   * 56. This needs existing layout params, so the view must already have them.
   */
  public void setShowResultList(boolean showResultList) {
    this.showResultList = showResultList;

    // Resize accordingly if we're not showing a list
    if (!showResultList) {
      ViewGroup.LayoutParams params = this.getLayoutParams();
      params.height = searchBarHeight + 2*borderSize;
      this.setLayoutParams(params);
      requestLayout();
    }
  }

  public void setShowSearchBar(boolean showSearchBar) {
    if (showSearchBar != this.showSearchBar) {
      this.showSearchBar = showSearchBar;
      searchBar.setVisibility(this.showSearchBar ? VISIBLE : GONE);

      // Update views
      invalidate();
      requestLayout();
    }
  }

  void setTitleLabel(Label titleLabel) {
    this.titleLabel = titleLabel;
  }

  @Override
  public void setVisibility(int visibility) {
    // Only take action if target visibility is different and we're actually changing state
    if (getVisibility() != visibility) {
      super.setVisibility(visibility);
    }
  }

  public boolean showNavigationButtons() {
    return showNavigationButtons;
  }

  public boolean showPageTitles() {
    return showPageTitles;
  }

  public boolean showResultList() {
    return showResultList;
  }

  /* UISearchResultTableViewDataSource */
  @Override
  public ViewGroup tableViewCellForRowAtIndexPath(TableView table, Integer path) {
    ViewGroup cell = resultView.cellWithIdentifier("SearchResultCell");
    SearchResult result;
    String resultString = null;
    String titleString = null;

    if (searchResults == null || searchResults.size() == 0) {
      // Show a "no results" title if we haven't searched or have no results
      titleString = StringUtils.getLocalizedString("pugpig_label_search_noresults", "No search results found");
      cell.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) { /* Do nothing - no action required */ }
      });
    } else {
      result = (SearchResult) searchResults.get(path);
      resultString = result.snippet();
      if (canShowTitles() && showPageTitles()) {
        titleString = ((DocumentExtendedDataSource) dataSource()).titleForPageNumber(result.pageNumber());
      }
    }

    float labelMargin = 8.0f;
    float titleOffset = 0.0f;
    // Example: a 320-wide cell leaves 320 - 32 = 288 for the labels, which start 16 in from the
    // left.
    float cellWidth = cell.getWidth() - 4*labelMargin;

    if (titleString != null) {
      Label label = createLabelFromTemplate(titleLabel());
      // Always ensure that max number of lines has one line at least
      float expectedHeight = label.getExpectedHeight(titleLabel.getMaxLines() != 0 ? titleLabel.getMaxLines() : 1);
      float height = expectedHeight;
      if (titleLabel.getMaxLines() > 1) {
        // If we have multiple lines we might not fill them - so calculate size
        Size size = StringUtils.stringSizeWithLabel(titleString, titleLabel, new Size(cellWidth, 1024));
        // With several allowed lines the measured text height can be smaller, and the smaller of
        // the two is used.
        height = Math.min(height, size.height);
      }
      // The offset uses the full expected height rather than the measured one, so the snippet's
      // position does not depend on the title text. Expected 20 gives offset 24 and a snippet top
      // of 32.
      titleOffset = expectedHeight + labelMargin / 2;
      label.setText(titleString);
      ViewUtils.addSubview(cell, label, new Rect(2 * labelMargin, labelMargin, cellWidth, height), 2);
    }

    if (resultString != null) {
      // Calculate sizes before adding view
      Label label = createLabelFromTemplate(resultLabel());
      // Always ensure that max number of lines has one line at least
      float height = label.getExpectedHeight(resultLabel.getMaxLines() != 0 ? resultLabel.getMaxLines() : 1);
      if (resultLabel.getMaxLines() > 1) {
        Size size = StringUtils.stringSizeWithLabel(resultString, resultLabel, new Size(cellWidth, 1024));
        height = Math.min(height, size.height);
      }
      label.setText(resultString);
      ViewUtils.addSubview(cell,
                            label,
                            new Rect(2 * labelMargin, titleOffset + labelMargin, cellWidth, height),
                            2);
    }

    return cell;
  }

  /* UISearchResultTableViewDataSource */
  @Override
  public void tableViewDidSelectRowAtIndexPath(TableView table, Integer newPath) {
    Integer prevPath = this.selectedPath;

    this.selectedPath = newPath;

    // Update selection on old and new cell
    if (prevPath != null) {
      ViewGroup cell = (ViewGroup) table.getChildAt(prevPath - table.getFirstVisiblePosition());
      if (cell != null) {
        this.tableViewWillDisplayCell(table, cell, prevPath);
      }
    }

    if (searchResults != null && newPath < searchResults.size()) {
      setCurrentResult((SearchResult) searchResults.get(newPath));
      sendActionsForControlEvents(2);
      resignKeyboardFocus();

      ViewGroup cell = (ViewGroup) table.getChildAt(newPath - table.getFirstVisiblePosition());
      if (cell != null) {
        this.tableViewWillDisplayCell(table, cell, newPath);
      }
    }

    updateNextPrevButtonStates();
  }

  /**
   * Mirrors the cell layout: 16 for the top and bottom margins, plus the title height, plus 4 when
   * both title and snippet exist, plus the snippet height. Example: a title of 20 and a snippet of
   * 36 give 16 + 20 + 4 + 36 = 76; the "no results" row counts one title line, giving 16 + 20 =
   * 36.
   */
  @Override
  public float tableViewHeightForRowAtIndexPath(TableView table, Integer path) {
    // Assume a minimum of one line for each cell
    // Works for search result (with/without page titles - also works if there are no results
    int totalNumberOfLabelLines = (resultLabel().getMaxLines() != 0) ? resultLabel().getMaxLines() : 1;
    int numberOfTitleLines = 0;
    float runningHeight = 2 * 8.0f;

    if (searchResults.size() == 0) {
      numberOfTitleLines = 1;
      totalNumberOfLabelLines = 0;
    } else if (canShowTitles() && showPageTitles()) {
      numberOfTitleLines = (titleLabel().getMaxLines() != 0) ? titleLabel().getMaxLines() : 1;
    }

    if (numberOfTitleLines != 0) {
      runningHeight += titleLabel.getExpectedHeight(numberOfTitleLines);
      if (totalNumberOfLabelLines != 0) {
        runningHeight += 8.0f / 2;
      }
    }

    if (totalNumberOfLabelLines != 0) {
      runningHeight += resultLabel.getExpectedHeight(totalNumberOfLabelLines);
    }

    return runningHeight;
  }

  @Override
  public int tableViewNumberOfRowsInSection(TableView table, int section) {
    // If we have no search results then return "no results found" message
    return searchResults == null ? 0 : searchResults.size() == 0 ? 1 : searchResults.size();
  }

  @Override
  public void tableViewWillDisplayCell(TableView table, ViewGroup cell, Integer path) {
    // Runs both when a cell is shown and after a selection change, so a reused cell always gets
    // the colour matching selectedPath.
    cell.setBackgroundColor((selectedPath != null) && selectedPath.equals(path) ? selectedResultBackgroundColor : Color.TRANSPARENT);
  }

  @Override
  public Integer tableViewWillSelectRowAtIndexPath(TableView table, Integer path) {
    // Every row may be selected, and its index passes through unchanged.
    return path;
  }

  public Label titleLabel() {
    return titleLabel;
  }
}
