/*
 * Swipe-to-reveal row. onInterceptTouchEvent takes a gesture over once it becomes a horizontal
 * drag, onTouchEvent then moves the surface within its range and on release animates it fully open
 * or closed. Both handlers share the gesture start fields, and close resets the surface from
 * outside.
 */
package com.evvania.goforregions.kmsapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose last child (the surface) is dragged sideways to reveal the first child (the bottom
 * view, laid at the end) under it. A drag past half of the bottom view leaves the row open.
 */
public class SwipeLayout extends FrameLayout {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private float openTranslation() {
        // Negative, since the surface moves left to uncover the bottom view at the end; a bottom
        // view 120 px wide gives -120.
        return -getChildAt(0).getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            // Remembering the surface's current offset lets a drag on an open row continue from
            // where it rests.
            mStartTranslation = surface().getTranslationX();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dx = Math.abs(event.getX() - mDownX);
            // The move has to pass the touch slop and be more horizontal than vertical, so
            // vertical scrolls stay with the parent.
            mDragging = dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY);
            // Once dragging starts, the parent must stop intercepting, or a scrolling list could
            // take the gesture mid-swipe.
            if (mDragging) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float translation = mStartTranslation + event.getX() - mDownX;
            // Clamped between openTranslation and 0, so the surface never moves right of its
            // resting place or further left than the bottom view's width.
            surface().setTranslationX(Math.max(openTranslation(), Math.min(0, translation)));
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            // With a 120 px bottom view, releasing at -70 opens the row (below -60) and releasing
            // at -50 closes it.
            boolean open = surface().getTranslationX() < openTranslation() / 2;
            surface().animate().translationX(open ? openTranslation() : 0).start();
        }
        return true;
    }

    public void close(boolean smooth) {
        // Cancelling first stops a running open or close animation from overriding the reset.
        surface().animate().cancel();
        if (smooth) surface().animate().translationX(0).start();
        else surface().setTranslationX(0);
    }
}
