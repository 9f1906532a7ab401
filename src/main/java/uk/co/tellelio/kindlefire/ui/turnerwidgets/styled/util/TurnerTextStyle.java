/*
 * Maps each named text style to a font asset file, an integer resource holding its text size, and
 * a flag saying whether the text should be shown in capitals. A view's XML attributes choose a
 * style by numeric code, which getStyleFromAttributes reads and matches against the constants.
 * getTypeface then loads the font through the shared Typefaces cache, and getSize reads the size
 * from resources. The codes run from 0 to 50 without gaps or repeats, and the lookup matches on
 * them rather than on declaration order.
 */
package uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import uk.co.tellelio.kindlefire.R;

/**
 * Enum that act as a pointer to a certain font name and font size.
 * 
 */
public enum TurnerTextStyle
{
    /**
     * Each entry gives its attribute code, font file, size resource and capitals flag. The code
     * must stay unique, because the lookup returns the first constant whose code matches.
     */
    HEADER_SECTION(0, Typefaces.AUSTIN_NEWS_HEADLINE_EXTRABOLD, R.integer.header_section, false),
    HEADER_NAV(1, Typefaces.TELESANS_TEXT_BOLD, R.integer.header_nav, true),
    TITLE_L(2, Typefaces.AUSTIN_NEWS_TEXT_ROMAN, R.integer.title_l, false),
    TITLE_M(3, Typefaces.AUSTIN_NEWS_TEXT_ROMAN, R.integer.title_m, false),
    TITLE_S(4, Typefaces.AUSTIN_NEWS_TEXT_ROMAN, R.integer.title_s, false),
    BODY_L(5, Typefaces.TELESANS_TEXT_MEDIUM, R.integer.body_l, false),
    BODY_M(6, Typefaces.TELESANS_TEXT_REGULAR, R.integer.body_m, false),
    BODY_S(7, Typefaces.TELESANS_TEXT_REGULAR, R.integer.body_s, false),
    BODY_XS(8, Typefaces.TELESANS_TEXT_REGULAR, R.integer.body_xs, false),
    BODY_NUDGE(9, Typefaces.TELESANS_TEXT_REGULAR, R.integer.body_nudge, false),
    BODY_NUDGE_HEADLINE(10, Typefaces.TELESANS_TEXT_BOLD, R.integer.body_nudge_headline, false),
    TUTORIAL_BODY(11, Typefaces.AUSTIN_NEWS_HEADLINE_BOLD, R.integer.tutorial_body, false),
    TUTORIAL_BUTTON(12, Typefaces.TELESANS_TEXT_BOLD, R.integer.tutorial_button, false),
    /**
     * Shares the size resource of HEADER_NAV and differs from it only in the capitals flag, which
     * is false here instead of true.
     */
    HEADER_NAV_LOWERCASE(13, Typefaces.TELESANS_TEXT_BOLD, R.integer.header_nav, false),
    TIP_TITLE(14, Typefaces.AUSTIN_NEWS_HEADLINE_SEMIBOLD, R.integer.tip_title, true),
    TIP_BODY(15, Typefaces.AUSTIN_NEWS_HEADLINE_SEMIBOLD, R.integer.tip_body, false),
    ADVERT_LABEL(16, Typefaces.TELESANS_AGATE_REGULAR, R.integer.advert_label, false),
    EXTEND_TRIAL_BODY_M(17,    Typefaces.TELESANS_TEXT_REGULAR, R.integer.extend_trial_body_m, false),
    CONTENTS_BUTTON(18,    Typefaces.ROBOTO_MEDIUM, R.integer.contents_button, true),
    TOOLBAR_HEADLINE(19,    Typefaces.AUSTIN_NEWS_HEADLINE_MEDIUM, R.integer.toolbar_headline, false),
    TOOLBAR_SUB_HEADLINE(20,    Typefaces.AUSTIN_NEWS_TEXT_ITALIC, R.integer.toolbar_sub_headline, false),
    CARD_SECTION_GENERIC(21,    Typefaces.AUSTIN_NEWS_HEADLINE_ROMAN, R.integer.card_section_generic, false),
    CARD_SECTION_COMMENT(22,    Typefaces.AUSTIN_NEWS_HEADLINE_ROMAN, R.integer.card_section_comment, false),
    CARD_SECTION_FEATURES(23,    Typefaces.AUSTIN_NEWS_HEADLINE_LIGHT, R.integer.card_section_features, true),
    CARD_SECTION_OBITUARIES(24,    Typefaces.AUSTIN_NEWS_HEADLINE_ROMAN, R.integer.card_section_obituaries, false),
    CARD_SECTION_BUSINESS(25,    Typefaces.AUSTIN_NEWS_HEADLINE_ROMAN, R.integer.card_section_business, false),
    CARD_SECTION_SPORT(26, Typefaces.AUSTIN_NEWS_HEADLINE_FAT, R.integer.card_section_sport, false),
    CARD_SECTION_SATURDAY_SUPPLEMENT(27, Typefaces.MARIAN_DISPLAY_ROMAN, R.integer.card_section_saturday_supplement, true),
    CARD_SECTION_SUNDAY_SUPPLEMENT(28, Typefaces.AUSTIN_NEWS_HEADLINE_BOLD, R.integer.card_section_sunday_supplement,  false),
    SCORECARD_TEAM_NAME(29, Typefaces.AUSTIN_NEWS_HEADLINE_ROMAN, R.integer.scorecard_team_name,  false),
    SCORECARD_TEAM_SCORE(30, Typefaces.AUSTIN_NEWS_HEADLINE_SEMIBOLD, R.integer.scorecard_team_name,  false),
    FEATURE_HEADLINE(31, Typefaces.AUSTIN_NEWS_HEADLINE_ROMAN, R.integer.card_feature_headline, false),
    REVIEW_CARD_TOPIC(32, Typefaces.AUSTIN_NEWS_HEADLINE_MEDIUM, R.integer.card_review_topic, true),
    FEATURE_BODY(33, Typefaces.AUSTIN_NEWS_TEXT_ROMAN, R.integer.card_feature_body, false),
    CARD_NEWS_TOPIC(34, Typefaces.AUSTIN_NEWS_HEADLINE_MEDIUM, R.integer.card_news_topic, false),
    CARD_NEWS_HEADLINE(35, Typefaces.AUSTIN_NEWS_HEADLINE_MEDIUM, R.integer.card_news_headline, false),
    CARD_NEWS_BODY(36, Typefaces.AUSTIN_NEWS_TEXT_ROMAN, R.integer.card_news_body, false),
    CARD_LEADER_HEADLINE(37, Typefaces.AUSTIN_NEWS_HEADLINE_ITALIC, R.integer.card_leader_headline, false),
    CARD_LEADER_SUB_HEADLINE(38, Typefaces.AUSTIN_NEWS_HEADLINE_ITALIC, R.integer.card_leader_sub_headline, false),
    CARD_SPONSORED_TAG(39, Typefaces.TELESANS_TEXT_MEDIUM, R.integer.card_sponsored_tag, false),
    CARD_COMMENT_BYLINE_NEWS(40, Typefaces.AUSTIN_NEWS_TEXT_SEMIBOLD, R.integer.card_sponsored_tag, true),
    CARD_COMMENT_BYLINE_FEATURE(41, Typefaces.MARIAN_DISPLAY_ITALIC, R.integer.card_sponsored_tag, false),
    CARD_COMMENT_TOPIC_NEWS(42, Typefaces.AUSTIN_NEWS_HEADLINE_ROMAN, R.integer.card_comment_topic_news, false),
    EDITION_SETTING_BUTTON(43, Typefaces.ROBOTO_MEDIUM, R.integer.edition_setting_button,  false),
    BENEFITS_SCREEN_HEADER(44, Typefaces.AUSTIN_NEWS_HEADLINE_ROMAN, R.integer.benefits_screen_header, false),
    BENEFITS_SCREEN_LABEL(45, Typefaces.AUSTIN_NEWS_HEADLINE_LIGHT, R.integer.benefits_screen_label, false), 
    BENEFITS_SCREEN_SMALL_LABEL(46, Typefaces.TELESANS_TEXT_REGULAR, R.integer.benefits_screen_small_label, false),
    BENEFITS_SCREEN_START_TRIAL(47, Typefaces.TELESANS_TEXT_REGULAR, R.integer.benefits_screen_start_trial_button, false),
    BENEFITS_SCREEN_LOGIN(48, Typefaces.TELESANS_TEXT_REGULAR, R.integer.benefits_screen_login_button, false),
    
