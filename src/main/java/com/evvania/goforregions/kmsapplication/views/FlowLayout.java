/*
 * Lays children left to right in wrapping rows with a 6 dp gap between items and between rows.
 * onMeasure measures the children and runs flow without placing to get the height; onLayout runs
 * flow again with the final width to place them, so both passes follow one rule.
 */
package com.evvania.goforregions.kmsapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out in rows, starting a new row where the next child does not fit. */
public class FlowLayout extends ViewGroup {
    private final int mGap;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap is 6 dp in pixels, for example 18 px at density 3.
        mGap = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    /** Places the children (or only measures them) and gives the height taken. */
    private int flow(int width, boolean place) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // A child wider than the row is laid out at the row width.
            int childWidth = Math.min(child.getMeasuredWidth(), width);
            // The x > 0 check keeps a wide first child on its row instead of leaving an empty one;
            // with width 100, gap 6 and children 40 wide, the first two sit at x 0 and 46, and the
            // third would end at 132, so it starts a new row.
            if (x > 0 && x + childWidth > width) {
                x = 0;
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            if (place) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                        getPaddingLeft() + x + childWidth, getPaddingTop() + y + child.getMeasuredHeight());
            }
            x += childWidth + mGap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row's height is added here, since that row never passes through the wrap
        // branch.
        return y + rowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // An unspecified width means no limit, so all children share one row.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int height = flow(width - getPaddingLeft() - getPaddingRight(), false);
        // An unlimited width is reported as 0 rather than as Integer.MAX_VALUE.
        setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? 0 : width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }
}
