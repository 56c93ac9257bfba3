package com.pi.testing.sdktesting;

import java.util.ArrayList;

/**
 * One date group of the media lists: its name is the header row, followed by one row per item.
 */
public class PictureCategory {

    private String mCategoryName;
    private ArrayList<String> mCategoryItems = new ArrayList<String>();

    public PictureCategory(String categoryName) {
        mCategoryName = categoryName;
    }

    public void addItem(String item) {
        mCategoryItems.add(item);
    }

    /**
     * Rows of this group, the header included.
     */
    public int getItemCount() {
        // Plus one for the header: a group with 3 items has 4 rows, and an empty one has 1.
        return mCategoryItems.size() + 1;
    }

    /**
     * Row 0 is the header (the name); row n is the n-th item.
     */
    public String getItem(int position) {
        if (position == 0) {
            return mCategoryName;
        }
        // Row n is item n - 1.
        return mCategoryItems.get(position - 1);
    }
}
