/*
 * Lists the font size choices as radio rows and stores the one the user taps. Labels from a string
 * array are paired by position with Constants.FONT_SIZE, and the row matching the stored size
 * starts selected. A tap clears every flag, marks the tapped row, saves its size and hides the
 * dialog. The adapter draws each row from the items list, and each content description combines
 * the label, a selected or radio-button phrase and a per-position string.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.user.FontDataManager;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.Constants;

public class FontSizeDialog extends BaseDialogFragment implements View.OnClickListener
{
	ListView listView; 
	/**
	 * Holds one entry per label in the same order as the list rows, so a list position is also an
	 * index here.
	 */
	ArrayList<FontSizeItem> items;
	/**
	 * Row index of the size stored when the view was created; it is used only for content
	 * descriptions.
	 */
	private int selectedIndex;
	/**
	 * Per-position strings appended to each row's content description; this array needs at least
	 * as many entries as there are labels.
	 */
	String[] fontSizeLabelIndexes; 
	private final String tag = HideableComponentType.FONT_SIZE_DIALOG.getUniqueTag();
	private final FontDataManager fontDataManager = FontDataManager.getInstance();
	
	/**
	 * Linear search with exact float equality that returns the first match or -1. With sizes {12,
	 * 14, 16}, a size of 14 returns 1 and 14.5 returns -1.
	 */
	private int indexOfSize(float[] sizes, float fontSize)
	{
		int index = -1;
		for(int i = 0; i < sizes.length; i++)
		{
			if(sizes[i] == fontSize)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.buttonText:
				// Closes the dialog without changing the stored size.
				getDialog().dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean isCanceledOnTouchOutside()
	{
		return false;
	}

	@Override
	public BaseDialogFragment newInstance()
	{
		return new FontSizeDialog();
	}

	@Override
	public int getLayoutResource()
	{
		return R.layout.dialog_font_size_layout;
	}

	@Override
	public String getUniqueTag()
	{
		return tag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		TextView prefsTitle = (TextView)view.findViewById(R.id.primaryTitle);
		TextView prefsCancelButton = (TextView) view.findViewById(R.id.buttonText);
		prefsTitle.setText(getResources().getString(R.string.title_font_size));
		prefsCancelButton.setText(getResources().getString(R.string.button_font_size));
		prefsCancelButton.setContentDescription(getResources().getString(R.string.cancel_button));
		prefsCancelButton.setOnClickListener(this);

		fontSizeLabelIndexes = getResources().getStringArray(R.array.font_sizes_indexes);

		String[] fontSizesLabels = getResources().getStringArray(R.array.font_size_labels);
		int count = fontSizesLabels.length;
		items = new ArrayList<>();
		// Position i pairs label i with Constants.FONT_SIZE[i], so the size array must be at least
		// as long as the label array.
		for (int i = 0; i < count; i++)
		{
			final FontSizeItem fontSizeItem = new FontSizeItem(fontSizesLabels[i], Constants.FONT_SIZE[i], false);
			items.add(fontSizeItem);
		}

		final float currentFontSize = fontDataManager.getCurrentFontSize();
		selectedIndex = indexOfSize(Constants.FONT_SIZE, currentFontSize);
		items.get(selectedIndex).selected = true;

		listView = (ListView) view.findViewById(R.id.dialogList);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.TurnerGrey)));
		// The divider height is in pixels.
		listView.setDividerHeight(2);
			FontSizeAdapter adapter = new FontSizeAdapter(getDialog().getContext(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSizeSelected(position);
			}
		});

		return view;
	}

	/**
	 * Clearing every flag before setting one keeps exactly one row selected. The new size is saved
	 * before hide(), which dismisses the dialog and posts its hidden-component event.
	 */
	private void onSizeSelected(int position)
	{
		final float fontSize = items.get(position).size;

		for(FontSizeItem item: items)
		{
			item.selected = false;
		}
		items.get(position).selected = true;

		fontDataManager.setNewFontSize(fontSize);

		listView.deferNotifyDataSetChanged();
		hide();
	}

	class FontSizeAdapter extends ArrayAdapter<FontSizeItem>
	{
		FontSizeAdapter(final Context context, final List<FontSizeItem> fontSizeItems)
		{
			// Resource id 0 is never inflated by the adapter, because getView is overridden and
			// inflates its own row layout.
			super(context, 0, fontSizeItems);
		}

		@NonNull
		@Override
		public View getView(final int position, View convertView, @NonNull final ViewGroup parent)
		{
			ViewHolder holder;

			// Get the data item for this position
			final FontSizeItem item = getItem(position);

			// Rows are recycled: a new row gets a holder stored as its tag, and a reused row reads
			// that holder back instead of repeating findViewById.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.preference_list_pref_dialog_row_layout, parent, false);
				holder.label = (TextView) convertView.findViewById(R.id.textView);
				holder.radio = (ImageView) convertView.findViewById(R.id.radio);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Populate the data into the template view using the data object
			holder.label.setText(item.label);
			if (item.selected)
				holder.radio.setImageResource(R.drawable.ic_radio_on);
			else
				holder.radio.setImageResource(R.drawable.ic_radio_off);

			updateContentDescription(convertView, position, item);

			// Return the completed view to render on screen
			return convertView;
		}
	}

    /**
     * Builds the spoken description. The row at selectedIndex gets the selected phrase and then
     * the label; every other row gets the label and then the radio-button phrase. Both cases
     * append the position's index string. For position 2 when selectedIndex is 0, the result is
     * label 2, the radio phrase and fontSizeLabelIndexes[2].
     */
    private void updateContentDescription(final View convertView, final int position, final FontSizeItem item)
    {
		StringBuilder contentDescription = new StringBuilder();
		if(position == selectedIndex)
		{
			contentDescription.append(getString(R.string.selected)).append(item.label);
		}
		else
		{
			contentDescription.append(item.label).append(getString(R.string.font_size_radio_button));
		}
		contentDescription.append(fontSizeLabelIndexes[position]);
        convertView.setContentDescription(contentDescription.toString());
    }

    static class ViewHolder
	{
		TextView label;
		ImageView radio;
	}

	/**
	 * One row's label, size and selection flag; the adapter draws the flag as the radio state.
	 */
	static class FontSizeItem
	{
		private boolean selected;
		private String label;
		private float size;

		FontSizeItem(final String label, final float size, final boolean selected)
		{
			this.label = label;
			this.size = size;
			this.selected = selected;
		}
	}
}
