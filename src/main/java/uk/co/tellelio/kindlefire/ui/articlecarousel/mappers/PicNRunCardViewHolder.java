package uk.co.tellelio.kindlefire.ui.articlecarousel.mappers;

import android.content.Context;
import android.view.View;

import butterknife.Bind;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.images.CardImageView;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.TextViewResizer;

/** Card view holder for Pic 'n' Run cards */
public class PicNRunCardViewHolder extends CardViewWithTopSeparatorHolder {

    /** Topic text */
    @Bind(R.id.topic)
    TextView topic;

    /** Headline text */
    @Bind(R.id.headline)
    TextView headline;

    /** Main image */
    @Bind(R.id.image)
    CardImageView image;

    /**
     * Constructor
     * @param itemView The item view
     */
    public PicNRunCardViewHolder(View itemView) {
        super(itemView);

        // Recorded once so that onMap can restore it before each shrink.
        saveInitialTextSize(topic);
    }

    /**
     * Computes the space for the topic text
     * @param context Current application context
     * @return User available space for topic text autoresize
     */
    private static float computeTopicWidth(Context context) {
        // Width left for the topic: card width, minus content padding on both sides, the camera
        // icon and the topic padding. For example, 300 − 2×16 − 24 − 8 = 236 px.
        return context.getResources().getDimension(R.dimen.card_width)
                - 2 * context.getResources().getDimension(R.dimen.card_content_padding)
                - context.getResources().getDimension(R.dimen.card_pic_n_run_camera_icon_width)
                - context.getResources().getDimension(R.dimen.card_pic_n_run_topic_padding);
    }

    /**
     * Resizes a topic TextView to match maximum available space
     * @param topicView Topic TextView
     * @param allowIncrement Either allows or not topic text autoresize as to make it go bigger
     */
    private void resizeTopic(TextView topicView, boolean allowIncrement) {
        // With allowIncrement false, the text may shrink to fit but never grows past its current
        // size.
        TextViewResizer.resizeTextToWidth(topicView, computeTopicWidth(itemView.getContext()),
                allowIncrement);
    }

    @Override
    protected void onMap(CardModel cardModel) {
        // Restores the saved size first, so a long topic from an earlier card does not leave this
        // one shrunk.
        restoreInitialTextSize();

        // The line uses TurnerWhite and the background the pic 'n' run colour, the reverse of the
        // pairing in the other card holders.
        customizeTopSeparatorLineWithResourceColors(true, R.color.TurnerWhite);
        customizeTopSeparatorBackgroundWithResourceColors(R.color.card_pic_n_run_background_color);

        topic.setText(cardModel.getAsString(CardXmlScheme.TOPIC));
        // The resize comes after setText because it fits the text now set.
        resizeTopic(topic, false);
        headline.setText(cardModel.getAsString(CardXmlScheme.HEADLINE));
        setCmsImage(image, CardXmlScheme.IMAGE, cardModel);
    }
}
