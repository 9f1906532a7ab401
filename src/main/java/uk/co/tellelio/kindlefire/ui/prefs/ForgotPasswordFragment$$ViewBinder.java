/*
 * Connects ForgotPasswordFragment's five view fields and two click handlers to its layout.
 * Required views are looked up by id and cast to the declared field types, and taps are forwarded
 * through debouncing listeners. unbind clears the fields again.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import uk.co.tellelio.kindlefire.R;

public class ForgotPasswordFragment$$ViewBinder<T extends uk.co.tellelio.kindlefire.ui.prefs.ForgotPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the resetPasswordButton field and the onResetPassword listener on the
    // same view.
    view = finder.findRequiredView(source, R.id.reset_password_button, "field 'resetPasswordButton' and method 'onResetPassword'");
    target.resetPasswordButton = finder.castView(view, R.id.reset_password_button, "field 'resetPasswordButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onResetPassword();
      }
    });
    // The view is fetched as an EditText and then checked by castView, so a layout with another
    // view type at this id fails here with the field name in the message.
    target.emailField = finder.castView(finder.<android.widget.EditText>findRequiredView(source, R.id.identity, "field 'emailField'"), R.id.identity, "field 'emailField'");
    // errorPanel is declared as a plain View, so no cast is needed.
    target.errorPanel = finder.findRequiredView(source, R.id.warningView, "field 'errorPanel'");
    target.errorTitle = finder.castView(finder.<uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView>findRequiredView(source, R.id.errorTitle, "field 'errorTitle'"), R.id.errorTitle, "field 'errorTitle'");
    target.errorDetails = finder.castView(finder.<uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView>findRequiredView(source, R.id.errorDetails, "field 'errorDetails'"), R.id.errorDetails, "field 'errorDetails'");
    view = finder.findRequiredView(source, R.id.help_email_view, "method 'onHelpEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onHelpEmail();
      }
    });
  }

  /**
   * Clears the five fields so the fragment stops holding the destroyed view tree. The click
   * listeners stay attached to the old views.
   */
  @Override public void unbind(T target) {
    target.resetPasswordButton = null;
    target.emailField = null;
    target.errorPanel = null;
    target.errorTitle = null;
    target.errorDetails = null;
  }
}
