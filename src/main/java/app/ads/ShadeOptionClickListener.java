/*
 * Moves the clicked row into group 5 with the same dark shade as group 4 but with the crossed X
 * hidden. It then renumbers the old group, closes the status menu and repositions the panel.
 */
package app.ads;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetra.notepadamongus.NotepadService;
import com.gartetra.notepadamongus.R;

public class ShadeOptionClickListener implements View.OnClickListener {
    public final NotepadService service;
    public final byte group;

    public ShadeOptionClickListener(final NotepadService service, final byte group) {
        this.service = service;
        this.group = group;
    }

    @Override
    public void onClick(final View v) {
        // A row already in group 5 is left in place; only the menu closes.
        if (this.group != 5) {
            // Needs a `LinearLayout` grandparent tagged with a `Byte` row index.
            final LinearLayout selectedRow = (LinearLayout) v.getParent().getParent();
            View row = NotepadService.detachRowItem(service, this.group, (byte) selectedRow.getTag());

            TextView crossedXTextView = row.findViewById(R.id.crossedXTextView);
            crossedXTextView.setVisibility(View.GONE);

            FrameLayout backgroundFrameLayout = row.findViewById(R.id.transparentFrameLayout);
            backgroundFrameLayout.setBackgroundColor(Color.parseColor("#55000000"));

            NotepadService.addRowItem(service, (byte) 5, row);
            NotepadService.renumberRows(service, this.group);

            this.service.windowManager.removeView(this.service.statusMenuView);
            this.service.menuShown = false;

            // Only when `offsetRows` is 2: take `rowHeight` from the panel's measured height and
            // make the offset -2.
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
