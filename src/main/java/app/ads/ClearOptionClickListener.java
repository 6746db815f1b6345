/*
 * Moves the clicked row into group 1, hides its crossed X, clears its background, then renumbers
 * the old group, closes the status menu and repositions the panel.
 */
package app.ads;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetra.notepadamongus.NotepadService;
import com.gartetra.notepadamongus.R;

public class ClearOptionClickListener implements View.OnClickListener {
    public final NotepadService service;
    public final byte group;

    public ClearOptionClickListener(final NotepadService service, final byte group) {
        this.service = service;
        this.group = group;
    }

    @Override
    public void onClick(final View v) {
        // A row already in group 1 is not moved; only the menu closes.
        if (this.group != 1) {
            // Needs a `LinearLayout` grandparent whose tag is a `Byte` row index.
            final LinearLayout selectedRow = (LinearLayout) v.getParent().getParent();
            View row = NotepadService.detachRowItem(service, this.group, (byte) selectedRow.getTag());

            TextView crossedXTextView = row.findViewById(R.id.crossedXTextView);
            crossedXTextView.setVisibility(View.GONE);

            FrameLayout backgroundFrameLayout = row.findViewById(R.id.transparentFrameLayout);
            // Alpha 0x00, fully transparent, undoing any shade another option set.
            backgroundFrameLayout.setBackgroundColor(Color.parseColor("#00000000"));

            NotepadService.addRowItem(service, (byte) 1, row);
            NotepadService.renumberRows(service, this.group);

            this.service.windowManager.removeView(this.service.statusMenuView);
            this.service.menuShown = false;

            // When `offsetRows` is 2, measures the panel into `rowHeight` and flips it to -2.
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
