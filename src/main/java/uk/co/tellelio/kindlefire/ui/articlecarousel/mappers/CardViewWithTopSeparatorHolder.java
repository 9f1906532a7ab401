package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;

/**
 * A {@link CardViewHolder} that supports, in addition, the following features:
 * <ul>
 *  <li>Colour customisation of top separator component</li>
 *  <li>Display and colour customisation of the top separator line of the carousel card</li>
 * </ul>
 *
 */
public abstract class CardViewWithTopSeparatorHolder extends CardViewHolder {

	/**
	 * The top component separator
	 */
	@Bind(R.id.top_separator_component)
	View topSeparator;

	/**
	 * The card separator line.
	 */
	@Bind(R.id.top_separator_line)
	View topSeparatorLine;

	/**
	 * Both separator views are bound by the base constructor before this returns.
	 */
	public CardViewWithTopSeparatorHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Customize the {@link #topSeparator} colour using a colour resource.
	 * @param colorRes the colour resource to use for <code>topSeparator.setBackgroundColor</code>
	 */
	protected void customizeTopSeparatorBackgroundWithResourceColors(int colorRes) {
		// colorRes must be a colour resource id, resolved through the application context. A raw
		// ARGB value would fail the resource lookup.
		topSeparator.setBackgroundColor(
				ContextCompat.getColor(TurnerApplication.getInstance(), colorRes));
	}

	/**
	 * Customize the {@link #topSeparator} colour.
	 *
	 * @param colorComponent the colour to use for <code>topSeparator.setBackgroundColor</code>
	 */
	protected void customizeTopSeparatorBackgroundWithSectionColors(Integer colorComponent) {
		// Expects an ARGB colour value, not a resource id. A null Integer throws when unboxed for
		// setBackgroundColor.
		topSeparator.setBackgroundColor(colorComponent);
	}

	/**
	 * Customize the line that's included next to the top separator component.
	 * @param isVisible if the line should be visible or not.
	 * @param lineColor the colour resource for the line.
	 */
	protected void customizeTopSeparatorLineWithResourceColors(boolean isVisible, int lineColor) {
		// GONE rather than INVISIBLE, so a hidden line takes no layout space. The colour is still
		// applied while hidden.
		topSeparatorLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		topSeparatorLine.setBackgroundColor(ContextCompat.getColor(TurnerApplication.getInstance(), lineColor));
	}

	/**
	 * Customize the line that's included next to the top separator component.
	 *
	 * @param isVisible if the line should be visible or not.
	 * @param colorComponent the colour to use for the line.
	 */
	protected void customizeTopSeparatorLineWithSectionColors(boolean isVisible, Integer colorComponent) {
		topSeparatorLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		topSeparatorLine.setBackgroundColor(colorComponent);
	}


}
