/*
 * Flattens a list of PictureCategory groups into one list of rows. getCount, getItem and
 * getItemViewType walk the groups in the same order, taking each group's row count off the
 * position until it falls inside a group, so all three agree with PictureCategory.getItemCount.
 */
package com.pi.testing.sdktesting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for the media pages: each category gives a header row with its name followed by
 * one row per item, in the order of the list. getItem returns the row's text.
 */
public class PictureCategoryAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private LayoutInflater mInflater;
    private ArrayList<PictureCategory> mCategories;

    public PictureCategoryAdapter(Context context, ArrayList<PictureCategory> categories) {
        mInflater = LayoutInflater.from(context);
        mCategories = categories;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Each group's count includes its header. For example, groups with 2 and 0 items give 3 +
        // 1 = 4 rows.
        for (PictureCategory category : mCategories) {
            count += category.getItemCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // For groups of 3 and 2 rows, position 4 is not below 3, so it becomes 1: the second
        // group's first item.
        for (PictureCategory category : mCategories) {
            if (position < category.getItemCount()) {
                return category.getItem(position);
            }
            position -= category.getItemCount();
        }
        // A position past the last row gives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A header is the first row of its category.
     */
    @Override
    public int getItemViewType(int position) {
        for (PictureCategory category : mCategories) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position < category.getItemCount()) {
                return TYPE_ITEM;
            }
            position -= category.getItemCount();
        }
        return TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is chosen only when inflating. A recycled view is matched by the framework
        // through getItemViewType, so it already has the right layout.
        if (convertView == null) {
            int layout = getItemViewType(position) == TYPE_HEADER
                    ? R.layout.media_list_header : R.layout.media_list_item;
            convertView = mInflater.inflate(layout, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.media_list_text);
        text.setText((String) getItem(position));
        return convertView;
    }
}
