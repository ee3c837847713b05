package com.dalmero.guru.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

/**
 * A text view inside a grid cell whose text scrolls: while it is touched, the grid does not take
 * the touch for its own scrolling.
 */
public class ScrollableCellTextView extends TextView {

    private GridView gridView;

    public ScrollableCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gridView != null) {
            int action = event.getActionMasked();
            gridView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
