/*
 * Binds a list of beans to rows inflated from one layout, putting each bean's tv text into the
 * row's TextView. Each ViewHolder registers itself as its row's click and long-click handler. It
 * forwards the event, with the row's current adapter position, to whichever listener the adapter
 * holds at that moment, so listeners set after the rows are bound still take effect.
 */
package com.pi.testing.sdktesting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.bean.MyItemBean;
import com.pi.testing.sdktesting.listener.MyItemClickListener;
import com.pi.testing.sdktesting.listener.MyItemLongClickListener;

import java.util.List;

/**
 * RecyclerView adapter showing each bean's text in a row; taps and long presses go to the set
 * listeners with the row's position.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so item count and text follow later changes to it,
     * and the caller must notify the adapter after such changes.
     */
    private List<MyItemBean> mData;
    private MyItemClickListener mItemClickListener;
    private MyItemLongClickListener mItemLongClickListener;

    public MyAdapter(List<MyItemBean> data) {
        mData = data;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(MyItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_age_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(mData.get(position).tv);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView mTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tv);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The position is read at tap time, so it stays correct after items move; for a
                // row whose removal is still pending it is RecyclerView.NO_POSITION (-1), and that
                // value reaches the listener as is.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null) {
                mItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press even when no listener is set, so releasing
            // the finger afterwards does not also fire onClick.
            return true;
        }
    }
}
