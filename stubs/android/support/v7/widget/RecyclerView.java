/*
 * Stand-in for the Android support library's RecyclerView (no registry serves the support
 * library): a plain list that shows every item its adapter binds, in rows of the layout manager's
 * span count or in one scrolling line, and hands touches to its item touch listeners.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends LinearLayout {

    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeListener;
    private final Map<View, Integer> positions = new HashMap<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        populate();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        populate();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    /** Returns the item view at x, y of this view, or null when no item is there. */
    public View findChildViewUnder(float x, float y) {
        for (View item : positions.keySet()) {
            Rect bounds = new Rect(0, 0, item.getWidth(), item.getHeight());
            offsetDescendantRectToMyCoords(item, bounds);
            if (bounds.contains((int) x, (int) y)) {
                return item;
            }
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        Integer position = positions.get(child);
        return position == null ? NO_POSITION : position;
    }

    @SuppressWarnings("unchecked")
    private void populate() {
        removeAllViews();
        positions.clear();
        if (adapter == null) {
            return;
        }
        boolean oneLine = layoutManager != null && layoutManager.isHorizontal();
        int spans = layoutManager == null ? 1 : layoutManager.getSpanCount();
        LinearLayout row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (row == null || (!oneLine && row.getChildCount() == spans)) {
                row = new LinearLayout(getContext());
                if (oneLine) {
                    HorizontalScrollView scroller = new HorizontalScrollView(getContext());
                    scroller.addView(row);
                    addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else {
                    addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
            ViewHolder holder = adapter.onCreateViewHolder(row, 0);
            adapter.onBindViewHolder(holder, i);
            positions.put(holder.itemView, i);
            row.addView(holder.itemView, oneLine
                    ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private boolean dispatchToListeners(MotionEvent e) {
        int action = e.getActionMasked();
        boolean ends = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (activeListener != null) {
            activeListener.onTouchEvent(this, e);
            if (ends) {
                activeListener = null;
            }
            return true;
        }
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, e)) {
                activeListener = ends ? null : listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return dispatchToListeners(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        dispatchToListeners(e);
        return true;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {

        boolean isHorizontal() {
            return false;
        }

        int getSpanCount() {
            return 1;
        }
    }

    public interface OnItemTouchListener {

        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e);

        void onTouchEvent(RecyclerView view, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
