/*
 * Binds the reader activity's views for ButterKnife: bind looks up each required view by resource
 * id in the source, casts it to the field's type and assigns it to the activity, and unbind clears
 * the same five fields.
 */
package uk.co.tellelio.kindlefire.ui.editionreader;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.altero.pugpig.ui.PagedDocControlEx;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.components.toolbars.EditionReaderToolbar;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

public class EditionReaderActivity$$ViewBinder<T extends EditionReaderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is absent, so a layout missing any of these ids stops
   * binding instead of leaving a null field. The quoted string names the field in that failure
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.data_toolbar, "field 'dataPageToolbar'");
    target.dataPageToolbar = (EditionReaderToolbar) finder.castView(view, R.id.data_toolbar, "field 'dataPageToolbar'");
    view = finder.findRequiredView(source, R.id.document_download_progress, "field 'documentDownloadProgressBar'");
    target.documentDownloadProgressBar = (ProgressBar) finder.castView(view, R.id.document_download_progress, "field 'documentDownloadProgressBar'");
    view = finder.findRequiredView(source, R.id.loading_screen, "field 'loadingScreen'");
    // loadingScreen is declared as a plain View, so the found view is assigned without a cast.
    target.loadingScreen = view;
    view = finder.findRequiredView(source, R.id.loading_text_message, "field 'loadingScreenTextMessage'");
    target.loadingScreenTextMessage = (TextView) finder.castView(view, R.id.loading_text_message, "field 'loadingScreenTextMessage'");
    view = finder.findRequiredView(source, R.id.paged_doc_control, "field 'pageControl'");
    target.pageControl = (PagedDocControlEx) finder.castView(view, R.id.paged_doc_control, "field 'pageControl'");
  }

  /**
   * Nulls every field that bind set, so the target no longer holds references to the views.
   */
  @Override public void unbind(T target) {
    target.dataPageToolbar = null;
    target.documentDownloadProgressBar = null;
    target.loadingScreen = null;
    target.loadingScreenTextMessage = null;
    target.pageControl = null;
  }
}