    /**
     * These two reuse the size resources of BENEFITS_SCREEN_HEADER and BENEFITS_SCREEN_LABEL but
     * pair them with other fonts.
     */
    BENEFITS_SCREEN_M_HEADER(49, Typefaces.AUSTIN_NEWS_HEADLINE_MEDIUM, R.integer.benefits_screen_header, false),
    BENEFITS_SCREEN_M_LABEL(50, Typefaces.AUSTIN_NEWS_TEXT_ROMAN, R.integer.benefits_screen_label, false);
    
    
    /**
     * Numeric value written in layout attributes to pick this style; compared in
     * getStyleFromAttributes.
     */
    private final int code;
    /**
     * File name inside the fonts asset folder, resolved by Typefaces.get.
     */
    private final String fontFileName;
    /**
     * Integer resource id whose value is the text size; resolving it needs a Context.
     */
    private final int sizeResourceId;
    /**
     * Only stored and reported through isUpperCase; nothing in this enum changes the text.
     */
    private final boolean upperCase;


    private TurnerTextStyle(int code, String fontFileName, int sizeResourceId, boolean upperCase)
    {
        this.code = code;
        this.fontFileName = fontFileName;
        this.sizeResourceId = sizeResourceId;
        this.upperCase = upperCase;
    }
    
    
    /**
     * Resolves the style chosen through the TurnerTextStyle styleable on a view. An absent
     * attribute yields TITLE_L's code 2 and so returns TITLE_L. A value that matches no constant,
     * say 99, falls through the loop and returns TITLE_M instead.
     */
    public static TurnerTextStyle getStyleFromAttributes(Context context, AttributeSet attrSet)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrSet, R.styleable.TurnerTextStyle);
        
        // Index 0 is the first attribute of the styleable. The integer is copied out here because
        // the array is recycled on the next line and must not be read after that.
        int code = typedArray.getInt(0, TITLE_L.code); 
        
        typedArray.recycle();
        
        TurnerTextStyle retStyle;
        
        TurnerTextStyle[] styles = TurnerTextStyle.values();
        
        // Linear scan over all constants; the first one with an equal code is returned.
        for (TurnerTextStyle style : styles)
        {
            if (style.code == code)
            {
                retStyle = style;
                return retStyle;
            }
        }
        
        return TurnerTextStyle.TITLE_M;
    }


    /**
     * Returns the integer resource widened to a float with no unit conversion, so a resource value
     * of 14 comes back as 14.0.
     */
    public float getSize(Context context)
    {
        return context.getResources().getInteger(sizeResourceId);
    }


    /**
     * Goes through the shared cache, so every style naming the same file gets the same Typeface
     * object after the first load.
     */
    public Typeface getTypeface(Context context)
    {
        return Typefaces.get(context, fontFileName);
    }

    public boolean isUpperCase()
    {
        return upperCase;
    }
}
