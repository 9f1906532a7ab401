package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.R;

/**
 * Shown after a password reset was asked for: the reset link is on its way by email. Its button
 * closes the screen.
 */
public class CheckEmailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_email, container, false);
        view.findViewById(R.id.return_to_previous_screen_button).setOnClickListener(button -> getActivity().finish());
        return view;
    }
}
