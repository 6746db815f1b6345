/*
 * Shows the overlay permission screen and reports the user's choice to the host. The allow button
 * passes true and the cancel button passes false to onChoice. Each click casts the listener field
 * to MainActivity.OverlayPermissionCallback, so the host must assign an object of that type before
 * the view is used.
 */
package app.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.gartetra.notepadamongus.MainActivity;
import com.gartetra.notepadamongus.R;

public class OverlayPermissionFragment extends Fragment {

    /**
     * Declares no methods and serves only as the field's type; the callback methods come from the
     * MainActivity type it is cast to.
     */
    public interface OverlayPermissionListener {}

    public OverlayPermissionListener listener;

    public View rootView;

    public OverlayPermissionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_overlay_permission, container, false);



        Button allowButton = rootView.findViewById(R.id.allowButton);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the tap a no-op; a listener that is not an
                // OverlayPermissionCallback throws ClassCastException here.
                if (listener != null) {
                    // Allow the settings
                    MainActivity.OverlayPermissionCallback callback = (MainActivity.OverlayPermissionCallback)listener;
                    callback.onChoice(true);
                }

            }
        });
        Button cancelButton = rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the allow button but reports false.
                if (listener != null) {
                    MainActivity.OverlayPermissionCallback callback = (MainActivity.OverlayPermissionCallback)listener;
                    callback.onChoice(false);
                }
            }
        });



        return rootView;
    }


}
