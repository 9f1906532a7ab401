/*
 * Returns the width left for card content: the card_width dimension minus card_content_padding on
 * both sides, in pixels as getDimension gives them. A 300px card with 16px padding leaves 268px.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.cards;

import android.content.Context;

import uk.co.tellelio.kindlefire.R;

public class CardsUtil {
  public static float getCardContentWidth(Context context) {
    return
        (context.getResources().getDimension(R.dimen.card_width) -
            (2*context.getResources().getDimension(R.dimen.card_content_padding)));
  }
}
