/*
 * Toolbar that shows the masthead logo, section label, article counter and the contents, font and
 * share buttons for the item being read. onFinishInflate looks up each child by id and attaches
 * click listeners from the listener factories; the public setters and show methods then update
 * those cached views, so they may only run after inflation. The static onXClicked methods turn
 * clicks into events posted on RxEventBus. The font and share buttons fade in only while the
 * contents button is already visible, so showContentsButton is expected to run first.
 */
package uk.co.tellelio.kindlefire.ui.components.toolbars;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.rxbus.ContentsButtonClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.FontButtonClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.LogoClickedEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.rxbus.SectionLabelClickedEvent;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

import unnamed.ContentsClickListeners;
import unnamed.FontClickListeners;
import unnamed.LogoClickListeners;
import unnamed.SectionLabelClickListeners;

/**
 * Custom edition reader toolbar
 *
 * <p>
 *     This is a custom toolbar, designed to show key bits of information to user
 *     to represent the current state/section/story of the edition/article user is
 *     currently reading.
 * </p>
 */
public final class EditionReaderToolbar extends Toolbar {
    private ImageView logoView;
    private View contentsButton;
    private TextView sectionLabelView;
    private TextView articleCountView;
    private View separatorView;
    private View fontButton;
    private ActionMenuView shareButtonMenuView;
    /**
     * Last colors applied by setSectionArticleCountColor; both start at 0, so a first call with
     * two zero colors is treated as no change.
     */
    private int sectionTextColor;
    private int sectionBackgroundColor;

    public EditionReaderToolbar(Context context) {
        super(context);
    }

    public EditionReaderToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditionReaderToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void fadeIn(final View view, long interval) {
        // Already-visible views return at once, so repeated calls don't restart the fade from
        // transparent.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        // Alpha is zeroed before the view becomes visible so it doesn't flash at full opacity
        // ahead of the animation.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = view.animate();
        animator.alpha(1.0f).setDuration(interval).start();
    }

    public Menu getShareButtonMenu() {
        // Callers fill this menu with share items; it requires onFinishInflate to have set
        // shareButtonMenuView.
        return shareButtonMenuView.getMenu();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every id here must exist among the inflated children: findViewById returns null for a
        // missing one and the following setOnClickListener call would throw.
        logoView = ((ImageView) findViewById(R.id.logo));
        logoView.setOnClickListener(LogoClickListeners.create());
        contentsButton = findViewById(R.id.contents_btn);
        contentsButton.setOnClickListener(ContentsClickListeners.create());
        articleCountView = (TextView) findViewById(R.id.article_number_and_total_count);
        sectionLabelView = (TextView) findViewById(R.id.section_label);
        sectionLabelView.setOnClickListener(SectionLabelClickListeners.create());
        separatorView = findViewById(R.id.separator);
        fontButton = findViewById(R.id.font_btn);
        fontButton.setOnClickListener(FontClickListeners.create());
        shareButtonMenuView = (ActionMenuView) findViewById(R.id.share_btn_menu);
    }

    private static void postContentsEvent(View v) {
        RxEventBus.post(new ContentsButtonClickedEvent());
    }

    private static void postFontButtonEvent(View v) {
        RxEventBus.post(new FontButtonClickedEvent());
    }

    private static void postLogoEvent(View view) {
        RxEventBus.post(new LogoClickedEvent());
    }

    private static void postSectionLabelEvent(View v) {
        RxEventBus.post(new SectionLabelClickedEvent());
    }

    public void setArticleNumberAndCount(int currentArticleNumber, int numberOfArticlesInThisSection) {
        // The same two numbers fill the visible counter and the spoken description; for article 3
        // of 12 both format strings receive 3 and 12.
        articleCountView.setText(
            getContext().getResources().getString(
                R.string.toolbar_counter_label,
                currentArticleNumber,
                numberOfArticlesInThisSection
            ));
        articleCountView.setContentDescription(
            getContext().getResources().getString(
                R.string.accessibility_toolbar_counter_label,
                currentArticleNumber,
                numberOfArticlesInThisSection
            )
        );
    }

    public void setDailyLogo() {
        logoView.setImageResource(R.drawable.masthead_daily);
        logoView.setContentDescription(getContext().getResources().getString(R.string.accessibility_toolbar_daily_telegraph_logo));
    }

    public void setDailyLogoAccessibility() {
        // Unlike setDailyLogo, the accessibility variants here and below change only the
        // description and leave the logo image as it is.
        logoView.setContentDescription(getContext().getResources().getString(R.string.accessibility_data_toolbar_daily_telegraph_logo));
    }

