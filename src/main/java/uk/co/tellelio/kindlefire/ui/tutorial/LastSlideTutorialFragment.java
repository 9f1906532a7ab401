/*
 * A tutorial page fragment that inflates its layout and finishes the host activity when its
 * primary button is pressed; init returns a new instance with no arguments.
 */
package uk.co.tellelio.kindlefire.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.R;

/**
 * The tutorial's last page: its button ends the tutorial.
 */
public class LastSlideTutorialFragment extends Fragment {

    public static Fragment init() {
        return new LastSlideTutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_last_slide, container, false);
        // Finishing the activity closes the whole tutorial, not just this page.
        view.findViewById(R.id.primary_action).setOnClickListener(button -> getActivity().finish());
        return view;
    }
}
