// Stand-in for the mobile ads SDK's banner view: an empty view, as there is no ad network to load from.
package c.c.b.a.a;

import android.content.Context;
import android.view.View;

public class g extends View {
    private f adSize;
    private String adUnitId;

    public g(Context context) {
        super(context);
    }

    public void setAdSize(f adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Takes the size of its ad, in dp, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }

    /** Loads nothing: there is no ad to show. */
    public void a(e request) {
    }
}
