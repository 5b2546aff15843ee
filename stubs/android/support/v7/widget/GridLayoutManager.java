/*
 * Stand-in for the Android support library's GridLayoutManager (no registry serves the support
 * library): tells the stand-in RecyclerView to show its items in rows of spanCount.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        this.spanCount = spanCount;
    }

    @Override
    int getSpanCount() {
        return spanCount;
    }
}
