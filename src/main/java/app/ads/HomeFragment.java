/*
 * Inflates the home screen layout and keeps its root view and five row containers in public
 * fields, so other code can fill them in once the view exists. Both fields stay null until
 * onCreateView has run.
 */
package app.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.gartetra.notepadamongus.R;

/**
 * UI FRAGMENT CLASS
 */
public class HomeFragment extends Fragment {
    public LinearLayout[] statusLayouts;
    public HomeFragment() {
        // Required empty public constructor
    }

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Construct UI
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Slots are fixed by position, matching the layout ids: 0 players, 1 safe, 2 sus, 3 dead,
        // 4 na. Any code that indexes statusLayouts relies on this order and on the array holding
        // exactly five entries.
        statusLayouts = new LinearLayout[5];
        statusLayouts[0] = rootView.findViewById(R.id.playersLinearLayout);
        statusLayouts[1] = rootView.findViewById(R.id.safeLinearLayout);
        statusLayouts[2] = rootView.findViewById(R.id.susLinearLayout);
        statusLayouts[3] = rootView.findViewById(R.id.deadLinearLayout);
        statusLayouts[4] = rootView.findViewById(R.id.naLinearLayout);

        // Inflate the layout for this fragment
        return rootView;
    }

}
