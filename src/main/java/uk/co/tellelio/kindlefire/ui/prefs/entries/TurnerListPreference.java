/*
 * Shows a dialog listing labelled options, each with a radio icon, and stores the chosen option's
 * integer as an int preference. readAttributes builds the shared items list from two XML arrays
 * during construction. onBindDialogView fills the dialog and attaches an ItemAdapter over that
 * same list, and selectItem updates the selection flags, summary and stored value when a row is
 * clicked. onSetInitialValue loads the stored or default value, marks the matching item, and fills
 * the summary's format string with that item's label.
 */
package uk.co.tellelio.kindlefire.ui.prefs.entries;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

/**
 * Xml arrays containing String and int arrays will be passed in.
 *
 * Loops through the arrays of String and int, creates a new DialogItem for each
 * and shows them in a list view inside the preference dialog.
 * Clicking a list item saves its value and dismisses the dialog.
 * Pressing the close button dismisses the dialog and does nothing.
 */
public class TurnerListPreference extends DialogPreference {

    TurnerListPreference self = this;
    ArrayList<DialogItem> items;
    /**
     * Assigned only in onBindDialogView, so selectItem depends on the dialog having been shown.
     */
    ListView listView; //The listView is instantiated onBindDialogView

    //Attributes
    private String dialogPrimaryText;
    private String dialogSecondaryText;
    private String dialogButtonText;
    private int defaultValue;
    private int value;
    /**
     * Taken from the current summary in onSetInitialValue and used as a String.format pattern
     * whose one argument is the selected label.
     */
    private String summaryFormat;

    //flow control
    boolean initialized = false;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TurnerListPreference(Context context) {
        // Calls neither initDialog nor readAttributes, so items stays null and the framework's
        // dialog settings are kept.
        super(context);
    }

