/*
 * Links TutorialFragment's stepView field to the view with id tutorial_step when ButterKnife binds
 * the fragment, and clears the field again on unbind.
 */
package uk.co.tellelio.kindlefire.ui.tutorial;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;

@SuppressWarnings("unchecked")
public class TutorialFragment$$ViewBinder<T extends uk.co.tellelio.kindlefire.ui.tutorial.TutorialFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout lacks the view, findRequiredView fails with the field description rather than
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.tutorial_step, "field 'stepView'");
    target.stepView = finder.castView(view, R.id.tutorial_step, "field 'stepView'");
  }

  @Override public void unbind(T target) {
    target.stepView = null;
  }
}
