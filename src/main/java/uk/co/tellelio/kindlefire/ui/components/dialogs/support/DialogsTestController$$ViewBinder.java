/*
 * Connects a DialogsTestController to its views with ButterKnife: bind looks up the required list
 * view, stores it in the target's listView field and routes each item click to onListItemClicked
 * with the row position, while unbind clears that field.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs.support;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;

public class DialogsTestController$$ViewBinder<T extends DialogsTestController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView' and method 'onListItemClicked'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // Only the position is passed on; the controller reads the row's class name back from
          // the adapter.
          target.onListItemClicked(position);
        }
      });
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
