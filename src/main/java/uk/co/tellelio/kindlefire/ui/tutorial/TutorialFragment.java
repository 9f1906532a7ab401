/*
 * Shows one tutorial slide as an image with a spoken description. init stores the drawable and
 * string resource ids in the fragment arguments, and onCreate copies them into fields.
 * onCreateView inflates the layout, binds stepView through ButterKnife and applies both ids.
 * onDestroyView unbinds so the view reference is released.
 */
package uk.co.tellelio.kindlefire.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import uk.co.tellelio.kindlefire.R;

public class TutorialFragment extends Fragment {

    @Bind(R.id.tutorial_step)
    ImageView stepView;
    private int stepResId;
    private int contentDescResId;

    public static TutorialFragment init(int step, int contentDescription, int position) {
        TutorialFragment fragment = new TutorialFragment();
        // The fragment manager restores arguments when it recreates the fragment, which it does
        // not do for constructor fields.
        Bundle bundle = new Bundle();
        bundle.putInt("step", step);
        bundle.putInt("content_desc", contentDescription);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both ids default to 0.
        stepResId = getArguments() != null ? getArguments().getInt("step") : 0;
        contentDescResId = getArguments() != null ? getArguments().getInt("content_desc") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        ButterKnife.bind(this, view);

        // The image is applied as the view's background, not its source.
        stepView.setBackgroundResource(stepResId);
        stepView.setContentDescription(getString(contentDescResId));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
