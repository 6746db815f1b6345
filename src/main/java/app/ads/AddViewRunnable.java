/*
 * When run, adds the stored view to the stored layout, so the add can be handed to something that
 * runs it later.
 */
package app.ads;

import android.widget.LinearLayout;

import com.gartetra.notepadamongus.MainActivity;

public class AddViewRunnable implements Runnable {
    public final MainActivity mainActivity;
    public final LinearLayout parentLayout;
    public final c.c.b.a.a.g bannerView;

    public AddViewRunnable(final MainActivity main, final LinearLayout layout, final c.c.b.a.a.g bannerView) {
        this.mainActivity = main;
        this.parentLayout = layout;
        this.bannerView = bannerView;
    }

    @Override
    public void run() {
        // `addView` throws if the view already has a parent, so each runnable should run once.
        parentLayout.addView(this.bannerView);
    }
}
