/*
 * Moves the clicked row into group 2 with a green tint and no crossed X, then renumbers the old
 * group, closes the status menu and repositions the panel.
 */
package app.ads;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetra.notepadamongus.NotepadService;
import com.gartetra.notepadamongus.R;

public class GreenOptionClickListener implements View.OnClickListener {
    public final NotepadService service;
    public final byte group;

    public GreenOptionClickListener(final NotepadService service, final byte group) {
        this.service = service;
        this.group = group;
    }

    @Override
    public void onClick(final View v) {
        // Rows already in group 2 stay put; only the menu closes.
        if (this.group != 2) {
            // Needs a `LinearLayout` grandparent tagged with a `Byte` row index.
            final LinearLayout selectedRow = (LinearLayout) v.getParent().getParent();
            View row = NotepadService.detachRowItem(service, this.group, (byte) selectedRow.getTag());

            TextView crossedXTextView = row.findViewById(R.id.crossedXTextView);
            crossedXTextView.setVisibility(View.GONE);

            FrameLayout backgroundFrameLayout = row.findViewById(R.id.transparentFrameLayout);
            // ARGB alpha 0x44, about a quarter opaque green.
            backgroundFrameLayout.setBackgroundColor(Color.parseColor("#4400AA00"));

            NotepadService.addRowItem(service, (byte) 2, row);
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
