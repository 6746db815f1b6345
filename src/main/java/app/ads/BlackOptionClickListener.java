/*
 * Moves the row holding the clicked option into group 4. It marks the row with a crossed X and a
 * dark shade, renumbers the row's old group, closes the status menu and repositions the panel.
 */
package app.ads;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetra.notepadamongus.NotepadService;
import com.gartetra.notepadamongus.R;

public class BlackOptionClickListener implements View.OnClickListener {
    public final NotepadService service;
    public final byte group;

    public BlackOptionClickListener(final NotepadService service, final byte group) {
        this.service = service;
        this.group = group;
    }

    @Override
    public void onClick(final View v) {
        // A row already in group 4 is left as it is; only the menu closes.
        if (this.group != 4) {
            final LinearLayout selectedRow = (LinearLayout) v.getParent().getParent();
            // The clicked view's grandparent must be a `LinearLayout` whose tag is a `Byte` giving
            // the row's index in its group.
            View row = NotepadService.detachRowItem(service, this.group, (byte) selectedRow.getTag());

            TextView crossedXTextView = row.findViewById(R.id.crossedXTextView);
            crossedXTextView.setVisibility(View.VISIBLE);

            FrameLayout backgroundFrameLayout = row.findViewById(R.id.transparentFrameLayout);
            // ARGB with alpha 0x55, about one third opaque black.
            backgroundFrameLayout.setBackgroundColor(Color.parseColor("#55000000"));

            NotepadService.addRowItem(service, (byte) 4, row);
            NotepadService.renumberRows(service, this.group);

            this.service.windowManager.removeView(this.service.statusMenuView);
            this.service.menuShown = false;

            // Runs only while `offsetRows` is 2. It records the panel's measured height as
            // `rowHeight` and flips `offsetRows` to -2, so later moves skip it until `offsetRows`
            // is 2 again.
            if (this.service.offsetRows == 2) {
                this.service.rowHeight = this.service.panelView.getMeasuredHeight();
                this.service.offsetRows *= -1;
            }

            this.service.repositionPanel();
        } else {
            this.service.windowManager.removeView(this.service.statusMenuView);
            this.service.menuShown = false;
        }
    }
}
