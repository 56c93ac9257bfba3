/*
 * Reserves a strip under every row and paints it in one colour, giving a horizontal divider about
 * 1 dp high, never thinner than one pixel, across the list's padded width.
 */
package com.pi.testing.sdktesting.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pi.testing.sdktesting.R;

/**
 * Draws a 1 dp divider in the light white colour below each row of a vertical list.
 */
public class MyDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint = new Paint();
    private int mDividerHeight;

    public MyDecoration(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.lightwhite));
        // Density is rounded to whole pixels with a floor of 1, so density 0.75 gives 1 px and
        // 2.625 gives 3 px.
        mDividerHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset opens a gap under each row, so the bar drawn in onDraw sits in that
        // gap and does not cover the next row.
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // getBottom ignores translationY, so while a row is animating its divider stays at the
            // laid-out position.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + mDividerHeight, mPaint);
        }
    }
}
