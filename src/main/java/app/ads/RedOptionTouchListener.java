/*
 * Tints the given text view with the accent color on every touch and returns false, so the click
 * listener still receives the tap.
 */
package app.ads;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartetra.notepadamongus.NotepadService;
import com.gartetra.notepadamongus.R;

public class RedOptionTouchListener implements View.OnTouchListener {
    public final TextView textView;

    public RedOptionTouchListener(final NotepadService service, final TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        textView.setBackgroundResource(R.color.colorAccent);
        return false;
    }
}
