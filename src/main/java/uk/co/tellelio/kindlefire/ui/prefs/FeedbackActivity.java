/*
 * Shows the feedback preference screen under a custom toolbar whose back arrow closes the
 * activity. onCreate locks orientation on handsets and inflates the shared settings layout. It
 * then finds the toolbar's title and back button and passes the feedback heading and a new
 * FeedbackFragment to showFragment. showFragment writes the heading to both the window title and
 * the toolbar text, then puts the fragment into the container.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.UiUtil;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView title;

    private void showFragment(String heading, PreferenceFragment fragment) {
        setTitle(heading);
        title.setText(heading);
        // replace removes whatever fragment already sits in R.id.fragment, so the container holds
        // only the new feedback fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.lockOrientationForHandsets(this);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // title must be found before showFragment runs at the end of onCreate, because
        // showFragment writes the heading into it.
        title = (TextView) toolbar.findViewById(R.id.title);
        backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        String heading = getResources().getString(R.string.feedback);
        showFragment(heading, new FeedbackFragment());
    }
}
