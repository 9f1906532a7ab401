/*
 * Looks up the two nudge views of a NudgeManagementHelper by id in the given source and assigns
 * them to its fields; unbind clears both fields.
 */
package uk.co.tellelio.kindlefire.ui.editionreader;

import android.view.View;

import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges.BasicNudge;

public class NudgeManagementHelper$$ViewBinder<T extends NudgeManagementHelper> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		// findRequiredView fails with the quoted field description if the id is not found in the
		// source, and castView fails if the view is not a BasicNudge.
		target.tutorialNudge = (BasicNudge) finder.castView((View) finder.findRequiredView(source, R.id.tutorial_nudge, "field 'tutorialNudge'"), R.id.tutorial_nudge, "field 'tutorialNudge'");
		target.feedbackNudge = (BasicNudge) finder.castView((View) finder.findRequiredView(source, R.id.feedback_nudge, "field 'feedbackNudge'"), R.id.feedback_nudge, "field 'feedbackNudge'");
	}

	@Override
	public void unbind(T target) {
		target.tutorialNudge = null;
		target.feedbackNudge = null;
	}
}
