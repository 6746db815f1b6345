/*
 * Shows the notification permission screen and turns its two buttons into a yes or no answer.
 * Allow reports true and cancel reports false, through onChoice on whatever listener the host
 * assigned. The listener must be set before the user taps, and it must be a
 * MainActivity.NotificationPermissionCallback because each click casts it to that type.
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

public class NotificationPermissionFragment extends Fragment {

    /**
     * Declares no methods, so the click handlers below cast the listener to MainActivity's
     * callback type to reach onChoice.
     */
    public interface NotificationPermissionListener {}

    public NotificationPermissionListener listener;

    public View rootView;

    public NotificationPermissionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_notification_permission, container, false);



        Button allowButton = rootView.findViewById(R.id.allowButton);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap does nothing. A listener of any other type makes
                // the cast below throw ClassCastException.
                if (listener != null) {
                    // Allow the settings
                    MainActivity.NotificationPermissionCallback callback = (MainActivity.NotificationPermissionCallback)listener;
                    callback.onChoice(true);
                }
            }
        });
        Button cancelButton = rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rules as the allow button, with false as the answer.
                if (listener != null) {
                    MainActivity.NotificationPermissionCallback callback = (MainActivity.NotificationPermissionCallback)listener;
                    callback.onChoice(false);
                }
            }
        });



        return rootView;
    }


}
