/*
 * Turns touches on a RecyclerView into row taps and long presses through a GestureDetector,
 * without consuming any event. onInterceptTouchEvent records the RecyclerView and feeds each event
 * over a row to the detector. The long-press callback later needs that recorded RecyclerView to
 * find the row.
 */
package com.sysatia.game;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on a RecyclerView's rows, with the row view and its adapter
 * position.
 */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);

        void onItemLongPress(View childView, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes onTouchEvent report the up event of a single tap, and
                // that is when onInterceptTouchEvent fires onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // mRecyclerView is already set, because the detector only receives events through
                // onInterceptTouchEvent, which stores the view first.
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) mListener.onItemLongPress(child, mRecyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        mRecyclerView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Events that land outside any row are never fed to the detector.
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves scrolling and the rows' own touch handling to the RecyclerView.
        return false;
    }
}
