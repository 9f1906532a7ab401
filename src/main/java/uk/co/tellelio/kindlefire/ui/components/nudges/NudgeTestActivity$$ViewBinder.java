/*
 * Binds NudgeTestActivity's tabLayout field to the tab_layout view on bind and clears it on
 * unbind.
 */
package uk.co.tellelio.kindlefire.ui.components.nudges;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;

public class NudgeTestActivity$$ViewBinder<T extends NudgeTestActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView throws when the id is missing from source, so the field is not left null
    // after a successful bind.
    target.tabLayout = finder.castView((View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'");
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
  }
}
