/*
 * Binds and releases the view fields of SectionCardViewHolder. bind finds each required view by id
 * in source, casts it to the field type and assigns it to the target, after the parent binder has
 * handled the inherited fields; unbind nulls the same six fields in the same order.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.images.FadeInCardImageView;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class SectionCardViewHolder$$ViewBinder<T extends uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.SectionCardViewHolder> extends uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.CardViewWithTopSeparatorHolder$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Must precede the lookups below so the inherited separator fields are bound too.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.section_name_container, "field 'sectionNameContainer'");
    target.sectionNameContainer = (LinearLayout) finder.castView(view, R.id.section_name_container, "field 'sectionNameContainer'");
    view = finder.findRequiredView(source, R.id.section_title_image, "field 'sectionNameHeadline'");
    target.sectionNameHeadline = (TextView) finder.castView(view, R.id.section_title_image, "field 'sectionNameHeadline'");
    view = finder.findRequiredView(source, R.id.section_separator, "field 'sectionSeparator'");
    // The separator is stored without castView because its field is a plain View, so any view type
    // under this id is accepted.
    target.sectionSeparator = view;
    view = finder.findRequiredView(source, R.id.main_section_image, "field 'sectionMainImage'");
    target.sectionMainImage = (CardImageView) finder.castView(view, R.id.main_section_image, "field 'sectionMainImage'");
    view = finder.findRequiredView(source, R.id.business_main_section_image, "field 'businessSectionMainImage'");
    target.businessSectionMainImage = (CardImageView) finder.castView(view, R.id.business_main_section_image, "field 'businessSectionMainImage'");
    view = finder.findRequiredView(source, R.id.comment_main_section_image, "field 'commentSectionMainImage'");
    // This id must hold a FadeInCardImageView; a layout with a plain CardImageView here fails the
    // cast at bind time.
    target.commentSectionMainImage = (FadeInCardImageView) finder.castView(view, R.id.comment_main_section_image, "field 'commentSectionMainImage'");
  }

  @Override
  public void unbind(T target) {
    // Releases inherited fields first, then the section fields.
    super.unbind(target);
    target.sectionNameContainer = null;
    target.sectionNameHeadline = null;
    target.sectionSeparator = null;
    target.sectionMainImage = null;
    target.businessSectionMainImage = null;
    target.commentSectionMainImage = null;
  }
}
