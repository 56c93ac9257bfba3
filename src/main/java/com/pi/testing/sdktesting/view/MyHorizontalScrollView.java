package com.pi.testing.sdktesting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip that shows one view per adapter item in a row, reports taps on an item and
 * reports when the first visible item changes while the strip scrolls.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public interface CurrentImageChangeListener {
        void onCurrentImgChanged(int position, View viewIndicator);
    }

    /**
     * HorizontalScrollView takes a single direct child, so every item goes into this row.
     */
    private final LinearLayout mContainer;
    private OnItemClickListener mOnItemClickListener;
    private CurrentImageChangeListener mCurrentImageChangeListener;
    /**
     * Index of the first visible item as last reported; -1 after a new set of items.
     */
    private int mFirstIndex = -1;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow past the view's width, which is what makes it
        // scrollable.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        mCurrentImageChangeListener = listener;
    }

    /**
     * Replaces the row with a fresh view for every item of the adapter; each view reports its own
     * position when tapped.
     */
    public void initDatas(HorizontalScrollViewAdapter adapter) {
        mContainer.removeAllViews();
        // After the reset the next scroll reports its first item even when that index is the same
        // as before.
        mFirstIndex = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click listener keeps the index the item had when the views were built.
            final int position = i;
            // No view is recycled: one fresh view is made per item, all at once.
            View view = adapter.getView(i, null, mContainer);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, position);
                    }
                }
            });
            mContainer.addView(view);
        }
    }

    /**
     * The first visible item is the first one whose right edge lies past the scroll position.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            // l and the children's right edges are both in row coordinates. Example: items 100 px
            // wide and l = 150 give index 1; at l = 100 item 0 is skipped too, since its right
            // edge is not past l.
            if (child.getRight() > l) {
                // The listener is told only when the index changes, and nothing is reported until
                // the first scroll.
                if (i != mFirstIndex) {
                    mFirstIndex = i;
                    if (mCurrentImageChangeListener != null) {
                        mCurrentImageChangeListener.onCurrentImgChanged(i, child);
                    }
                }
                break;
            }
        }
    }
}
