/*
 * Shows the help-and-support screen under a custom toolbar whose back arrow closes the activity.
 * onCreate locks orientation on handsets, inflates its layout, and puts the heading in the toolbar
 * title.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.UiUtil;

public class HelpAndSupportActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView title;

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.lockOrientationForHandsets(this);
        setContentView(R.layout.activity_help_and_support);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        String heading = getResources().getString(R.string.help_and_support);
        // Only the toolbar text is set here; no fragment transaction runs, so the screen's content
        // comes from the activity_help_and_support layout itself.
        title.setText(heading);
    }
}
