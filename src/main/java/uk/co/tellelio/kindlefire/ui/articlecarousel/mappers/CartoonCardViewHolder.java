package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.view.View;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;

/**
 * Carousel card showing a cartoon and its logo. See {@link CardViewWithTopSeparatorHolder} and {@link CardViewHolder}
 * to see the extended classes.
 */
public class CartoonCardViewHolder extends CardViewWithTopSeparatorHolder {

	/**
	 * The logo image of the cartoon.
	 */
	@Bind(R.id.cartoon_logo)
	CardImageView cartoonLogo;

	/**
	 * The cartoon image
	 */
	@Bind(R.id.cartoon_image)
	CardImageView cartoonImage;

	public CartoonCardViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Uses fixed resource colours, so cartoon cards look the same in every section and always show
	 * the separator line. A missing logo or image keeps whatever the view held before.
	 */
	@Override
	protected void onMap(CardModel model) {
		//map logo
		setCmsImage(cartoonLogo, CardXmlScheme.CARTOON_LOGO, model);
		//map image
		setCmsImage(cartoonImage, CardXmlScheme.IMAGE, model);
		//customize top separator line
		customizeTopSeparatorLineWithResourceColors(true, R.color.card_top_separator_line_color);
		//customize top separator background
		customizeTopSeparatorBackgroundWithResourceColors(R.color.TurnerWhite);
	}
}
