/*
 * Toggles the panel window below the floating icon, but only after a touch down that no long
 * horizontal drag has disarmed.
 */
package app.ads;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gartetra.notepadamongus.NotepadService;

public class OpenPanelClickListener implements View.OnClickListener {
    public final NotepadService service;

    public OpenPanelClickListener(final NotepadService service) {
        this.service = service;
    }

    @Override
    public void onClick(final View v) {
        // `moved` is set on touch down by `DragTouchListener` and cleared at the end here, so each
        // click needs a fresh touch.
        if (this.service.moved) {

            if (!this.service.panelShown) {
                final WindowManager.LayoutParams panelParams;

                // With a negative offset the height is rowHeight times (visibleRows - 2 -
                // offsetRows). For rowHeight 100, visibleRows 5 and offsetRows -2 that is 100 * (3
                // + 2) = 500.
                if (this.service.offsetRows < 0) {
                    panelParams = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ((this.service.rowHeight * (this.service.offsetRows + ((this.service.visibleRows - 2) * -1))) * -1),
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                } else {
                    panelParams = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                }
                panelParams.gravity = Gravity.TOP;
                // Places the panel just under the icon, using the y recorded at the last touch
                // down plus the icon's height.
                panelParams.y = (this.service.initialY + this.service.iconView.getHeight());
                this.service.windowManager.addView(this.service.panelView, panelParams);
                this.service.panelShown = true;
            } else {
                NotepadService.hidePopups(this.service);
            }
            this.service.moved = false;
        }
    }
}
