/*
 * After the list draws, finds the section of the topmost visible row, builds that section's header
 * off-screen through the adapter's StickyHeaderInterface, and paints it over the top of the list.
 * When another header row overlaps it, the painted header is shifted up by the overlap, so the
 * incoming header appears to push it out.
 */
package com.solrorex.common;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the section at the top of a vertical list pinned over the list, and pushes it
 * up when the next section's header reaches it.
 */
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderInterface listener;
    /**
     * A single cached header view, reused while the adapter keeps returning the same layout;
     * headerLayout records which layout it came from.
     */
    private View headerView;
    private int headerLayout;

    public StickHeaderItemDecoration(@NonNull StickyHeaderInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Child 0 is the topmost attached row; when there are no rows, or the row has no adapter
        // position, nothing is drawn.
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = listener.getHeaderPositionForItem(topChildPosition);
        if (!listener.isHeader(headerPosition)) {
            return;
        }

        View header = getHeaderView(headerPosition, parent);
        // The header is laid out at the origin, so its bottom equals its height; that is the line
        // a following row touches.
        View childInContact = getChildInContact(parent, header.getBottom(), headerPosition);
        c.save();
        if (childInContact != null && listener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            // Shifts by the overlap: with a header 100 tall and the next header's top at 60, the
            // canvas moves up 40, so the header spans -40 to 60.
            c.translate(0, childInContact.getTop() - header.getHeight());
        }
        header.draw(c);
        c.restore();
    }

    private View getHeaderView(int headerPosition, RecyclerView parent) {
        int layout = listener.getHeaderLayout(headerPosition);
        if (headerView == null || headerLayout != layout) {
            headerView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            headerLayout = layout;
        }
        // Data is bound on every draw because one view is reused for every section.
        listener.bindHeaderData(headerView, headerPosition);
        fixLayoutSize(parent, headerView);
        return headerView;
    }

    private View getChildInContact(RecyclerView parent, int contactPoint, int headerPosition) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The header's own row is skipped so it is not taken as the row in contact.
            if (position == RecyclerView.NO_POSITION || position == headerPosition) {
                continue;
            }
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                return child;
            }
        }
        return null;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // The height is unspecified, so the header takes its own wrap or fixed height; without
        // measure and layout the detached view would have no size to draw.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        view.measure(childWidthSpec, childHeightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Implemented by the adapter: which rows are headers, and how a header row is built.
     */
    public interface StickyHeaderInterface {
        /**
         * Position of the header of the section that itemPosition belongs to.
         */
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }
}
