/*
 * A ListView subclass that offers a table-style API. A single-section DataSource supplies the row
 * count and the cells, and a Delegate supplies row heights, display hooks and selection filtering.
 * For each row, the inner adapter calls the data source and publishes the recycled view, width and
 * height in shared fields, so that cellWithIdentifier and dequeueReusableCellWithIdentifier can
 * size cells during that call. The right padding reserves shadowWidth pixels, where draw paints a
 * gradient after clipping the list content. setDataSource must run before reloadData or
 * reloadRowsAtIndexPaths, because it creates the adapter.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

class TableView extends ListView {

	interface DataSource {
		int tableViewNumberOfRowsInSection(TableView tableView, int section);
		ViewGroup tableViewCellForRowAtIndexPath(TableView tableView, Integer indexPath);
	}

	interface Delegate {
		void tableViewWillDisplayCell(TableView tableView, ViewGroup cell, Integer indexPath);
		float tableViewHeightForRowAtIndexPath(TableView tableView, Integer indexPath);
		Integer tableViewWillSelectRowAtIndexPath(TableView tableView, Integer indexPath);
		void tableViewDidSelectRowAtIndexPath(TableView tableView, Integer indexPath);
	}

	class TableAdapter extends BaseAdapter {

		private DataSource dataSource;

		private TableAdapter(DataSource dataSource) {
			this.dataSource = dataSource;
		}

		@Override
		public int getCount() {
			// Only section 0 is ever asked for, so the table always has one section.
			return dataSource.tableViewNumberOfRowsInSection(TableView.this, 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The recycled view is exposed through dequeueReusableCellWithIdentifier while the data source builds the cell
			cell = (ViewGroup)convertView;
			// Cells span the content width between paddings, which excludes the shadow strip.
			cellWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			cellHeight = 0;
			// Without a delegate the height stays 0. The cast truncates, so 44.7f becomes 44.
			if (delegate != null) cellHeight = (int)delegate.tableViewHeightForRowAtIndexPath(TableView.this, position);
			cell = dataSource.tableViewCellForRowAtIndexPath(TableView.this, position);
			if (delegate != null) delegate.tableViewWillDisplayCell(TableView.this, cell, position);
			// Clearing the field means a dequeue outside getView returns null rather than a view
			// the list now owns.
			ViewGroup tempCell = cell;
			cell = null;
			return tempCell;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}

	private TableAdapter adapter;
	private ViewGroup cell;
	private int cellWidth;
	private int cellHeight;
	private Delegate delegate;
	private int shadowWidth = 5;
	private Paint shadowPaint;

	protected TableView(Context context) {
		super(context);
		initControl();
	}

	protected TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	protected TableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControl();
	}

	private void initControl() {
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setDivider(null);
		setDividerHeight(0);
		ViewUtils.disableViewOverscroll(this);
		setCacheColorHint(Color.TRANSPARENT);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (delegate != null) {
					// The delegate may redirect selection to another row, or return null to cancel
					// it.
					Integer indexPath = (Integer)position;
					indexPath = delegate.tableViewWillSelectRowAtIndexPath(TableView.this, indexPath);
					if (indexPath != null) delegate.tableViewDidSelectRowAtIndexPath(TableView.this, indexPath);
				}
			}
		});
		// The right padding equals shadowWidth, so rows are never laid out under the shadow.
		setPadding(0, 0, shadowWidth, 0);
	}

	protected ViewGroup cellWithIdentifier(String identifier) {
		// The size comes from the fields set in getView; outside that call they hold the values
		// from the last row built.
		ViewGroup cell = new RelativeLayout(getContext());
		cell.setTag(identifier);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(cellWidth, cellHeight);
		cell.setLayoutParams(params);
		cell.layout(0, 0, cellWidth, cellHeight);
		return cell;
	}

	protected ViewGroup dequeueReusableCellWithIdentifier(String identifier) {
		if (cell != null) {
			// A recycled view must carry a non-null tag, as cells made by cellWithIdentifier do.
			if (cell.getTag().toString().equals(identifier)) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(cellWidth, cellHeight);
				cell.setLayoutParams(params);
				cell.layout(0, 0, cellWidth, cellHeight);
				return cell;
			}
		}
		return null;
	}

	@Override
	public void draw(Canvas canvas) {
		int saveCount = canvas.save();
		// Clipping keeps list content out of the strip that the shadow covers.
		if (shadowWidth > 0) canvas.clipRect(0, 0, canvas.getWidth() - shadowWidth, canvas.getHeight());
		super.draw(canvas);
		canvas.restoreToCount(saveCount);
		if (shadowWidth > 0) {
			// Draw a gradient shadow along the right edge
			if (shadowPaint == null) {
				// The gradient runs from dark gray to transparent over shadowWidth pixels and is
				// shifted to the right edge. With width 300 and shadow 5, it covers x 295 to 300.
				Shader shader = new LinearGradient(0, 0, shadowWidth, 0, Color.DKGRAY, Color.TRANSPARENT, Shader.TileMode.CLAMP);
				Matrix matrix = new Matrix();
				matrix.setTranslate(getWidth() - shadowWidth, 0);
				shader.setLocalMatrix(matrix);
				shadowPaint = new Paint();
				shadowPaint.setShader(shader);
			}
			canvas.drawRect(getWidth() - shadowWidth, 0, getWidth(), getHeight(), shadowPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached paint holds a translation based on the old width, so it is rebuilt on the
		// next draw.
		shadowPaint = null;
	}

	protected int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	protected void reloadData() {
		adapter.notifyDataSetChanged();
	}

	protected void reloadRowsAtIndexPaths(ArrayList indexPaths) {
		int firstVisible = getFirstVisiblePosition();
		int lastVisible = getLastVisiblePosition();
		// Each element must be an Integer. Rows off screen are skipped and get rebuilt when
		// scrolled in. The view getView returns is discarded, so an update shows only if the data
		// source changes and returns the dequeued child in place.
		for (Integer indexPath : (ArrayList<Integer>)indexPaths) {
			if (indexPath >= firstVisible && indexPath <= lastVisible) {
				View cell = getChildAt(indexPath - firstVisible);
				adapter.getView(indexPath, cell, this);
			}
		}
	}

	protected void scrollToRowAtIndexPath(Integer indexPath) {
		smoothScrollToPosition(indexPath);
	}

	protected void setContentInsets(EdgeInsets inset) {
		// shadowWidth is added to the right inset so the shadow strip stays reserved.
		setPadding(inset.left, inset.top, inset.right + shadowWidth, inset.bottom);
	}

	protected void setDataSource(DataSource dataSource) {
		// Each call replaces the adapter, so the list rebinds to the new source.
		adapter = new TableAdapter(dataSource);
		setAdapter(adapter);
	}

	protected void setDelegate(Delegate dataSource) {
		this.delegate = dataSource;
	}
	
	public void setShadowWidth(int shadowWidth) {
		// This swaps the old shadow width out of the right padding for the new one; with padding
		// 5, old 5 and new 8, it becomes 8. It must run before the field is reassigned.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() - this.shadowWidth + shadowWidth, getPaddingBottom());
		this.shadowWidth = shadowWidth;
		shadowPaint = null;
		invalidate();
	}
}
