/*
 * Stand-in for the Android support library's LinearLayoutManager (no registry serves the support
 * library): tells the stand-in RecyclerView to show its items in one line.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    @Override
    boolean isHorizontal() {
        return orientation == HORIZONTAL;
    }
}
