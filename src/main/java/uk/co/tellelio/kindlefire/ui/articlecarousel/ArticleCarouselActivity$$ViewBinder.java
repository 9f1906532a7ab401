/*
 * Binds ArticleCarouselActivity's view fields and click handlers to views looked up in the
 * inflated layout, and unbind clears those fields again. The toolbar, logo, section rail and
 * carousel are required. The editions, settings and both debug buttons are optional and get a
 * listener only when found.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.components.EditionCarouselButton;

public class ArticleCarouselActivity$$ViewBinder<T extends ArticleCarouselActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.carousel_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.carousel_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.carousel_logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.carousel_logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.section_rail, "field 'sectionRail'");
    target.sectionRail = finder.castView(view, R.id.section_rail, "field 'sectionRail'");
    view = finder.findRequiredView(source, R.id.article_carousel, "field 'articleCarousel'");
    target.articleCarousel = finder.castView(view, R.id.article_carousel, "field 'articleCarousel'");
    // Optional lookup: the field is set to null on layouts without this button.
    view = finder.findOptionalView(source, R.id.editions_btn, null);
    target.editionsButton = finder.castView(view, R.id.editions_btn, "field 'editionsButton'");
    if (view != null) {
      // DebouncingOnClickListener ignores further clicks until the main thread has handled the
      // current one.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onEditionBtnClicked(v);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.settings_btn, null);
    target.settingsButton = finder.castView(view, R.id.settings_btn, "field 'settingsButton'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSettingsBtnClicked(v);
        }
      });
    }
    // Both debug buttons route to the same handler, and neither is kept in a field.
    view = finder.findOptionalView(source, R.id.debug_previous_card_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onDebugNavigation(v);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.debug_next_card_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onDebugNavigation(v);
        }
      });
    }
  }

  /**
   * Only the six bound fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.logo = null;
    target.sectionRail = null;
    target.articleCarousel = null;
    target.editionsButton = null;
    target.settingsButton = null;
  }
}