    public void setFrontpageDailyLogoAccessibility(){
        logoView.setContentDescription(getContext().getResources().getString(R.string.accessibility_data_toolbar_daily_telegraph_logo_frontpage));
    }

    public void setFrontpageSundayLogoAccessibility(){
        logoView.setContentDescription(getContext().getResources().getString(R.string.accessibility_data_toolbar_sunday_telegraph_logo_frontpage));
    }

    public void setSectionArticleCountColor(@ColorInt int textColor, @ColorInt int backgroundColor) {
        // Skipping unchanged colors avoids rebuilding the label background on every call.
        if (this.sectionTextColor != textColor || this.sectionBackgroundColor != backgroundColor) {
            this.sectionTextColor = textColor;
            this.sectionBackgroundColor = backgroundColor;

            int pressedColor = backgroundColor;

            sectionLabelView.setTextColor(textColor);

            // From API 21 the label background must already be a RippleDrawable, and its ripple
            // takes the text color; older versions get a new selector that draws the background
            // color only when pressed, and only if the label had a background.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ((RippleDrawable) sectionLabelView.getBackground()).setColor(ColorStateList.valueOf(textColor));
            } else if (sectionLabelView.getBackground() != null) {
                StateListDrawable selectorStateDrawable = new StateListDrawable();
                selectorStateDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
                // setBackground exists from API 16; older releases need the deprecated
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    sectionLabelView.setBackground(selectorStateDrawable);
                } else {
                    sectionLabelView.setBackgroundDrawable(selectorStateDrawable);
                }
            }
            // The counter is recolored in every branch, including when the label has no
            // background.
            articleCountView.setTextColor(textColor);
        }
    }

    public void setSectionLabel(String sectionLabel) {
        sectionLabelView.setText(sectionLabel);
        // The description is built from the label through a format string so screen readers
        // announce the section name.
        sectionLabelView.setContentDescription(
            getContext().getString(R.string.accessibility_toolbar_section_name_label, sectionLabel)
        );
    }

    public void setSundayLogo() {
        logoView.setImageResource(R.drawable.masthead_sunday);
        logoView.setContentDescription(getContext().getResources().getString(R.string.accessibility_toolbar_sunday_telegraph_logo));
    }

    public void setSundayLogoAccessibility() {
        logoView.setContentDescription(getContext().getResources().getString(R.string.accessibility_data_toolbar_sunday_telegraph_logo));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // On becoming visible, the logo and label drawables jump straight to their current state,
        // so pressed or ripple transitions left over from before aren't animated on show.
        if (visibility == View.VISIBLE) {
            ViewCompat.jumpDrawablesToCurrentState(this.logoView);
            ViewCompat.jumpDrawablesToCurrentState(this.sectionLabelView);
        }
    }

    public void showArticleCountLabel(boolean shouldShow) {
        // GONE removes the counter from layout, so the neighbouring views close up rather than
        // leaving a gap.
        articleCountView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void showContentsButton() {
        fadeIn(contentsButton,1000);
    }

    public void showFontButton(boolean shouldShow) {
        if (shouldShow) {
            // A show request while the contents button is not visible does nothing and is not
            // remembered; hiding is immediate, without a fade.
            if (contentsButton.getVisibility() == View.VISIBLE) {
                fadeIn(fontButton,1000);
            }
        } else {
            fontButton.setVisibility(View.GONE);
        }
    }

    public void showSectionLabel(boolean shouldShow) {
        sectionLabelView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void showSeparator(boolean shouldShow) {
        separatorView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void showShareButton(boolean shouldShow) {
        if (shouldShow) {
            if (contentsButton.getVisibility() == View.VISIBLE) {
                // Same rule as the font button: the menu fades in over one second only once the
                // contents button is visible.
                fadeIn(shareButtonMenuView,1000);
            }
        } else {
            shareButtonMenuView.setVisibility(View.GONE);
        }
    }

    /**
     * Public static click entry points: each forwards to the matching private poster, which posts
     * a new event object on RxEventBus without reading the view.
     */
    public static void onLogoClicked(View view) {
        postLogoEvent(view);
    }

    public static void onContentsClicked(View view) {
        postContentsEvent(view);
    }

    public static void onSectionLabelClicked(View view) {
        postSectionLabelEvent(view);
    }

    public static void onFontButtonClicked(View view) {
        postFontButtonEvent(view);
    }
}
