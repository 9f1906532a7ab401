/*
 * Test screen that inflates test_layout, binds its TabLayout and fills it with 50 tabs labelled
 * Tab 0 through Tab 49.
 */
package uk.co.tellelio.kindlefire.ui.components.nudges;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;

public class NudgeTestActivity extends AppCompatActivity {

    @Bind(R.id.tab_layout)
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        // Binding follows setContentView because tab_layout has to be in the view tree for the
        // lookup.
        ButterKnife.bind(this);

        for (int i = 0; i < 50; i++) {
            tabLayout.addTab(tabLayout.newTab().setText("Tab " + i));
        }
    }
}
