/*
 * Connects a login fragment's fields and click handlers to the views of its inflated layout, and
 * clears those fields again. bind looks up each required view by id and casts it to its field's
 * type. Three of the views also get a debouncing click listener that forwards to a handler method
 * on the fragment. unbind nulls the ten fields that bind set, but it does not remove the click
 * listeners from the views. Each description string is the text ButterKnife uses in its error when
 * a required view is absent or has the wrong type.
 */
package uk.co.tellelio.kindlefire.ui.prefs.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.Button;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.EditText;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

/**
 * {@link ButterKnife.ViewBinder} for {@link BaseLoginTelegraphFragment}.
 */
public class BaseLoginTelegraphFragment$$ViewBinder<T extends BaseLoginTelegraphFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The same local holds the looked-up view so it can be both cast into the field and given
        // the click listener.
        view = finder.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'onLoginClick'");
        target.loginButton = finder.castView(view, R.id.loginButton, "field 'loginButton'");
        // DebouncingOnClickListener drops clicks that arrive before its re-enable runnable has
        // run, so a fast double tap calls onLoginClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onLoginClick();
            }
        });
        target.identityField = finder.castView(finder.findRequiredView(source, R.id.identity, "field 'identityField'"), R.id.identity, "field 'identityField'");
        target.secretField = finder.castView(finder.findRequiredView(source, R.id.secret, "field 'secretField'"), R.id.secret, "field 'secretField'");
        // errorPanel is declared as a plain View, so it is assigned without a cast.
        target.errorPanel = finder.findRequiredView(source, R.id.warningView, "field 'errorPanel'");
        view = finder.findRequiredView(source, R.id.problemsWithSecretButton, "field 'problemsWithSecretButton' and method 'onProblemsWithSecretClicked'");
        target.problemsWithSecretButton = finder.castView(view, R.id.problemsWithSecretButton, "field 'problemsWithSecretButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onProblemsWithSecretClicked();
            }
        });
        target.loginDetails = finder.castView(finder.findRequiredView(source, R.id.loginDetails, "field 'loginDetails'"), R.id.loginDetails, "field 'loginDetails'");
        target.errorTitle = finder.castView(finder.findRequiredView(source, R.id.errorTitle, "field 'errorTitle'"), R.id.errorTitle, "field 'errorTitle'");
        target.errorDetails = finder.castView(finder.findRequiredView(source, R.id.errorDetails, "field 'errorDetails'"), R.id.errorDetails, "field 'errorDetails'");
        target.emailLabel = finder.castView(finder.findRequiredView(source, R.id.identityLabel, "field 'emailLabel'"), R.id.identityLabel, "field 'emailLabel'");
        target.passwordLabel = finder.castView(finder.findRequiredView(source, R.id.secretLabel, "field 'passwordLabel'"), R.id.secretLabel, "field 'passwordLabel'");
        // This view is only required for its click handler; no field keeps it.
        view = finder.findRequiredView(source, R.id.help_email_view, "method 'onHelpEmailClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onHelpEmailClicked();
            }
        });
    }

    /**
     * Only the bound fields are cleared here; listeners set in bind stay on the views.
     */
    @Override public void unbind(T target) {
        target.loginButton = null;
        target.identityField = null;
        target.secretField = null;
        target.errorPanel = null;
        target.problemsWithSecretButton = null;
        target.loginDetails = null;
        target.errorTitle = null;
        target.errorDetails = null;
        target.emailLabel = null;
        target.passwordLabel = null;
    }
}
