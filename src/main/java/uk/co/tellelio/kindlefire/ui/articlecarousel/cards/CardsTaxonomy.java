/*
 * Each constant pairs a card layout resource with the CardViewHolder subclass that binds it.
 * createViewHolder inflates the layout against the parent without attaching it, then builds the
 * holder reflectively through the subclass's constructor taking a single View. If reflection
 * fails, the stack trace is printed and an UnknownCardViewHolder wraps the already inflated view.
 * That view is this taxonomy's layout, not card_unknown_layout.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.CardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.CartoonCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.CommentCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.FrontPageCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.GenericCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.LeaderCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.MatchReportCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.NewsCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.ObituaryCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.PicNRunCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.ReviewCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.SectionCardViewHolder;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.UnknownCardViewHolder;

public enum CardsTaxonomy {
    SECTION_CARD(R.layout.card_section_layout,      SectionCardViewHolder.class),
    LEADER_CARD(R.layout.card_leader_layout,        LeaderCardViewHolder.class),
    GENERIC_CARD(R.layout.card_generic_layout,      GenericCardViewHolder.class),
    MATCH_REPORT_CARD(R.layout.card_match_report,   MatchReportCardViewHolder.class),
    REVIEW_CARD(R.layout.card_review_layout,        ReviewCardViewHolder.class),
    COMMON_NEWS_CARD(R.layout.card_common_news_article_layout,
            NewsCardViewHolder.class),
    COMMENT_CARD(R.layout.card_comment_layout,      CommentCardViewHolder.class),
    CARTOON_CARD(R.layout.card_cartoon_layout,      CartoonCardViewHolder.class),
    OBITUARY_CARD(R.layout.card_obituary_layout,    ObituaryCardViewHolder.class),
    FRONT_PAGE_CARD(R.layout.card_frontpage_layout, FrontPageCardViewHolder.class),
    PIC_N_RUN_CARD(R.layout.card_pic_n_run_layout,  PicNRunCardViewHolder.class),
    UNKNOWN_CARD(R.layout.card_unknown_layout,      UnknownCardViewHolder.class);

    private final int layoutId;
    /**
     * Each class needs a public constructor taking exactly a View, because getConstructor finds
     * only public constructors with matching parameter types.
     */
    private final Class<? extends CardViewHolder> viewHolderClass;

    CardsTaxonomy(int layoutId, Class<? extends CardViewHolder> viewHolderClass) {
        this.layoutId = layoutId;
        this.viewHolderClass = viewHolderClass;
    }


    private View inflateView(ViewGroup parent) {
        // The parent supplies layout params. With attachToRoot false the view is returned
        // unattached, so the adapter can add it.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public CardViewHolder createViewHolder(ViewGroup parent) {
        View inflatedRoot = inflateView(parent);
        CardViewHolder viewHolder;
        try {
            Constructor<? extends CardViewHolder> constructor;
            // A missing constructor throws NoSuchMethodException, and an exception inside the
            // constructor arrives wrapped in InvocationTargetException. The catch of Exception
            // covers both.
            constructor = viewHolderClass.getConstructor(View.class);
            viewHolder = constructor.newInstance(inflatedRoot);
        } catch (Exception e) {
            e.printStackTrace();
            // Reuses the inflated root, so the fallback holder binds to the layout this taxonomy
            // chose.
            viewHolder = new UnknownCardViewHolder(inflatedRoot);
        }

        return viewHolder;
    }
}