    public TurnerListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initDialog();
        this.readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TurnerListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initDialog();
        this.readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TurnerListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initDialog();
        this.readAttributes(context, attrs);
    }

    /**
     * Sets up a standard Kindle Fire dialog style.
     */
    private void initDialog() {
        // Clearing the title and both button texts removes the framework's header and buttons, so
        // the layout's button text is the only way to close without choosing.
        this.setDialogLayoutResource(R.layout.preference_list__pref_dialog_layout);
        this.setPositiveButtonText(null);
        this.setNegativeButtonText(null);
        this.setDialogTitle(null);
    }

    /**
     * onClick interaction on the list.
     * @param position the position that was pressed.
     */
    private void selectItem(int position) {
        value = items.get(position).value;

        //Select the item
        for (DialogItem item : items) item.selected = false;
        // All flags are cleared first, so exactly one item ends selected and the adapter shows a
        // single radio as on.
        items.get(position).selected = true;

        //Update summary
        if (!TextUtils.isEmpty(summaryFormat)) {
            // For example, a summaryFormat of "Size: %s" and a label of "Large" give the summary
            // "Size: Large".
            setSummary(String.format(summaryFormat, items.get(position).label));
        } else {
            setSummary(items.get(position).label);
        }

        //Update dialog
        listView.deferNotifyDataSetChanged();

        //Save prefs
        persistInt(value);
        // The value is persisted before the dialog is dismissed.
        getDialog().dismiss();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray tA = context.obtainStyledAttributes(attrs, R.styleable.TurnerListPreference);

        //Get attrs
        this.dialogPrimaryText = tA.getString(3);
        this.dialogSecondaryText = tA.getString(4);
        this.dialogButtonText = tA.getString(2);
        // Integer used as the fallback when the default-value attribute read by onGetDefaultValue
        // is absent.
        this.defaultValue = tA.getInteger(7, 0);

        // The string array supplies each item's label, and the int array supplies the integer
        // stored when that item is chosen.
        int valueArrayId = tA.getResourceId(5, 0);
        int iconArrayId = tA.getResourceId(6, 0);

        tA.recycle();

        String[] values = context.getResources().getStringArray(valueArrayId);
        int[] icons = context.getResources().getIntArray(iconArrayId);
        // The count comes from the string array, so the int array needs at least as many entries,
        // or icons[i] throws ArrayIndexOutOfBoundsException.
        int count = values.length;

        //Create the view models
        items = new ArrayList<>();
        for (int i=0; i<count; i++) {
            // Every item starts unselected; onSetInitialValue or selectItem sets the flag later.
            DialogItem item = new DialogItem(values[i], icons[i], false);
            this.items.add(item);
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        // These lookups are not null-checked, so the dialog layout must contain all three ids.
        TextView primaryDialogText = (TextView) view.findViewById(R.id.primaryTitle);
        TextView secondaryDialogText = (TextView) view.findViewById(R.id.secondaryTitle);
        TextView dialogButtonText = (TextView) view.findViewById(R.id.buttonText);

        primaryDialogText.setText(this.dialogPrimaryText);
        secondaryDialogText.setText(this.dialogSecondaryText);
        dialogButtonText.setText(this.dialogButtonText);
        dialogButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through this text leaves value, the summary and the stored preference
                // unchanged.
                getDialog().dismiss();
            }
        });

        //Set list divider programatically
        listView = (ListView) view.findViewById(R.id.dialogList);
        listView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.TurnerGrey)));
        // setDividerHeight takes pixels, so the divider is 2 px whatever the screen density.
        listView.setDividerHeight(2);

        // ArrayAdapter holds the items list itself rather than a copy, so flags changed in
        // selectItem show when the list redraws.
        ItemAdapter adapter = new ItemAdapter(getContext(), items);
        listView.setAdapter(adapter);

        //Add onclick listener to the list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is also the index into items, because the adapter shows the same
                // list in the same order.
                selectItem(position);
            }
        });

        // IMPORTANT
        super.onBindDialogView(view);
    }

    /**
     * Reads the default value, falling back to the default attribute.
     * @param a: TypedArray
     * @param index: int
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, this.defaultValue);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a SavedState made by onSaveInstanceState is unwrapped; any other state, or null,
        // goes straight to the parent.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        // The current value is carried in the parcel next to the parent's state.
        myState.value = this.value;

        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            // When restoring, the stored int is read, and 1 is used if nothing is stored.
            value = this.getPersistedInt(1);
        } else {
            // Otherwise the default from onGetDefaultValue is unboxed and written at once, so a
            // stored value exists from the first display.
            this.value = (Integer) defaultValue;
            persistInt(value);
        }

        // The first item whose integer equals value is marked, and the summary from XML, for
        // example "Size: %s", becomes summaryFormat filled with that label. If no item matches,
        // the selection and the summary stay as they were.
        for (DialogItem item : items) {
            if (item.value == value) {
                item.selected = true; //select the value
                summaryFormat = getSummary().toString();
                setSummary(String.format(summaryFormat,item.label));
                break;
            }
        }
    }

    //Save and restore custom values
    static class SavedState extends Preference.BaseSavedState {

        /**
         * Parcelable requires this CREATOR to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        int value;

        public SavedState(Parcel source) {
            super(source);
            // Reads in the same order writeToParcel writes: the parent's fields first, then value.
            this.value = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }
    }

    /**
     * Builds one row per DialogItem, reusing recycled rows through the ViewHolder stored in each
     * row's tag.
     */
    class ItemAdapter extends ArrayAdapter<DialogItem> {

        public ItemAdapter(Context context, List<DialogItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DialogItem item = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) { //if the child view is empty, create a new one
                viewHolder = new ViewHolder();
                // attachToRoot is false because the ListView adds the returned row to itself.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.preference_list_pref_dialog_row_layout,parent,false);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.textView);
                viewHolder.radioView = (ImageView) convertView.findViewById(R.id.radio);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Populate the data into the template view using the data object
            viewHolder.titleView.setText(item.label);
            // The icon is set in both branches, because a recycled row may still show the previous
            // item's icon.
            if (item.selected) {
                viewHolder.radioView.setImageResource(R.drawable.ic_radio_on);
            } else {
                viewHolder.radioView.setImageResource(R.drawable.ic_radio_off);
            }
            return convertView;
        }
    }
    /**
     * Caches a row's two child views, so rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView titleView;
        ImageView radioView;

        private ViewHolder() {}
    }
    /**
     * One option: the label shown in the row, the integer persisted when it is chosen, and whether
     * its radio is shown as on.
     */
    static class DialogItem {
        private String label;
        private int value;
        private boolean selected;
        DialogItem(String label, int value, boolean selected) {
            this.label = label;
            this.value = value;
            this.selected = selected;
        }
    }
}
