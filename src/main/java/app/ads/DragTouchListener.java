/*
 * Drags the floating icon window with the finger and records where each touch began, in fields on
 * the service that `OpenPanelClickListener` also reads. A touch down arms `moved`. A sideways drag
 * longer than 25 pixels clears `moved` and hides the popups, so the following click does not
 * toggle the panel. Each case returns false and consumes no events.
 */
package app.ads;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.gartetra.notepadamongus.NotepadService;

public class DragTouchListener implements View.OnTouchListener {
    public final NotepadService service;
    public WindowManager.LayoutParams windowParams;

    public DragTouchListener(final NotepadService service, final WindowManager.LayoutParams params) {
        this.service = service;
        windowParams = params;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Arms the panel toggle in `OpenPanelClickListener`; a long horizontal drag below
                // disarms it.
                service.moved = true;

                long currentTime = System.currentTimeMillis();
                long doubleClickTime = 300;
                boolean doubleClicked = false;

                // Two touch downs less than 300 ms apart set `doubleClicked`.
                if (currentTime - this.service.lastTapTime < doubleClickTime) {
                    doubleClicked = true;
                }

                this.service.lastTapTime = currentTime;

                // Remember the initial position.
                this.service.initialX = windowParams.x;
                this.service.initialY = windowParams.y;

                // Get the touch location.
                this.service.touchDownX = event.getRawX();
                this.service.touchDownY = event.getRawY();
                return false;
            case MotionEvent.ACTION_UP:
                return false;
            case MotionEvent.ACTION_MOVE:
                // Calculate the X and Y coordinates of the view.
                if (!this.service.locked) {
                    // The new position is the start position plus the finger's offset: a start x
                    // of 100 and a 40-pixel drag give 140. `locked` freezes x and `enabled`
                    // freezes y.
                    windowParams.x = service.initialX + (int) (event.getRawX() - service.touchDownX);
                }
                if (!service.enabled) {
                    windowParams.y = service.initialY + (int) (event.getRawY() - service.touchDownY);
                }

                // Update the layout with new X & Y coordinates.
                service.windowManager.updateViewLayout(service.iconView, windowParams);

                float xDiff = event.getRawX() - service.touchDownX;

                // Squares the horizontal offset, so 625 = 25 squared means more than 25 pixels in
                // either direction; 30 pixels gives 900 and triggers.
                if (xDiff * (event.getRawX() - service.touchDownX) > 625) {
                    NotepadService.hidePopups(service);
                    service.moved = false;
                }
            // `ACTION_MOVE` falls through to here and also returns false.
            default:
                return false;
        }
    }
}
