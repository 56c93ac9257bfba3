/*
 * Shows a horizontal strip of names in a RecyclerView, three slots wide, with previous and next
 * buttons, and keeps the middle slot's item highlighted. setmDatas and setmRecyclerViewWidth must
 * be called before initFilterList, since item width is one third of the stored width and positions
 * come from the scroll offset divided by that width. When scrolling comes to rest, the middle item
 * is highlighted; the buttons, and taps in the SDK overload, move the highlight one step. The
 * inner DataAdapter draws the highlighted item larger and blue and, when given a PiPanoSDK,
 * applies the image filter for that position each time it is bound.
 */
package com.pi.testing.sdktesting.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pi.pipanosdk.PiPanoSDK;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.common.GlobalConstants;
import com.pi.testing.sdktesting.listener.ItemClickListener;

import java.util.ArrayList;

public class HorizNavView  extends LinearLayout implements View.OnClickListener {
    private final static String TAG = HorizNavView.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the names with one blank entry padded at each end, so the first and last real names
     * can reach the middle slot.
     */
    private ArrayList<String> mDatas = new ArrayList<>();
    /**
     * Static, so it is shared by every instance; a tap sets it to the centred item before it is
     * read. Starts at 1, the first real item after the padding blank.
     */
    private static int mCurrentPosition = 1;

    private View mRootView;
    private DataAdapter mFilterAdapter;
    private RecyclerView mRecyclerView;
    private TextView mTvPre;
    private TextView mTvNext;
    private int mRecyclerViewWidth;

    public HorizNavView(Context context) {
        this(context, null);
    }

