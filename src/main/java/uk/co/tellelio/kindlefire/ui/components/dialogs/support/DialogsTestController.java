/*
 * Activity that lists the dialog classes found in the dialogs package and opens the one the user
 * taps. onCreate binds the list view, filters the class names and shows them through an
 * ArrayAdapter. The item click handler takes the name at the tapped row, instantiates it by
 * reflection and shows it as a dialog fragment.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs.support;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.altero.pugpig.app.DigitalEditionActivityBase;

import java.util.ArrayList;
import java.util.List;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.components.dialogs.BaseDialogFragment;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.Util;

public class DialogsTestController extends DigitalEditionActivityBase {
    private static final TurnerLog logger = TurnerLog.getLogger(DialogsTestController.class);

    @Bind(R.id.listView)
    ListView listView;

    public DialogsTestController() {
        super(R.layout.dialog_test_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills listView from the current content view; it has to run before setAdapter below,
        // which dereferences that field.
        ButterKnife.bind(this);
        String[] dialogs = Util.getClassesInPackage("uk.co.tellelio.kindlefire.ui.components.dialogs", getApplicationContext());
        List<String> dialogList = new ArrayList<>();
        // Names containing "$" are nested or anonymous classes and generated binders like
        // DialogsTestController$$ViewBinder. The shared base class and this activity are also
        // left out, so only concrete dialogs remain.
        for (String className : dialogs) {
            // Matching is by substring, so any class whose name merely contains BaseDialogFragment
            // is dropped too.
            if (!className.contains("$") && !className.contains("BaseDialogFragment")
                    && !className.equals(DialogsTestController.class.getName())) {
                dialogList.add(className);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, dialogList);
        listView.setAdapter(adapter);
    }

    @OnItemClick(R.id.listView)
    public void onListItemClicked(int position) {
        // Row items are the fully qualified names added in onCreate, so the text the user tapped
        // is exactly the name loaded here.
        String dialogClassName = (String) listView.getAdapter().getItem(position);
        try {
            // The class needs an accessible no-argument constructor; lookup or instantiation
            // failures are only printed, and no dialog appears.
            BaseDialogFragment dialogFragment = (BaseDialogFragment) Class.forName(dialogClassName).newInstance();
            dialogFragment.show(getFragmentManager(), dialogFragment.getUniqueTag());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
