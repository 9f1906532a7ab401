/*
 * A horizontal tab rail with one tab per section card, kept in step with an ArticleCarousel in
 * both directions. A tab selection from the rail calls carousel.onGoToSection. When the carousel
 * reports reaching a section, onSectionReached selects the matching tab with that tab's
 * notifyCarousel flag cleared, so the carousel is not sent back to where it already is. Calls need
 * this order: connectWithCarousel, then setUpValues, then setUpWithCardModels. The last of these
 * reads the restored position and scroll offset, and its final select() can reach the carousel
 * through the listener.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TurnerTabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class SectionRail extends TurnerTabLayout {
    private static final TurnerLog logger = TurnerLog.getLogger(SectionRail.class);

    private ArticleCarousel carousel;
    /**
     * Stays -1 until setUpValues or a scroll sets it. Callers read it through getOverallScrollX to
     * restore the rail later.
     */
    private int overallScrollX = -1;
    private int selectedPosition = 0;

    public SectionRail(Context context) {
        super(context);
    }

    public SectionRail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionRail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflated with a null parent, so layout params declared on the XML root are not applied.
     * TabLayout sizes the custom view itself.
     */
    private View createTabView(CardModel model) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.carousel_section_rail_tab_view, null);
        TextView label = (TextView) view.findViewById(R.id.section_tab_label);
        label.setText(model.getAsString(CardXmlScheme.SECTION_LABEL));

        // Reusing the rail's color state list lets the custom label follow the tab's selected and
        // unselected colors as the built-in text would.
        label.setTextColor(getTabTextColors());
        return view;
    }

    /**
     * Gives every tab the unselected description. The selected tab is rewritten afterwards by the
     * listener when a selection fires.
     */
    private void refreshTabDescriptions() {
        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab currTab = getTabAt(i);
            updateTabContentDescription(currTab, false);
        }
    }

    private void updateTabContentDescription(TabLayout.Tab tab, boolean shouldAnnounceForAccessibility) {
        SectionTag tag = (SectionTag) tab.getTag();
        String tabText = tag.model.getAsString(CardXmlScheme.SECTION_LABEL);
        // Made one-based for the spoken "n of total". The tag at position 2 among 5 tabs is
        // described as 3 of 5.
        int position = tag.position + 1;
        int totalCount = getTabCount();
        if (shouldAnnounceForAccessibility) {
            String contentDesc = getContext().getString(R.string.accessibility_section_rail_tab_selected, tabText, position, totalCount);
            setCustomViewContentDescription(tag.position, contentDesc);
        } else {
            String contentDesc = getContext().getString(R.string.accessibility_section_rail_tab_unselected, tabText, position, totalCount);
            setCustomViewContentDescription(tag.position, contentDesc);
        }
    }

    public void connectWithCarousel(ArticleCarousel carousel) {
        this.carousel = carousel;
    }

    public int getOverallScrollX() {
        return overallScrollX;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void onScrollChanged(int horizontalOffset, int verticalOffset, int oldHorizontalOffset, int oldVerticalOffset) {
        super.onScrollChanged(horizontalOffset, verticalOffset, oldHorizontalOffset, oldVerticalOffset);
        // Stored so the offset can be saved and passed back through setUpValues when the rail is
        // rebuilt.
        overallScrollX = horizontalOffset;
    }

    public void onSectionReached(String sectionLabel) {
        // Requires tabs to exist and selectedPosition to be in range. The guard compares
        // case-insensitively with the tab text, while the loop below matches the model label
        // exactly. If no label matches, no tab is selected.
        final String currentSection = getTabAt(selectedPosition)
                .getText().toString();
        if (!sectionLabel.equalsIgnoreCase(currentSection)) {
            for (int i = 0; i < getTabCount(); i++) {
                final TabLayout.Tab candidateTab = getTabAt(i);
                SectionTag tag = (SectionTag)candidateTab.getTag();
                if (tag.model.getAsString(CardXmlScheme.SECTION_LABEL).equals(sectionLabel)) {
                    // Selecting the tab here must not notify the carousel back, otherwise
                    // the carousel and the rail would keep selecting each other
                    ((SectionTag)candidateTab.getTag()).notifyCarousel = false;
                    candidateTab.select();
                }
            }
        }
    }

    /**
     * Must run before setUpWithCardModels, which selects the tab at selectedPosition and scrolls
     * to overallScrollX.
     */
    public void setUpValues(int initialPosition, int initialScrollX) {
        selectedPosition = initialPosition;
        overallScrollX = initialScrollX;
    }

    public void setUpWithCardModels(List<CardModel> feedModel) {
        // index counts only section cards, so each tag's position equals its tab index. Cards
        // [section, article, section] give positions 0 and 1.
        int index = 0;
        for (CardModel model : feedModel) {
            if (model.isSection()) {
                TabLayout.Tab tab = newTab();
                tab.setText(model.getAsString(CardXmlScheme.SECTION_LABEL));
                tab.setTag(new SectionTag(index++, model));
                View customTabView = createTabView(model);
                tab.setCustomView(customTabView);
                addTab(tab);
            }
        }

        refreshTabDescriptions();

        // Attached once every tab holds a SectionTag, since the listener casts each tab's tag.
        setOnTabSelectedListener(new TabSelectionListener());

        // getTabAt returns null for an index outside the tabs, so selectedPosition must fit the
        // section count. Scrolling after selection puts the rail back at its saved offset.
        getTabAt(selectedPosition).select();
        scrollTo(overallScrollX, 0);
    }

    /**
     * Keeps accessibility descriptions, selectedPosition and the carousel in step with selection
     * changes, whether they come from the user or from onSectionReached.
     */
    class TabSelectionListener implements OnTabSelectedListener {
        private TabSelectionListener() {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            updateTabContentDescription(tab, true);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            updateTabContentDescription(tab, true);
            SectionTag tag = (SectionTag) tab.getTag();
            selectedPosition = tag.position;

            // A cleared flag marks a selection made by onSectionReached. It is set back to true so
            // the next selection of this tab moves the carousel again.
            if (tag.notifyCarousel) {
                CardModel model = tag.model;

                carousel.onGoToSection(model);
            } else {
                // Re-enable carousel notification for the next selection
                tag.notifyCarousel = true;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            updateTabContentDescription(tab, false);
        }
    }

    /**
     * Per-tab data: its index among the section tabs, its section card, and a one-shot flag that
     * suppresses the carousel callback.
     */
    class SectionTag {
        int position;
        CardModel model;

        // Whether selecting this tab should move the carousel to its section
        boolean notifyCarousel = true;

        public SectionTag(int position, CardModel model) {
            this.position = position;
            this.model = model;
        }
    }


}