    public HorizNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.nav_layout, this, true);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler);
        mTvPre = (TextView) mRootView.findViewById(R.id.tv_pre);
        mTvNext = (TextView) mRootView.findViewById(R.id.tv_next);

        mTvPre.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
    }
    public void setmDatas(ArrayList<String> mDatas) {
        // Each call appends to what is already there, with new padding; nothing is cleared.
        // Example: ["a", "b", "c"] gives [" ", "a", "b", "c", " "], size 5.
        this.mDatas.add(" ");
        this.mDatas.addAll(mDatas);
        this.mDatas.add(" ");
    }

    /**
     * Width in pixels that the three slots divide; it must be set before the adapter creates items
     * or positions are computed.
     */
    public void setmRecyclerViewWidth(int width){
        this.mRecyclerViewWidth = width;
    }

    /**
     * Variant without an SDK: no filter is applied and taps on items are not handled, only
     * scrolling and the buttons.
     */
    public void initFilterList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL ,false);
        mRecyclerView.setLayoutManager(layoutManager);
        mFilterAdapter = new DataAdapter(mContext);
        mRecyclerView.setAdapter(mFilterAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 0：静止, 1：拖动, 2：惯性运动
                    // Once the list stops, the item in the middle slot is highlighted and the list
                    // is asked to bring the truncated leftmost item into view.
                    mFilterAdapter.highlightItem(getMiddlePosition());
                    mRecyclerView.scrollToPosition(getScrollPosition());
                }

            }
        });

        // Highlights the initial middle item; at offset 0 this is position 1, the first real name.
        mFilterAdapter.highlightItem(getMiddlePosition());
    }

    /**
     * Same setup, with the SDK handed to the adapter and an item-tap handler added.
     */
    public void initFilterList(PiPanoSDK piPanoSDK) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL ,false);
        mRecyclerView.setLayoutManager(layoutManager);
        mFilterAdapter = new DataAdapter(mContext, piPanoSDK);
        mRecyclerView.setAdapter(mFilterAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFilterAdapter.highlightItem(getMiddlePosition());
                    mRecyclerView.scrollToPosition(getScrollPosition());
                }
            }
        });

        mFilterAdapter.highlightItem(getMiddlePosition());
        // A tap highlights the tapped item, then moves one step toward it if the list is idle:
        // left of the middle calls toPre, right calls toNext. Example: with middle 3, a tap on 5
        // moves only to 4, and a tap on 2 moves to 2. The step re-highlights middle ± 1, which
        // replaces the tapped highlight unless the two match.
        mRecyclerView.addOnItemTouchListener(new ItemClickListener(mRecyclerView, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i(TAG, "touch click name : " + position);
                mFilterAdapter.highlightItem(position);
                // The direction is judged from the centred item, which the buttons move too.
                mCurrentPosition = getMiddlePosition();
                Log.i(TAG, "mCurrentPosition : " + mCurrentPosition);
                if (mCurrentPosition != position) {
                    if (mCurrentPosition > position) {
                        toPre();
                    } else if (mCurrentPosition < position){
                        toNext();
                    }
                }
                // Stored as the tapped position, but the next tap overwrites it with the middle
                // before comparing.
                mCurrentPosition = position;
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.i(TAG, "touch long click:" + position);
            }
        }));
    }
    /**
     * Item in the centre slot: the leftmost visible item plus one, since three slots show at a
     * time.
     */
    private int getMiddlePosition() {
        return getScrollPosition() + 1;
    }

    private int getScrollPosition() {
        // Scroll offset in pixels divided by one item's width, truncated. Example: a width of 900
        // gives items of 300; an offset of 650 gives 2.16, so position 2 and middle 3.
        return (int) ((double) mRecyclerView.computeHorizontalScrollOffset() / mFilterAdapter.getItemStdWidth());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_pre:
                toPre();
                break;
            case R.id.tv_next:
                toNext();
                break;
            default:
                break;
        }
    }

    private void toNext() {
        // Stops at the last real name, mDatas.size() - 2, because the last entry is padding; with
        // 5 entries the middle cannot pass 3.
        if (getMiddlePosition() == mDatas.size() - 2) {
            return;
        }
        // Steps are taken only while the list is idle, so presses during a drag or fling are
        // dropped.
        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            mFilterAdapter.highlightItem(getMiddlePosition() + 1);
            // This scrolls to middle + 2, bringing the next item's right neighbour
            // into view so the next item is centred.
            mRecyclerView.scrollToPosition(getMiddlePosition() + 2);
        }
    }

    private void toPre() {
        // Stops at position 1, the first real name, since 0 is padding.
        if (getMiddlePosition() < 2) {
            return;
        }
        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            mFilterAdapter.highlightItem(getMiddlePosition() - 1);
            // Scrolls to middle - 2, the new middle's left neighbour, bringing it into view so the
            // previous item is centred.
            mRecyclerView.scrollToPosition(getMiddlePosition() - 2);
        }
    }

    /**
     * Inner class, so it reads the outer mDatas and width directly; one item per entry, with three
     * fitting across the strip.
     */
    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.FilterItemViewHolder> {
        public static final int ITEM_NUM = 3;
        private Context mContext;
        /**
         * -1 means nothing is highlighted until highlightItem runs.
         */
        private int mHighlight = -1;
        private PiPanoSDK mPipanoSDK;

        public DataAdapter(Context context) {
            mContext = context;
        }

        public DataAdapter(Context context, PiPanoSDK piPanoSDK) {
            mContext = context;
            mPipanoSDK = piPanoSDK;
        }

        @Override
        public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_age_item, parent, false);
            ViewGroup.LayoutParams lp = itemview.getLayoutParams();
            // Fixes each item at one third of the strip so that exactly ITEM_NUM fit.
            lp.width = getItemStdWidth();
            return new FilterItemViewHolder(itemview);
        }

        @Override
        public void onBindViewHolder(FilterItemViewHolder holder, int position) {
            Log.d(TAG, "position==" + position);
            holder.getTextView().setText(mDatas.get(position));
            if (isSelected(position)) {
                holder.getTextView().setTextSize(20);
                holder.getTextView().setTextColor(Color.BLUE);
                // The filter follows the padded position, so position 1, the first real name, maps
                // to filter type 1; it is reapplied whenever the highlighted item is rebound.
                if (mPipanoSDK != null) {
                    mPipanoSDK.setImageFilter(GlobalConstants.getFilterType(position));
                }
            } else {
                holder.getTextView().setTextSize(15);
                holder.getTextView().setTextColor(Color.BLACK);

            }
        }

        public void highlightItem(int position) {
            mHighlight = position;
            // With ITEM_NUM 3 the offset is 1, so the position and both neighbours are redrawn;
            // the previous highlight is cleared on screen only if it was one of them. Example:
            // highlightItem(4) refreshes 3, 4 and 5.
            int offset = (ITEM_NUM - 1) / 2;
            for (int i = position - offset; i <= position + offset; i++) {
                notifyItemChanged(i);
            }
        }

        public boolean isSelected(int position) {
            return (mHighlight == position);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public int getItemStdWidth() {
            // Integer division: a width of 1000 gives 333, leaving 1 pixel over.
            return mRecyclerViewWidth / ITEM_NUM;
        }

        public class FilterItemViewHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemClickListener {

            private TextView mTextView;

            public FilterItemViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.tv);
                mTextView.setTag(this);
            }

            public TextView getTextView() {
                return mTextView;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick position = " + position);
                Log.d(TAG, "onItemClick id = " + id);
                mFilterAdapter.highlightItem(position);
                mRecyclerView.scrollToPosition(position);
            }
        }
    }
}
