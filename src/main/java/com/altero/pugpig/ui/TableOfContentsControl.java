/*
 * Shows a document's table of contents as a scrolling list, acting as its own TableView, data
 * source and delegate. refresh walks every page of the DocumentExtendedDataSource and flattens it
 * into the rows array of Section, Separator and Article items. The TableView callbacks then size,
 * build, style and highlight cells from that array, reading titles and section names back from the
 * data source on each call. Selection is held as a row index plus the page number and item type of
 * that row, and highlighting compares cells against the page and type. A TableOfContentsDelegate
 * can supply row heights and adjust cells, and taps are reported to targets registered through the
 * event manager.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.util.ArrayUtils;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class TableOfContentsControl extends TableView implements Control, TableView.DataSource, TableView.Delegate {
	/**
	 * Holds the targets registered through addActionForControlEvents and fires them from
	 * sendActionsForControlEvents, which a row tap calls.
	 */
	private Control.EventManager eventManager = new Control.EventManager(this); 

	protected EdgeInsets edgeInsets;
	protected boolean showsArticleItems;
	protected boolean showsSectionItems;
	protected boolean hidesUnsectionedItems;
	protected float sectionSeparatorSize;
	protected EdgeInsets articleEdgeInsets;
	protected EdgeInsets sectionEdgeInsets;
	protected EdgeInsets articleBorderDimensions;
	protected EdgeInsets sectionBorderDimensions;
	protected int articleBorderColor;
	protected int sectionBorderColor;
	protected boolean hidesFirstArticleBorderInSection;
	protected boolean hidesLastArticleBorderInSection;
	protected Label sectionTitleLabel;
	protected Label articleTitleLabel;

	protected int selectedTextColor;
	protected int selectedBackgroundColor;
	protected int selectedShadowColor;
	protected boolean showSelection;

	/**
	 * selectedRowNumber is -1 when nothing is selected; selectedPageNumber and selectedItemType
	 * copy that row's page and type so each cell can be matched without the index.
	 */
	protected TableOfContentsItemType selectedItemType;
	protected int selectedPageNumber;
	protected int selectedRowNumber;

	protected DocumentExtendedDataSource dataSource;
	protected TableOfContentsDelegate delegate;

	/**
	 * Count of filled entries in rows; the array is sized for the worst case, so entries past
	 * nrows are unused.
	 */
	protected int nrows;
	protected TableOfContentsRowItem rows[];
	protected TableView table;

	public TableOfContentsControl(Context context) {
		super(context);
		initControl();
	}

	public TableOfContentsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	public TableOfContentsControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControl();		
	}
	

	/**
	 * Adds one solid-colour strip to a cell and tags it so tableViewWillDisplayCell can find it
	 * again; the border setCell assigns tags 1 to 4 to top, right, bottom and left.
	 */
	private void addBorderToCell(ViewGroup cell, Rect frame, int tag, int color, int alignment) {
		View border = new View(getContext());
		ViewUtils.addSubview(cell, border, frame, alignment);
		border.setTag(tag);
		border.setBackgroundColor(color);		
	}

	/**
	 * Scans backwards and returns the highest row index for the page, or -1. refresh emits a
	 * page's rows as separator, section, article, so the match is the article row when the page
	 * has one, otherwise its section row.
	 */
	private int indexOfPageNumber(int pageNumber) {
		int i = nrows - 1;
		while (i >= 0) {
			if (rows[i].page == pageNumber)
				break;
			i--;
		}
		return i;		
	}

	/* Control boot strapper */
	private void initControl() {
		/* -- configure default values -------------------------------------------------------- */
		this.setTable(this);
		this.table().setHorizontalScrollBarEnabled(false);
		this.table().setVerticalScrollBarEnabled(false);
		// Registering this object as data source and delegate routes every TableView callback
		// below back into this control.
		this.table().setDataSource (this);
		this.table().setDelegate (this);
		this.edgeInsets = new EdgeInsets (0, 0, 0, 0);

		// These labels are never displayed; setCell copies their font, colours, gravity,
		// ellipsizing, line count and shadow into each new cell, so they act as style templates.
		this.setArticleTitleLabel (new Label (getContext()));
		this.setSectionTitleLabel (new Label (getContext()));
		this.setArticleEdgeInsets (new EdgeInsets (10, 20, 10, 20));
		this.setSectionEdgeInsets (new EdgeInsets (10, 20, 10, 20));
			this.setArticleBorderDimensions (new EdgeInsets (0, 0, 1, 0));
			this.setSectionBorderDimensions (new EdgeInsets (0, 0, 0, 0));
		this.setArticleBorderColor (Color.rgb(172, 172, 172));
		this.setSectionBorderColor (Color.rgb(172, 172, 172));
		// Hides the bottom border (tag 3) on the last article before a non-article row or the end
		// of the list; see tableViewWillDisplayCell.
		this.setHidesLastArticleBorderInSection (true);

		this.articleTitleLabel().setFont (new Font (Typeface.DEFAULT_BOLD, 18 * ViewUtils.screenDensity ()));
		this.articleTitleLabel().setTextColor (Color.BLACK);
		this.articleTitleLabel().setMaxLines (1);
		this.articleTitleLabel().setEllipsize (TextUtils.TruncateAt.END);

		this.sectionTitleLabel().setFont (new Font(Typeface.DEFAULT_BOLD, 18 * ViewUtils.screenDensity ()));
		this.sectionTitleLabel().setGravity (Gravity.CENTER);
		this.sectionTitleLabel().setTextColor (Color.WHITE);
		this.sectionTitleLabel().setBackgroundColor (Color.DKGRAY);
		this.sectionTitleLabel().setMaxLines (1);
		this.sectionTitleLabel().setEllipsize (TextUtils.TruncateAt.END);

		// These flags are read only by refresh, which runs only when a different data source is
		// set, so later changes take effect only then.
		this.setShowsArticleItems (true);
		this.setShowsSectionItems (true);
		this.setHidesUnsectionedItems (true);
		/* -------------------------------------------------------------------------------------- */

		this.setSelectedRowNumber (-1);

	}


	private int nrows() {
		return this.nrows;
	}

	/* -- refreshes the receiver list of row items cached from datasource ------------------------ */
	private void refresh() {
		this.nrows = 0;
		
		if (this.rows != null) this.rows = null;
		
		if (this.dataSource != null) {
			int npages = this.dataSource.numberOfPages();
			// Each page yields at most three rows (separator, section, article), so npages * 3
			// slots always suffice. The loop writes into rows[nrows] directly, so every slot must
			// already hold an item object.
			rows = (TableOfContentsRowItem[]) ArrayUtils.newInstance(TableOfContentsRowItem.class, npages * 3);

			
			// Stops at the first page with a non-empty section. If there is none, section stays
			// empty for every page, never differs from lastSection, hidesUnsectionedItems is not
			// applied and the list holds article rows only.
			boolean hasSections = false;
			for (int i = 0; (!hasSections && (i < npages)); i++) {
				String section = this.dataSource.sectionForPageNumber(i);
				if ((section != null) && (!section.equals("")))
					hasSections = true;
			}			

			// Example with sections shown: page 0 titled News in section News, page 1 titled Story
			// in section news, page 2 titled Sport in section Sport. Page 0 adds Section(0) and no
			// article because title equals section; page 1 matches News ignoring case and adds
			// Article(1); page 2 adds Separator(2) and Section(2), giving four rows.
			String lastSection = "";

			for (int p = 0; p < npages; p++) {

				String title = this.dataSource.titleForPageNumber(p);
				if (title == null) title = "";

				String section = "";
				if (hasSections) {
					section = this.dataSource.sectionForPageNumber(p);
					if (section == null) section = "";
					// unsectioned pages are skipped and keep the previous section
					if ((this.hidesUnsectionedItems) && (section.equals(""))) continue;
				}

				if (section.compareToIgnoreCase(lastSection) != 0) {
					if ((this.showsSectionItems) && (! section.equals ("")))
					{
						// A separator precedes every section row except on page 0; the test is on
						// the page number, not on whether rows were already emitted.
						if (p > 0) {
							this.rows[this.nrows].page = p;
							this.rows[this.nrows].type = TableOfContentsItemType.Separator;
							this.nrows++;
						}
						this.rows[this.nrows].page = p;
						this.rows[this.nrows].type = TableOfContentsItemType.Section;
						this.nrows++;						
						if (section.compareToIgnoreCase (title) == 0) {
							lastSection = section;
							continue;
						}
					}
				}
				else
					section = lastSection; // keeps the previous section's spelling

				if ((this.showsArticleItems) && (! title.equals ("")))
				{
					this.rows[this.nrows].page = p;
					this.rows[this.nrows].type = TableOfContentsItemType.Article;
					this.nrows++;					
				}

				lastSection = section;
			}			
			
			// Highlighting is on only when at least one selected colour is non-zero; a colour set
			// later is not picked up until refresh runs again.
			boolean hasHiddenTextColors = ((selectedTextColor != 0) || (selectedShadowColor != 0) || (selectedBackgroundColor != 0));
			this.setShowSelection(hasHiddenTextColors);
		}		
		
		this.table().reloadData();
	}

	/* Helper function to force dataSource call to retrive this row height again and repaint the row */
	/* based on receiver's selectedRowNumber change or calling reloadRowNumber() */
	private void reloadRowNumber(int rowNumber) {
		if (rowNumber != -1) {
			ArrayList<Integer> rowIndexPaths = new ArrayList<Integer> (Arrays.asList (rowNumber));
			this.table().reloadRowsAtIndexPaths(rowIndexPaths);
		}
	}

	/* Helper function to notify the delegate, by calling contentsDidAddControlsForItemType: */
	/* delegate method just after a the row cell is created. */
	private void reportControlsAddedForIndex(int rowNumber, ViewGroup dargCell) {
		if (this.delegate != null) {
			TableOfContentsItemType itemType = this.rows[rowNumber].type;
			this.delegate.contentsDidAddControlsForItemType(this, itemType, dargCell);			
		}
	}


	/* Helper function to notify the delegate, by calling contentsHeightForItemType:pageNumber() */
	/* when the rowHeight for indexPath is being retrieved. */
	/* It returns 0.0 if there is no delegate. */
	private float reportHeightForIndex(int rowNumber, float width) {
		float height = 0.0f;

		if (this.delegate != null) {
			TableOfContentsItemType itemType = this.rows[rowNumber].type;
			int pageNumber = this.rows[rowNumber].page; 

			height = this.delegate.contentsHeightForItemType(this, itemType, pageNumber, width);			
		}

		return height;
	}

	/* Helper function to notify the delegate, by calling contentsWillRenderItemType:pageNumber */
	/* delegate method just before the row cell is visible and about to be rendered. */
	private void reportRenderForIndex(int rowNumber, ViewGroup cell) {

		if (this.delegate != null) {
			TableOfContentsItemType itemType = this.rows[rowNumber].type;
			int pageNumber = this.rows[rowNumber].page; 

			this.delegate.contentsWillRenderItemType(this, itemType, pageNumber, cell);
		}
	}

	private TableOfContentsRowItem[] rows() {
		return this.rows;
	}

	private int selectedRowNumber() {
		return this.selectedRowNumber;
	}

	/**
	 * Adds four strips sized from edgeInsets within the cell's size at creation time; a zero inset
	 * yields a zero-size strip.
	 */
	private void setCell(ViewGroup cell, EdgeInsets edgeInsets, int borderColor) {
		float width = cell.getWidth();
		float height = cell.getHeight();

		float topH = edgeInsets.top;
		float rightW = edgeInsets.right;
		float bottomH = edgeInsets.bottom;
		float leftW = edgeInsets.left;

		// the last argument is the ViewUtils alignment mask for each border
		addBorderToCell (cell, new Rect (0, 0, width, topH), 1, borderColor, 34);

		addBorderToCell (cell, new Rect (width - rightW, 0, rightW, height), 2, borderColor, 17);

		addBorderToCell (cell, new Rect (0, height - bottomH, width, bottomH), 3, borderColor, 10);

		addBorderToCell (cell, new Rect (0, 0, leftW, height), 4, borderColor, 20);		
	}

	@SuppressWarnings("deprecation")
	private void setCell(ViewGroup cell, Label prototype, EdgeInsets edgeInsets) {
		float width = cell.getWidth();
		float height = cell.getHeight();

		Rect frame = new Rect (0, 0, width, height);

		Label label = new Label (getContext());
		ViewUtils.addSubview(cell, label, frame, 18);
		// The row insets become label padding, which is why tableViewHeightForRowAtIndexPath
		// subtracts them from the width and adds them to the height.
		label.setPadding(edgeInsets.left, edgeInsets.top, edgeInsets.right, edgeInsets.bottom);
		label.setTag(5);

		label.setFont (prototype.getFont());
		label.setTextColor (prototype.getTextColors());
		label.setGravity (prototype.getGravity());
		label.setEllipsize (prototype.getEllipsize());
		label.setMaxLines (prototype.getMaxLines());
		label.setShadowLayer (prototype.getShadowRadius(), prototype.getShadowDx(), prototype.getShadowDy(), prototype.getShadowColor());

		label.setBackgroundColor (ViewUtils.getBackgroundColor (prototype));

		cell.setBackgroundColor (Color.TRANSPARENT);
		cell.setBackgroundColor (ViewUtils.getBackgroundColor (prototype));
	}

	private void setNrows(int nrows) {
		this.nrows = nrows;
	}

	private void setRows(TableOfContentsRowItem[] rows) {
		this.rows = rows;
	}

	/* -- configure the property and perform UI updates if needed ------------------------------- */
	private void setSelectedRowNumber(int selectedRowNumber) {
		// Row -1 clears the selection: page -1 matches no row and the type falls back to Article.
		if (selectedRowNumber == -1) {
			this.selectedPageNumber = -1;
			this.selectedItemType = TableOfContentsItemType.Article;
		}
		else {
			// Page and type are set before the reloads because tableViewWillDisplayCell highlights
			// by comparing these two fields, not the row index.
			this.selectedPageNumber = this.rows[selectedRowNumber].page;
			this.selectedItemType = this.rows[selectedRowNumber].type;
			this.table().scrollToRowAtIndexPath(selectedRowNumber);
		}

		if (selectedRowNumber != this.selectedRowNumber)
		{
			// Both old and new rows are redrawn so the highlight moves; the stored index must
			// still be the old one here, so the assignment comes last.
			this.reloadRowNumber (this.selectedRowNumber);
			this.reloadRowNumber (selectedRowNumber);
		}

		this.selectedRowNumber = selectedRowNumber;
	}

	private void setShowSelection(boolean showSelection) {
		this.showSelection = showSelection;
	}

	private void setTable(TableView table) {
		this.table = table;
	}

	private boolean showSelection() {
		return this.showSelection;
	}

	private TableView table() {
		return this.table;
	}


	@Override
	public void addActionForControlEvents(Object target, String selectorName, int events) {
		this.eventManager.addActionForControlEvents(target, selectorName, events);
	}

	public int articleBorderColor() {
		return this.articleBorderColor;
	}

	public EdgeInsets articleBorderDimensions() {
		return this.articleBorderDimensions;
	}

	public EdgeInsets articleEdgeInsets() {
		return this.articleEdgeInsets;
	}
	
	public Label articleTitleLabel() {
		return this.articleTitleLabel;
	}
	
	public DocumentExtendedDataSource dataSource() {
		return this.dataSource;
	}

	public TableOfContentsDelegate delegate() {
		return this.delegate;
	}

	public EdgeInsets edgeInsets() {
		return this.edgeInsets;
	}

	public boolean hidesFirstArticleBorderInSection() {
		return this.hidesFirstArticleBorderInSection;
	}	
	
	public boolean hidesLastArticleBorderInSection() {
		return this.hidesLastArticleBorderInSection;
	}

	public boolean hidesUnsectionedItems() {
		return this.hidesUnsectionedItems;
	}

	@Override
	public void removeActionForControlEvents(Object target, String selectorName, int events) {
		this.eventManager.removeActionForControlEvents(target, selectorName, events);
	}
	
	public int sectionBorderColor() {
		return this.sectionBorderColor;
	}

	public EdgeInsets sectionBorderDimensions() {
		return this.sectionBorderDimensions;
	}

	public EdgeInsets sectionEdgeInsets() {
		return this.sectionEdgeInsets;
	}

	public float sectionSeparatorSize() {
		return this.sectionSeparatorSize;
	}

	public Label sectionTitleLabel() {
		return this.sectionTitleLabel;
	}

	public int selectedBackgroundColor() {
		return this.selectedBackgroundColor;
	}

	public TableOfContentsItemType selectedItemType() {
		return this.selectedItemType;
	}

	public int selectedPageNumber() {
		return this.selectedPageNumber;
	}

	public int selectedShadowColor() {
		return this.selectedShadowColor;
	}

	public int selectedTextColor() {
		return this.selectedTextColor;
	}

	public void sendActionsForControlEvent(int controlEvent, Object sender) {
		this.eventManager.sendActionsForControlEvents(controlEvent, sender);
	}

	@Override
	public void sendActionsForControlEvents(int controlEvents) {
		this.eventManager.sendActionsForControlEvents(controlEvents, this);
	}


	public void setArticleBorderColor(int articleBorderColor) {
		this.articleBorderColor = articleBorderColor;
	}

	public void setArticleBorderDimensions(EdgeInsets articleBorderDimensions) {
		this.articleBorderDimensions = articleBorderDimensions;
	}

	public void setArticleEdgeInsets(EdgeInsets articleEdgeInsets) {
		this.articleEdgeInsets = articleEdgeInsets;
	}

	void setArticleTitleLabel(Label articleTitleLabel) {
		this.articleTitleLabel = articleTitleLabel;
	}

	public void setDataSource(DocumentExtendedDataSource dataSource) {
		// Assigning the same instance again does nothing, so rows are not rebuilt after the data
		// source's contents or the display flags change.
		if (this.dataSource != dataSource) {
			this.dataSource = dataSource;

			// The selection is reset field by field rather than through setSelectedRowNumber, so
			// no scroll or reload is requested for an index into the old rows.
			this.selectedRowNumber = -1;
			this.selectedPageNumber = -1;
			this.selectedItemType = TableOfContentsItemType.Article;

			this.refresh();
		}
	}

	public void setDelegate(TableOfContentsDelegate delegate) {
		this.delegate = delegate;
	}

	public void setEdgeInsets(EdgeInsets edgeInsets) {
		if (! this.edgeInsets.equals(edgeInsets)) {
			this.edgeInsets = edgeInsets;
			this.table().setContentInsets(this.edgeInsets);
		}
	}

	public void setHidesFirstArticleBorderInSection(
			boolean hidesFirstArticleBorderInSection) {
		this.hidesFirstArticleBorderInSection = hidesFirstArticleBorderInSection;
	}

	public void setHidesLastArticleBorderInSection(
			boolean hidesLastArticleBorderInSection) {
		this.hidesLastArticleBorderInSection = hidesLastArticleBorderInSection;
	}

	public void setHidesUnsectionedItems(boolean hidesUnsectionedItems) {
		this.hidesUnsectionedItems = hidesUnsectionedItems;
	}

	public void setSectionBorderColor(int sectionBorderColor) {
		this.sectionBorderColor = sectionBorderColor;
	}

	public void setSectionBorderDimensions(EdgeInsets sectionBorderDimensions) {
		this.sectionBorderDimensions = sectionBorderDimensions;
	}

	public void setSectionEdgeInsets(EdgeInsets sectionEdgeInsets) {
		this.sectionEdgeInsets = sectionEdgeInsets;
	}

	public void setSectionSeparatorSize(float sectionSeparatorSize) {
		this.sectionSeparatorSize = sectionSeparatorSize;
	}

	void setSectionTitleLabel(Label sectionTitleLabel) {
		this.sectionTitleLabel = sectionTitleLabel;
	}

	public void setSelectedBackgroundColor(int selectedBackgroundColor) {
		this.selectedBackgroundColor = selectedBackgroundColor;
	}

	void setSelectedItemType(TableOfContentsItemType selectedItemType) {
		this.selectedItemType = selectedItemType;
	}

	public void setSelectedPageNumber(int selectedPageNumber) {
		// No-op when the page is already selected. A page with no row, skipped as unsectioned or
		// with nothing shown, leaves the selection untouched; for a page with both section and
		// article rows, the article is chosen.
		if (this.selectedPageNumber != selectedPageNumber) {
			if (selectedPageNumber == -1)
				this.setSelectedRowNumber(-1);
			else {
				int rowNumber = this.indexOfPageNumber(selectedPageNumber);
				if (rowNumber != -1)
					this.setSelectedRowNumber(rowNumber);
			}
		}
	}

	public void setSelectedShadowColor(int selectedShadowColor) {
		this.selectedShadowColor = selectedShadowColor;
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	public void setShowsArticleItems(boolean showsArticleItems) {
		this.showsArticleItems = showsArticleItems;
	}

	public void setShowsSectionItems(boolean showsSectionItems) {
		this.showsSectionItems = showsSectionItems;
	}

	public boolean showsArticleItems() {
		return this.showsArticleItems;
	}

	public boolean showsSectionItems() {
		return this.showsSectionItems;
	}

	@Override
	public ViewGroup tableViewCellForRowAtIndexPath(TableView tableView, Integer rowNumber) {
		ViewGroup cell;

		// Cells are reused per identifier: a miss builds, styles and reports a new cell; a hit
		// only gets fresh text, since its label and borders are already in place.
		if (this.rows[rowNumber].type == TableOfContentsItemType.Article) {
			cell = this.table().dequeueReusableCellWithIdentifier ("ArticleCell");
			if (cell == null) {
				cell = this.cellWithIdentifier ("ArticleCell");

				setCell (cell, this.articleTitleLabel, this.articleEdgeInsets);
				setCell (cell, this.articleBorderDimensions, this.articleBorderColor);

				reportControlsAddedForIndex (rowNumber, cell);
			}

			Label label = (Label) cell.findViewWithTag(5);
			// Text is fetched from the data source on each call; the rows cache stores only page
			// and type.
			label.setText(this.dataSource.titleForPageNumber(this.rows[rowNumber].page));			
		}
		else if (this.rows[rowNumber].type == TableOfContentsItemType.Section) {
			cell = this.table().dequeueReusableCellWithIdentifier("SectionCell");
			if (cell == null) {
				cell = this.cellWithIdentifier ("SectionCell");

				setCell (cell, this.sectionTitleLabel, this.sectionEdgeInsets);
				setCell (cell, this.sectionBorderDimensions, this.sectionBorderColor);

				reportControlsAddedForIndex (rowNumber, cell);
			}

			Label label = (Label) cell.findViewWithTag(5);
			label.setText(this.dataSource.sectionForPageNumber(this.rows[rowNumber].page));			
		}
		else { /* separator */
			// Separator cells carry no label or borders; their look comes from the delegate and
			// their height from sectionSeparatorSize.
			cell = this.table().dequeueReusableCellWithIdentifier ("SeparatorCell");
			if (cell == null) {
				cell = this.cellWithIdentifier ("SeparatorCell");
				this.reportControlsAddedForIndex (rowNumber, cell);
			}
		}

		return cell;		
	}

	@Override
	public void tableViewDidSelectRowAtIndexPath(TableView tableView, Integer rowNumber) {
			// Selection is stored before control event 2 is sent, so handlers reading
			// selectedPageNumber see the tapped row.
			this.setSelectedRowNumber (rowNumber);
			this.sendActionsForControlEvents (2);		
	}


	@Override
	public float tableViewHeightForRowAtIndexPath(TableView tableView, Integer rowNumber) {
		float propHeight;

		Label titleLabel;
		EdgeInsets edgeInsets;
		String labelText;

		if (this.rows[rowNumber].type == TableOfContentsItemType.Article) {
			titleLabel = this.articleTitleLabel();
			edgeInsets = this.articleEdgeInsets;
			labelText = this.dataSource.titleForPageNumber(this.rows[rowNumber].page);
		}
		else if (this.rows[rowNumber].type == TableOfContentsItemType.Section) {
			titleLabel = this.sectionTitleLabel();
			edgeInsets = this.sectionEdgeInsets;
			labelText = this.dataSource.sectionForPageNumber(this.rows[rowNumber].page);
		}
		else /* separator */
			return this.sectionSeparatorSize;

		// Separators return sectionSeparatorSize, 0 unless set. For text rows the label width is
		// the content width minus the left and right insets, matching the label padding.
		float labelWidth = this.table().getContentWidth() - edgeInsets.left - edgeInsets.right;
		propHeight = this.reportHeightForIndex (rowNumber, labelWidth);

		// A non-positive delegate height, or no delegate, makes the text be measured within
		// maxLines lines. Example: measured height 24, line height 24, top and bottom insets 10
		// each gives 44; a delegate height of 12 is first raised to the line height 24 and also
		// gives 44.
		if (propHeight <= 0) {
			Size totalSize = new Size (labelWidth, titleLabel.getLineHeight() * titleLabel.getMaxLines());
			Size textSize = StringUtils.stringSizeWithLabel(labelText, titleLabel, totalSize);
			propHeight = textSize.height;
		}

		propHeight = Math.max(propHeight, titleLabel.getLineHeight()) + edgeInsets.top + edgeInsets.bottom;

		return propHeight;
	}


	@Override
	public int tableViewNumberOfRowsInSection(TableView tableView, int section) {
		// There is one section; the argument is ignored and every row comes from rows.
		return this.nrows();
	}


	@Override
	public void tableViewWillDisplayCell(TableView tableView, ViewGroup cell, Integer rowNumber) {

		// Reused cells keep state from their previous row, so each border is set visible or gone
		// explicitly and each highlight property is either applied or restored.
		TableOfContentsItemType itemType = this.rows[rowNumber].type;
		if (itemType == TableOfContentsItemType.Article) {
			if (this.hidesFirstArticleBorderInSection) {
				// Top border (tag 1) is hidden on the first article of a run: row 0 or any row
				// after a section or separator.
				boolean hideBorder = (rowNumber == 0) || (this.rows[rowNumber - 1].type != TableOfContentsItemType.Article);
				View borderView = cell.findViewWithTag (1);
				if (borderView != null) borderView.setVisibility (hideBorder ? View.GONE : View.VISIBLE);
			}
			
			if (this.hidesLastArticleBorderInSection) {
				// The nrows - 1 test comes first so the unused slot after the last row is never
				// consulted.
				boolean hideBorder = (rowNumber == (this.nrows - 1)) || (this.rows[rowNumber + 1].type != TableOfContentsItemType.Article);
				View borderView = cell.findViewWithTag(3);
				if (borderView != null) borderView.setVisibility (hideBorder ? View.GONE : View.VISIBLE);
			}
		}

		if (this.showSelection) {
			Label label = (Label) cell.findViewWithTag(5);
			if (label != null) {
				// Both page and type must match, so a page's section row is not lit when its
				// article is selected. A selected colour of 0 counts as unset and leaves that
				// property alone.
				if ((this.rows[rowNumber].page == this.selectedPageNumber) && (itemType == this.selectedItemType)) {
					if (this.selectedTextColor != 0)
						label.setTextColor (this.selectedTextColor);

					if (this.selectedShadowColor != 0)
						label.setShadowLayer (label.getShadowRadius(), label.getShadowDx(), label.getShadowDy(), this.selectedShadowColor);

					if (this.selectedBackgroundColor != 0) {
						label.setBackgroundColor (this.selectedBackgroundColor);
						cell.setBackgroundColor (this.selectedBackgroundColor);
					}
				}
				else {
					// Only properties a non-zero selected colour could have changed are restored,
					// from the matching prototype label.
					Label prototypeLabel = (itemType == TableOfContentsItemType.Section) ? this.sectionTitleLabel : this.articleTitleLabel;

					if (this.selectedTextColor != 0)
						label.setTextColor (prototypeLabel.getTextColors());

					if (this.selectedShadowColor != 0)
						label.setShadowLayer (label.getShadowRadius(), label.getShadowDx(), label.getShadowDy(), prototypeLabel.getShadowColor());

					if (this.selectedBackgroundColor != 0) {
						label.setBackgroundColor (ViewUtils.getBackgroundColor (prototypeLabel));
						cell.setBackgroundColor (ViewUtils.getBackgroundColor (prototypeLabel));
					}
				}
			}
		}	

		this.reportRenderForIndex (rowNumber, cell);
	}

	@Override
	public Integer tableViewWillSelectRowAtIndexPath(TableView tableView, Integer rowNumber) {

		// Separators cannot be selected. Other rows are redirected to the last row for the same
		// page, so tapping a section whose page also has an article selects the article row.
		if (this.rows[rowNumber].type == TableOfContentsItemType.Separator)
			return null;

		return Integer.valueOf(this.indexOfPageNumber(this.rows[rowNumber].page));

	}


}
