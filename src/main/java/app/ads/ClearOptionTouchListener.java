/*
 * Tints the given text view with the accent color on each touch, and returns false so click
 * handling still runs.
 */
package app.ads;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartetra.notepadamongus.NotepadService;
import com.gartetra.notepadamongus.R;

public class ClearOptionTouchListener implements View.OnTouchListener {
    public final TextView textView;

    public ClearOptionTouchListener(final NotepadService service, final TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        textView.setBackgroundResource(R.color.colorAccent);
        return false;
    }
}
